/*
 * Gson target for the reply to a download report; fields match JSON keys by name, and toString
 * only feeds logging.
 */
package com.gardebex.bfc.component.versionmanager;

/**
 * 服务器返回报告下载安装成功状态的结果封装类
 *
 */
public class ResultPojo{
	public String stateCode;// 状态码
	public String stateInfo;// 状态信息
	public String data;// 返回信息数据
	
	@Override
	public String toString() {
		return "code:"+this.stateCode+" info:"+this.stateInfo+" data:"+this.data;
	}	
}
