/*
 * Decides whether a caller may skip the download queue. It matches a package name against a fixed
 * two-entry list, or an auth string's hash code against that of a fixed string. DownloadController
 * uses both checks in addTask.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

class Permission {
	private static final String TAG = "WhiteList";

	/**
	 * Extras key under which addTask looks for the auth string.
	 */
	final static String AUTH_KEY = "##auth##";

	private Permission(){
	}
	private final static String[] PACKAGE_LIST = { "com.gardebex.bfc.app.bfcpackage" ,"com.gardebex.bfc.app.downloaddemo" };
	private final static int AUTH = "YOUR_AUTH_KEY".hashCode();

	public static boolean checkPackagePermission(Context context){
		return checkPackagePermission(context.getPackageName());
	}

	public static boolean checkPackagePermission(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			// An empty or null package name throws rather than returning false.
			throw new IllegalArgumentException("packageName is null!!");
		}
		boolean result = Arrays.asList(PACKAGE_LIST).contains(packageName);
		if (!result) {
			Log.e(TAG, "The application '" + packageName
					+ "' don't have permission to access private API! ");
		}
		return result;
	}
	public static boolean checkAuthPermission(String auth){
		if(TextUtils.isEmpty(auth)){
			return false;
		}
		if(auth.hashCode() == AUTH){
			Log.v(TAG, "The authorization have permission to access private API! ");
			return true;
		}else{
			Log.e(TAG, "The authorization don't have permission to access private API! ");
			return false;
		}
	}
}
