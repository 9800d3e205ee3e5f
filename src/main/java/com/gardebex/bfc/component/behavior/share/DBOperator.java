/*
 * Contract for attribute groups that copy their fields into a shared ContentValues row under the
 * BCColumns keys.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;

public interface DBOperator {
    void insert(ContentValues contentValues);
}
