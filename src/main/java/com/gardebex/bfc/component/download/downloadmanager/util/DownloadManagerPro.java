/*
 * Static helpers that escape and unescape download addresses and format speeds and durations as
 * short text.
 */
package com.gardebex.bfc.component.download.downloadmanager.util;

import android.net.Uri;

import java.util.Locale;

/**
 * Text helpers for download addresses, speeds and times.
 */
public class DownloadManagerPro {
	/** Characters an address keeps as they are; everything else (spaces, Chinese) is escaped. */
	private static final String URL_CHARACTERS = "!#$%&'()*+,-./:;=?@[]_~";

	private DownloadManagerPro() {
	}

	public static String encodeUTF8(String url) {
		// Because % is in the kept set, escapes already in the address are left as they are.
		return Uri.encode(url, URL_CHARACTERS);
	}

	public static String decodeUTF8(String url) {
		return Uri.decode(url);
	}

	/** Bytes per second as K/s below one megabyte per second, else as M/s. */
	public static String getSpeedString(int bytesPerSecond) {
		if (bytesPerSecond < 1024 * 1024) {
			// Uses integer division, so 512000 bytes per second shows as 500K/s, while 1572864
			// gives 1.5M/s on the branch below.
			return bytesPerSecond / 1024 + "K/s";
		}
		return String.format(Locale.US, "%.1fM/s", bytesPerSecond / (1024f * 1024f));
	}

	/** Seconds as mm:ss, or hh:mm:ss from one hour on. */
	public static String timeFormat(long seconds) {
		if (seconds < 3600) {
			// 125 seconds give 02:05, and 3725 seconds give 01:02:05 on the longer branch.
			return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
