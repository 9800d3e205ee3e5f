/*
 * Copies the eight teaching-material columns of a behaviour row into a ContentValues. The fields
 * are package-private and have no setters here, so only code in this package can fill them. A
 * fresh instance, such as the one BehaviorCollector passes for launches and pauses, writes an
 * empty string to every column.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;

/**
 * Teaching-material columns for one behavior row. Unset fields are written as "".
 */
public class DataAttr implements DBOperator {
    String dataId = "";
    String dataTitle = "";
    String dataEdition = "";
    String dataType = "";
    String dataGrade = "";
    String dataSubject = "";
    String dataPublisher = "";
    String dataExtend = "";

    @Override
    public void insert(ContentValues values) {
        values.put(BCColumns.COLUMN_DA_DATAID, dataId);
        values.put(BCColumns.COLUMN_DA_DATATITLE, dataTitle);
        values.put(BCColumns.COLUMN_DA_DATAEDITION, dataEdition);
        values.put(BCColumns.COLUMN_DA_DATATYPE, dataType);
        values.put(BCColumns.COLUMN_DA_DATAGRADE, dataGrade);
        values.put(BCColumns.COLUMN_DA_DATASUBJECT, dataSubject);
        values.put(BCColumns.COLUMN_DA_DATAPUBLISHER, dataPublisher);
        values.put(BCColumns.COLUMN_DA_DATAEXTEND, dataExtend);
    }
}
