/*
 * Holds one app version, either the installed one read through Version(Context) or a remote one
 * filled in from the server reply. Versions are ordered by version code alone. VersionManager
 * compares a remote instance with the local one, then passes it to the listener and copies its
 * fields into download task extras. Fields can be changed after construction through the setters.
 */
package com.gardebex.bfc.component.versionmanager;

import android.content.Context;

import com.gardebex.bfc.util.Utils;

import java.io.Serializable;

/**
 * 版本信息
 * 
 */
public class Version implements Comparable<Version>,Serializable{
	private static final long serialVersionUID = 1L;
	private int mVersionCode;
	private String mVersionName;
	private String mDownloadUrl;
	private String mApkName;
	private String mModuleName;
	private String mPackageName;
	private String mUpdateinformation;//更新日志信息
	/**
	 * Initialised here because the Context constructor never sets it, so getAppId on a local
	 * version does not return null.
	 */
	private String mAppId = "";
	private long mApkSize;	
	
	/**
	 * Describes the installed package only. The URL and apk name are set to null, and the update
	 * text and size keep their defaults of null and 0, because only a remote version is ever
	 * downloaded.
	 */
	Version(Context context){
		mVersionCode = Utils.getVersionCode(context);
		mVersionName = Utils.getVersionName(context);
		mDownloadUrl = null;
		mApkName = null;
		mModuleName = Utils.getModuleName(context);
		mPackageName = context.getPackageName();
	}
	
	Version(int versionCode, String versionName, String downloadUrl, String apkName, String moduleName,String packageName, String updateinformation, long apkSize,String appId) {
		mVersionCode = versionCode;
		mVersionName = versionName;
		mDownloadUrl = downloadUrl;
		mApkName = apkName;
		mModuleName = moduleName;
		mPackageName = packageName;
		mUpdateinformation = updateinformation;
		mApkSize = apkSize;
		mAppId = appId;
	}

	@Override
	public String toString() {
		return "Version [versionCode=" + mVersionCode + ", versionName=" + mVersionName + ", downloadUrl=" + mDownloadUrl + ", apkName="
				+ mApkName + ", moduleName=" + mModuleName + ", packageName=" + mPackageName + ", updateinformation=" + mUpdateinformation + ", apkSize=" + mApkSize + "]";
	}
	
    /**
     * Compares version codes only and ignores names. For example, code 12 against 10 gives 1, and
     * 10 against 10 gives 0 even if the names differ. Callers test for exactly 1, so the return
     * values must stay 1, 0 and -1.
     */
    @Override
    public int compareTo(Version another) {
    	if(this.getVersionCode()> another.getVersionCode()){
    		return 1;
    	}
    	else if(this.getVersionCode()< another.getVersionCode()){
    		return -1;
    	}       
		return 0;
    }
  
    public String getAppId(){
    	return mAppId;
    }
  
	public long getApkSize() {
		return mApkSize;
	}

	public void setApkSize(long apkSize) {
		this.mApkSize = apkSize;
	}
	
	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int versionCode) {
		this.mVersionCode = versionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	public String getApkName() {
		return mApkName;
	}

	public void setApkName(String apkName) {
		this.mApkName = apkName;
	}

	public String getModuleName() {
		return mModuleName;
	}

	public void setModuleName(String moduleName) {
		this.mModuleName = moduleName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public String getUpdateinformation() {
		return mUpdateinformation;
	}

	public void setUpdateinformation(String updateinformation) {
		this.mUpdateinformation = updateinformation;
	}
}
