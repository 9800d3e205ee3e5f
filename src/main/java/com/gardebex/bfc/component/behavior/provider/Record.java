/*
 * Copies one row of the behaviour table out of a cursor into fields named for the report's JSON.
 * The constructor reads only the row the cursor is on, so the caller must position the cursor
 * first. Every column is looked up by name, so the cursor must carry all of them, as a query with
 * a null projection does.
 */
package com.gardebex.bfc.component.behavior.provider;

import android.database.Cursor;

import com.gardebex.bfc.component.behavior.share.BCColumns;

/**
 * One behaviour row as it is reported; Gson writes its fields, named as the columns.
 */
public class Record {
    private long id;
    private String serial, devName, osVerion, routerMac, brand;
    private String userId, userName, sex, age, school, grade, gradeType, subjects;
    private String appId, appVer, packageName, moduleName, daVer;
    private String eventName, functionName, trigTime, trigValue, activity, moduleDetail;
    private int eventType;
    private String dataId, dataTitle, dataEdition, dataType, dataGrade, dataSubject, dataPublisher, dataExtend;
    private String extend;

    public Record(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks, so
        // a narrower projection fails here instead of giving a half-filled record.
        id = c.getLong(c.getColumnIndexOrThrow(BCColumns._ID));
        serial = text(c, BCColumns.COLUMN_MA_SERIAL);
        devName = text(c, BCColumns.COLUMN_MA_DEVICE);
        osVerion = text(c, BCColumns.COLUMN_MA_OSVERSION);
        routerMac = text(c, BCColumns.COLUMN_MA_ROUTERMAC);
        brand = text(c, BCColumns.COLUMN_MA_BRAND);
        userId = text(c, BCColumns.COLUMN_UA_USERID);
        userName = text(c, BCColumns.COLUMN_UA_USERNAME);
        sex = text(c, BCColumns.COLUMN_UA_SEX);
        age = text(c, BCColumns.COLUMN_UA_AGE);
        school = text(c, BCColumns.COLUMN_UA_SCHOOL);
        grade = text(c, BCColumns.COLUMN_UA_GRADE);
        gradeType = text(c, BCColumns.COLUMN_UA_GRADETYPE);
        subjects = text(c, BCColumns.COLUMN_UA_SUBJECTS);
        appId = text(c, BCColumns.COLUMN_AA_APPID);
        appVer = text(c, BCColumns.COLUMN_AA_APPVER);
        packageName = text(c, BCColumns.COLUMN_AA_PACKAGENAME);
        moduleName = text(c, BCColumns.COLUMN_AA_MODULENAME);
        daVer = text(c, BCColumns.COLUMN_AA_DAVER);
        eventName = text(c, BCColumns.COLUMN_EA_EVENTNAME);
        functionName = text(c, BCColumns.COLUMN_EA_FUNCTIONNAME);
        // The event type is the one INTEGER column of the table, so it is read as an int rather
        // than through text.
        eventType = c.getInt(c.getColumnIndexOrThrow(BCColumns.COLUMN_EA_EVENTTYPE));
        trigTime = text(c, BCColumns.COLUMN_EA_TTIME);
        trigValue = text(c, BCColumns.COLUMN_EA_TVALUE);
        activity = text(c, BCColumns.COLUMN_EA_ACTIVITY);
        moduleDetail = text(c, BCColumns.COLUMN_EA_MODULEDETAIL);
        dataId = text(c, BCColumns.COLUMN_DA_DATAID);
        dataTitle = text(c, BCColumns.COLUMN_DA_DATATITLE);
        dataEdition = text(c, BCColumns.COLUMN_DA_DATAEDITION);
        dataType = text(c, BCColumns.COLUMN_DA_DATATYPE);
        dataGrade = text(c, BCColumns.COLUMN_DA_DATAGRADE);
        dataSubject = text(c, BCColumns.COLUMN_DA_DATASUBJECT);
        dataPublisher = text(c, BCColumns.COLUMN_DA_DATAPUBLISHER);
        dataExtend = text(c, BCColumns.COLUMN_DA_DATAEXTEND);
        extend = text(c, BCColumns.COLUMN_OA_EXTEND);
    }

    /**
     * Looks the column up by name on every call, so the order of the assignments does not have to
     * follow the table's column order.
     */
    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public long getId() {
        return id;
    }
}
