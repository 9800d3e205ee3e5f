/*
 * Plain holder for one list row, filled by ExplorerDialog.fileFilters and read by
 * FileSelectAdapter. It holds the shown name, a folder flag, the icon's asset stream, and an
 * Object slot where the adapter keeps the bitmap decoded from that stream.
 */
package com.gardebex.bfc.util.ui.fileselector;

import java.io.InputStream;

public class FileInfo {

	Object pictureObject;
	/**
	 * Opened by fileFilters and read to its end by the first decode, so it serves one decode only.
	 */
	InputStream assetFile;
	String fileName;
	/**
	 * A boxed Boolean, so it is null until setDerctory is called.
	 */
	Boolean isDerctory;
	int fileResuoceId;
	
	
	/**
	 * 
	 * <br>功能简述: 设置当前的文件流
	 */
	public void setAssetFile(InputStream assetfile){
		assetFile = assetfile;
	}
	
	
	/**
	 * 
	 * <br>功能简述: 获取当前的文件流
	 */
	public InputStream getAssetFile(){
		
		return assetFile;
	}
	/**
	 * 
	 * <br>功能简述: 设置当前的文件图标
	 */
	public void setObject(Object pic)
	{
		pictureObject = pic;
	}
	/**
	 * 
	 * <br>功能简述: 获取当前的文件图标
	 */
	public Object getObject()
	{
		return pictureObject;
	}
	
	/**
	 * 
	 * <br>功能简述: 设置当前的文件名
	 */
	public void setTextSD(String name)
	{
		fileName = name;
	}
	/**
	 * 
	 * <br>功能简述: 获取当前的文件名
	 */
	public String getTextSD()
	{
		return fileName;
	}
	/**
	 * 
	 * <br>功能简述: 设置当前是否为文件夹
	 */
	public void setDerctory(Boolean derctory)
	{
		isDerctory = derctory;
	}
	/**
	 * 
	 * <br>功能简述: 判断当前是否为文件夹
	 */
	public Boolean getDerctory()
	{
		return isDerctory;
	}
	
	public void setResuoceId(int id){
		fileResuoceId = id;
	}
	public int getResuoceId(){
		
		return fileResuoceId;
	}
	
}
