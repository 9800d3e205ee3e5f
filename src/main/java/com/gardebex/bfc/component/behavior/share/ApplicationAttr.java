/*
 * Holds the five application columns of a behaviour row. The columns are filled through chained
 * setters that each return the same object, and insert copies them into a ContentValues.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;

/**
 * Application columns for one behavior row. Unset fields are written as "".
 */
public class ApplicationAttr implements DBOperator {
    /**
     * Every field starts as an empty string rather than null, so a row gets a value in each
     * application column even when no setter ran.
     */
    String appId = "";
    String appVersion = "";
    String moduleName = "";
    String packageName = "";
    String daVersion = "";

    public ApplicationAttr setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ApplicationAttr setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public ApplicationAttr setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public ApplicationAttr setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ApplicationAttr setDAVersion(String daVersion) {
        this.daVersion = daVersion;
        return this;
    }

    @Override
    public void insert(ContentValues values) {
        // put replaces any earlier value under the same key, so this object's values override
        // whatever the ContentValues held for these columns.
        values.put(BCColumns.COLUMN_AA_APPID, appId);
        values.put(BCColumns.COLUMN_AA_APPVER, appVersion);
        values.put(BCColumns.COLUMN_AA_MODULENAME, moduleName);
        values.put(BCColumns.COLUMN_AA_PACKAGENAME, packageName);
        values.put(BCColumns.COLUMN_AA_DAVER, daVersion);
    }
}
