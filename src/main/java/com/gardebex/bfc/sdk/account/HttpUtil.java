/*
 * Holds the plain-HTTP endpoint settings and a form POST helper built on the Apache HttpClient.
 * httpPost sends the pairs as a UTF-8 form to a full URL. It returns the body text for status 200
 * and a Gson-serialized BaseResultInfo for protocol, read-timeout and connect-timeout failures.
 * Any other status or exception yields null. The timeout constants are also read by CaptchaTool.
 */
package com.gardebex.bfc.sdk.account;

import android.content.Context;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class HttpUtil {

	/**
	 * Private so the class is used only through its static members.
	 */
	private HttpUtil() {

	}

	        private static final String SERVER_IP = "account.service.example/commonAccount";

	private static final String HTTP_TYPE = "http://";
	private static final String HTTP_PATH_GET_CAPTCHA = "/getRandCode";

	
	
	/**
	 * Milliseconds: 30 * 1000 = 30000, the unit CoreConnectionPNames expects.
	 */
	public static final int CONNECTION_TIMEOUT = 30 * 1000 ;// 设置连接超时时间
	public static final int SOCKET_TIMEOUT = 30*1000; // 设置请求超时30秒钟
	
	private static final String TAG = "HttpUtil";
	private static CommonLog mLog = new CommonLog(TAG, true);

	/**
	 * 访问服务器接口
	 * 
	 * @param context
	 * @param paramList
	 * @param path
	 * @return
	 */
	static String httpPost(Context context, List<NameValuePair> paramList, String path) {
		// Stays null, and is returned as null, for non-200 statuses and for exceptions caught by
		// the generic branch.
		String responseEntity = null;
		HttpPost httpRequest = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// 设置连接超时和 Socket 超时 
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HttpUtil.CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HttpUtil.SOCKET_TIMEOUT);
		
        try {
            // path is taken as the complete URL as given; getUrlFormPath builds one from a
            // relative path.
            httpRequest = new HttpPost(path);
            httpRequest
                    .setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                responseEntity = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");

            } else {
            	mLog.d("code :" + httpResponse.getStatusLine().getStatusCode());
            	// The error body is read only for logging; the method still returns null.
            	mLog.d("status :" + EntityUtils.toString(httpResponse.getEntity(),"UTF-8"));
            }
        } catch (ClientProtocolException e) {
            mLog.e("clinet protocol exception");
	            httpClient.getConnectionManager().shutdown();
	            // Each failure type maps to its own code: 102801 protocol, 1010051 read timeout,
	            // 101005 connect timeout.
	            return new Gson().toJson(new BaseResultInfo(102801,"链接异常超时"));
        } catch (SocketTimeoutException e) {
            mLog.e("socket timeout");
	            httpClient.getConnectionManager().shutdown();
	            return new Gson().toJson(new BaseResultInfo(1010051, "读取超时"));
        } catch (ConnectTimeoutException e) {
            mLog.e("connection timeout");
            httpClient.getConnectionManager().shutdown();
            return new Gson().toJson(new BaseResultInfo(101005,"链接超时"));

        } catch (Exception e) {
            httpClient.getConnectionManager().shutdown();
            e.printStackTrace();
        } finally {
        	if (httpRequest != null){
        		//finally是一定会被执行的，除非JVM退出。
        		httpRequest.abort();
        	}
        }
        return responseEntity;
	}

	static String getCaptchaUrl() {
		return getUrlFormPath(HTTP_PATH_GET_CAPTCHA);
	}

	static String getUrlFormPath(String path) {
		// Plain concatenation with no separator added, so path must begin with "/", as
		// HTTP_PATH_GET_CAPTCHA does.
		return HTTP_TYPE + SERVER_IP + path;
	}

}
