/*
 * Reads, writes and deletes values in Android's Settings.System store under keys prefixed with the
 * calling app's package name, so entries from different apps don't collide. The package name is
 * taken once from the Context at construction. Every method passes its key through getName before
 * calling Settings.System or the ContentResolver. EventAttr uses getLong, putLong and delete to
 * keep timing marks that outlive the process.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.Context;
import android.provider.Settings;

public class SystemDBHelper {
    private Context mContext = null;
    private String mPackageName = null;

    public SystemDBHelper(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();
    }

    /**
     * For example, key "search" in package "com.x" becomes "com.x.search", and an empty key gives
     * "com.x.".
     */
    public String getName(String key){
        return mPackageName + "." + key;
    }

    public String getString(String key) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        // Returns null when no entry exists for the prefixed key.
        return Settings.System.getString(mContext.getContentResolver(), key);
    }

    public int getInt(String key, int defaultValue) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        return Settings.System.getInt(mContext.getContentResolver(), key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        return Settings.System.getFloat(mContext.getContentResolver(), key, defaultValue);
    }

    /**
     * Returns defaultValue when the entry is missing or its stored text does not parse as a long.
     */
    public long getLong(String key, long defaultValue) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        return Settings.System.getLong(mContext.getContentResolver(), key, defaultValue);
    }

    /**
     * Removes the row at the settings URI built for the prefixed name, not for the bare key.
     */
    public void delete(String key) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        mContext.getContentResolver().delete(Settings.System.getUriFor(key), null, null);
    }

    public void delete(String key, String where, String[] selectionArgs) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        mContext.getContentResolver().delete(Settings.System.getUriFor(key), where, selectionArgs);
    }

    public void putInt(String key, int value) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        Settings.System.putInt(mContext.getContentResolver(), key, value);
    }
    public void putString(String key, String value) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        Settings.System.putString(mContext.getContentResolver(), key, value);
    }
    /**
     * Settings.System stores the value as text, and getLong parses it back. Writing requires the
     * app to be allowed to modify system settings; otherwise the platform throws.
     */
    public void putLong(String key, long value) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        Settings.System.putLong(mContext.getContentResolver(), key, value);
    }
    public void putFloat(String key, float value) {
        //在系统数据库前面加个apk的包名
        key = getName(key);
        Settings.System.putFloat(mContext.getContentResolver(), key, value);
    }
}
