/*
 * Holds the provider address that download rows go to and the package stamped on each row;
 * initForPacketName must run before any Request builds its values, or that column is written as
 * null.
 */
package com.gardebex.bfc.component.download.share;

import android.content.Context;
import android.net.Uri;

/**
 * Where the BFC plug-in's download provider is, and the app the rows are written for.
 */
public final class Impl {
	public static final Uri CONTENT_URI = Uri.parse("content://bbk_downloads/all_downloads");

	/** The package rows are registered under (notificationpackage). */
	static String sPackageName;

	private Impl() {
	}

	public static void initForPacketName(Context context) {
		sPackageName = context.getPackageName();
	}
}
