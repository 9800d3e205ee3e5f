/*
 * Stateless storage checks for downloads: mounted external storage, enough free room on a path's
 * volume, and file existence, each answering false instead of throwing.
 */
package com.gardebex.bfc.component.download.downloadmanager.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The device's two volumes: the SD card and the built-in disk B.
 */
@SuppressLint("SdCardPath")
public class SDCardFileUtils {
	public static final String SDCARD_PATH = "/mnt/sdcard";
	public static final String DISK_B_PATH = "/mnt/sdcard2";

	private SDCardFileUtils() {
	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only or removed storage counts as absent.
	 */
	public static boolean isSDCardExsist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether the volume holding path has at least the given megabytes free. */
	public static boolean isAvaiableSpace(String path, int megabytes) {
		try {
			StatFs stat = new StatFs(path);
			// The long literals make the byte count a long: 4096 MB is 4294967296 bytes, which int
			// arithmetic would overflow.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= megabytes * 1024L * 1024L;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}
}
