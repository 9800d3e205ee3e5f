/*
 * Gson target for the latest-version reply: HttpUtils needs stateCode to read 0 and data to be
 * present before it maps data into a Version.
 */
package com.gardebex.bfc.component.versionmanager;

/**
 * 服务器返回最新apk版本信息的结果封装类
 *
 */
class UpdatePojo{
	public String stateCode;
	public String stateInfo;
	public ClientBbkApk data;
	
	public class ClientBbkApk{
		public String apkVersion;
		public String apkSize;
		public int apkVersionCode;
		public String apkIntrocure;
		public String updateInformation;
		public String id;
		public String url;
	}
}
