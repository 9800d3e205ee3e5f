/*
 * Holds one feedback question record as a set of text fields, each with a getter and setter and no
 * other logic. Every field is a String that starts as null. Setters store whatever they are given
 * without trimming or checking format, so a value read back is exactly the one last stored.
 * toString joins all twenty-three fields in declaration order into a single line.
 */
package com.gardebex.bfc.component.feedback;

public class Question {

    /**
     * id and parentId are plain text; nothing here checks that either is set, that they differ, or
     * that they match any existing record.
     */
    private String id;
    private String parentId;
    private String machiModel;
    private String machiVision;
    private String moduleName;
    /**
     * submitTime is kept as raw text, so its format is whatever the caller supplies; no date
     * parsing, ordering or comparison happens in this class.
     */
    private String submitTime;
    /**
     * phoneNum and emailAddr are not validated, so an empty string or a malformed address is
     * stored and returned unchanged.
     */
    private String phoneNum;
    private String emailAddr;

    private String questionName;
    private String questionType;
    private String appName;
    private String appVersion;
    private String infomation;
    private String sn;
    /**
     * picUrl is stored as given and is never opened, resolved or checked here.
     */
    private String picUrl;
    private String status;
    /**
     * answerTime, answerPerson and answerInfo stay null until their setters run, so a record can
     * exist with no answer; readers must handle null as well as empty text.
     */
    private String answerTime;
    private String answerPerson;
    private String answerInfo;
    private String remarks;
    /**
     * replyCount is text, not a number, so any arithmetic needs parsing first: "3" parses to 3
     * with Integer.parseInt, while null or "abc" makes it throw NumberFormatException.
     */
    private String replyCount;
    private String dealSituation;
    private String collectionState;

    public String getId() {
        return id;
    }

    /**
     * Like every setter here, this accepts null and overwrites the previous value with no side
     * effects on other fields.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMachiModel() {
        return machiModel;
    }

    public void setMachiModel(String machiModel) {
        this.machiModel = machiModel;
    }

    public String getMachiVision() {
        return machiVision;
    }

    public void setMachiVision(String machiVision) {
        this.machiVision = machiVision;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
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

    public String getInfomation() {
        return infomation;
    }

    public void setInfomation(String infomation) {
        this.infomation = infomation;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getAnswerPerson() {
        return answerPerson;
    }

    public void setAnswerPerson(String answerPerson) {
        this.answerPerson = answerPerson;
    }

    public String getAnswerInfo() {
        return answerInfo;
    }

    public void setAnswerInfo(String answerInfo) {
        this.answerInfo = answerInfo;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getDealSituation() {
        return dealSituation;
    }

    public void setDealSituation(String dealSituation) {
        this.dealSituation = dealSituation;
    }

    public String getCollectionState() {
        return collectionState;
    }

    public void setCollectionState(String collectionState) {
        this.collectionState = collectionState;
    }

    /**
     * Builds the text by plain concatenation, so a null field appears as the word null; for
     * example, a record with only id set to "7" begins "Question [id=7, parentId=null". A new
     * field must also be added here or it will not be printed.
     */
    @Override
    public String toString() {
        return "Question [id=" + id + ", parentId=" + parentId + ", machiModel=" + machiModel
                + ", machiVision=" + machiVision + ", moduleName=" + moduleName + ", submitTime="
                + submitTime + ", phoneNum=" + phoneNum + ", emailAddr=" + emailAddr
                + ", questionName=" + questionName + ", questionType=" + questionType
                + ", appName=" + appName + ", appVersion=" + appVersion + ", infomation="
                + infomation + ", sn=" + sn + ", picUrl=" + picUrl + ", status=" + status
                + ", answerTime=" + answerTime + ", answerPerson=" + answerPerson + ", answerInfo="
                + answerInfo + ", remarks=" + remarks + ", replyCount=" + replyCount
                + ", dealSituation=" + dealSituation + ", collectionState=" + collectionState + "]";
    }
 
}
