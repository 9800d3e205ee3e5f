/*
 * Shared keys, codes and limits. The COLUMN and TASK_TAG strings name extras stored on download
 * tasks and on the ready broadcast. The ERROR codes reach OnVersionCheckListener through
 * VMException.
 */
package com.gardebex.bfc.component.versionmanager;

/**
 * 常量类
 *
 */
public class VersionConstants {
	public static final String TAG = "VersionManager";
	public static final String TASK_TAG_MODULE = "moduleName";
	public static final String TASK_TAG_FUNCTION = "functionName";
	public static final String COLUMN_NEW_VERSION_CODE = "newVersionCode";
	public static final String COLUMN_NEW_VERSION_NAME = "newVersionName";
	public static final String COLUMN_NEW_APP_ID = "appId";
	public static final String COLUMN_INFORMATION = "information";
	public static final int ERROR_NETWORK_DISCONNECTED = 401;//网络没有连接
	public static final int ERROR_HTTP_EXCEPTION = 402;//Http请求异常
	public static final int ERROR_SERVER_RESPONSE_EXCEPTION = 403;//服务器返回结果异常
	public static final String ACTION_UPDATE_READY = "com.gardebex.bfc.intent.action.UPDATE_READY";// 下载完成动作
	/**
	 * Both timeouts are in milliseconds and applied by HttpUtils: 10 s to connect and 30 s of read
	 * inactivity.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;// Http请求超时时间
	public static final int SOCKET_TIMEOUT = 30000;// 数据传输超时时间
}
