package com.gardebex.stubs;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.gardebex.bfc.module.account.share.IAccountManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the BFC plug-in's account service (action com.gardebex.bfc.module.account.BIND).
 * Sign-in is not rebuilt: each request is answered at once with a NOTIFY broadcast made from the
 * request's own keys; a user-info request also gets that user's row from the account provider,
 * and a child-user request the users the provider holds.
 */
public class AccountServiceStub extends Service {
    public static final String ENCRYPT_KEY = "stub-encrypt-key";
    private static final Uri USER_INFO = Uri.parse("content://com.gardebex.bfc.app.accountprovider/userInfo");
    private final IAccountManager.Stub binder = new IAccountManager.Stub() {
        @Override
        public void enqueueRequest(Map paramMap) {
            answer(paramMap);
        }

        @Override
        public String getEncryptKey() {
            return ENCRYPT_KEY;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void answer(Map<?, ?> request) {
        Intent notify = new Intent("com.gardebex.bfc.module.account.NOTIFY");
        for (Map.Entry<?, ?> entry : request.entrySet()) {
            notify.putExtra(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        Object type = request.get("RESPONSETTYPE");
        if ("RESPONSE_TYPE_GET_USERINFO".equals(type) || "GET_CHIRLD_USER".equals(type)) {
            ArrayList<UserInfoVo> users = new ArrayList<>();
            try (Cursor c = getContentResolver().query(USER_INFO, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    String accountId = c.getString(c.getColumnIndexOrThrow("accountId"));
                    if (accountId.equals(request.get("accountId"))) {
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            if (c.getType(i) == Cursor.FIELD_TYPE_STRING) notify.putExtra(c.getColumnName(i), c.getString(i));
                        }
                    }
                    UserInfoVo user = new UserInfoVo();
                    user.setAccountId(Integer.parseInt(accountId));
                    user.setUserName(c.getString(c.getColumnIndexOrThrow("userName")));
                    users.add(user);
                }
            }
            if ("GET_CHIRLD_USER".equals(type)) notify.putExtra("key_list_userInfo", users);
        }
        sendBroadcast(notify);
    }
}
