/*
 * Handles system broadcasts for the BFC user-behavior upload flow. On an upload-complete broadcast
 * it looks up the task through UploadController. If that task is a type-2 job tagged with module
 * BFC and function UserBehavior, it deletes the task record and its "F:" files, then applies the
 * returned JSON as a new ReportStrategy. On a connectivity change with an available network, it
 * re-queues BFC tasks of status 16, each gated by canRetry's per-day budget kept in the task's
 * extras. Boot broadcasts are only logged, and every call builds its own UploadController, so
 * nothing is kept between broadcasts.
 */
package com.gardebex.bfc.component.behavior.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.behavior.strategy.ReportStrategy;
import com.gardebex.bfc.component.behavior.strategy.StrategyBean;
import com.gardebex.bfc.component.upload.share.Query;
import com.gardebex.bfc.component.upload.uploadmanager.ITask;
import com.gardebex.bfc.component.upload.uploadmanager.UploadController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 系统广播接收器，接收系统的广播消息进行处理
 */
public class UserBehaviorSystemReceiver extends BroadcastReceiver {
    private static final String TAG = "BehaivorCollectorSystem";

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private static final String ACTION_NET_STATE_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("android.intent.action.UPLOAD_COMPLETE".equals(action)) {
            Log.d(TAG, "ACTION_UPLOAD_COMPLETE ... ");
            uploadCompleted(context, intent);
        }
        else if(ACTION_BOOT_COMPLETED.equals(action)){
            Log.d(TAG, "ACTION_BOOT_COMPLETED ... ");
        }
        else if(ACTION_NET_STATE_CHANGE.equals(action)) {
            Log.d(TAG, "ACTION_NET_STATE_CHANGE ... ");
            if(isNetworkConnected(context)){
                restartFailedTask(context);
            }else {
                Log.d(TAG, "network down ... ");
            }
        }
        else {
            Log.e(TAG, "unknow action:"+action);
        }
    }
    
    /**
     * 重新启动失败的任务
     */
    private void restartFailedTask(Context context){
        UploadController pUploadController;

        pUploadController = new UploadController(context);
        Query query = new Query();
        // Only tasks with status 16 whose "moduleName" extra is "BFC" are considered, so tasks of
        // other modules are never re-queued here.
        query.setFilterByStatus(16);

        ArrayList<ITask> list = pUploadController.getTaskByExtras(query, new String[]{"moduleName"}, new String[]{"BFC"});
        for(ITask task:list){
            if(canRetry(task)) {
                // canRetry has already written the new counter and day into the task's extras, so
                // the task object re-added after the delete carries the decremented budget.
                pUploadController.deleteTask(new ITask[]{task});
                pUploadController.addTask(new ITask[]{task});
            }
        }

    }

    /**
     * 判断任务是否还能重试，每天重置重试次数，并记录剩余次数
     * @param task
     * @return
     */
    public static boolean canRetry(ITask task){
        final int DEFAULT_RETRY = 5;       //默认有5次重试机会

        // A task with no stored counter starts from 5, and a task with no stored day is treated as
        // last tried today.
        int retry = task.getIntExtra("uploadmanager-retry", DEFAULT_RETRY);
        Calendar calendar = Calendar.getInstance();
        int dayofyear = calendar.get(Calendar.DAY_OF_YEAR);
        int lastdayofyear = task.getIntExtra("uploadmanager-lastdayofyear", dayofyear);

        // The budget resets whenever the stored day-of-year differs from today. For example, a
        // stored 4 from day 40 becomes 5 on day 41, then drops to 4, and the call returns true.
        if(dayofyear != lastdayofyear) {
            retry = DEFAULT_RETRY;
        }

        retry--;
        // Extras are written even when the result is false. On the same day, the sixth call takes
        // the counter from 0 to -1 and refuses, and later calls keep lowering it until the day
        // changes.
        task.putExtra("uploadmanager-retry", retry);
        task.putExtra("uploadmanager-lastdayofyear", dayofyear);
        if(retry < 0) {
            return false;
        }

        return true;
    }

    /**
     * 处理上传完成的任务
     */
    private void uploadCompleted(Context context, Intent intent){
        long id = intent.getLongExtra("extra_upload_id", -1);
        int taskType = intent.getIntExtra("task_type", -1);
        // The cast result may be null, and isReportTaskExtraOK rejects that case.
        HashMap<String, String> extras = (HashMap<String, String>)intent.getSerializableExtra("extras");
        UploadController mUploadController = null;

        // If the controller cannot be built, the broadcast is dropped silently after the stack
        // trace.
        try {
            mUploadController = new UploadController(context);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mUploadController == null ) {
            return ;
        }

        ITask task = mUploadController.getTaskById(id);
        // Only a task that still exists and is in state 8 goes on; any other case is logged as a
        // failed report and left untouched.
        if(task == null || task.getState() != 8) {
            Log.e(TAG, "上报BC数据失败，id:"+id);
            return ;
        }

        if(2 == taskType) { // POST请求类型完成
            if(isReportTaskExtraOK(extras)) {
                String output = intent.getStringExtra("output");

                // The record is removed before the files and the strategy are handled, so a
                // failure later on does not leave the task to be reported again.
                mUploadController.deleteTask(new long[]{id});
                Log.v(TAG, "删除记录id:"+id);

                //删除记录文件
                deleteReportFile(task);
                //更新上报规则,output是新的上报规则json数据
                updateReportStrategy(context, output);
            }
        }
        else {
            Log.e(TAG, "上报BC数据不支持类型,　taskType:"+taskType);
        }
    }

    /**
     * 判断任务是否为用户行为上报任务
     * @param extras
     * @return
     */
    private boolean isReportTaskExtraOK(Map<String, String> extras) {
        if(extras == null) {
            return false;
        }
        // The check fails on a missing key or a value other than "BFC"/"UserBehavior", and the
        // module and function are then logged for diagnosis.
        if(!extras.containsKey("moduleName") || !extras.containsKey("functionName")
                || !extras.get("moduleName").equals("BFC")|| !extras.get("functionName").equals("UserBehavior")) {
            Log.e(TAG, " 上报BC数据 module:"+extras.get("moduleName")
                    +" function:"+extras.get("functionName")
            );
            return false;
        }

        return true;
    }

    /*删除上报记录文件*/
    private void deleteReportFile(ITask reportTask){
        Iterator<Map.Entry<String, String>> iter = reportTask.getFilesMap().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            // Only entries whose key starts with "F:" name files to remove, and their value is the
            // path; the result of delete() is not checked.
            if(TextUtils.isEmpty(key) || !key.startsWith("F:")){
                continue;
            }

            File file = new File(val);
            if(file.exists()){
                Log.v(TAG, "删除文件:" + val);
                file.delete();
            }else {
                Log.e("HttpWorker", "the file:" + val + "don't exists!!");
            }
        }
    }

    /*更新上报规则*/
    private void updateReportStrategy(Context context, String output) {
        Gson gson = new Gson();
        // Gson returns null for null output, which falls into the "no update" branch.
        StrategyBean strategy = gson.fromJson(output, new TypeToken<StrategyBean>(){}.getType());
        // needUpdate compares the server timestamp with the stored strategy, so stale or repeated
        // responses are ignored.
        if(strategy != null && ReportStrategy.getInstance(context).needUpdate(strategy.getTimestamp())) {
            ReportStrategy.Mode mode = ReportStrategy.Mode.QUANTITY_PERIOD;

            // Every branch assigns the mode, so the initial QUANTITY_PERIOD never survives; a null
            // or unknown mode string selects REALTIME.
            if("quantity".equals(strategy.getMode())){
                mode = ReportStrategy.Mode.QUANTITY;
            }
            else if("quantity_period".equals(strategy.getMode())) {
                mode = ReportStrategy.Mode.QUANTITY_PERIOD;
            }
            else if("period".equals(strategy.getMode())) {
                mode = ReportStrategy.Mode.PERIOD;
            }
            else {
                mode = ReportStrategy.Mode.REALTIME;
            }

            Log.v(TAG, "需要更新:"+strategy);
            ReportStrategy.getInstance(context)
                    .setStrategyFromNetwork(mode, strategy.getTimestamp(), strategy.getQuantity(), strategy.getPeriod_minute());
        }
        else {
            Log.v(TAG, "不需要更新:"+strategy);
        }
    }

    /**
     * Check whether the network is available
     * @return true: available , false other
     */
    public boolean isNetworkConnected(Context context) {
        // A null context, or no active network, counts as disconnected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Availability is reported rather than an established connection.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
