/*
 * Collects one download's settings as the columns of a row. Each setter writes one column and
 * returns the request for chaining, and extras gather in a separate map. toContentValues merges
 * both, with the package recorded by Impl, into the row handed to the download provider.
 */
package com.gardebex.bfc.component.download.share;

import android.content.ContentValues;
import android.net.Uri;

import com.gardebex.bfc.util.converter.ExtrasConverter;

import java.io.File;
import java.util.HashMap;

/**
 * One download as it is written to the download provider.
 */
public class Request {
	/**
	 * Column values by name; calling a setter twice keeps only the last value.
	 */
	private final ContentValues mValues = new ContentValues();
	/**
	 * Extras by name, encoded into one column only when the row is built; pairs with null values
	 * are left out.
	 */
	private final HashMap<String, String> mExtras = new HashMap<String, String>();

	public Request(Uri uri) {
		mValues.put("uri", uri.toString());
	}

	public Request setDestinationDownloadPath(String dir, String fileName) {
		mValues.put("hint", Uri.fromFile(new File(dir, fileName)).toString());
		return this;
	}

	public Request setTitle(CharSequence title) {
		mValues.put("title", title == null ? null : title.toString());
		return this;
	}

	public Request setNotificationVisibility(int visibility) {
		mValues.put("visibility", visibility);
		return this;
	}

	public Request setVisibleInDownloadsUi(boolean visible) {
		mValues.put("is_visible_in_downloads_ui", visible);
		return this;
	}

	public Request setAllowedNetworkTypes(int flags) {
		mValues.put("allowed_network_types", flags);
		return this;
	}

	public Request setMimeType(String mimeType) {
		mValues.put("mimetype", mimeType);
		return this;
	}

	public Request setPriority(int priority) {
		mValues.put("priority", priority);
		return this;
	}

	public Request setFileExtension(String extension) {
		mValues.put("fill_extension", extension);
		return this;
	}

	public Request setFileSize(long size) {
		mValues.put("file_size", size);
		return this;
	}

	public Request setAllowAdjustSavePath(boolean allow) {
		mValues.put("allow_adjust_save_path", allow);
		return this;
	}

	public Request setNeedQueue(boolean needQueue) {
		mValues.put("need_queue", needQueue);
		return this;
	}

	public Request setResMD5(String md5) {
		mValues.put("md5", md5);
		return this;
	}

	public Request setReserve(String reserve) {
		mValues.put("reserve", reserve);
		return this;
	}

	public Request setNoIntergrity(boolean noIntegrity) {
		mValues.put("no_integrity", noIntegrity);
		return this;
	}

	public Request addExtras(String name, String value) {
		mExtras.put(name, value);
		return this;
	}

	/** The row for the provider, registered under the package Impl was set up for. */
	public ContentValues toContentValues() {
		// Works on a copy, so building the row twice neither changes this request nor stacks the
		// extras; a null package is written when Impl was never set up.
		ContentValues values = new ContentValues(mValues);
		values.put("extras", ExtrasConverter.encode(mExtras));
		values.put("notificationpackage", Impl.sPackageName);
		return values;
	}
}
