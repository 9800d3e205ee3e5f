/*
 * Bridges ITask objects and a DownloadManager built on the app's content resolver. addTask turns
 * each task into a Request, enqueues it and stores the returned row id back on the task. Every
 * query method builds a Query, walks the resulting cursor and rebuilds tasks through
 * initTaskByCursor. Pause, resume, reload and delete pass id arrays to the manager, and their
 * ITask overloads first collect ids from each task's getId. The constructor calls
 * Impl.initForPacketName before creating the manager, and the static Init makes the same call
 * without building a controller.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.download.downloadmanager.util.DownloadManagerPro;
import com.gardebex.bfc.component.download.share.Impl;
import com.gardebex.bfc.component.download.share.Request;
import com.gardebex.bfc.util.converter.ExtrasConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadController implements IController {
	protected Context mContext;

	protected DownloadManager mDownLoadManager ;
	public static void Init(Context mContext){
		Impl.initForPacketName(mContext);
	}

	public DownloadController(Context mContext) {
		Log.d(TAG, "2015-01-04...... jdoe ....");
		Impl.initForPacketName(mContext);

		this.mContext = mContext;

		mDownLoadManager =new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
		// The single manager every task operation goes through is created here with access to all
		// downloads enabled.
		mDownLoadManager.setAccessAllDownloads(true);
	}

	private static final String TAG="DownloadController";
	/**
	 * Returns how many tasks were enqueued. A task whose enqueue returns a negative id is skipped
	 * and keeps its old id, so three tasks with one failure give 2.
	 */
	public int addTask(ITask... pTasks) {
		int ret = 0;
		for(ITask task:pTasks){
			boolean retVal = false;
			// The URL goes through encodeUTF8 before Uri.parse, so the request carries the encoded
			// form.
			String url = DownloadManagerPro.encodeUTF8(task.getUrl());
			Log.d(TAG,"url before encodeUTF-8 "+url);
			Request request = new Request(Uri.parse(url));
			request.setDestinationDownloadPath(task.getSavePath(), task.getFileName());
			request.setTitle(task.getFileName());
			request.setNotificationVisibility(task.getNotificationVisibility());
			request.setVisibleInDownloadsUi(false);
			request.setAllowedNetworkTypes(task.getAllowedNetworkTypes());		

			// Every request gets this same fixed MIME type, whatever the file really is.
			request.setMimeType("application/cn.trinea.download.file");
			request.setPriority(task.getPriority());
			request.setFileExtension(task.getFileExtension());
			request.setFileSize(task.getFileSize());
			request.setAllowAdjustSavePath(task.hasAllowAdjustSavePath());

			// The auth value is read from the caller's extras map and removed from it before the
			// extras are copied into the request, so it is never stored with the download. The
			// caller's map is changed in place.
			String auth = null;
			if(task.getExtras() != null){
				auth = task.getExtras().get(Permission.AUTH_KEY);
				task.getExtras().remove(Permission.AUTH_KEY);
			}

			// The queue is skipped only when the task asks for that and either the auth value or
			// this app's package passes Permission; otherwise the request is queued. The package
			// check runs only when the auth check fails, and it throws if the package name is
			// empty.
			if(task.getNeedQueue() == false){
				if(Permission.checkAuthPermission(auth) || Permission.checkPackagePermission(mContext)){
					request.setNeedQueue(false);
				}else{
					request.setNeedQueue(true);
				}
			}else{
				request.setNeedQueue(true);
			}

			request.setResMD5(task.getMD5());
			request.setReserve(task.getReserver());


			// A null or empty MD5 marks the request as having no integrity check.
			request.setNoIntergrity(TextUtils.isEmpty(task.getMD5()));

			request.setAllowAdjustSavePath(task.hasAllowAdjustSavePath());
			if(task.getExtras() != null){
				Iterator<Map.Entry<String, String>> iter = task.getExtras().entrySet().iterator();
				while (iter.hasNext()) { 
					Map.Entry<String, String> entry = iter.next(); 
					String key = entry.getKey(); 
					String value = entry.getValue();
					request.addExtras(key, value);
				}
			}

			// A negative id from enqueue means the insert failed.
			long retId = mDownLoadManager.enqueue(request);
			if(retId<0){
				retVal = false;
				Log.v(TAG, " addTask false 数据库返回失败！");
			}else{
				task.setId(retId);
				retVal = true;
			}
			if(retVal){
				ret = ret+1;
			}
		}
		return ret;
	}


	/**
	 * Returns the manager's result for remove with true, where deleteTaskWithoutFile passes false.
	 * Null or empty input returns 0 without touching the manager.
	 */
	public int deleteTask(long... ids) {
		if(ids==null||ids.length==0)
			return 0;

		return mDownLoadManager.remove(true,ids);	
	}

	public int deleteTaskWithoutFile(long... ids) {
		if(ids==null||ids.length==0)
			return 0;
		return mDownLoadManager.remove(false,ids);
	}

	/**
	 * Collects each task's id in array order, then removes them like the long overload.
	 */
	public int deleteTaskWithoutFile(ITask... pTasks) {
		if(pTasks==null||pTasks.length==0)
			return 0;
		int size=pTasks.length;
		long ids[]=new long[size];
		for(int i=0;i<size;i++){
			ids[i]=pTasks[i].getId();
		}
		return mDownLoadManager.remove(false,ids);
	}

	public int deleteTask(ITask... pTasks) {
		if(pTasks==null||pTasks.length==0)
			return 0;
		int size=pTasks.length;
		long ids[]=new long[size];
		for(int i=0;i<size;i++){
			ids[i]=pTasks[i].getId();
		}
		return mDownLoadManager.remove(true,ids);

	}

	/**
	 * Overwrites each task's fields from its current row, one query per task. A task with no
	 * matching row is left unchanged. Always returns 0, not a count.
	 */
	public int refreshData(ITask... pTasks) {
		if(pTasks==null||pTasks.length==0)
			return 0;
		for(ITask task:pTasks)
		{
			ITask srcTask= this.getTaskById(task.getId());
			cloneData(task, srcTask);
		}
		return 0;
	}

	/**
	 * Copies display and progress fields only; id, MD5, queue flag, notification visibility and
	 * save-path adjustment are not copied. A null source leaves the destination untouched.
	 */
	public void cloneData(ITask dstTask,ITask srcTask){
		if(srcTask==null)
			return;

		dstTask.setPriority( srcTask
				.getPriority());
		dstTask.setUrl( srcTask.getUrl());
		dstTask.setFileName( srcTask.getFileName());
		dstTask.setFileExtension(srcTask.getFileExtension());
		dstTask.setSavePath(srcTask.getSavePath());
		dstTask.setSpeed( srcTask.getSpeed());
		dstTask.setState( srcTask.getState());
		dstTask.setLoadedSize( srcTask.getLoadedSize());
		dstTask.setNeedtime( srcTask.getNeedtime());
		dstTask.setFileSize( srcTask.getFileSize());
		dstTask.setReserver( srcTask.getReserver());
		dstTask.setExtras( srcTask.getExtras());
	}
	private static final String TAG_CURSOR_IS_NULL=" null == cursor ";
	/**
	 * If several rows match, the last one read wins. A null cursor or no match yields null, and an
	 * exception yields the last task parsed before it. The cursor is closed in finally on every
	 * path.
	 */
	public ITask getTaskById(long id) {
		Cursor cursor=null;
		ITask task=null;
		try{
			Query query=new Query();
			query.setFilterById(id);

			cursor=mDownLoadManager.query(query);
			if(null == cursor){
				Log.v(TAG, TAG_CURSOR_IS_NULL);
				return null;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				task=initTaskByCursor(cursor);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return task;
	}
	/**
	 * An unfiltered Query returns every row the manager's query yields.
	 */
	@Override
	public ArrayList<ITask> getTask() {
		Query query=new Query();
		return getTask(query);
	}
	/**
	 * An exception while reading rows is caught and logged, and the tasks built before it are
	 * still returned. A null cursor gives an empty list.
	 */
	public ArrayList<ITask> getTask(Query query) {
		Cursor cursor=null;
		ArrayList<ITask> downList=new ArrayList<ITask>();
		try{

			cursor=mDownLoadManager.query(query);
			if(null == cursor){
				Log.v(TAG, TAG_CURSOR_IS_NULL);
				return downList;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ITask task=initTaskByCursor(cursor);
				downList.add(task);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return downList;
	}

	/**
	 * flags goes to setFilterByStatus; reading the rows works as in getTask(Query).
	 */
	public ArrayList<ITask> getTaskByStatus(int flags) {
		Cursor cursor=null;
		ArrayList<ITask> downList=new ArrayList<ITask>();
		try{

			Query query=new Query();
			query.setFilterByStatus(flags);

			cursor=mDownLoadManager.query(query);
			if(null == cursor){
				Log.v(TAG, TAG_CURSOR_IS_NULL);
				return downList;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ITask task=initTaskByCursor(cursor);
				downList.add(task);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return downList;
	}

	/**
	 * The extras filter is added to the caller's own query object, so reusing that query later
	 * keeps the filter.
	 */
	public ArrayList<ITask> getTaskByExtras(Query query,String[] key,String[] value) {
		Cursor cursor=null;
		ArrayList<ITask> downList=new ArrayList<ITask>();
		try{

			query.addFilterByExtras(key, value);

			cursor=mDownLoadManager.query(query);
			if(null == cursor){
				Log.v(TAG, TAG_CURSOR_IS_NULL);
				return downList;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ITask task=initTaskByCursor(cursor);
				downList.add(task);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return downList;
	}
	/**
	 * Same as the overload above but on a fresh Query, so no other filters apply.
	 */
	public ArrayList<ITask> getTaskByExtras(String[] key,String[] value) {
		Cursor cursor=null;
		ArrayList<ITask> downList=new ArrayList<ITask>();
		try{
			Query query=new Query();
			query.addFilterByExtras(key, value);
			cursor=mDownLoadManager.query(query);
			if(null == cursor){
				Log.v(TAG, TAG_CURSOR_IS_NULL);
				return downList;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ITask task=initTaskByCursor(cursor);
				downList.add(task);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return downList;
	}

	/**
	 * Only null is rejected here, so an empty array still reaches restartDownload, whereas the
	 * delete methods return 0 for it.
	 */
	@Override
	public int reloadTask(long... ids) {
		if(ids==null)return 0;
		return mDownLoadManager.restartDownload(ids);
	}
	/**
	 * Returns null for null input, but every caller has already returned 0 in that case, so null
	 * is never passed on.
	 */
	private long[] getIds(ITask... pTasks){
		if(pTasks==null)return null;
		long ids[]=new long[pTasks.length];
		for(int i=0;i<pTasks.length;i++){
			ids[i]=pTasks[i].getId();
		}
		return ids;
	}
	@Override
	public int reloadTask(ITask... pTasks) {
		if(pTasks==null)return 0;
		return mDownLoadManager.restartDownload(getIds(pTasks));
	}

	@Override
	public int pauseTask(long... ids) {
		if(ids==null)return 0;
		return mDownLoadManager.pauseDownload(ids);
	}

	@Override
	public int pauseTask(ITask... pTasks) {
		if(pTasks==null)return 0;
		return mDownLoadManager.pauseDownload(getIds(pTasks));
	}

	@Override
	public int resumeTask(long... ids) {
		if(ids==null)return 0;
		return mDownLoadManager.resumeDownload(ids);
	}

	@Override
	public int resumeTask(ITask... pTasks) {
		if(pTasks==null)return 0;
		return mDownLoadManager.resumeDownload(getIds(pTasks));
	}

	/**
	 * Subclasses can override this to make the query methods build a different ITask type, which
	 * initTaskByCursor then fills.
	 */
	protected ITask makeTask(){
		return new DownloadTask();
	}
	private ITask initTaskByCursor(Cursor cursor){
		ITask downTask = makeTask();

		long dlID = cursor.getLong(cursor.getColumnIndex("_id"));
		int priority = cursor.getInt(cursor.getColumnIndex("priority"));
		String url = cursor.getString(cursor.getColumnIndex("uri"));
		String filename = cursor.getString(cursor
				.getColumnIndex("title"));
		long filesize = cursor.getLong(cursor.getColumnIndex("total_size"));
		// A total_size of -1 marks the size as unknown, so file_size is read instead.
		if (-1 == filesize)
			filesize = cursor.getLong(cursor
					.getColumnIndex("file_size"));
		int notificationVisibility = cursor.getInt(cursor.getColumnIndex("visibility"));
		// Any nonzero integer counts as true.
		boolean allowAdjustSavePath = cursor.getInt(cursor.getColumnIndex("allow_adjust_save_path")) == 0?false:true;
		boolean needQueue = cursor.getInt(cursor.getColumnIndex("need_queue")) == 0?false:true;
		String md5 = cursor.getString(cursor
				.getColumnIndex("md5"));
		String fileExtension = cursor.getString(cursor
				.getColumnIndex("fill_extension"));


		String strExtras = cursor.getString(cursor.getColumnIndex("extras"));
		HashMap<String, String> extras=null;
		try {
			// On an encoding failure extras stays null and the task gets a null map.
			extras = ExtrasConverter.decode(strExtras);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String uri = cursor.getString(cursor
				.getColumnIndex("hint"));
		// The hint column holds the destination as an encoded URI string; after decoding, only its
		// path part becomes the save path.
		uri = DownloadManagerPro.decodeUTF8(uri);

		String savePath =Uri.parse(uri).getPath();
		// Appends the extension when the path doesn't already end with it, adding a dot if the
		// extension lacks one: /a/b with apk becomes /a/b.apk, with .apk also /a/b.apk, and
		// /a/b.apk stays as is.
		if(!TextUtils.isEmpty(fileExtension)&&!savePath.endsWith(fileExtension)){
			if(!fileExtension.startsWith(".")){
				savePath +=".";
			}
			savePath +=fileExtension;
		}

		int status = cursor.getInt(cursor.getColumnIndex("status"));

		long loadedSize = cursor.getLong(cursor
				.getColumnIndex("bytes_so_far"));
		// current_speed must be an integer string, because Integer.parseInt throws on anything
		// else. The calling query method's catch then stops reading further rows.
		String speed = cursor.getString(cursor
				.getColumnIndex("current_speed"));
		/*** 将网络速度转化为K/s 或 M/s ***/
		int speedInt = Integer.parseInt(speed);
		speed = DownloadManagerPro.getSpeedString(speedInt);

		/*** NeedTime 预计需要的时间 ***/
		String needTimeString = null;
		// Remaining time is remaining bytes divided by speed, so size 10,000,000, loaded 4,000,000
		// and speed 200,000 give 30 for timeFormat. Zero speed is checked first to avoid dividing
		// by zero. A result of 0 or less, as when finished or when the size is unknown, falls back
		// to the fixed waiting text.
		if (speedInt != 0) {
			long needtime = (filesize - loadedSize) / speedInt;
			if (needtime > 0) {
				needTimeString = DownloadManagerPro.timeFormat(needtime);
			} else {
				needTimeString ="耐心等待";
			}
		} else {
			needTimeString = "耐心等待";
		}

		String reserver = cursor.getString(cursor
				.getColumnIndex("reserve"));

		downTask.setId(dlID);

		downTask.setPriority(priority);
		downTask.setUrl(url);
		downTask.setFileName(filename);
		downTask.setFileSize(filesize);
		downTask.setFileExtension(fileExtension);
		downTask.setExtras(extras);
		downTask.setSavePath(savePath);
		downTask.setState(status);

		downTask.setLoadedSize(loadedSize);
		downTask.setSpeed(speed);
		downTask.setNeedtime(needTimeString);
		downTask.setReserver(reserver);
		downTask.setNotificationVisibility(notificationVisibility);
		downTask.setAllowAdjustSavePath(allowAdjustSavePath);
		downTask.setNeedQueue(needQueue);
		downTask.setMD5(md5);

		return downTask;
	}
}
