/*
 * Carries one download's settings and progress as plain fields with getters and setters. Extras of
 * any simple type are stored as text in one string map. putExtra converts with String.valueOf, or
 * with Base64 without line breaks for byte arrays. Each typed getter parses the text back and
 * returns its default only when the name is absent.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import android.util.Base64;

import java.util.HashMap;

/**
 * The plain ITask: the settings a download is enqueued with and the progress read back from its
 * row. Typed extras are kept as strings in the extras map, so they survive the provider.
 */
public class DownloadTask implements ITask {
	protected long mId = -1;
	protected int mPriority;
	protected String mUrl;
	protected String mFileName;
	protected long mFileSize = -1;
	protected String mFileExtension;
	protected String mSavePath;
	protected int mState;
	protected String mSpeed;
	protected String mNeedtime;
	protected long mLoadedSize;
	protected String mReserver;
	protected boolean mNeedQueue = true;
	protected String mMD5;
	protected HashMap<String, String> mExtrasMap = new HashMap<String, String>();
	protected boolean mAllowAdjustSavePath;
	protected int mNotificationVisibility;
	/**
	 * ~0 has every bit set, so every network-type flag tested against it is on until
	 * setAllowedNetworkTypes narrows it.
	 */
	protected int mAllowedNetworkTypes = ~0;

	public DownloadTask() {
	}

	/**
	 * Leaves the save path null, whereas the other constructor sets the save folder instead of the
	 * size, extension and checksum.
	 */
	public DownloadTask(String url, String fileName, long fileSize, String fileExtension, String md5) {
		mUrl = url;
		mFileName = fileName;
		mFileSize = fileSize;
		mFileExtension = fileExtension;
		mMD5 = md5;
	}

	public DownloadTask(String url, String fileName, String saveDir) {
		mUrl = url;
		mFileName = fileName;
		mSavePath = saveDir;
	}

	public long getId() { return mId; }
	public void setId(long id) { mId = id; }
	public int getPriority() { return mPriority; }
	public void setPriority(int priority) { mPriority = priority; }
	public String getUrl() { return mUrl; }
	/** The address as typed, with the percent-escapes of encodeUTF8 undone. */
	public String getRealUrl() { return mUrl == null ? null : android.net.Uri.decode(mUrl); }
	public void setUrl(String url) { mUrl = url; }
	public String getFileName() { return mFileName; }
	public void setFileName(String fileName) { mFileName = fileName; }
	public long getFileSize() { return mFileSize; }
	public void setFileSize(long fileSize) { mFileSize = fileSize; }
	public String getFileExtension() { return mFileExtension; }
	public void setFileExtension(String fileExtension) { mFileExtension = fileExtension; }
	public String getSavePath() { return mSavePath; }
	public void setSavePath(String path) { mSavePath = path; }
	public int getState() { return mState; }
	public void setState(int state) { mState = state; }
	public String getSpeed() { return mSpeed; }
	public void setSpeed(String speed) { mSpeed = speed; }
	public String getNeedtime() { return mNeedtime; }
	public void setNeedtime(String needtime) { mNeedtime = needtime; }
	public long getLoadedSize() { return mLoadedSize; }
	public void setLoadedSize(long loadedSize) { mLoadedSize = loadedSize; }
	public String getReserver() { return mReserver; }
	public void setReserver(String reserver) { mReserver = reserver; }
	public void setNeedQueue(boolean needQueue) { mNeedQueue = needQueue; }
	public boolean getNeedQueue() { return mNeedQueue; }
	public String getMD5() { return mMD5; }
	public void setMD5(String md5) { mMD5 = md5; }
	/**
	 * Returns the live map, not a copy, so changes made through it show in the task; setExtras
	 * swaps in the caller's map in the same way.
	 */
	public HashMap<String, String> getExtras() { return mExtrasMap; }
	public void setExtras(HashMap<String, String> extras) { mExtrasMap = extras; }
	/**
	 * Has the same effect as putExtra with a string value.
	 */
	public void addExtras(String extraName, String value) { mExtrasMap.put(extraName, value); }
	public boolean hasAllowAdjustSavePath() { return mAllowAdjustSavePath; }
	public void setAllowAdjustSavePath(boolean has) { mAllowAdjustSavePath = has; }
	public void setNotificationVisibility(int notificationVisibility) { mNotificationVisibility = notificationVisibility; }
	public int getNotificationVisibility() { return mNotificationVisibility; }
	public int getAllowedNetworkTypes() { return mAllowedNetworkTypes; }
	public void setAllowedNetworkTypes(int allowedNetworkTypes) { mAllowedNetworkTypes = allowedNetworkTypes; }

	public void putExtra(String name, String value) { mExtrasMap.put(name, value); }
	public void putExtra(String name, int value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, boolean value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, float value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, double value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, char value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, byte value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, short value) { putExtra(name, String.valueOf(value)); }
	public void putExtra(String name, byte[] value) {
		// NO_WRAP keeps the text on one line, and getByteArrayExtra decodes with the same flag to
		// get the bytes back.
		putExtra(name, Base64.encodeToString(value, Base64.NO_WRAP));
	}

	public String getStringExtra(String name) { return mExtrasMap.get(name); }

	public int getIntExtra(String name, int defaultValue) {
		String v = mExtrasMap.get(name);
		// A stored value that is not a number throws NumberFormatException instead of giving the
		// default, for example a value put as true and read with getIntExtra.
		return v == null ? defaultValue : Integer.parseInt(v);
	}

	public boolean getBooleanExtra(String name, boolean defaultValue) {
		String v = mExtrasMap.get(name);
		// parseBoolean never throws: anything other than true, in any letter case, reads as false.
		return v == null ? defaultValue : Boolean.parseBoolean(v);
	}

	public float getFloatExtra(String name, float defaultValue) {
		String v = mExtrasMap.get(name);
		return v == null ? defaultValue : Float.parseFloat(v);
	}

	public double getDoubleExtra(String name, double defaultValue) {
		String v = mExtrasMap.get(name);
		return v == null ? defaultValue : Double.parseDouble(v);
	}

	public char getCharExtra(String name, char defaultValue) {
		String v = mExtrasMap.get(name);
		// An empty stored string also gives the default, since there is no first character to
		// return.
		return v == null || v.isEmpty() ? defaultValue : v.charAt(0);
	}

	public byte getByteExtra(String name, byte defaultValue) {
		String v = mExtrasMap.get(name);
		// Parses with a range check, so a value put as the int 300 throws NumberFormatException
		// here because it does not fit in a byte.
		return v == null ? defaultValue : Byte.parseByte(v);
	}

	public byte[] getByteArrayExtra(String name) {
		String v = mExtrasMap.get(name);
		// Unlike the other getters, this one has no default and returns null for a missing name.
		return v == null ? null : Base64.decode(v, Base64.NO_WRAP);
	}

	public short getShortExtra(String name, short defaultValue) {
		String v = mExtrasMap.get(name);
		// As with getByteExtra, a value outside the short range, such as 40000, throws
		// NumberFormatException.
		return v == null ? defaultValue : Short.parseShort(v);
	}
}
