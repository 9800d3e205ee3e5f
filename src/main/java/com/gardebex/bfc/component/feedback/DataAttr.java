/*
 * Holds one feedback submission: device and app fields filled from the Context at construction,
 * question, reply, user and contact fields set through chained setters, a picture URL, and a
 * transient map of local file paths. FeedbackManager.request reads the file map to decide whether
 * an upload must come first. httpRequest then turns the whole object into JSON with Gson, so each
 * non-transient field name becomes a JSON key. The KEY_ constants spell the same names as the
 * fields, so renaming a field changes the JSON the server receives and breaks that match.
 */
package com.gardebex.bfc.component.feedback;

import android.content.Context;
import android.os.Build;

import com.gardebex.bfc.util.Utils;

import java.io.Serializable;
import java.util.HashMap;

public class DataAttr implements Serializable {

	/**
	 * A fixed version id lets Java serialization keep reading older streams after fields change,
	 * instead of failing on a mismatched computed id.
	 */
	private static final long serialVersionUID = 1L;

	public static final String KEY_MACHI_MODEL = "machiModel";
	public static final String KEY_MACHI_VISION = "machiVision";
	public static final String KEY_SN = "sn";
	public static final String KEY_MODULE_NAME = "moduleName";
	public static final String KEY_APP_NAME = "appName";
	public static final String KEY_APP_VERSION = "appVersion";
	public static final String KEY_PACKAGE_NAME = "packageName";
	public static final String KEY_QUESTION_NAME = "questionName";
	public static final String KEY_SUBMIT_TIME = "submitTime";
	public static final String KEY_QUESTION_TYPE = "questionType";
	/**
	 * The value keeps the spelling of the infomation field so that it matches the JSON key Gson
	 * writes for that field.
	 */
	public static final String KEY_INFORMATION = "infomation";
	public static final String KEY_PIC_URL = "picUrl";
	public static final String KEY_TAGS = "tags";
	public static final String KEY_ANSWER_TIME = "answerTime";
	public static final String KEY_ANSWER_PERSON = "answerPerson";
	public static final String KEY_ANSWER_INFO = "answerInfo";
	public static final String KEY_STATUS = "status";
	public static final String KEY_USERID = "userId";
	public static final String KEY_USERNAME = "userName";
	public static final String KEY_GRADE = "grade";
	public static final String KEY_GRADETYPE = "gradeType";
	public static final String KEY_SEX = "sex";
	public static final String KEY_AGE = "age";
	public static final String KEY_SCHOOL = "school";
	public static final String KEY_EMAILADDR = "emailAddr";
	public static final String KEY_PHONENUM = "phoneNum";
	public static final String KEY_REMARKS = "remarks";
	/**
	 * projectName is the one field request() insists on; a submission with it null or empty is
	 * rejected with IllegalArgumentException before anything is sent.
	 */
	public static final String KEY_PROJECT_NAME = "projectName";

	// 必传的属性--硬件系统层--不用传
	private String machiModel;    //机型
	private String machiVision;   //系统版本号

	// 必传的属性--SDK--不用传
	private String sn;
	private String moduleName;
	private String appName;
	private String appVersion;
	private String packageName;

	//问题相关---可以传的属性
	private String questionName;                // 反馈问题名称
	private String submitTime;    // 反馈提交时间
	private String questionType;                // 反馈问题类型
	private String infomation;                // 详情
	private String tags;
	// 问题答复相关
	private String answerTime;
	private String answerPerson;
	private String answerInfo;
	private String status;

	private String userId;
	private String userName;


	private String grade;    // 年级
	private String gradeType;    // 年级类别
	/**
	 * Stored as an int, so an unset sex is serialized as 0 instead of being left out the way Gson
	 * omits a null String field.
	 */
	private int sex;            // 性别

	private String school;
	private String emailAddr;
	private String phoneNum;
	private String remarks;



	/**
	 * Filled by the upload-complete receiver with the uploaded files' values joined by "##"; for
	 * example, two files give "a##b". It stays null when nothing was uploaded.
	 */
	private String picUrl;
	// 非接口属性
	private transient HashMap<String, String> mFileBody = new HashMap<String, String>();
	private String projectName;

