/*
 * Plain holder for the signed-in account: name, credentials, account id, the current child user's
 * name and id, a mode string, a switch flag and the user details as UserInfoVo. Setters store
 * values as given, with no checks.
 */
package com.gardebex.bfc.module.account.httpentity;

import com.gardebex.bfc.module.account.serverentity.UserInfoVo;

import java.util.List;

/**
 * The signed-in account as the plug-in's user table keeps it, with its current child user.
 */
public class User {
    private String name;
    private String password;
    private String token;
    private String mAccountId;
    /**
     * The child user's name and id are set separately; nothing here keeps them in step.
     */
    private String currentChildUserName;
    private String currentChildUserID;
    private String mCurrentMode;
    /**
     * False until setIsSwitchTask is called.
     */
    private boolean isSwitchTask;
    /**
     * Both the details object and the list are kept by reference, so later changes the caller
     * makes to them show up here.
     */
    private UserInfoVo mUserInfoVo;
    private List<UserInfoVo> userInfoVoList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getmAccountId() {
        return mAccountId;
    }

    public void setmAccountId(String mAccountId) {
        this.mAccountId = mAccountId;
    }

    public String getCurrentChildUserName() {
        return currentChildUserName;
    }

    public void setCurrentChildUserName(String currentChildUserName) {
        this.currentChildUserName = currentChildUserName;
    }

    public String getCurrentChildUserID() {
        return currentChildUserID;
    }

    public void setCurrentChildUserID(String currentChildUserID) {
        this.currentChildUserID = currentChildUserID;
    }

    public void setmCurrentMode(String mCurrentMode) {
        this.mCurrentMode = mCurrentMode;
    }

    public void setIsSwitchTask(boolean isSwitchTask) {
        this.isSwitchTask = isSwitchTask;
    }

    public UserInfoVo getmUserInfoVo() {
        return mUserInfoVo;
    }

    public void setmUserInfoVo(UserInfoVo mUserInfoVo) {
        this.mUserInfoVo = mUserInfoVo;
    }

    public void setUserInfoVoList(List<UserInfoVo> userInfoVoList) {
        this.userInfoVoList = userInfoVoList;
    }
}
