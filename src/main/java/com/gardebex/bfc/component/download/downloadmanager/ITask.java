package com.gardebex.bfc.component.download.downloadmanager;

import java.util.HashMap;

/**
 * A download as callers see it. It holds the settings used at enqueue time plus progress fields
 * filled from the stored row. addTask sets the id on success, and that id selects the row for
 * every later call.
 */
public interface ITask {
	public long getId();
	public void setId(long id);
	public int getPriority();
	public void setPriority(int priority);
	public String getUrl();
	public String getRealUrl();
	public void setUrl(String url);
	public String getFileName();
	public void setFileName(String fileName);
	public long getFileSize();
	public void setFileSize(long fileSize);
	public String getFileExtension();
	public void setFileExtension(String fileExtension);
	/**
	 * When read back, this is the stored hint path with the file extension appended if it was
	 * missing.
	 */
	public String getSavePath();
	public void setSavePath(String path);
	public int getState();
	public void setState(int state);
	/**
	 * A formatted display string, not a number.
	 */
	public String getSpeed();
	public void setSpeed(String speed);
	/**
	 * A formatted remaining-time string, or a waiting text when the speed is zero or the estimate
	 * is not positive.
	 */
	public String getNeedtime();
	public void setNeedtime(String needtime);
	public long getLoadedSize();
	public void setLoadedSize(long loadedSize);
	public String getReserver();
	public void setReserver(String reserver);
	/**
	 * False asks to skip the download queue. addTask allows this only if the auth extra or the
	 * package passes Permission, and otherwise queues the task.
	 */
	public void setNeedQueue(boolean needQueue);
	public boolean getNeedQueue();
	/**
	 * A null or empty MD5 turns off the integrity check for this download.
	 */
	public String getMD5();
	public void setMD5(String md5);
	/**
	 * Entries are copied into the request when the task is added, and addTask removes the auth
	 * entry from this map. Tasks read back get a freshly decoded map, or null if decoding failed.
	 */
	public HashMap<String, String> getExtras();
	public void setExtras(HashMap<String, String> extras);
	public void addExtras(String extraName,String value);
	
	/**
	 * Sent with the request and read back from the allow_adjust_save_path column.
	 */
	public boolean hasAllowAdjustSavePath();
	public void setAllowAdjustSavePath(boolean has);

	public void setNotificationVisibility(int notificationVisibility);
	/**
	 * Control the status of notification for this request.
	 */
	public int getNotificationVisibility();
	/**
	 * @return the allowed network types mask
	 */
	public int getAllowedNetworkTypes();
	/**
	 * @param allowedNetworkTypes the allowed network types mask
	 */
	public void  setAllowedNetworkTypes(int allowedNetworkTypes);
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, String value);

	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, int value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, boolean value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, float value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, double value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, char value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, byte value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, byte[] value);
	
	/**
	 * Add an extra field to task.
	 *
	 * @param name
	 * @param value
	 */
	public void putExtra(String name, short value);
	
	/**
	 * Returns the value of the string data with the specified key from the
	 * extra data in the Task, or null if no extra with that key exists
	 *
	 * @param name the key.
	 * @return the String value associated with that name, or null if no such mapping exists
	 */
	public String getStringExtra(String name);
	
	/**
	 * Returns the value of the integer data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the int value associated with that name, or defaultValue if no such mapping exists
	 */
	public int getIntExtra(String name, int defaultValue);
	
	/**
	 * Returns the value of the boolean data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the boolean value associated with that name, or defaultValue if no such mapping exists
	 */
	public boolean getBooleanExtra(String name, boolean defaultValue);
	
	/**
	 * Returns the value of the float data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the float value associated with that name, or defaultValue if no such mapping exists
	 */
	public float getFloatExtra(String name, float defaultValue);
	
	/**
	 * Returns the value of the double data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the double value associated with that name, or defaultValue if no such mapping exists
	 */
	public double getDoubleExtra(String name, double defaultValue);
	
	/**
	 * Returns the value of the char data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the char value associated with that name, or defaultValue if no such mapping exists
	 */
	public char getCharExtra(String name, char defaultValue);
	
	/**
	 * Returns the value of the byte data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the byte value associated with that name, or defaultValue if no such mapping exists
	 */
	public byte getByteExtra(String name, byte defaultValue);
	
	/**
	 * Returns the value of the byte[] data with the specified key from the
	 * extra data in the Task, or null if no extra with that key exists
	 *
	 * @param name the key.
	 * @return the byte[] associated with that name, or null if no such mapping exists
	 */
	public byte[] getByteArrayExtra(String name);
	
	/**
	 * Returns the value of the short data with the specified key from the
	 * extra data in the Task, or defaultValue if no extra with that key exists
	 *
	 * @param name the key.
	 * @param defaultValue the value to return by default if the key does not exist.
	 * @return the short associated with that name, or defaultValue if no such mapping exists
	 */
	public short getShortExtra(String name, short defaultValue);
	
}
