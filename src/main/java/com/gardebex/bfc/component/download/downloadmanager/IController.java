/*
 * Contract for a download task controller: adding tasks, deleting them with or without their
 * files, pausing, resuming and reloading, each by id or by task. It also covers refreshing tasks
 * and querying by id, status, extras or a custom Query. DownloadController implements it.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import java.util.ArrayList;

public interface IController {
	public int addTask(ITask ... pTasks);
	public int deleteTask(long ... ids);
	public int deleteTask(ITask ... pTask);
	public int deleteTaskWithoutFile(long ... ids);
	public int deleteTaskWithoutFile(ITask ... pTask);
	public int pauseTask(long ... ids);
	public int pauseTask(ITask ... pTasks);
	public int refreshData(ITask ... pTask);
	public ITask getTaskById(long id);
	public ArrayList<ITask> getTaskByStatus(int status);
	public ArrayList<ITask> getTask();
	public ArrayList<ITask> getTask(Query query);
	public ArrayList<ITask> getTaskByExtras(String[] extraNames, String[] values) ;
	public ArrayList<ITask> getTaskByExtras(Query query,String[] extraNames, String[] values) ;
	public int reloadTask(long ...ids);
	public int reloadTask(ITask ... pTasks);
	public int resumeTask(long ...ids);
	public int resumeTask(ITask ... pTasks);
}
