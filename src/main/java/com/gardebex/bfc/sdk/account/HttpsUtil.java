/*
 * Sends form-encoded POST bodies over HttpsURLConnection and returns the reply as text. httpsPost
 * percent-encodes the pairs with convertParamList, then SSLHttpPost writes them and reads the
 * reply through convertStreamToString. Exceptions are turned into Gson-serialized BaseResultInfo
 * JSON instead of being thrown. The retrying overload repeats only while the result is null or
 * empty. Because every error path returns non-empty JSON, errors end that loop at once. The class
 * also builds the https captcha URL that CaptchaTool requests.
 */
package com.gardebex.bfc.sdk.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
 * @Description: 进行HTTPS请求.
 */
public class HttpsUtil {

  private HttpsUtil() {

  }

  private static final String SERVER_IP = "account.service.example/commonAccount";

  private static final String HTTP_TYPE = "https://";
  private static final String HTTP_PATH_GET_CAPTCHA = "/getRandCode";

  public static final int CONNECTION_TIMEOUT = 30 * 1000;// 设置连接超时时间
  public static final int SOCKET_TIMEOUT = 30 * 1000; // 设置请求超时30秒钟
  
  private static final String TAG = "HttpsUtil";
  private static CommonLog mLog = new CommonLog(TAG, true);
 
  /**
   * https请求
   * @param context
   * @param httpUrl
   * @param params
   * @return
   */
  public static String httpsPost( Context context, String httpUrl, List<NameValuePair> params) 
  {
	  // The context argument is not used by either overload.
	  String paramS = convertParamList(params);
	  
	  mLog.d("url:" + httpUrl);
	  mLog.d("paramS:" + paramS);
	  return SSLHttpPost(httpUrl, paramS);
  }
  /**
   * HTTPS支持请求重复运行,当请求出问题时重复运行请求，直至请求成功
   * 或重复次数已耗尽
   * @param context
   * @param httpUrl
   * @param params
   * @param RepeatNum
   * @return
   */
  public static String httpsPost( Context context, String httpUrl, List<NameValuePair> params, int RepeatNum) 
  {
	  String retJson = null;
	  String paramS = convertParamList(params);
	  
	  mLog.d("url:" + httpUrl);
	  mLog.d("paramS:" + paramS);
	  // The do-while always makes at least one attempt. For example, with RepeatNum=3 and empty
	  // replies each time, the count drops 3→2→1→0, giving three attempts; RepeatNum 0 or 1 gives
	  // exactly one.
	  do {
		  retJson = SSLHttpPost(httpUrl, paramS);
	  } while (TextUtils.isEmpty(retJson) && --RepeatNum > 0);
	  
	  return retJson;
  }
  
  //https访问
  private static String SSLHttpPost(String Url, String param) {
      String retJson = null;
      HttpsURLConnection HttpsConn = null;
      try {
          SSLContext sc = SSLContext.getInstance("SSL");
          // 使用系统默认的证书校验
          sc.init(null, null, new SecureRandom());
          URL RequestUrl = new URL(Url);
          HttpsConn = (HttpsURLConnection) RequestUrl.openConnection();
  		// 设置连接超时和 Socket 超时 
          HttpsConn.setConnectTimeout(HttpsUtil.CONNECTION_TIMEOUT);
          HttpsConn.setReadTimeout(HttpsUtil.SOCKET_TIMEOUT);
          
          // Connections use the socket factory of the context created above instead of the
          // connection's default one.
          HttpsConn.setSSLSocketFactory(sc.getSocketFactory());
          
          HttpsConn.setRequestMethod("POST");
          HttpsConn.setDoOutput(true);
          HttpsConn.connect();
          
          // The body is already percent-encoded ASCII from convertParamList, so the default
          // charset used by getBytes does not alter it.
          DataOutputStream out = new DataOutputStream(HttpsConn.getOutputStream());

          // 正文，正文内容其实跟get的URL中'?'后的参数字符串一致
          out.write(param.getBytes());
          // flush
          out.flush();
          // close
          out.close();
          //获取网页返回信息
          InputStream inputStream = HttpsConn.getInputStream();
          if (inputStream != null) {
              retJson = convertStreamToString(inputStream);
          } else {
          	Log.e(TAG,"请求失败");
          }
          return retJson;
      }
      catch (ClientProtocolException e) {
    	  HttpsConn.disconnect();
          mLog.e("clinet protocol exception");
          return new Gson().toJson(new BaseResultInfo<>(101005, "链接异常超时"));
      }catch (SocketTimeoutException e) {
    	  HttpsConn.disconnect();
          mLog.e("socket timeout");
          return new Gson().toJson(new BaseResultInfo<>(101005, "链接超时"));

      } catch (ConnectTimeoutException e) {
    	  HttpsConn.disconnect();
          mLog.e("connection timeout");
          return new Gson().toJson(new BaseResultInfo<>(101005, "链接超时"));

  	} catch (Exception e) {
  		// The connection may still be null if the failure happened before openConnection, e.g. on
  		// a malformed URL.
  		if (HttpsConn != null) {
  			HttpsConn.disconnect();
  		}
  		Log.v(TAG, "http Exception e");
          e.printStackTrace();
          return new Gson().toJson(new BaseResultInfo<>(102801, "HTTP请求异常"));
      }
  }
  
  //将参数列表转换成key=value&type的形式，用于发送给服务器
  private static String convertParamList(List<NameValuePair> params)
  {
	  // Names and values are percent-encoded: [(height,40),(name,a+b)] gives "height=40&name=a%2Bb".
	  StringBuffer paramString = new StringBuffer();
	  for(NameValuePair np : params)
	  {
		  paramString.append(Uri.encode(np.getName()));
		  paramString.append("=");
		  paramString.append(Uri.encode(np.getValue()));
		  paramString.append("&");
	  }

	  // Removes the trailing "&"; an empty list leaves the buffer empty and gives "".
	  if(paramString.length() > 1)
		  return paramString.substring(0,paramString.length()-1);
	  else
		  return "";
  }
  //获取服务器的Response信息
  public static String convertStreamToString(InputStream is) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      /*
      * 区别于StringBuffer,StringBuilder更适合在少量情况下，对一个String类进行修改操作，在Java中，StringBuilder更快。
      * StringBuffer用在大量情况下，经过多次修改。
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


  
  static String getCaptchaUrl() {
      return getUrlFormPath(HTTP_PATH_GET_CAPTCHA);
  }

  static String getUrlFormPath(String path) {
      // Concatenated without a separator, so path must begin with "/".
      return HTTP_TYPE + SERVER_IP + path;
  }
	
}
