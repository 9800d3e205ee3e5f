/*
 * Runs one update check on a background thread and reconciles it with earlier downloads. run loads
 * this module's tasks from DownloadController and deletes those not newer than the installed
 * version, along with their files. It then resumes, retries or announces the newest remaining
 * task, or, if none is left, asks the server through HttpUtils and starts a download when the
 * remote code is higher. The listener receives each new version, any check error and a final
 * onCheckOver. It is read on the worker thread, so set it before calling onVersionCheck.
 */
package com.gardebex.bfc.component.versionmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.download.downloadmanager.DownloadController;
import com.gardebex.bfc.component.download.downloadmanager.DownloadTask;
import com.gardebex.bfc.component.download.downloadmanager.ITask;
import com.gardebex.bfc.component.download.downloadmanager.Query;
import com.gardebex.bfc.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 提供给调用者的控制类
 * 
 */
public class VersionManager implements Runnable {
	private static final File PATH_B = Environment
			.getExternalStorageDirectory();
	private static final File PATH_SD = Environment
			.getExternalStorageDirectory();

	/**
	 * Static, so every instance posts to the same endpoint.
	 */
	protected static String sServerUrl = "https://update.example/appUpdate/apkInfo/getNewApkInfo";

	protected DownloadController mDownloadController = null;
	protected int mNetWorkType;
	private OnVersionCheckListener mOnVersionCheckListener;

	private Context mContext = null;

	public VersionManager(Context context) {
		// Passed unchanged to each DownloadTask by beginDonwload; setAllowNetWorkType only affects
		// tasks added after it is called.
		mNetWorkType = 2;// 默认允许的网络类型
		mDownloadController = new DownloadController(context);
		this.mContext = context;
	}

	/**
	 * 设置网络类型
	 * 
	 * @param pNetWorkType
	 *            网络类型
	 */
	public void setAllowNetWorkType(int pNetWorkType) {
		mNetWorkType = pNetWorkType;
	}

	/**
	 * 注册监听事件
	 * 
	 * @param ovcl
	 *            版本检查监听事件
	 */
	public void setOnVersionCheckListener(OnVersionCheckListener ovcl) {
		this.mOnVersionCheckListener = ovcl;
	}