	// ---------------------------------------------------
	public DataAttr(Context context) {
		machiModel = Build.MODEL;
		machiVision = Build.VERSION.INCREMENTAL;
		sn = Utils.getDeviceID(context);
		moduleName = Utils.getModuleName(context);
		appName = Utils.getModuleName(context);
		appVersion = Utils.getVersionName(context);
		packageName = context.getPackageName() + ".feedback";
	}

	/**
	 * Package-private helpers that FeedbackManager.request uses to find which files need
	 * uploading.
	 */
	int getFileSize() {
		return this.mFileBody.size();
	}

	HashMap<String, String> getFileMap() {
		return mFileBody;
	}

	/**
	 * Registers a file path for upload; only the key is used later. request() skips paths that
	 * don't exist on disk at the moment it is called, and adding the same path twice leaves a
	 * single entry.
	 */
	public DataAttr addFile(String filePath) {
		this.mFileBody.put(filePath, mFileBody.get(filePath));
		return this;// 支持链式创建实例的方式
	}

	//问题相关---可以传的属性
	public DataAttr setQuestionName(String questionName) {
		this.questionName = questionName;
		return this;
	}

	public DataAttr setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
		return this;
	}

	public DataAttr setQuestionType(String questionType) {
		this.questionType = questionType;
		return this;
	}

	public DataAttr setInfomation(String infomation) {
		this.infomation = infomation;
		return this;
	}

	public DataAttr setTags(String tags) {
		this.tags = tags;
		return this;
	}

	// 问题答复相关
	public DataAttr setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
		return this;
	}

	public DataAttr setAnswerPerson(String answerPerson) {
		this.answerPerson = answerPerson;
		return this;
	}

	public DataAttr setAnswerInfo(String answerInfo) {
		this.answerInfo = answerInfo;
		return this;
	}

	public DataAttr setStatus(String status) {
		this.status = status;
		return this;
	}

	public DataAttr setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public DataAttr setUserName(String userName) {
		this.userName = userName;
		return this;
	}

	public DataAttr setGrade(String grade) {
		this.grade = grade;
		return this;
	}

	public DataAttr setGradeType(String gradeType) {
		this.gradeType = gradeType;
		return this;
	}

	public DataAttr setSex(int sex) {
		this.sex = sex;
		return this;
	}

	public DataAttr setSchool(String school) {
		this.school = school;
		return this;
	}

	public DataAttr setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
		return this;
	}

	public DataAttr setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		return this;
	}

	public DataAttr setRemarks(String remarks) {
		this.remarks = remarks;
		return this;
	}

	public DataAttr setProjectName(String projectName) {
		this.projectName = projectName;
		return this;
	}


	public String getMachiModel() {
		return machiModel;
	}

	/**
	 * These plain void setters let a caller override the device and SDK values that the
	 * constructor filled, before submitting.
	 */
	public void setMachiModel(String machiModel) {
		this.machiModel = machiModel;
	}

	public String getMachiVision() {
		return machiVision;
	}

	public void setMachiVision(String machiVision) {
		this.machiVision = machiVision;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * FeedbackManager calls this after a successful upload, so in that path it overwrites any
	 * value a caller set here.
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public HashMap<String, String> getmFileBody() {
		return mFileBody;
	}

	/**
	 * Replaces the map object itself, so paths added earlier through addFile are dropped;
	 * getFileMap and getmFileBody both return this live map.
	 */
	public void setmFileBody(HashMap<String, String> mFileBody) {
		this.mFileBody = mFileBody;
	}

	public String getQuestionName() {
		return questionName;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getInfomation() {
		return infomation;
	}

	public String getTags() {
		return tags;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public String getAnswerPerson() {
		return answerPerson;
	}

	public String getAnswerInfo() {
		return answerInfo;
	}

	public String getStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getGrade() {
		return grade;
	}

	public String getGradeType() {
		return gradeType;
	}

	public int getSex() {
		return sex;
	}

	public String getSchool() {
		return school;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getEmailAddr() {
		return emailAddr;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getProjectName() {
		return projectName;
	}
}
