package com.gardebex.bfc.component.download.downloadmanager.compatible;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/***
 * 
 * desc   :reserver字段工具类
 *
 * 
 **/
public class BaseReserverUtils {
    
    private BaseReserverUtils() {
	
    }

    private static final String TAG = "BaseReserverUtils";

    /***
     * 
     * desc   :从资源获取保留字段信息
     * @param downloadInfo
     * @return  
     ***/
    public static BaseReserver getReserverValue(final DownloadInfo downloadInfo) {
	
	// A null, empty or blank reserver string gives a new BaseReserver with status -1. Otherwise the
	// JSON is parsed as is.
	String reserverStr = downloadInfo.getReserver();
	BaseReserver mBaseReserver = null;

	Gson gson = new Gson();
	if(null == reserverStr){
	    mBaseReserver = new BaseReserver();
	}else{
	    Type mapType = new TypeToken<BaseReserver>() {}.getType();
	    mBaseReserver = gson.fromJson(reserverStr, mapType);
	}
	if (null == mBaseReserver) {
	    mBaseReserver = new BaseReserver();
	}

	return mBaseReserver;
    }

    /***
     * 
     * desc   : 从DownloadInfo 获取Reserver, 设置compressStatus 然后 更新Reserver值
     * @param downloadInfo
     * @param dLCommond
     * @param compressStatus  
     ***/
    public static void setReserverValue( final DownloadInfo downloadInfo, final DownloadCommond dLCommond, 
	    final int compressStatus) {
	Log.d(TAG, "compressStatus "+compressStatus);
	// Only the compress status is changed. Other parsed fields, such as the pic path, are written
	// back unchanged.
	String reserverStr = downloadInfo.getReserver();
	BaseReserver mBaseReserver = null;

	Gson gson = new Gson();
	if(null == reserverStr){
	    mBaseReserver = new BaseReserver();
	    Log.d(TAG, "reserverStr == null");
	}else{
	    Type mapType = new TypeToken<BaseReserver>() {}.getType();
	    mBaseReserver = gson.fromJson(reserverStr, mapType);
	}
	if (null == mBaseReserver) {
	    mBaseReserver = new BaseReserver();
	}

	//设置解压状态
	mBaseReserver.setCompressStatus(compressStatus);

	// Serialised directly with Gson rather than BaseReserver.toJson, so a null pic path is left
	// out of the JSON.
	String gsonStr = gson.toJson(mBaseReserver);

	// Updated in memory first, so the caller's object holds the new value even when updateReserver
	// finds no task for the resId.
	downloadInfo.setReserver(gsonStr);
	
	Log.d(TAG, "setReserverValue gsonStr "+gsonStr.toString());
	
	//更新Reserver
	dLCommond.updateReserver(downloadInfo.getResId(), gsonStr);
	
    }

}
