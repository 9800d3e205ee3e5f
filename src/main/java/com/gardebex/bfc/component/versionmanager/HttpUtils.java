/*
 * Builds form-encoded POST requests to the update server and turns the replies into objects.
 * versionRequest sends the fields from getConstNamePairs through httpPost and hands the body to
 * versionResponse, which maps it into a Version. reportDownloadUpdate adds device fields to the
 * caller's list, posts it and only logs the parsed ResultPojo. httpPost is the single network
 * point: it checks connectivity first, wraps every failure in a VMException carrying one of the
 * VersionConstants error codes, and always releases its client. Nothing is shared between calls,
 * since each call builds its own client and Gson instance.
 */
package com.gardebex.bfc.component.versionmanager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gardebex.bfc.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类
 *
 */
public class HttpUtils {
	
	/**
	 * 从服务器返回最新apk信息
	 * @param context
	 * @param url
	 * @return
	 * @throws VMException 
	 */
	public static Version versionRequest(Context context, String url) throws VMException{		
		// Any VMException from httpPost, such as no network, an HTTP failure or a status other
		// than 200, reaches the caller unchanged.
		String gsonResult = httpPost(context, getConstNamePairs(context), url);
		return versionResponse(context, gsonResult);
	}
	
	/**
	 * 报告下载安装成功状态
	 * @param context
	 * @param params
	 * @param url
	 * @throws VMException 
	 */
	public static void reportDownloadUpdate(Context context, List<NameValuePair> params, String url) throws VMException{
		Log.d(VersionConstants.TAG,"reportDownloadUpdate...");
		// Appends three entries to the caller's own list, so posting the same list twice sends
		// each device key twice.
		setMachineInfo(params, context);
		String gsonResult = httpPost(context, params, url);
		// Nothing is returned, so a report the server rejects shows up only in the log unless
		// httpPost threw.
		reportResponse(gsonResult);
	}
	
	/**
	 * response 的解析方法
	 * @param gsonResult
	 */
	private static void reportResponse(String gsonResult){
		Gson gson = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
		// Gson returns null for an empty body, which lands in the inner else branch. A body that
		// is not valid JSON makes fromJson throw JsonSyntaxException, which this method does not
		// catch.
		if(gsonResult !=null){
			ResultPojo pojo = gson.fromJson(gsonResult, new TypeToken<ResultPojo>(){}.getType());
			if(pojo != null){
				Log.d(VersionConstants.TAG, "pojo analysis success:"+pojo.toString());
			}else{
				Log.d(VersionConstants.TAG, "report response cant get gson string.");
			}
		}else{
			Log.e(VersionConstants.TAG, "report response form server is null.");
		}
	}
	
	
	/**
	 * 添加机器信息名值对
	 * @param params
	 * @param context
	 */
	private static void setMachineInfo(List<NameValuePair> params , Context context){
        String deviceModel = "phone";
        // Joins the model with the SDK level, so a model "X1" on level 19 gives "X1 19".
        String deviceOsVersion = Build.MODEL+" "+Build.VERSION.SDK;
        String machineId = Utils.getDeviceID(context);
        Log.d(VersionConstants.TAG,"deviceosversion:"+deviceOsVersion);
        Log.d(VersionConstants.TAG,"machineId:"+machineId);
		params.add(new BasicNameValuePair("devicemodel", deviceModel));
		params.add(new BasicNameValuePair("deviceosversion", deviceOsVersion));
		params.add(new BasicNameValuePair("machineId", machineId));
	}
	
	/**
	 * 获取Post 的常用名值对,版本号,包名，版本编码
	 * @param context
	 * @return
	 */
	private static List<NameValuePair> getConstNamePairs(Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Machine fields go first, so the form reads devicemodel, deviceosversion, machineId,
		// versionName, packageName, versionCode.
		setMachineInfo(params, context);
		params.add(new BasicNameValuePair("versionName", Utils.getVersionName(context)));
		params.add(new BasicNameValuePair("packageName", context.getPackageName()));
		// Appending "" turns the int code into decimal text, so 12 becomes "12".
		params.add(new BasicNameValuePair("versionCode", Utils.getVersionCode(context)+""));
		Log.d(VersionConstants.TAG,"params :"+params);
		return params;
	}
	
