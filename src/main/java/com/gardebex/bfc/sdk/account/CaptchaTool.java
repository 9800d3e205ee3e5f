/*
 * Fetches a captcha image by POSTing the requested width and height as a UTF-8 form to the captcha
 * URL from HttpsUtil, using the Apache HttpClient with HttpUtil's timeouts. On HTTP 200 the whole
 * body is decoded into a Bitmap and the first "codeKey" response header becomes the captcha id.
 * Every other outcome is reported only through the retCode string. Each call builds its own client
 * and aborts the request in finally, so calls share no connection state.
 */
package com.gardebex.bfc.sdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CaptchaTool {
	/**
	 * Result holder: mPicture is null when the body is empty or not decodable, and mId is null
	 * when no codeKey header came back.
	 */
	public static class Captcha {
		public Bitmap mPicture;
		public String mId;
		public String retCode;
	}
	
	private static final String TAG = "CaptchaTool";
	
	private static CommonLog mLog = new CommonLog(TAG, true);
	/**
	 * The context is not kept; the tool holds no instance state.
	 */
	public CaptchaTool(Context context) {
	}

	public Captcha captchaGet(int w, int h) {
		Captcha captcha = new Captcha();
		
	// The URL comes from HttpsUtil, so it uses the https scheme even though the timeouts below
	// come from HttpUtil.
	String url = HttpsUtil.getCaptchaUrl();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sizes are sent as decimal strings in this order, so w=120, h=40 gives the body
		// "height=40&width=120".
		params.add(new BasicNameValuePair("height", h + ""));
		params.add(new BasicNameValuePair("width", w + ""));

		Log.d(TAG,"url:" + url);		
		HttpClient httpClient = new DefaultHttpClient();

		printArgument(params);
		HttpPost httpPost = new HttpPost(url);
		
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(httpEntity);
			
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HttpUtil.CONNECTION_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HttpUtil.SOCKET_TIMEOUT);
			
			HttpResponse response = httpClient.execute(httpPost);
			
			//根据服务器返回的HTTP状态码判断服务器端是否已经正常处理了请求
			if(response != null){
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					Log.v(TAG, "HttpStatus.SC_OK");
					HttpEntity entity = response.getEntity();
					// The entire body is buffered into memory before decoding; an empty body
					// yields a null picture.
					captcha.mPicture = bytes2Bimap(EntityUtils.toByteArray(entity));
					captcha.retCode = "RESPONSETCODE_SUCCESS";
   // Only the first codeKey header is used if several are present.
   Header[] headers = response.getHeaders("codeKey");
   Log.v(TAG, "Header[] headers = response.getHeaders");
       if(headers != null && headers.length > 0)
		{
			captcha.mId = headers[0].getValue();
			Log.v(TAG, "captcha.mId  :"+captcha.mId);
		}
	Log.v(TAG, "get response is 不null ");
				}else {//验证码获取失败 
					Log.d(TAG, "Response StatusCode:" + response.getStatusLine().getStatusCode());
					// retCode becomes a JSON-serialized BaseResultInfo carrying the HTTP status,
					// e.g. 404, rather than one of the fixed code strings.
					captcha.retCode = new Gson().toJson(new BaseResultInfo(response.getStatusLine().getStatusCode(),"链接异常超时"));

				}
			} else {
				Log.d(TAG, "get response is null.");
				captcha.retCode = "SERVER_RETNULL_ERROR";
				// Returning here still runs the finally block below.
				return captcha;
			}
		} catch (ClientProtocolException e) {
	         // These catches must come before IOException because ClientProtocolException and both
	         // timeout types are its subclasses, and Java rejects a subclass catch after its
	         // superclass.
	         mLog.e("clinet protocol exception");
	         httpClient.getConnectionManager().shutdown();
	         captcha.retCode = "TIMEOUT";
	     } catch (SocketTimeoutException e) {
	         mLog.e("socket timeout");
	         httpClient.getConnectionManager().shutdown();

	         captcha.retCode = "TIMEOUT";

	     } catch (ConnectTimeoutException e) {
	         mLog.e("connection timeout");
	         httpClient.getConnectionManager().shutdown();
	         captcha.retCode = "TIMEOUT";
		} catch (IOException e) {
			httpClient.getConnectionManager().shutdown();
			e.printStackTrace();
		} finally {
			// Abort runs on every path, including success, after the body has already been read.
			if (httpPost != null){
				//finally是一定会被执行的，除非JVM退出。
				httpPost.abort();
			}
		}

		return captcha;
	}

	/**
	 * Lines are rejoined with "\n" after each one, so "a\r\nb" becomes "a\nb\n". Bytes are decoded
	 * with the platform default charset, and the stream is closed in every case. On a read error,
	 * the text read so far is returned.
	 */
	public   static String convertStreamToString(InputStream is) {   
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
     /* 
     * StringBuilder性能优于StringBuffer, 在不考虑线程安全的情况下, 
     */  
     StringBuilder sb = new StringBuilder();   
     String line = null;   
     try {   
           while ((line = reader.readLine()) != null) {   
                 sb.append(line + "\n");   
           }   
         } catch (IOException e) {   
             e.printStackTrace();   
         } finally {   
           try {   
                 is.close();
           } catch (IOException e) {   
                 e.printStackTrace();   
           }   
       }   
     
     return sb.toString();   
	}   

	 
	/**  
	 * bytes[]转为Bitmap  
	 * @param b byte[]
	 * @return  Bitmap
	 */  
	private static Bitmap bytes2Bimap(byte[] b) {   
		//贴图，Bitmap出现null
	    if (b != null && b.length != 0) {   
	        // decodeByteArray returns null when the bytes are not a supported image format.
	        return BitmapFactory.decodeByteArray(b, 0, b.length);   
	    } else {   
	        return null;   
	    }   
	}  
	 /**
	  * Logs every request pair as name=value under the HTTP_REQUEST tag.
	  */
	 private void printArgument(List<NameValuePair> args) {
        for(NameValuePair nv: args){
            Log.d("HTTP_REQUEST", nv.getName() + "=" + nv.getValue());
        }
}

	
}
