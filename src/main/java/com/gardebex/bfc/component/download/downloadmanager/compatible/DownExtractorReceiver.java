/*
 * Listens for the download-complete broadcast and starts DownloadCompleteService with the download
 * id only when the status extra is 8, so extraction runs outside the receiver.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 
 * 广播接收器， 接收广播 android.intent.action.DOWNLOAD_COMPLETE
 * 
 * 下载成功后，启动 DownloadCompleteService 处理解压操作。
 *
 * 
 */
public class DownExtractorReceiver extends BroadcastReceiver {
    private static final String TAG = "DownExtractorReceiver";
    /**
     * Extra key that DownloadCompleteService reads the id back from.
     */
    public static final String KEY_COMPLETE_DOWNLOADID = "key_complete_downloadid";
    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
	    // Missing extras default to -1, which never equals 8, so such broadcasts start nothing.
	    final long downId = intent.getLongExtra("extra_download_id", -1L);
	    int status = intent.getIntExtra("status", -1);
	    Log.d(TAG, "down load over id:" + downId+" status "+status);

	    // 8: 下载成功
	    if(8 == status){
		final Intent intentService = new Intent(context, DownloadCompleteService.class);
		intentService.putExtra(KEY_COMPLETE_DOWNLOADID, downId);
		context.startService(intentService);
	    }
	}
    }

}
