/*
 * Static helpers for time gaps, the running process, activity labels, and sizing, preparing and
 * emptying folders on disk.
 */
package com.gardebex.bfc.component.behavior.exception;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.File;

/**
 * File, process and time helpers of the crash handling and the collector.
 */
public class StoreUtils {
	private StoreUtils() {
	}

	/** Whether the two times (ms) lie more than range seconds apart. */
	public static boolean compare2Sec(long lastTime, long curTime, int range) {
		// Counts whole seconds by integer division, and the order of the two times does not
		// matter: 2999 ms apart with range 2 gives 2 > 2, which is false, while 3000 ms gives 3 >
		// 2, which is true.
		return Math.abs(curTime - lastTime) / 1000 > range;
	}

	public static String getCurProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches this process's pid against the running processes; when the service or the list
		// is missing, or no entry matches, the name falls back to the application's default
		// process name.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		return context.getApplicationInfo().processName;
	}

	public static String getActivityLabel(Context context, String activityName)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// The activity name is taken relative to the context's package, and an activity missing
		// from the manifest throws NameNotFoundException.
		return pm.getActivityInfo(new ComponentName(context, activityName), 0).loadLabel(pm).toString();
	}

	/** Makes the folder a file is to be written in; false when it cannot be had. */
	public static boolean checkFileDirExisted(String filePath) {
		File dir = new File(filePath).getParentFile();
		// A path with no parent folder, such as a bare file name, counts as ready.
		return dir == null || dir.isDirectory() || dir.mkdirs();
	}

	/** The bytes of a file, or of all files below a folder. */
	public static long getFileSize(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child.getPath());
			}
		}
		return size;
	}

	/** Empties the folder; true when nothing is left in it. */
	public static boolean deleteFolder(String path) {
		File[] children = new File(path).listFiles();
		boolean ok = true;
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Subfolders are emptied first, since a folder with content cannot be deleted;
					// the given folder itself is kept, and a path that cannot be listed returns
					// true.
					ok &= deleteFolder(child.getPath());
				}
				ok &= child.delete();
			}
		}
		return ok;
	}
}
