package com.gardebex.bfc.component.versionmanager;

/**
 * 版本检查监听事件
 *
 */
public interface OnVersionCheckListener {
	
	/**
	 * 当本次版本检查结束后回调该方法
	 */
	void onCheckOver();
	
	/**
	 * 异常事件
	 * @param statusCode 异常事件编码
	 * {@value VersionConstants#ERROR_NETWORK_DISCONNECTED}
	 * {@value VersionConstants#ERROR_HTTP_EXCEPTION}
	 * {@value VersionConstants#ERROR_SERVER_RESPONSE_EXCEPTION}
	 */
	void onVersionCheckException(int statusCode);

	/**
	 * 检测到新版本回调该方法
	 * @param version 得到最新版本信息
	 */
	void onNewVersionChecked(Version version);

	/**
	 * 是否允许自动下载
	 * @return 自动下载标识
	 */
	boolean allowAutoDownload();
}
