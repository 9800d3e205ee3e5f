/*
 * Describes one recorded event as seven fields and copies them into a ContentValues row under the
 * BCColumns EA keys. Callers build it with a constructor and chained setters, then call insert. It
 * also times an action by function name. recordTime stores a start timestamp in system settings
 * through SystemDBHelper. calcuDuring later reads that timestamp, returns the elapsed milliseconds
 * and deletes the entry. The two must therefore be called in that order with the same
 * functionName.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public class EventAttr implements DBOperator {
    /**
     * Fields default to empty strings and a type of 0, so unset values are written as "" rather
     * than left out; 0 matches no EType code.
     */
    String eventName = "";
    String functionName = "";
    int eventType = 0;
    String trigTime = "";
    String trigValue = "";
    String activity = "";
    String moduleDetail = "";

    /**
     * The codes follow the eventType list on COLUMN_EA_EVENTTYPE, and the int code, not the enum
     * name, is what gets stored.
     */
    public enum EType {
        ACTIVITY_IN(1),
        ACTIVITY_OUT(2),
        APP_IN(3),
        APP_OUT(4),
        CLICK(5),
        SEARCH(6),
        CUSTOM(7),
        FUNCTION(8),
        EXCEPTION(9),
        ALL_APP(10),
        UPLOAD_EXCEPTION(11),
        DA_EXCEPTION(12),
        PUSH(13);

        private int code;

        EType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
    }

    /**
     * Sets only the type, and the other fields keep their defaults until set; a null type throws
     * NullPointerException when code is read.
     */
    public EventAttr(EType type) {
        this.eventType = type.code;
    }

    public EventAttr(String eventName, String functionName, EType eventType, String trigTime,
                     String trigValue, String activity, String moduleDetail) {
        this.eventName = eventName;
        this.functionName = functionName;
        this.eventType = eventType.code;
        this.trigTime = trigTime;
        this.trigValue = trigValue;
        this.activity = activity;
        this.moduleDetail = moduleDetail;
    }

    public EventAttr setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }
    /**
     * Takes a raw int, so values outside the EType codes are accepted as given.
     */
    public EventAttr setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }
    public EventAttr setFunctionName(String functionName) {
        this.functionName = functionName;
        return this;
    }
    public EventAttr setTrigTime(String trigTime) {
        this.trigTime = trigTime;
        return this;
    }
    public EventAttr setTrigValue(String trigValue) {
        this.trigValue = trigValue;
        return this;
    }
    public EventAttr setActivity(String activity) {
        this.activity = activity;
        return this;
    }
    public EventAttr setModuleDetail(String moduleDetail) {
        this.moduleDetail = moduleDetail;
        return this;
    }

    /**
     * Overwrites any values already held under the EA keys in the same ContentValues, and a null
     * passed to a setter is stored as null.
     */
    @Override
    public void insert(ContentValues values) {
        values.put(BCColumns.COLUMN_EA_EVENTNAME, eventName);
        values.put(BCColumns.COLUMN_EA_FUNCTIONNAME, functionName);
        values.put(BCColumns.COLUMN_EA_EVENTTYPE, eventType);
        values.put(BCColumns.COLUMN_EA_TTIME, trigTime);
        values.put(BCColumns.COLUMN_EA_TVALUE, trigValue);
        values.put(BCColumns.COLUMN_EA_ACTIVITY, activity);
        values.put(BCColumns.COLUMN_EA_MODULEDETAIL, moduleDetail);
    }

    /**
     * Stores the start time for functionName under the key "<package>.<functionName>" in system
     * settings. It returns false without writing when the name is empty, when a start is already
     * stored (getLong yields something other than -1), or when any step throws; only a fresh write
     * returns true. The stored value is SystemClock.elapsedRealtime, in milliseconds since boot.
     */
    public boolean recordTime(Context context) {
        if (TextUtils.isEmpty(functionName)) {
            Log.e("recordTime", "The functionName is empty!");
            return false;
        }
        try {
            SystemDBHelper helper = new SystemDBHelper(context);
            if (helper.getLong(functionName, -1) != -1) {
                Log.e("recordTime", "The functionName has record !!!!");
                return  false;
            } else {
                helper.putLong(functionName, SystemClock.elapsedRealtime());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Returns the milliseconds since recordTime for the same functionName and removes the stored
     * start so it can be recorded again. For example, a start stored at 5000 and a call at 7500
     * return 2500. It returns -1 when the name is empty or nothing is stored, and 0 if an
     * exception occurs before the difference is computed.
     */
    public long calcuDuring(Context context) {
        long during = 0;
        try {
            SystemDBHelper helper = new SystemDBHelper(context);
            if (TextUtils.isEmpty(functionName)
                    || helper.getLong(functionName, -1) == -1) {
                Log.e("recordTime", "The functionName: " + functionName
                        + " is empty or the map don't containsKey!");
                return  -1;
            } else {
                during = SystemClock.elapsedRealtime() - helper.getLong(functionName, 0);
                // The delete runs after the difference is computed, so if it throws, the duration
                // is still returned but the entry stays, and a later recordTime for this name
                // returns false.
                helper.delete(functionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return during;
    }
}
