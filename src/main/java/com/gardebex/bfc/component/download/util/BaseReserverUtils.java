package com.gardebex.bfc.component.download.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

public class BaseReserverUtils {
	private static final String TAG = "BaseReserverUtils";
	private BaseReserverUtils() {

	}

	/**
	 * A null, empty or blank string, or one Gson cannot parse, yields a new object whose status is
	 * still -1; parse errors are swallowed, not rethrown.
	 */
	public static BaseReserver getReserverValue(String reserverStr) {
		BaseReserver mBaseReserver = null;
		
		Gson gson = new Gson();
		if(reserverStr==null){
			mBaseReserver = new BaseReserver();
		}else{
			Type mapType = new TypeToken<BaseReserver>() {
			}.getType();
			try {
				mBaseReserver = gson.fromJson(reserverStr, mapType);
			} catch (Exception e) {
				mBaseReserver = new BaseReserver();
			} 
		}
		// Gson gives null for an empty or blank string
		if (mBaseReserver == null) {
			mBaseReserver = new BaseReserver();
		}
		
		return mBaseReserver;
	}
	
	//是否为压缩文件，这里直接通过后缀名判断
	public static boolean isDownloadFileCompressed(String filePath){
		boolean isCompress = false;
		if (filePath!= null) {
			// Lower-casing makes the check case-insensitive, so "A.ZIP" counts; a null path gives
			// false.
			String lowCaseString = filePath.toLowerCase(Locale.ENGLISH);
			if (lowCaseString.endsWith(".zip")) {
				isCompress = true;
			}else if(lowCaseString.endsWith(".rar")){
				isCompress = true;
			}
		} else {
			Log.e(TAG,"check file suffix,path is null.");
		}
		return isCompress;
	}
}