	/**
	 * 服务器返回的gsonResult链转换为Pojo
	 * @param context
	 * @param gsonResult
	 * @return
	 * @throws VMException
	 */
	private static Version versionResponse(Context context,String gsonResult) throws VMException{
		Log.d(VersionConstants.TAG, "gsonResult : "+gsonResult);
		UpdatePojo mUpdatePojo = null;
		Gson gson = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
		try {
			// A syntax error is only logged and leaves mUpdatePojo null, which the check below
			// then reports as a server response error.
			mUpdatePojo = gson.fromJson(gsonResult, new TypeToken<UpdatePojo>(){}.getType());
		} catch (JsonSyntaxException e) {
			Log.e(VersionConstants.TAG, "gson 解析失败");
			e.printStackTrace();
		}
		// Accepts only a reply whose trimmed stateCode parses to 0 and which has data. For example
		// " 0 " passes, while "1" or a missing data object throws ERROR_SERVER_RESPONSE_EXCEPTION.
		if (mUpdatePojo == null || mUpdatePojo.stateCode == null || Integer.parseInt(mUpdatePojo.stateCode.trim()) != 0 || mUpdatePojo.data == null) {
			throw new VMException(VersionConstants.ERROR_SERVER_RESPONSE_EXCEPTION,"The server response exception!!");
		}
		
		Version version = null;
		try {
			// The apk name is derived from the download URL, and apkSize must parse as a long. If
			// this or any other step here throws, the error is only printed and null is returned,
			// which VersionManager treats as no usable remote version.
			version = new Version(mUpdatePojo.data.apkVersionCode,
					mUpdatePojo.data.apkVersion, mUpdatePojo.data.url, Utils.getNameByUri(mUpdatePojo.data.url), 
					Utils.getModuleName(context),context.getPackageName(),
					mUpdatePojo.data.updateInformation, Long.parseLong(mUpdatePojo.data.apkSize), mUpdatePojo.data.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}		
	
	/**
	 * POST 请求方法实现
	 * @param context
	 * @param params
	 * @param url
	 * @return
	 * @throws VMException
	 */
	private static String httpPost(Context context, List<NameValuePair> params, String url) throws VMException{
		// Checked before any client exists, so an offline device fails at once with
		// ERROR_NETWORK_DISCONNECTED and there is nothing to close.
		if(!Utils.isNetWorkConnected(context)){
			throw new VMException(VersionConstants.ERROR_NETWORK_DISCONNECTED,"The network don't connected!!");
		}
		HttpPost httpRequest = null;
		HttpClient httpclient = new DefaultHttpClient();
		// 设置请求超时时间
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, VersionConstants.CONNECTION_TIMEOUT);
		// 设置读取超时时间
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, VersionConstants.SOCKET_TIMEOUT);
		try {
			Log.d(VersionConstants.TAG,"url:"+url);
			
			httpRequest = new HttpPost(url);
			// Parameters go out as an application/x-www-form-urlencoded body in UTF-8.
			HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			httpRequest.setEntity(entity);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only 200 counts as success. Any other status, including other 2xx codes, is logged
			// with its body and reported as a server response error.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
			} else {
				//响应失败
				Log.d(VersionConstants.TAG,"code :"+httpResponse.getStatusLine().getStatusCode());
				Log.d(VersionConstants.TAG,
						"status :"+EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
				throw new VMException(VersionConstants.ERROR_SERVER_RESPONSE_EXCEPTION,"The server response exception!!");
			}		
		} catch (Exception e) {
			// The VMException thrown for a bad status is caught by this same block, so it is
			// rethrown as is to keep its code. Only I/O and other failures become
			// ERROR_HTTP_EXCEPTION, with the cause attached.
			if(e instanceof VMException){
				throw (VMException) e;
			}else{
				// 连接错误
				throw new VMException(VersionConstants.ERROR_HTTP_EXCEPTION,"Http request exception!!",e);	
			}			
		} finally {
			// Runs on every path, after the body has already been read into a String, so the
			// request and the connection manager are released whether the call returned or threw.
			if (httpRequest != null) {
				httpRequest.abort();
			}
			httpclient.getConnectionManager().shutdown();
		}
	}
	
}
