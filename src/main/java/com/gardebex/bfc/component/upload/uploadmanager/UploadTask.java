/*
 * Shared state of both task types: plain fields that the controller sets when rebuilding a row,
 * and two live maps that callers and the controller fill directly.
 */
package com.gardebex.bfc.component.upload.uploadmanager;

import java.util.HashMap;

/**
 * What every upload task holds. Extras are kept as strings, so they survive the provider.
 */
abstract class UploadTask implements ITask {
	private long mId = -1;
	private int mState;
	private String mFileName;
	private int mNotificationVisibility;
	private final HashMap<String, String> mFiles = new HashMap<String, String>();
	private final HashMap<String, String> mExtras = new HashMap<String, String>();

	public long getId() { return mId; }
	public void setId(long id) { mId = id; }
	public int getState() { return mState; }
	public void setState(int state) { mState = state; }
	public String getFileName() { return mFileName; }
	public void setFileName(String fileName) { mFileName = fileName; }
	public int getNotificationVisibility() { return mNotificationVisibility; }
	public void setNotificationVisibility(int visibility) { mNotificationVisibility = visibility; }
	/**
	 * Returns the map itself, not a copy; edits go straight into what addTask encodes.
	 */
	public HashMap<String, String> getFilesMap() { return mFiles; }
	public HashMap<String, String> getExtras() { return mExtras; }
	public void putExtra(String name, String value) { mExtras.put(name, value); }
	/**
	 * Stored as decimal text, so 5 becomes "5", since the extras column holds only strings.
	 */
	public void putExtra(String name, int value) { mExtras.put(name, Integer.toString(value)); }

	public int getIntExtra(String name, int defaultValue) {
		String value = mExtras.get(name);
		// Absent names give defaultValue; a value that is not a decimal int throws
		// NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}
}
