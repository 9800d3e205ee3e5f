/*
 * Drives downloads, which are kept as rows of the provider at Impl.CONTENT_URI, through one
 * ContentResolver. enqueue inserts a Request's values; pause, resume and restart rewrite the
 * status column; remove deletes rows and, if asked, their files. query turns a Query into a
 * selection and wraps the result, so that status reads come back as the public flags.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.download.downloadmanager.util.DownloadManagerPro;
import com.gardebex.bfc.component.download.share.Impl;
import com.gardebex.bfc.component.download.share.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the BFC plug-in's download provider. The provider keeps raw statuses (190 pending,
 * 192 running, 193 paused, 200 success, 400 and up failed); query hands back the public ones.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private final ContentResolver mResolver;
	private final String mPackageName;
	private boolean mAccessAllDownloads;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/** Without it, queries see only this package's downloads. */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	/** Returns the new row id, or -1 when the provider refuses the row. */
	public long enqueue(Request request) {
		try {
			Uri uri = mResolver.insert(Impl.CONTENT_URI, request.toContentValues());
			// A refused row comes back as a null uri, and any exception from the provider is
			// logged; both give -1.
			return uri == null ? -1 : ContentUris.parseId(uri);
		} catch (Exception e) {
			Log.e(TAG, "enqueue failed", e);
			return -1;
		}
	}

	public Cursor query(Query query) {
		List<String> args = new ArrayList<String>();
		String selection = query.getSelection(args);
		if (!mAccessAllDownloads) {
			// The package test is appended after the Query's own clause, and its value after the
			// Query's values, so placeholders and args stay in the same order; with no filter, the
			// selection is only the package test.
			selection = (selection == null ? "" : selection + " AND ") + "notificationpackage = ?";
			args.add(mPackageName);
		}
		Cursor cursor = mResolver.query(Impl.CONTENT_URI, null, selection,
				args.toArray(new String[0]), query.getSortOrder());
		// Only cursors from query are wrapped; getReallyStatus reads the provider directly and so
		// sees the raw status.
		return cursor == null ? null : new PublicStatusCursor(cursor);
	}

	/** Deletes the rows; with deleteFile also the file each one was saved to. */
	public int remove(boolean deleteFile, long... ids) {
		if (deleteFile) {
			Cursor cursor = mResolver.query(Impl.CONTENT_URI, new String[] { "hint", "fill_extension" },
					whereIds(ids), toArgs(ids), null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String hint = cursor.getString(0);
					if (hint == null) continue;
					// The hint is decoded and parsed as a uri, and its path is taken as the saved
					// file.
					String path = Uri.parse(DownloadManagerPro.decodeUTF8(hint)).getPath();
					String extension = cursor.getString(1);
					// The extension is added only when the path lacks it, with a dot when needed:
					// /a/b and mp4 give /a/b.mp4, while /a/b.mp4 stays as it is.
					if (!TextUtils.isEmpty(extension) && !path.endsWith(extension)) {
						path += (extension.startsWith(".") ? "" : ".") + extension;
					}
					new File(path).delete();
				}
				cursor.close();
			}
		}
		return mResolver.delete(Impl.CONTENT_URI, whereIds(ids), toArgs(ids));
	}

	public int pauseDownload(long... ids) {
		// Only rows below 200, which are pending or running, are paused; finished and failed rows
		// keep their status.
		return setStatus(193, "status < 200", ids);
	}

	public int resumeDownload(long... ids) {
		// Only paused rows, with raw status 193 to 196, go back to running.
		return setStatus(192, "status >= 193 AND status <= 196", ids);
	}

	/** Starts the downloads again from nothing, whatever their state. */
	public int restartDownload(long... ids) {
		ContentValues values = new ContentValues();
		values.put("status", 190);
		values.put("bytes_so_far", 0);
		values.put("current_speed", 0);
		return mResolver.update(Impl.CONTENT_URI, values, whereIds(ids), toArgs(ids));
	}

	/** The raw status the provider keeps, or -1 when there is no such row. */
	public int getReallyStatus(long id) {
		Cursor cursor = mResolver.query(Impl.CONTENT_URI, new String[] { "status" }, "_id = ?",
				new String[] { Long.toString(id) }, null);
		int status = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) status = cursor.getInt(0);
			cursor.close();
		}
		return status;
	}

	public int updateReserve(long id, String reserve) {
		ContentValues values = new ContentValues();
		values.put("reserve", reserve);
		return mResolver.update(Impl.CONTENT_URI, values, "_id = ?", new String[] { Long.toString(id) });
	}

	private int setStatus(int status, String condition, long... ids) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// The status condition is ANDed after the id list: pausing ids 4 and 7 updates where _id
		// IN (?,?) AND status < 200, with the args "4" and "7".
		return mResolver.update(Impl.CONTENT_URI, values, whereIds(ids) + " AND " + condition, toArgs(ids));
	}

	private static String whereIds(long... ids) {
		StringBuilder sb = new StringBuilder("_id IN (");
		for (int i = 0; i < ids.length; i++) {
			// Adds one placeholder per id, matched by toArgs in the same order, so three ids give
			// _id IN (?,?,?).
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(')').toString();
	}

	private static String[] toArgs(long... ids) {
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = Long.toString(ids[i]);
		}
		return args;
	}

	/** Shows the status column as the public status. */
	private static class PublicStatusCursor extends CursorWrapper {
		private final int mStatusColumn;

		PublicStatusCursor(Cursor cursor) {
			super(cursor);
			mStatusColumn = cursor.getColumnIndex("status");
		}

		@Override
		public int getInt(int columnIndex) {
			int value = super.getInt(columnIndex);
			if (columnIndex != mStatusColumn) return value;
			// Maps raw to public status: 400 and up is 16 (failed), 200 is 8 (success), other
			// values from 193 up are 4 (paused), 192 is 2 (running), and everything else, such as
			// 190, is 1 (pending). For example, 195 reads as 4.
			if (value >= 400) return 16;
			if (value == 200) return 8;
			if (value >= 193) return 4;
			return value == 192 ? 2 : 1;
		}

		@Override
		public long getLong(int columnIndex) {
			// getLong and getString go through getInt, so the status column reads as the same
			// public value in every type.
			return columnIndex == mStatusColumn ? getInt(columnIndex) : super.getLong(columnIndex);
		}

		@Override
		public String getString(int columnIndex) {
			return columnIndex == mStatusColumn ? Integer.toString(getInt(columnIndex)) : super.getString(columnIndex);
		}
	}
}
