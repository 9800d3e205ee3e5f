/*
 * Extracts a downloaded zip or rar archive next to itself and records the progress of that
 * extraction in the download's reserver. unZipOrRarFile first rejects a missing or empty source
 * file, then builds the output folder from getTargetPath and getFileNameNoEx. It marks the task as
 * running, calls the extractor, and stores a success, failure or exception status depending on the
 * outcome. On success the archive is deleted; otherwise the partly extracted folder is removed
 * through the recursive deletefile. isDownloadFileCompressed is the suffix test DownloadInfo uses
 * to decide whether a download gets a reserver.
 */
package com.gardebex.bfc.component.download.downloadmanager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.gardebex.bfc.component.download.downloadmanager.compatible.BaseReserverUtils;
import com.gardebex.bfc.component.download.downloadmanager.compatible.DownloadCommond;
import com.gardebex.bfc.component.download.downloadmanager.compatible.DownloadInfo;
import com.gardebex.dm.util.FileExtractor;

import java.io.File;
import java.util.Locale;

/**
 *解压工具类
 */
public class FileExtractorUtils {

	private static final String TAG = "FileExtractorUtils";
	/**
	 * Used to persist reserver status updates; it is replaced on every extraction call.
	 */
	private static DownloadCommond sDLCommond;
	/** 默认解压状态 **/
	public static final int COMPRESS_STATUS_DEFAULE = 0;
	/** 解压成功 **/
	public static final int COMPRESS_STATUS_SUCCESS = 1;
	/** 失败 **/
	public static final int COMPRESS_STATUS_FAILURE = 2;
	/** 异常 **/
	public static final int COMPRESS_STATUS_EXCEPTION = 3;
	/** 解压中 **/
	public static final int COMPRESS_STATUS_RUNNING = 4;
	private static final String TAG_FILE_DELETE_SUCC = " 单个文件，删除文件成功 ";
	private static final String TAG_FILE_DELETE_FAIL = " 单个文件，删除文件失败 ";
	
	private FileExtractorUtils(){
		
	}
	
