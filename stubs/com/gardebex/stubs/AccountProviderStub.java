package com.gardebex.stubs;

/**
 * Stand-in for the account providers of the BFC plug-in (com.gardebex.bfc.app.accountprovider:
 * user, userInfo) and of the personal centre (com.bbk.personal.content.MyContentProvider: infos,
 * with the user's head image); a test registers it at both authorities and inserts the rows.
 */
public class AccountProviderStub extends RowStoreProvider {
    @Override
    protected String[][] tables() {
        return new String[][] {
                {"user", "mUserName TEXT", "mPassword TEXT", "mSerialNumber TEXT", "mAccountId TEXT",
                        "mCurrenChildUserName TEXT", "mCurrenChildUserID TEXT", "mCurrentMode TEXT", "isSwitchTask INTEGER"},
                {"userInfo", "accountId INTEGER", "userName TEXT", "email TEXT", "mobilePhone TEXT", "state INTEGER",
                        "parentId INTEGER", "currentId INTEGER", "accountInfoId INTEGER", "machineId TEXT", "qq TEXT",
                        "telephone TEXT", "sex TEXT", "role INTEGER", "temporary INTEGER", "serialNumber INTEGER",
                        "personCenterId INTEGER", "school TEXT", "birthday TEXT", "grade TEXT", "province TEXT",
                        "city TEXT", "district TEXT", "score INTEGER", "headPortrait TEXT", "userAlias TEXT",
                        "personalSign TEXT", "coursePublishAgency TEXT", "areaId TEXT", "userIndex TEXT",
                        "createTime TEXT", "updateTime TEXT", "isUserInfoTask INTEGER"},
                {"infos", "imageFile BLOB"}};
    }
}
