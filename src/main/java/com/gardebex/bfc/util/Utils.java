/*
 * Static helpers for package, device and network facts; each reads what it needs from the Context
 * passed in and falls back to 0, "" or false where the platform lookup fails.
 */
package com.gardebex.bfc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * What the parts ask about the app, the device and the network.
 */
public class Utils {
	private Utils() {
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package manager does not know this package.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The module an app's tasks and reports are filed under: its package. */
	public static String getModuleName(Context context) {
		return context.getPackageName();
	}

	/** The file name at the end of an address. */
	public static String getNameByUri(String url) {
		String path = url.split("[?#]", 2)[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether this runs on the maker's own devices. */
	public static boolean isBBKProduct() {
		// Compares Build.MANUFACTURER case-insensitively against one fixed name, so any casing
		// matches.
		return "BBK".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** The id an app's behaviour records are filed under: its package. */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