	/**
	 * 解压文件
	 *@return 解压最终状态，为以下之一：
	 *1、解压成功
	 *2、解压失败
	 *3、出现异常状态
	 *@throws Exception
	 */
	@SuppressLint("SdCardPath")
	public static int unZipOrRarFile(Context context, DownloadInfo mDownloadInfo) throws Exception {
		/**解压状态**/
		int status = COMPRESS_STATUS_DEFAULE;
		// A new DownloadCommond is built from the caller's context on each call and replaces the
		// shared static one before any status is written.
		sDLCommond = new DownloadCommond(context);
		String targetPath = mDownloadInfo.getSavePath();
		Log.e(TAG, "targetPath " + targetPath);
		try {
			// A zero-length file is deleted and reported as failure, a missing file is a failure,
			// and any exception during the check also returns failure, so RUNNING is never written
			// in these cases.
			File file = new File(targetPath);
			// 目标文件存在
			if (file.exists() && file.length() <= 0) {

				Log.e(TAG, "文件大小异常，不解压了，返回(解压失败状态)，0字节源文件 "+file.length());
				deletefile(targetPath);
				status = COMPRESS_STATUS_FAILURE;
				return status;
			} else if (!file.exists()) {
				Log.e(TAG, "文件不存在，返回(解压失败状态)");
				status = COMPRESS_STATUS_FAILURE;
				return status;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(TAG, "文件出现异常，返回(解压失败状态)");
			status = COMPRESS_STATUS_FAILURE;
			return status;
		}
		// For "/sdcard/dl/book.zip" this gives "/sdcard/dl/" plus "book" plus the separator, so
		// the archive is extracted into "/sdcard/dl/book/".
		String tempTargetPath = getTargetPath(targetPath) + getFileNameNoEx(targetPath) + File.separator;
		try {
			Log.d(TAG, "源文件路径 targetPath " + targetPath);
			Log.d(TAG, "目标路径 tempTargetPath " + tempTargetPath);
			// RUNNING is stored before extraction starts, and every later branch overwrites it
			// with a final status.
			BaseReserverUtils.setReserverValue(mDownloadInfo, sDLCommond, COMPRESS_STATUS_RUNNING);
			Log.d(TAG, "开始解压================================ ");
			// 开始解压文件
			boolean flag = FileExtractor.fileExtractor(targetPath, tempTargetPath);
			if (flag) {
				Log.d(TAG, "解压成功删除源文件 ");
				status = COMPRESS_STATUS_SUCCESS;

				// 解压成功，删除源文件
				BaseReserverUtils.setReserverValue(mDownloadInfo, sDLCommond, COMPRESS_STATUS_SUCCESS);
				// The order matters: if storing SUCCESS throws, the archive stays, and the catch
				// below records EXCEPTION and removes the extracted folder.
				deletefile(targetPath);
			} else {
				// 解压失败，删除解压目录
				Log.e(TAG, "解压失败，删除解压后的文件夹 ");
				Log.e(TAG, "解压文件失败，返回false，不删除源文件");
				status = COMPRESS_STATUS_FAILURE;
				BaseReserverUtils.setReserverValue(mDownloadInfo, sDLCommond, COMPRESS_STATUS_FAILURE);
				// On a false result the source archive is kept, and only the output folder is
				// removed.
				deletefile(tempTargetPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 异常情况不删除源文件
			// 异常情况删除目标文件
			Log.e(TAG, "解压异常，删除解压后的文件夹 ");
			status = COMPRESS_STATUS_EXCEPTION;
			BaseReserverUtils.setReserverValue(mDownloadInfo, sDLCommond, COMPRESS_STATUS_EXCEPTION);
			Log.e(TAG, "解压文件出现异常，返回(解压异常状态)");
			// The cleanup has its own try so that a deletion error cannot replace the EXCEPTION
			// status that is returned.
			try {
				deletefile(tempTargetPath);
			} catch (Exception e11) {
				e11.printStackTrace();
			}
		}
		return status;
	}
	

	/**
	 * 获取存储目录
	 * 
	 * @param savePath 完整路径名字
	 * @return
	 */
	public static String getTargetPath(String savePath) {
		if (savePath != null && savePath.length() > 0) {
			int slashSIndex = savePath.indexOf('/');
			int slashEIndex = savePath.lastIndexOf('/');
			if (slashEIndex > -1 && slashEIndex < savePath.length() - 1) {
				// The slice runs from the first '/' through the last one inclusive, so
				// "/sdcard/dl/book.zip" gives "/sdcard/dl/". A null or empty path, a path without
				// '/', or one ending in '/' comes back unchanged.
				return savePath.substring(slashSIndex,slashEIndex + 1);
			}
		}
		return savePath;
	}

	/**
	 * 获取无后缀的文件名称
	 * 
	 * @param allSavePath 完整路径
	 * @return
	 */
	public static String getFileNameNoEx(String allSavePath) {
		File targetFile = new File(allSavePath);
		String filename = targetFile.getName();
		// 去掉源文件中后缀名
		Log.d(TAG, "getFileNameNoEx : " + filename);
		String newFileName = filename;
		if (filename != null && filename.length() > 0) {
			// Cuts at the last dot: "book.tar.zip" gives "book.tar", a name without a dot is
			// returned whole, and ".zip" becomes an empty string.
			int dot = filename.lastIndexOf('.');
			if (dot > -1 && dot < filename.length()) {
				newFileName = filename.substring(0, dot);
			}
		}
		return newFileName;
	}
	
	/**
	 * 删除文件
	 * @param dlepath 下载文件路径
	 * @throws Exception  IOException
	 */
	private static boolean deletefile(String dlepath) throws Exception {
		File file = new File(dlepath);
		Log.d(TAG, " 删除路径 " + dlepath);
		// 如果下载的不是文件夹
		if (!file.isDirectory()) {
			if (!file.delete()) {
				Log.d(TAG, TAG_FILE_DELETE_FAIL);
			} else {
				Log.d(TAG, TAG_FILE_DELETE_SUCC);
			}

		} else if (file.isDirectory()) {
			// Children are removed first, recursing into subfolders, because File.delete cannot
			// remove a non-empty directory.
			String[] filelist = file.list();// 文件列表
			// 删除从文件列表
			for (int i = 0; i < filelist.length; i++) {
				File delfile = new File(dlepath + File.separator + filelist[i]);
				// 删除子文件

				if (!delfile.isDirectory()) {
					if (!delfile.delete()) {
						Log.d(TAG, TAG_FILE_DELETE_FAIL);
					} else {
						Log.d(TAG, TAG_FILE_DELETE_SUCC);
					}
				}
				// 递归删除文件夹
				else if (delfile.isDirectory()) {

					deletefile(dlepath + File.separator + filelist[i]);
				}
			}
			// 如果文件夹里面的文件删除完，就删除文件夹
			if (!file.delete()) {
				Log.d(TAG, TAG_FILE_DELETE_FAIL);
				return true;
			} else {
				Log.d(TAG, TAG_FILE_DELETE_SUCC);
				return true;
			}
		}

		// Every branch returns true whether or not anything was deleted; the outcome shows only in
		// the log.
		return true;

	}
	
	/**
	 * <p>
	 * 检查文件名称后缀
	 * </p>
	 * 
	 * @param filePath	目标文件相对路径
	 * @return ZIP 或 RAR 返回 true，否则（包括路径为空）返回false
	 */
	public static boolean isDownloadFileCompressed(String filePath) {
		boolean compressed = false;
		if (null != filePath) {
			// Locale.ENGLISH keeps lowercasing independent of the device locale, so ".ZIP" and
			// ".Rar" also match.
			String lowCaseString = filePath.toLowerCase(Locale.ENGLISH);
			if (lowCaseString.endsWith(".zip")) {
				compressed = true;
			} else if (lowCaseString.endsWith(".rar")) {
				compressed = true;
			}
		} else {
			// A null path is logged and treated as not compressed.
			Log.e("FileExtractorUtils", "check file suffix,path is null.");
		}
		return compressed;
	}

}
