/*
 * Constant keys shared with the plug-in; the class cannot be instantiated. The list comes from
 * Arrays.asList, so adding or removing an entry throws UnsupportedOperationException.
 */
package com.gardebex.bfc.module.account.share;

import java.util.Arrays;
import java.util.List;

/**
 * Keys of the account system shared with the BFC plug-in.
 */
public class AccountInfo {
    /** The user-info keys a RESPONSE_TYPE_GET_USERINFO answer may carry. */
    public static final List<String> USER_INFO_KEY_LIST = Arrays.asList("userName", "email", "mobilePhone",
            "machineId", "qq", "telephone", "sex", "school", "birthday", "grade", "province", "city", "district",
            "headPortrait", "userAlias", "personalSign", "coursePublishAgency", "areaId", "userIndex");

    private AccountInfo() {
    }
}