	/**
	 * Returns null when external storage is not mounted, which makes beginDonwload skip the
	 * download. Only the path is built here; no directory is created.
	 */
	private String dirCreator() {
		String savePath = null;
		// 检验SD卡，创建路径
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			savePath = new File(PATH_B, ".VersionManager").getAbsolutePath();
		}
		return savePath;
	}

	/**
	 * 添加新的下载任务
	 * 
	 * @param remoteVersion
	 *            远程版本
	 */
	public void beginDonwload(Version remoteVersion) {
		// The download is abandoned only when both locations lack room for the apk size; one
		// location with enough space is sufficient.
		if (calculateSpace(PATH_B.getAbsolutePath()) < remoteVersion
				.getApkSize()
				&& calculateSpace(PATH_SD.getAbsolutePath()) < remoteVersion
						.getApkSize()) {
			Log.d(VersionConstants.TAG, "Ｂ盘与SDCARD空间不足!!");
			return;// 当Ｂ盘与SD卡空间不足时,放弃此次升级.
		}

		String fileDir = dirCreator();
		if (TextUtils.isEmpty(fileDir)) {
			return;
		}
		Log.d(VersionConstants.TAG, "beginDonwload");
		DownloadTask mTask = new DownloadTask(remoteVersion.getDownloadUrl(),
				remoteVersion.getApkName(), fileDir);
		mTask.setNeedQueue(false);// 不需要进队
		mTask.putExtra("##auth##", "AUTH_TOKEN_PLACEHOLDER");// 不进队,但不能删除任务
		mTask.setAllowAdjustSavePath(true);// 允许下载Apk时自动调整文件名,防止新旧版本APK连续发布时,版本相同,文件不一致时,最后升级下载出问题!!!
		// run later reads these extras back. The version code decides whether the task is still
		// useful, and the module and function names let getTaskList find it.
		mTask.putExtra(VersionConstants.COLUMN_NEW_VERSION_CODE,
				remoteVersion.getVersionCode());
		mTask.putExtra(VersionConstants.COLUMN_NEW_VERSION_NAME,
				remoteVersion.getVersionName());
		mTask.putExtra(VersionConstants.COLUMN_INFORMATION,
				remoteVersion.getUpdateinformation());
		mTask.putExtra(VersionConstants.TASK_TAG_MODULE,
				Utils.getModuleName(mContext));
		mTask.setNotificationVisibility(2);// 通知栏可见性

		mTask.setAllowedNetworkTypes(mNetWorkType);// 设置允许的网络类型

		mTask.putExtra(VersionConstants.TASK_TAG_FUNCTION,
				VersionConstants.TAG);

		mTask.putExtra(VersionConstants.COLUMN_NEW_APP_ID,
				remoteVersion.getAppId());

		// Only queues the task; a later run finds it again through getTaskList and acts on its
		// state.
		mDownloadController.addTask(mTask);// 添加下载任务
	}

	/**
	 * 获取当前版本 版本号 包名 版本名
	 * 
	 * @return Version
	 */
	public Version getLocalVersion() {
		// Built fresh on each call, so it reflects the version code installed at that moment.
		return new Version(this.mContext);
	}

	/**
	 * 计算存储空间
	 * 
	 * @param pPath
	 *            存储空间路径
	 * @return 剩余空间
	 */
	public static long calculateSpace(String pPath) {
		final StatFs stat = new StatFs(pPath);
		// Keeps a reserve of four blocks. For example, 1000 available blocks of 4096 bytes give
		// 996 × 4096 = 4,079,616 bytes, and fewer than four free blocks give a negative result.
		final long availableBlocks = stat.getAvailableBlocks() - 4;
		return availableBlocks * stat.getBlockSize();
	}

	// 获取最新版本信息，调用服务器接口。
	private Version getRemoteVersion() throws VMException {
		return HttpUtils.versionRequest(this.mContext, sServerUrl);
	}

	/**
	 * 获取本模块的下载任务列表
	 * 
	 * @return 任务列表
	 */
	ArrayList<ITask> getTaskList() {
		Query query = new Query();
		// 按最后修改时间排序
		query.orderBy("last_modified_timestamp", Query.ORDER_DESCENDING);
		// Selects tasks whose module extra is this app's module and whose function extra is TAG,
		// newest modification first, so element 0 is the most recent task.
		return mDownloadController.getTaskByExtras(query, new String[] {
				VersionConstants.TASK_TAG_MODULE,
				VersionConstants.TASK_TAG_FUNCTION }, new String[] {
				Utils.getModuleName(mContext), VersionConstants.TAG });
	}

	@Override
	public void run() {
		Log.d(VersionConstants.TAG, "on version check run...");
		// 本地已下载未安装的数据处理
		// 1.当前未安装版本更低,那么就删除更旧的已下载版本
		// 获取下载系统中的下载条目,这些都是上一次的旧信息
		ArrayList<ITask> taskList = getTaskList();
		// Stale items are collected and removed after the loop, because removing from taskList
		// while iterating it would throw ConcurrentModificationException.
		ArrayList<ITask> unuseList = new ArrayList<ITask>();

		for (ITask item : taskList) {
			Log.d(VersionConstants.TAG,
					"id :" + item.getId() + " versionCode : "
							+ item.getIntExtra(
									VersionConstants.COLUMN_NEW_VERSION_CODE,
									0));
			// A task without a version code reads as 0, so it is always treated as stale and
			// removed.
			if (item.getIntExtra(VersionConstants.COLUMN_NEW_VERSION_CODE, 0) <= Utils
					.getVersionCode(mContext)) {
				// 将应该删除的条目从列表移除
				Log.d(VersionConstants.TAG, "删除下载数据库记录ID:" + item.getId());
				unuseList.add(item);
				// 当下载的版本小于等于本地版本时,从下载数据库删除
				mDownloadController.deleteTask(item);
				// 并删除本地已下载文件
				File delFile = new File(item.getSavePath());
				if (delFile != null && delFile.exists()) {
					Log.d(VersionConstants.TAG,
							"删除文件:" + delFile.getAbsolutePath());
					delFile.delete();
				}
			}
		}
		// 移除
		if (unuseList.size() > 0) {
			taskList.removeAll(unuseList);
		}
		// 如果下载列表小于等于0,那么,要从服务器获取
		if (taskList.size() <= 0) {
			Version ver = remoteVersionCheck();// 判断服务器上是否存在较新版本
			if (null != ver) {
				downloadControl(ver);
			} else {
				Log.v(VersionConstants.TAG, "远程版本不存在,不能更新!!");
			}
		}
		// 否则就要处理上一次的历史信息
		else {
			// Only the most recently modified remaining task is examined; older remaining tasks
			// are left untouched.
			ITask cur = taskList.get(0);// 取当前列表里最新版本的那一个项目
			if (cur.getIntExtra(VersionConstants.COLUMN_NEW_VERSION_CODE, 0) > Utils
					.getVersionCode(mContext)) {
				// 本地已下载版本更新时
				hasDownloadTask(cur);
			} else {
				Version ver = remoteVersionCheck();// 判断服务器上是否存在较新版本
				if (null != ver) {
					downloadControl(ver);
				} else {
					Log.v(VersionConstants.TAG, "远程版本不存在,不能更新!!");
				}
			}
		}

		Log.d(VersionConstants.TAG, "on version check over");
		// Called on every path, including after an error already reported through
		// onVersionCheckException, and always on the worker thread.
		if (mOnVersionCheckListener != null) {
			Log.d(VersionConstants.TAG, "mOnVersionCheckListener.onCheckOver...");
			mOnVersionCheckListener.onCheckOver();// 版本检测完毕,通知调用者
		} else {
			Log.d(VersionConstants.TAG, "mOnVersionCheckListener is null.");
		}
	}

	/**
	 * Without a listener the download starts at once. With one, the listener is told first and its
	 * allowAutoDownload answer decides whether beginDonwload runs.
	 */
	private void downloadControl(Version ver) {

		if (this.mOnVersionCheckListener != null) {
			this.mOnVersionCheckListener.onNewVersionChecked(ver);
			if (this.mOnVersionCheckListener.allowAutoDownload()) {
				beginDonwload(ver);// 添加新的下载任务
			} else {
				Log.w(VersionConstants.TAG, "不允许自动下载，应用手动控制添加下载任务!");
			}
		} else {
			beginDonwload(ver);// 添加新的下载任务
		}

	}

	/**
	 * 本地有下载任务，并且版本有更新
	 * 
	 * @param cur
	 */
	private void hasDownloadTask(ITask cur) {
		// Every case acts on the existing task only, and none of them contacts the server, so no
		// newer remote version is looked for while this task exists.
		int state = cur.getState();
		switch (state) {
		// 未开始与进行中
		case 1:
		case 2:
			// 这两种状态都是正常的下载链程,不做处理
			Log.v(VersionConstants.TAG, "正常有更新,并且正在下载中,请等待广播通知!!");
			break;
		// 已暂停,要把任务恢复,让其继续下载
		case 4:
			Log.v(VersionConstants.TAG, "任务已暂停,现在恢复了!!!");
			mDownloadController.resumeTask(cur);
			break;
		// 下载完成,但还没安装,发出版本更新广播
		case 8:
			notifyVersionUpdate(cur);
			break;
		// 当状态为下载失败时,重新加载任务,让其重试下载
		case 16:
			Log.v(VersionConstants.TAG, "任务已失败,现在重试了!!!");
			mDownloadController.reloadTask(cur);
			break;
		default:
			Log.e(VersionConstants.TAG, "下载状态异常???");
			break;
		}
	}

	/**
	 * 服务器上是否有最新版本
	 * 
	 * @return
	 */
	private Version remoteVersionCheck() {
		// 从远程服务器获取更高版本号
		try {
			Version remoteVersion = getRemoteVersion();
			// Null means the reply passed validation but could not be turned into a Version, for
			// example when apkSize is not numeric.
			if (remoteVersion == null) {
				// 服务器返回的版本信息无法解析
				return null;
			}
			// compareTo returns exactly 1, 0 or -1, so testing for 1 means the remote code is
			// strictly higher; equal or lower codes give null.
			if (remoteVersion.compareTo(getLocalVersion()) == 1) {
				Log.e(VersionConstants.TAG, "远程版本更高");
				return remoteVersion;
			} else if (remoteVersion.compareTo(getLocalVersion()) == 0) {
				Log.e(VersionConstants.TAG, "远程版本相等");
				return null;
			} else {
				Log.e(VersionConstants.TAG, "远程版本更低");
				return null;
			}
		} catch (VMException e) {
			switch (e.getStatus()) {
			case VersionConstants.ERROR_NETWORK_DISCONNECTED:
				Log.e(VersionConstants.TAG, "网络没有连接！");
				break;
			case VersionConstants.ERROR_HTTP_EXCEPTION:
				Log.e(VersionConstants.TAG, "Http请求异常！");
				break;
			case VersionConstants.ERROR_SERVER_RESPONSE_EXCEPTION:
				Log.e(VersionConstants.TAG, "服务器返回异常！");
				break;
			default:
				Log.e(VersionConstants.TAG, "未识别异常！ errorCode = "
						+ e.getStatus());
				break;
			}

			// Every VMException ends as null, so run behaves as if no update exists and still
			// calls onCheckOver.
			if (null != this.mOnVersionCheckListener) {
				this.mOnVersionCheckListener.onVersionCheckException(e
						.getStatus());
			}
			return null;
		}
	}

	/**
	 * 发送版本更新就绪广播
	 * 
	 * @param cur
	 */
	private void notifyVersionUpdate(ITask cur) {
		Intent intent = new Intent(VersionConstants.ACTION_UPDATE_READY);
		// Restricting the intent to this package keeps receivers in other apps from getting the
		// broadcast.
		intent.setPackage(this.mContext.getPackageName());
		// Carries the task id, saved file path, update text and version code read back from the
		// task's extras; a missing code is sent as 0.
		intent.putExtra("extra_download_id", cur.getId());
		intent.putExtra("download_complete_path",
				cur.getSavePath());
		intent.putExtra(VersionConstants.COLUMN_INFORMATION,
				cur.getStringExtra(VersionConstants.COLUMN_INFORMATION));
		intent.putExtra(VersionConstants.COLUMN_NEW_VERSION_CODE,
				cur.getIntExtra(VersionConstants.COLUMN_NEW_VERSION_CODE, 0));
		sendBroadcast(intent);
	}

	/**
	 * Protected so a subclass can override how the intent is delivered.
	 */
	protected void sendBroadcast(Intent intent) {
		this.mContext.sendBroadcast(intent);
	}

	/**
	 * 版本检查方法,调用者调用该方法会异步线程调用{@code run()}方法进行版本检测
	 */
	public void onVersionCheck() {
		Log.d(VersionConstants.TAG, "onVersionCheck");
		// Queues this runnable on AsyncTask's default executor and returns at once; run does all
		// the work on that background thread.
		AsyncTask.execute(this);
	}
}
