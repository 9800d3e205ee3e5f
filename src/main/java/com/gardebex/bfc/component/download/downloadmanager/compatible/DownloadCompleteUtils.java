/*
 * After a download finishes, checks on a background thread that the task is a finished resource
 * with a compressed save file. It then extracts the file through FileExtractorUtils and, on
 * success, broadcasts a media-mounted intent for the extracted folder. Around extraction it
 * inspects the path with its extension removed: before extraction it only logs a zero-length file
 * there, and after extraction it deletes one. Every rejected case only logs and returns.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.download.downloadmanager.util.FileExtractorUtils;

import java.io.File;
import java.util.Locale;

/**
 * 下载完成，需要处理解压相关操作。
 *
 * 
 */
@SuppressLint("DefaultLocale")
public class DownloadCompleteUtils {
    private static final String TAG = "DownloadCompleteUtils";
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String ZIP_SUFFIX = ".zip";
    public static final String RAR_SUFFIX = ".rar";
    
    /**
     * 
     * desc :下载完成后解压文件，并更新媒体库
     * @param context
     * @param completeDownloadId
     ***/
    public void handleDownloadCompleteReceiver(final Context context, final long completeDownloadId) {
	if(null == context) {
	    Log.d(TAG, "context == null");
	    return;
	}
	
	// The work runs on a new thread, so the method returns before extraction finishes and callers
	// get no result.
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		DownloadCommond mDLCommond = null;
		// A construction failure ends the thread quietly; the log attributes it to a missing or
		// outdated component.
		try{
		    mDLCommond = new DownloadCommond(context);
        	}catch(Exception e){
        	    e.printStackTrace();
        	    Log.d(TAG, "没有安装bfc插件或版本过低。");
        	    return;
        	}
		DownloadInfo mDownloadInfo = mDLCommond.getDownloadInfoByDownloadId(completeDownloadId);
		// A null task, or a resId of 0 or less, falls through to the final "not eligible" log.
		if(null != mDownloadInfo && mDownloadInfo.getResId() > 0){
		    //确保是下载完成状态(8)
		    if(8 != mDownloadInfo.getState()){
			return;
		    }
		    
		    final String targetPath = mDownloadInfo.getSavePath();
		    // The literal string "null" is rejected along with an empty path, as is any path that
		    // FileExtractorUtils does not treat as compressed.
		    if(TextUtils.isEmpty(targetPath) || "null".equals(targetPath) 
			    || !FileExtractorUtils.isDownloadFileCompressed(targetPath)){
			Log.d(TAG, "=============================");
			Log.d(TAG, "=============目标路径非法，不做解压================");
			Log.d(TAG, "============================="+targetPath);
			return;
		    }else{
			final String fileName = mDownloadInfo.getFileName();
    			
    			// Runs before the file-name check, so it logs even when extraction is then
    			// skipped.
    			checkIfHave0KBFile(targetPath,mDownloadInfo.getFileExtension(),
    				false,"before Extractor");

			if(TextUtils.isEmpty(fileName) || "null".equals(fileName)){
			    Log.d(TAG, "=============================");
			    Log.d(TAG, "=============文件名非法，不做解压================");
			    Log.d(TAG, "=============================");
			    return;
			}
			Log.d(TAG, "=============开始解压================");
			// Stays -1 if unZipOrRarFile throws, which matches none of the branches below, so only
			// the stack trace is logged.
			int result = -1;
			
			try {
			    result = FileExtractorUtils.unZipOrRarFile(context,mDownloadInfo);
			} catch (Exception e) {
			    e.printStackTrace();
			}

			// With isDel true, a zero-length file left at the extension-less path after extraction
			// is deleted.
			checkIfHave0KBFile(targetPath,mDownloadInfo.getFileExtension(),
				true,"end of Extractor");

			if(FileExtractorUtils.COMPRESS_STATUS_SUCCESS == result){
			    Log.d(TAG, "解压文件成功，更新媒体库");
			    updateMedialib(context,mDownloadInfo);
			}else if(FileExtractorUtils.COMPRESS_STATUS_FAILURE == result){
			    Log.d(TAG, "解压文件失败");
			}else if(FileExtractorUtils.COMPRESS_STATUS_EXCEPTION == result){
			    Log.d(TAG, "解压文件异常");
			}
			
			return;
		    }
		}
		Log.d(TAG, "=============================");
		Log.d(TAG, "=============不符合基础条件不解压================");
		Log.d(TAG, "=============================");
	    }
	}).start();
 
	
    }

    /***
     * 
     * desc   : 解压完成后，通知媒体库扫描解压目录
     * @param context
     * @param downloadInfo  
     ***/
    private void updateMedialib(final Context context, DownloadInfo downloadInfo) {
        if (downloadInfo.getSavePath().toLowerCase(Locale.ENGLISH).endsWith(RAR_SUFFIX)
        	|| downloadInfo.getSavePath().toLowerCase(Locale.ENGLISH).endsWith(ZIP_SUFFIX)) {
            String path = downloadInfo.getSavePath();
            path = path.substring(0, path.length() - ZIP_SUFFIX.length());
            
            final Intent intentMedia = new Intent(Intent.ACTION_MEDIA_MOUNTED,
        	    Uri.parse("file://" + path + File.separator));
            context.sendBroadcast(intentMedia);
        }
    }
    
    /**
     * Strips suffix from the end of filePath, removing one extra character when suffix has no dot:
     * "/d/b.zip" with either "zip" or ".zip" gives "/d/b". A non-matching or null suffix keeps the
     * path, and a null path gives an empty string.
     */
    private static String getCheckPath(String filePath ,
	    final String suffix){	
	String checkPath = "";
		if(null != filePath){
			if(null != suffix && filePath.endsWith(suffix)){		    
				int subLen = suffix.length();
				if( !suffix.contains(".")){
					subLen += 1;
				}
				checkPath= filePath.substring(0,filePath.length() -subLen);
			}else{	
				checkPath = filePath;
			}
		}
		
		return checkPath;
    }
    
    public static void checkIfHave0KBFile( final String filePath , final String suffix ,
	    final boolean isDel ,String log){
	
	Log.d(TAG, log);
	String checkPath = getCheckPath(filePath, suffix);
	if(TextUtils.isEmpty(checkPath)){
	    Log.d(TAG, "argument illeage,filePath:" + filePath + " suffix:" + suffix);
	    return;
	}
	    
	final File checkFile = new File(checkPath);
	Log.d(TAG, "the file is "+ checkPath);
	
	// Directories and missing paths are only logged; an existing non-directory file of zero length
	// is deleted only when isDel is true.
	if(checkFile.exists()){	    
	
	    if(checkFile.isDirectory() == true){
		Log.d(TAG, "the file is a Directory.");
		return;
	    }
	    
	    if( 0 == checkFile.length() ){
		Log.d(TAG,"there is a 0kb file");
		if(isDel){
		    checkFile.delete();
		    Log.d(TAG,"delete "+checkPath);
		}    
	    }else{
		Log.d(TAG,"check 0kb,now the no suffix file length is "+checkFile.length());
	    }
	}else{	
	  Log.d(TAG,"the file is not exist.");
	}
    }
    
    
}
