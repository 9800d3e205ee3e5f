/*
 * Runs one reporting pass off the main thread. If ReportStrategy allows it, every row of the
 * records table is read into Record objects, each is turned into Base64-encoded JSON on its own
 * line, written to a private file, and zipped with a password. Once the zip exists, the uploaded
 * rows are deleted, the report time is stamped, and an HTTP upload task is handed to
 * UploadController. Any failed step before the zip exists ends the pass with the database
 * untouched.
 */
package com.gardebex.bfc.component.behavior.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.behavior.provider.Record;
import com.gardebex.bfc.component.behavior.share.BCColumns;
import com.gardebex.bfc.component.behavior.strategy.ReportStrategy;
import com.gardebex.bfc.component.upload.uploadmanager.HttpTask;
import com.gardebex.bfc.component.upload.uploadmanager.ITask;
import com.gardebex.bfc.component.upload.uploadmanager.UploadController;
import com.gardebex.bfc.util.Utils;
import com.gardebex.bfc.util.coder.BASE64Coder;
import com.gardebex.bfc.util.coder.ZIP4J;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 上报数据的任务
 * 
 */
public class ReportTask extends AsyncTask<Object, Void, Void> {
	private static final String TAG = "ReportTask";
	/**
	 * Passed to ZIP4J.zip as the archive password.
	 */
	private static final String PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";// 压缩密码
	// 上传地址
	private static final String UPLOAD_ADDRESS = "http://collector.example/NettyReceiver/fileReceiver";
	private static final String UPLOAD_EXTERNAL_ADDRESS = "http://collector.example/NettyReceiver/externalFileReceiver";
	/**
	 * Sub-directory name for the zip under external app storage.
	 */
	private static final String DIR_FILE = "UserBahavior";

	@Override
	protected Void doInBackground(Object... arg0) {
		// The first argument must be a Context, or the cast throws.
		Context mContext = (Context) arg0[0];
		if (!ReportStrategy.getInstance(mContext).needReport()) { // 不满足上传条件，直接退出，不做任何操作
			return null;
		}
		Log.v(TAG, "正在上报中....");
		// 查询数据库数据
		Cursor mCursor = mContext.getContentResolver().query(BCColumns.CONTENT_URI,
				null, null, null, null);
		// getRecordLists closes the cursor and returns null only for a null cursor.
		List<Record> mRecordLists = getRecordLists(mCursor);
		if (null == mRecordLists || mRecordLists.isEmpty())
			return null;
		// json
		String json = toJson(mRecordLists);
		// 生成文件
		File file = createLocalFile(mContext, json);
		if (null == file || !file.exists())
			return null;
		// 压缩文件
		File zipFile = zipCompress(mContext, file.getAbsolutePath());
		// After this point the rows are removed before upload, deleting every _id up to the last
		// record read; for a last id of 57, rows 1 to 57 go.
		if (null == zipFile || !zipFile.exists())
			return null;
		// 删除数据库中数据
		mContext.getContentResolver().delete(BCColumns.CONTENT_URI, "_id <=?",
				new String[] { String.valueOf(mRecordLists.get(mRecordLists.size() - 1).getId()) });
		// 更新上报时间
		ReportStrategy.getInstance(mContext).updateReportTime();
		// 进行上传
		upload(mContext, zipFile);
		return null;
	}

