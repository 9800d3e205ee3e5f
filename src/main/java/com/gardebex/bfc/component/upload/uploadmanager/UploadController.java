/*
 * Writes upload tasks as provider rows and reads them back. addTask flattens each task into
 * columns, with files and extras encoded by ExtrasConverter, and stores the new row id in the
 * caller's task. Deletes and lookups select by _id or a Query, and read rebuilds tasks from cursor
 * rows, choosing the class by task_type.
 */
package com.gardebex.bfc.component.upload.uploadmanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.gardebex.bfc.component.upload.share.Query;
import com.gardebex.bfc.util.converter.ExtrasConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the BFC plug-in's upload provider: tasks are written as rows, which the plug-in
 * uploads, and read back with their state (8 done, 16 failed) and files.
 */
public class UploadController {
	private static final String TAG = "UploadController";
	public static final Uri CONTENT_URI = Uri.parse("content://bbk_uploads/all_uploads");
	private final ContentResolver mResolver;

	public UploadController(Context context) {
		mResolver = context.getContentResolver();
	}

	/** Returns how many tasks were added; each added task gets its row id. */
	public int addTask(ITask... tasks) {
		// A task whose insert returns no URI is neither counted nor given an id.
		int added = 0;
		for (ITask task : tasks) {
			ContentValues values = new ContentValues();
			values.put("task_type", task.getTaskType());
			values.put("url", task.getUrl());
			values.put("title", task.getFileName());
			values.put("visibility", task.getNotificationVisibility());
			values.put("files", ExtrasConverter.encode(task.getFilesMap()));
			values.put("extras", ExtrasConverter.encode(task.getExtras()));
			if (task instanceof MultiCloudTask) {
				values.put("overwrite", ((MultiCloudTask) task).isOverWrite());
			}
			Uri uri = mResolver.insert(CONTENT_URI, values);
			if (uri != null) {
				// parseId reads the last path segment, so ".../all_uploads/7" gives id 7.
				task.setId(ContentUris.parseId(uri));
				added++;
			}
		}
		return added;
	}

	public int deleteTask(long... ids) {
		int deleted = 0;
		for (long id : ids) {
			deleted += mResolver.delete(CONTENT_URI, "_id = ?", new String[] { Long.toString(id) });
		}
		return deleted;
	}

	public int deleteTask(ITask... tasks) {
		long[] ids = new long[tasks.length];
		for (int i = 0; i < tasks.length; i++) {
			// Uses the stored ids, so a task must have been added or read first to name a row.
			ids[i] = tasks[i].getId();
		}
		return deleteTask(ids);
	}

	public ITask getTaskById(long id) {
		List<ITask> tasks = read("_id = ?", new String[] { Long.toString(id) });
		// Rows come sorted by _id; the first is returned, or null when none match.
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public ArrayList<ITask> getTaskByExtras(Query query, String[] names, String[] values) {
		// The pairs are added to the caller's query itself, so they stay on it for any later
		// selection.
		query.addFilterByExtras(names, values);
		List<String> args = new ArrayList<String>();
		String selection = query.getSelection(args);
		return read(selection, args.toArray(new String[0]));
	}

	private ArrayList<ITask> read(String selection, String[] args) {
		ArrayList<ITask> tasks = new ArrayList<ITask>();
		Cursor cursor = mResolver.query(CONTENT_URI, null, selection, args, "_id");
		if (cursor == null) {
			return tasks;
		}
		try {
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("task_type"));
				String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				// Any type other than 4 becomes an HttpTask built with the row's URL.
				ITask task = type == 4 ? new MultiCloudTask() : new HttpTask(url);
				task.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				task.setState(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
				task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
				task.setNotificationVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("visibility")));
				// Decoded pairs go into the new task's own maps; HttpTask names keep their "F:"
				// prefix.
				task.getFilesMap().putAll(ExtrasConverter.decode(cursor.getString(cursor.getColumnIndexOrThrow("files"))));
				task.getExtras().putAll(ExtrasConverter.decode(cursor.getString(cursor.getColumnIndexOrThrow("extras"))));
				if (task instanceof MultiCloudTask) {
					((MultiCloudTask) task).setOverWrite(cursor.getInt(cursor.getColumnIndexOrThrow("overwrite")) != 0);
				}
				tasks.add(task);
			}
		} catch (UnsupportedEncodingException e) {
			// A decode failure ends the loop: rows read before it are returned, later ones are
			// not.
			Log.e(TAG, "bad row", e);
		} finally {
			// Closed on every path, also when a missing column throws IllegalArgumentException to
			// the caller.
			cursor.close();
		}
		return tasks;
	}
}
