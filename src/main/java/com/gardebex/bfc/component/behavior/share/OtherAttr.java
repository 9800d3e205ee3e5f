/*
 * Carries one free-form extend value and writes it under the OA key, defaulting to an empty string
 * when never set.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;

public class OtherAttr implements DBOperator {
    private String extend = "";

    public OtherAttr setExtend(String extend) {
        this.extend = extend;
        return this;
    }

    @Override
    public void insert(ContentValues values) {
        values.put(BCColumns.COLUMN_OA_EXTEND, extend);
    }
}
