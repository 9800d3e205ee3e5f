/*
 * Upload task bound to the URL passed in, which UploadController stores in the url column and
 * passes back when it rebuilds the task.
 */
package com.gardebex.bfc.component.upload.uploadmanager;

/**
 * A POST of files to an address (task type 2). Each file body is kept under "F:" + its name.
 */
public class HttpTask extends UploadTask {
	private final String mUrl;

	public HttpTask(String url) {
		mUrl = url;
	}

	public void addFileBody(String name, String path) {
		getFilesMap().put("F:" + name, path);
	}

	public int getTaskType() {
		return 2;
	}

	public String getUrl() {
		return mUrl;
	}
}
