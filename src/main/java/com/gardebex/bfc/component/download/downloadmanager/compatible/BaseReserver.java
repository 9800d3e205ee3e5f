/*
 * Holds the compress status and picture path that are stored as JSON in a download's reserver
 * string, and classifies that status against the FileExtractorUtils constants.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import android.text.TextUtils;

import com.gardebex.bfc.component.download.downloadmanager.util.FileExtractorUtils;
import com.google.gson.Gson;

/**
 * 
 * Model类 ： 存放DownloadInfo的getReserver()， 再进行解析使用Json.
 *
 * 
 */
public class BaseReserver {

    /**
     * -1 marks a status that was never set; it counts as neither running nor over, and toJson
     * replaces it.
     */
    int mCompressStatus = -1;
    String mPicPath;
    
    public int getCompressStatus() {
	return mCompressStatus;
    }
    
    public boolean isCompressRunning(){
	if(FileExtractorUtils.COMPRESS_STATUS_RUNNING == mCompressStatus){
	    return true;
	}
	return false;
    }
    
    public boolean isCompressOver(){
	if(FileExtractorUtils.COMPRESS_STATUS_SUCCESS == mCompressStatus
		|| FileExtractorUtils.COMPRESS_STATUS_EXCEPTION == mCompressStatus
		|| FileExtractorUtils.COMPRESS_STATUS_FAILURE == mCompressStatus){
	    return true;
	}
	return false;
    }

    public void setCompressStatus(int mCompressStatus) {
	this.mCompressStatus = mCompressStatus;
    }
    
    public String getPicPath() {
        return mPicPath;
    }

    public void setPicPath(String mPicPath) {
        this.mPicPath = mPicPath;
    }

    /**
     * Replaces an unset status and a null or empty path in the object itself before serializing,
     * so later getters return the replaced values too.
     */
    public String toJson(){
	Gson gson = new Gson();
	
	//未设置过状态时，序列化为 0
	if(-1 == mCompressStatus){
	    mCompressStatus = FileExtractorUtils.COMPRESS_STATUS_DEFAULE;
	}
	if(TextUtils.isEmpty(mPicPath)){
	    mPicPath = "";
	}
	
	return gson.toJson(this);
	
    }
    
}
