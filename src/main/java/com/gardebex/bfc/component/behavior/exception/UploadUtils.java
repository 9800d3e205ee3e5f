package com.gardebex.bfc.component.behavior.exception;

import android.content.Context;
import android.content.Intent;

import com.gardebex.bfc.util.version.BFCInformationUtil;

/**
 * UploadService工具类
 */
public class UploadUtils {
	/** UploadService action */
	public static final String ACTION_UPLOAD_SERVICE = "com.gardebex.uploadservice.service.UploadService";

	private UploadUtils(){}

	/**
	 * 启动UploadService
	 *
	 * @param context 上下文对象
	 */
	public static final void startUploadService(Context context){
		// A null context is ignored.
		if(context == null){
			return;
		}
		// The service is the BFC plug-in's; naming its package makes the intent one that
		// Android 5.0 and later accept.
		Intent service = new Intent(ACTION_UPLOAD_SERVICE).setPackage(BFCInformationUtil.BFC_PACKAGE);
		// Start failures are printed, not thrown, so callers need no handling.
		try {
			context.startService(service);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
