/*
 * Carries a download's decompression status and picture path and turns them into JSON with Gson.
 * The status is one of the constants below, or -1 while not yet set.
 */
package com.gardebex.bfc.component.download.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class BaseReserver{
	int mCompressStatus = -1;//-1:未设置,序列化时置为0; 1:success,成功; 2:failure,失败; 3:exception,异常原因; 4:running,解压中
	String mPicPath;
	
	public static final int COMPRESS_STATUS_DEFAULE = 0;
	public static final int COMPRESS_STATUS_SUCCESS = 1;
	public static final int COMPRESS_STATUS_FAILURE = 2;
	public static final int COMPRESS_STATUS_EXCEPTION = 3;
	public static final int COMPRESS_STATUS_RUNNING = 4;
	
	public int getCompressStatus() {
		return mCompressStatus;
	}
	
	public boolean isCompressRunning(){
		if(COMPRESS_STATUS_RUNNING==mCompressStatus){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Only success, failure and exception count as finished, so running, 0 and -1 all give false.
	 */
	public boolean isCompressOver(){
		if(COMPRESS_STATUS_SUCCESS==mCompressStatus||COMPRESS_STATUS_EXCEPTION==mCompressStatus
				||COMPRESS_STATUS_FAILURE==mCompressStatus){
			return true;
		}else{
			return false;
		}
	}

	public void setCompressStatus(int compressStatus) {
		this.mCompressStatus = compressStatus;
	}


	public String getPicPath() {
		return mPicPath;
	}

	public void setPicPath(String picPath) {
		this.mPicPath = picPath;
	}
	
	/**
	 * Normalizes this object in place before serializing, so afterwards getCompressStatus returns
	 * 0 instead of -1. The JSON keys are the field names mCompressStatus and mPicPath.
	 */
	public String toJson(){
		Gson gson = new Gson();
		if(-1==this.mCompressStatus){
			this.mCompressStatus = COMPRESS_STATUS_DEFAULE;
		}
		if(TextUtils.isEmpty(this.mPicPath)){
			this.mPicPath = "";
		}
		return gson.toJson(this);
	}
	
}
