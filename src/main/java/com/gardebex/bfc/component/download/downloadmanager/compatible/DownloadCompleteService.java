/*
 * Started service that reads the finished download id from its intent and hands it to
 * DownloadCompleteUtils. That class extracts the archive on its own thread, so onStartCommand
 * returns at once.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 
 * 下载完成以后，启动该Service , 然后处理 解压 - 更新媒体库文件
 * 
 *
 * 
 */
public class DownloadCompleteService extends Service {

    private static final String TAG = "DownloadCompleteService";

    @Override
    public void onCreate() {
	super.onCreate();
	Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	Log.d(TAG, "onStartCommand");
	if(null != intent){
	    // Gives -1 when the extra is absent, and the id is passed on unchecked.
	    long completeDownloadId = intent.getLongExtra(DownExtractorReceiver.KEY_COMPLETE_DOWNLOADID, -1L);
	    
	    //开始处理
	    DownloadCompleteUtils mDownloadCompleteUtils = new DownloadCompleteUtils();
	    mDownloadCompleteUtils.handleDownloadCompleteReceiver(DownloadCompleteService.this, completeDownloadId);
	}
	
	// Not restarted after its process is killed: each finished download starts it anew.
	return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	Log.d(TAG, "onDestroy");
    }
    
    @Override
    public void onLowMemory() {
	super.onLowMemory();
	Log.d(TAG, "onLowMemory");
    }

    @Override
    public IBinder onBind(Intent intent) {
	// Returns null, so the service can only be started, not bound.
	return null;
    }
}
