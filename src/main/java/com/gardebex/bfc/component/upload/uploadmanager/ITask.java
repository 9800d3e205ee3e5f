/*
 * Contract that UploadController uses to write a task as a provider row and rebuild it from one;
 * UploadTask holds the state, and the subclasses supply the type and URL.
 */
package com.gardebex.bfc.component.upload.uploadmanager;

import java.util.HashMap;

/**
 * An upload as callers see it: its files, its extras and, once added, its id and state
 * (8 done, 16 failed).
 */
public interface ITask {
	/**
	 * Set by UploadController when the row is inserted or read; UploadTask starts it at -1.
	 */
	long getId();
	void setId(long id);
	int getState();
	void setState(int state);
	/** 2 for an HTTP POST, 4 for a cloud upload. */
	int getTaskType();
	String getUrl();
	String getFileName();
	void setFileName(String fileName);
	int getNotificationVisibility();
	void setNotificationVisibility(int visibility);
	/** The files by name; when the host has uploaded them, their remote addresses. */
	HashMap<String, String> getFilesMap();
	HashMap<String, String> getExtras();
	void putExtra(String name, String value);
	void putExtra(String name, int value);
	int getIntExtra(String name, int defaultValue);
}
