/*
 * Tracks the activities of a process so it can report app launches and how long each activity
 * stays resumed. It keeps a list of live activities, and the first creation while that list is
 * empty is reported as a launch with the process name. Resume timestamps are stored per activity
 * class name and consumed on pause to compute a duration. That duration is passed to
 * BehaviorCollector.activityPaused with the process name and the activity label. The methods that
 * track state are synchronized on this instance, so the list and the map change together.
 */
package com.gardebex.bfc.component.behavior;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.gardebex.bfc.component.behavior.exception.StoreUtils;

import java.util.ArrayList;
import java.util.HashMap;

class BCLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "BCLifecycleCallback";
    /**
     * Keys are class names, so two instances of the same activity class share one slot, and a
     * second resume overwrites the earlier timestamp.
     */
    private HashMap<String, Long> mTimeSliceMaps = null;
    private BehaviorCollector mBehaviorCollector = null;
    private Context mContext = null;
    private ArrayList<Activity> mActivityList = null;

    BCLifeCycleCallback(Context context, BehaviorCollector pBehaviorCollector) {
        mTimeSliceMaps = new HashMap<String, Long>();
        mActivityList = new ArrayList<Activity>();
        mBehaviorCollector = pBehaviorCollector;
        mContext = context;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // An empty list means no activity is alive. Once every activity has been destroyed, the
        // next creation counts as a new launch.
        if (mActivityList != null && mActivityList.size() == 0) {
            final String processName = StoreUtils.getCurProcessName(mContext);
            System.out.println("processName:" + processName);
            BehaviorCollector.getInstance().appLaunch(processName, "");
        }
        mActivityList.add(activity);
        Log.v(TAG, "==================onActivityCreated=====================");
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivityList.remove(activity);
        Log.v(TAG, "==================onActivityDestroyed=====================");
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        if (mTimeSliceMaps == null) return;
        String activityName = activity.getClass().getName();
        // elapsedRealtime is monotonic and includes deep sleep, so changes to the wall clock do
        // not distort durations.
        long activityInTime = SystemClock.elapsedRealtime();
        mTimeSliceMaps.put(activityName, activityInTime);
        Log.v(TAG, "==================onActivityResumed=====================");
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        String activityName = activity.getClass().getName();
        // A pause with no recorded resume is ignored.
        if (mTimeSliceMaps == null || !mTimeSliceMaps.containsKey(activityName)) return;
        long activityOut = SystemClock.elapsedRealtime();

        // For example, a resume at 5000 ms and a pause at 12500 ms give a duration of 7500 ms.
        long duration = activityOut - mTimeSliceMaps.get(activityName);

        try {
            // If the label lookup throws NameNotFoundException, the report is skipped but the
            // timestamp is still removed below.
            mBehaviorCollector.activityPaused(activityName, duration,
                    StoreUtils.getCurProcessName(mContext),
                    StoreUtils.getActivityLabel(mContext,activityName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Removing the entry keeps a later pause that has no matching resume from being measured
        // against a stale time.
        mTimeSliceMaps.remove(activityName);
        Log.v(TAG, "==================onActivityPaused=====================");
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
