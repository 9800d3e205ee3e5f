/*
 * Cloud upload task: files keep their plain names, the URL is always null, and UploadController
 * writes and reads an overwrite column for this type only.
 */
package com.gardebex.bfc.component.upload.uploadmanager;

/**
 * An upload of files to the cloud store (task type 4); the host puts each file's remote address
 * in the files map when it is done.
 */
public class MultiCloudTask extends UploadTask {
	private boolean mOverWrite;

	public void addFile(String name, String path) {
		getFilesMap().put(name, path);
	}

	public void setOverWrite(boolean overWrite) {
		mOverWrite = overWrite;
	}

	public boolean isOverWrite() {
		return mOverWrite;
	}

	public int getTaskType() {
		return 4;
	}

	public String getUrl() {
		return null;
	}
}
