/*
 * Turns app events into rows of the behaviour table and starts a report after each row. init takes
 * the application context and hooks a BCLifeCycleCallback into the application's activity
 * lifecycle, and an optional getter supplies the machine, application and user columns. appLaunch,
 * activityPaused and exceptionEvent all end in record, which merges every column into one
 * ContentValues, inserts it through the content resolver and runs a ReportTask. Events that arrive
 * before init are logged and dropped.
 */
package com.gardebex.bfc.component.behavior;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.gardebex.bfc.component.behavior.share.BCColumns;
import com.gardebex.bfc.component.behavior.share.DataAttr;
import com.gardebex.bfc.component.behavior.share.EventAttr;
import com.gardebex.bfc.component.behavior.share.UserAttr;
import com.gardebex.bfc.component.behavior.task.ReportTask;

/**
 * The hub of the behaviour collector: each event becomes one row of the behaviour provider,
 * with the getter's machine, application and user attributes, and may trigger a report.
 */
public class BehaviorCollector {
    private static final String TAG = "BehaviorCollector";
    /**
     * Created lazily under the class lock by getInstance, so every caller shares one collector.
     */
    private static BehaviorCollector sInstance;
    private Context mContext;
    private IGetter mGetter;
    private Application mApplication;
    private BCLifeCycleCallback mLifeCycleCallback;

    private BehaviorCollector() {
    }

    public static synchronized BehaviorCollector getInstance() {
        if (sInstance == null) {
            sInstance = new BehaviorCollector();
        }
        return sInstance;
    }

    /** Starts following the application's activities. */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        // Calling init again removes the earlier callback first, so two callbacks never follow the
        // same activities.
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mLifeCycleCallback);
        }
        mApplication = (Application) mContext;
        mLifeCycleCallback = new BCLifeCycleCallback(mContext, this);
        mApplication.registerActivityLifecycleCallbacks(mLifeCycleCallback);
    }

    public void setGetter(IGetter getter) {
        mGetter = getter;
    }

    public void appLaunch(String processName, String detail) {
        record(new EventAttr(EventAttr.EType.APP_IN).setModuleDetail(processName).setTrigValue(detail),
                new DataAttr());
    }

    /**
     * The duration is stored as decimal text in the trigger value, so 1500 becomes "1500", and the
     * label is stored as the event name.
     */
    public void activityPaused(String activityName, long duration, String processName, String label) {
        record(new EventAttr(EventAttr.EType.ACTIVITY_OUT).setActivity(activityName)
                .setTrigValue(Long.toString(duration)).setModuleDetail(processName).setEventName(label),
                new DataAttr());
    }

    public void exceptionEvent(EventAttr event, DataAttr data) {
        record(event, data);
    }

    private void record(EventAttr event, DataAttr data) {
        if (mContext == null) {
            Log.e(TAG, "not initialised, event dropped");
            return;
        }
        ContentValues values = new ContentValues();
        // Without a getter, the row carries only the event and data columns.
        if (mGetter != null) {
            mGetter.getMachineAttr().insert(values);
            // A failing application getter only costs those columns, and the row is still written.
            try {
                mGetter.getApplicationAttr().insert(values);
            } catch (Exception e) {
                Log.e(TAG, "no application attributes", e);
            }
            UserAttr user = mGetter.getUserAttr();
            if (user != null) {
                user.insert(values);
            }
        }
        // Event and data columns go in after the getter's columns, so on any shared key they win.
        event.insert(values);
        data.insert(values);
        // An event that brings no trigger time gets the current time in milliseconds, as text.
        if (values.getAsString(BCColumns.COLUMN_EA_TTIME).isEmpty()) {
            values.put(BCColumns.COLUMN_EA_TTIME, Long.toString(System.currentTimeMillis()));
        }
        mContext.getContentResolver().insert(BCColumns.CONTENT_URI, values);
        new ReportTask().execute(mContext);
    }
}