	private void upload(Context mContext, File zipFile) {
		// Only the first failing condition is logged before returning.
		if (null == mContext || null == zipFile || !zipFile.exists()) {
			if (null == mContext) {
				Log.e(TAG, "上传参数有问题!! context = null");
			} else if (null == zipFile) {
				Log.e(TAG, "上传参数有问题!! zipFile = null.");
			} else {
				Log.e(TAG, "上传参数有问题!! zipFile文件不存在:"+zipFile.getAbsolutePath());
			}
			return;
		}
		UploadController mUploadController = null;
		// If the controller cannot be built, the zip is left on disk and nothing is uploaded.
		try {
			mUploadController = new UploadController(mContext);
		} catch (Exception e) {
			Log.e(TAG, "mUploadController 创建异常!!!!");
			e.printStackTrace();
			return;
		}
		HttpTask mHttpTask = null;
		// Utils.isBBKProduct selects which of the two collector addresses receives the file.
		if (Utils.isBBKProduct()) { // 如果是内部版本
			mHttpTask = new HttpTask(UPLOAD_ADDRESS);
		} else { // 如果是外部版本
			mHttpTask = new HttpTask(UPLOAD_EXTERNAL_ADDRESS);
		}
		// The zip is sent as multipart field "file"; the extras tag the upload with its module and
		// function.
		mHttpTask.addFileBody("file", zipFile.getAbsolutePath());
		mHttpTask.setFileName("同步用户信息..");
		mHttpTask.setNotificationVisibility(2);
		mHttpTask.putExtra("moduleName", "BFC");
		mHttpTask.putExtra("functionName", "UserBehavior");
		// Queued for the upload manager; this task does not wait for the result.
		mUploadController.addTask(new ITask[] { mHttpTask });

	}

	/**
	 * 进行文件压缩
	 */
	private File zipCompress(Context mContext, String report) {
		// Falls back to internal storage when external storage is missing or unavailable.
		File parentDir = mContext.getExternalFilesDir(DIR_FILE); // 如果可用,获取到外部可用文件路径
		if (null == parentDir || !parentDir.exists()) {
			parentDir = mContext.getFilesDir();
		}
		// Named by current millis, so each pass writes a new zip.
		File tempFile = new File(parentDir, System.currentTimeMillis() + ".zip");
		String realTarget = ZIP4J.zip("UTF-8", report, tempFile.getAbsolutePath(),
				PASSWORD);
		// An empty path from ZIP4J.zip means compression failed.
		if (TextUtils.isEmpty(realTarget)) {
			return null;
		}
		return new File(realTarget);
	}

	/**
	 * 本地创建文件，用于存放拼接成功后的数据
	 */
	private File createLocalFile(Context mContext, String json) {
		FileOutputStream fout = null;
		File file = null;
		try {
			File parentDir = mContext.getFilesDir(); // 应用私有文件路径
			// Always the same file name, so each pass overwrites the previous JSON file.
			file = new File(parentDir, TAG);
			fout = new FileOutputStream(file);
			fout.write(json.getBytes("UTF-8"));
			Log.v(TAG, "创建文件在:" + file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			// A null return tells doInBackground to stop before compressing.
			file = null;
			e.printStackTrace();
		} catch (Exception e) {
			file = null;
			e.printStackTrace();
		} finally {
			try {
				if (null != fout)
					fout.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return file;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	/**
	 * If moving the cursor throws, the records read so far are still returned.
	 */
	private List<Record> getRecordLists(Cursor mCursor) {
		if (null == mCursor) {
			Log.d(TAG, " null == cursor ");
			return null;
		}
		List<Record> mRecords = new ArrayList<Record>();
		try {
			while (mCursor.moveToNext()) {
				mRecords.add(new Record(mCursor));
			}
		} catch (Exception e) {
			Log.e(TAG, " cursor move exception.");
		} finally {
			mCursor.close();
		}
		return mRecords;
	}

	private String toJson(List<Record> mRecordLists) {
		// Returns an empty string for a null list.
		StringBuffer buffer = new StringBuffer();
		String json = "";
		Gson mGson = new Gson();
		if (null == mRecordLists)
			return buffer.toString();
		for (Record mRecord : mRecordLists) {
			json = mGson.toJson(mRecord);
			String encodeStr = null;
			try {
				encodeStr = dataEncode(json);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// One encoded record per line with CRLF separators; a record whose encoding failed
			// appends the text null.
			buffer.append(encodeStr).append("\r\n");// 一个JOSN串之间用回车换行符分割
		}
		Log.d(TAG, "生成对应的JOSN串数量为：" + mRecordLists.size());
		return buffer.toString();
	}

	/**
	 * 对JOSN串进行编码
	 */
	private String dataEncode(String srcStr) throws Exception {
		// Empty input yields null rather than an empty encoding.
		if (TextUtils.isEmpty(srcStr))
			return null;
		// getBytes uses the platform default charset here, unlike the UTF-8 file write.
		return BASE64Coder.encode(srcStr.getBytes());
	}
}
