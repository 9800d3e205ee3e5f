/*
 * Adapts the generic download task into a resource record with module name, middle flag, resource
 * id, grade, subject and publisher. Each of these is kept as a string in the inherited extras map
 * under the COLUMN_ keys, not in fields of its own. An instance comes either from copying every
 * inherited property of an existing ITask or from the resource constructor, which also stores a
 * fresh reserver JSON when the extension names a zip or rar archive.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import com.gardebex.bfc.component.download.downloadmanager.DownloadTask;
import com.gardebex.bfc.component.download.downloadmanager.ITask;
import com.gardebex.bfc.component.download.downloadmanager.util.FileExtractorUtils;

/**
 * ClassName : DownloadInfo   <br/>
 * Description : 下载对象，包含下载对象的所有属性  <br/> 
 */
public class DownloadInfo extends DownloadTask{
	
    /**
     * Keys into the inherited extras map; code that reads or writes these entries directly must
     * use the same strings.
     */
    public static final String COLUMN_MODULE_NAME = "moduleName";
    public static final String COLUMN_MIDDLE_FLAG = "middleFlag";
    public static final String COLUMN_RES_ID = "resId";
    public static final String COLUMN_RES_GRADE = "resGrade";
    public static final String COLUMN_RES_SUBJECT = "resSubject";
    public static final String COLUMN_RES_PUBLISHER = "resPublisher";

	public DownloadInfo(){
		super();
	}
	
	/**
	 * <p>Title: DownloadInfo</p>
	 * <p>Description: 从已有任务复制全部属性</p>
	 * @param task
	 */
	public DownloadInfo(ITask task){
        super();
        // Each inherited field is assigned straight from the source task's getter, and the extras
        // map comes from getExtras(), so the source's module, resource and grade entries come
        // across with it.
        this.mAllowAdjustSavePath = task.hasAllowAdjustSavePath();
        this.mExtrasMap = task.getExtras();
        this.mFileExtension = task.getFileExtension();
        this.mFileName = task.getFileName();
        this.mFileSize = task.getFileSize();
        this.mId = task.getId();
        this.mLoadedSize = task.getLoadedSize();
        this.mMD5 = task.getMD5();
        this.mNeedQueue = task.getNeedQueue();
        this.mNeedtime = task.getNeedtime();
        this.mNotificationVisibility = task.getNotificationVisibility();
        this.mPriority = task.getPriority();
        this.mReserver = task.getReserver();
        this.mSavePath = task.getSavePath();
        this.mSpeed = task.getSpeed();
        this.mState = task.getState();
        this.mUrl = task.getUrl();
	}

	/**
	 * <p>Title: DownloadInfo</p>
	 * <p>Description: </p>
	 * @param moduleName
	 * @param middleFlag
	 * @param resId
	 * @param url
	 * @param fileName
	 * @param fileSize
	 * @param fileExtension
	 * @param grade
	 * @param subject
	 * @param publisher
	 * @param mD5
	 */
	public DownloadInfo( String moduleName, int middleFlag, int resId,
            String url, String fileName,
             long fileSize,             String fileExtension,
              String grade, String subject, String publisher, String mD5) {
	    // The base constructor runs first because every setter below writes into the inherited
	    // mExtrasMap.
	    super(url, fileName, fileSize, fileExtension, mD5);
		setModulename(moduleName);
		setMiddleFlag(middleFlag);
		setGrade(grade);
		setSubject(subject);
		setPublisher(publisher);
		setResId(resId);
		// 压缩文件需要记录解压状态
		if(FileExtractorUtils.isDownloadFileCompressed("."+fileExtension)){
			// The extension arrives without its dot, so one is prepended before the suffix test.
			// For example "ZIP" becomes ".ZIP", which matches case-insensitively, and only then is
			// a default reserver stored as JSON so the archive can carry an extraction status.
			BaseReserver baseReserver = new BaseReserver();
			super.setReserver(baseReserver.toJson());
		}
	}
	
	

	/**
     * @return mDLId
     */
    @Deprecated
    public long getDLId() {
        // Kept only as an alias of the inherited id; the setter below writes the same value.
        return super.getId();
    }

    /**
     * @param mDLId 要设置的 mDLId
     */
    @Deprecated
    public void setDLId(long mDLId) {
        super.setId(mDLId);
    }

    /**
     * @return modulename
     */
    public String getModulename() {
        return mExtrasMap.get(COLUMN_MODULE_NAME);
    }

    /**
     * @param mModulename 要设置的 modulename
     */
    public void setModulename(String mModulename) {
        mExtrasMap.put(COLUMN_MODULE_NAME, mModulename);
    }

    /**
     * @return middleFlag
     */
    public int getMiddleFlag() {
        // The value is stored as a decimal string; if the entry is absent or not a number,
        // Integer.parseInt throws NumberFormatException.
        return Integer.parseInt(mExtrasMap.get(COLUMN_MIDDLE_FLAG));
    }

    /**
     * @param mMiddleFlag 要设置的 middleFlag
     */
    public void setMiddleFlag(int mMiddleFlag) {
        // Integer.toString keeps the value in a form the getter can parse back; for example -3 is
        // stored as "-3".
        mExtrasMap.put(COLUMN_MIDDLE_FLAG, Integer.toString(mMiddleFlag));
    }

    /**
     * @return resId
     */
    public int getResId() {
        // Parsed the same way as the middle flag, so a missing or non-numeric entry throws
        // NumberFormatException.
        return Integer.parseInt(mExtrasMap.get(COLUMN_RES_ID));
    }

    /**
     * @param mResId 要设置的 resId
     */
    public void setResId(int mResId) {
        mExtrasMap.put(COLUMN_RES_ID, Integer.toString(mResId));
    }

    /**
     * @return grade
     */
    public String getGrade() {
        return mExtrasMap.get(COLUMN_RES_GRADE);
    }

    /**
     * @param mGrade 要设置的 grade
     */
    public void setGrade(String mGrade) {
        mExtrasMap.put(COLUMN_RES_GRADE, mGrade);
    }

    /**
     * @return subject
     */
    public String getSubject() {
        return mExtrasMap.get(COLUMN_RES_SUBJECT);
    }

    /**
     * @param mSubject 要设置的 subject
     */
    public void setSubject(String mSubject) {
        mExtrasMap.put(COLUMN_RES_SUBJECT, mSubject);
    }

    /**
     * @return publisher
     */
    public String getPublisher() {
        return mExtrasMap.get(COLUMN_RES_PUBLISHER);
    }

    /**
     * @param mPublisher 要设置的 publisher
     */
    public void setPublisher(String mPublisher) {
        mExtrasMap.put(COLUMN_RES_PUBLISHER, mPublisher);
    }
}
