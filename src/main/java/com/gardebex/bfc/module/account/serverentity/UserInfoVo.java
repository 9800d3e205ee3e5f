/*
 * Carries one account user's profile between the account system and the app as a flat bean of ints
 * and strings. Every field has a setter, but only accountId, userName, grade and
 * coursePublishAgency have getters. Nineteen of its String fields share their names with
 * AccountInfo.USER_INFO_KEY_LIST; createTime and updateTime are not among them.
 */
package com.gardebex.bfc.module.account.serverentity;

import java.io.Serializable;

/**
 * One user's details as the account system keeps them; it travels in Bundles, hence Serializable.
 */
public class UserInfoVo implements Serializable {
    /**
     * Fixed, so serialized copies stay readable when fields are only added; changing a field's
     * type still makes older copies unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Int fields read 0 until set, which cannot be told apart from a real 0.
     */
    private int accountId;
    /**
     * String fields stay null until set; no setter trims or checks its value.
     */
    private String userName;
    private String email;
    private String mobilePhone;
    private int state;
    /**
     * Id-like values differ in type: accountId, parentId, currentId, accountInfoId and
     * personCenterId are ints, while machineId and areaId are strings, so copying between them
     * needs a conversion.
     */
    private int parentId;
    private int currentId;
    private int accountInfoId;
    private String machineId;
    private String qq;
    private String telephone;
    private String sex;
    private int role;
    private int temporary;
    private int serialNumber;
    private int personCenterId;
    private String school;
    /**
     * Dates, here and in createTime and updateTime, are kept as received text and never parsed in
     * this class.
     */
    private String birthday;
    private String grade;
    private String province;
    private String city;
    private String district;
    private int score;
    private String headPortrait;
    private String userAlias;
    private String personalSign;
    private String coursePublishAgency;
    private String areaId;
    private String userIndex;
    private String createTime;
    private String updateTime;

    /**
     * Setters return nothing, so unlike Request's they cannot be chained.
     */
    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns null when no name was set.
     */
    public String getUserName() {
        return userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public void setAccountInfoId(int accountInfoId) {
        this.accountInfoId = accountInfoId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTemporary(int temporary) {
        this.temporary = temporary;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setPersonCenterId(int personCenterId) {
        this.personCenterId = personCenterId;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Grade is text, so comparing grades as numbers needs parsing first.
     */
    public String getGrade() {
        return grade;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public void setCoursePublishAgency(String coursePublishAgency) {
        this.coursePublishAgency = coursePublishAgency;
    }

    public String getCoursePublishAgency() {
        return coursePublishAgency;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setUserIndex(String userIndex) {
        this.userIndex = userIndex;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
