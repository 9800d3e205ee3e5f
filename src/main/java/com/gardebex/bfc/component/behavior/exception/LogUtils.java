/*
 * Static pass-throughs to android.util.Log for debug and error output, which keep the caller's tag
 * and message unchanged.
 */
package com.gardebex.bfc.component.behavior.exception;

import android.util.Log;

/**
 * Log output of the crash handling.
 */
public class LogUtils {
	private LogUtils() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
