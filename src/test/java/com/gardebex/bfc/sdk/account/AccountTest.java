/*
 * Exercises AccountManager and AccountTool against provider, server and service stubs. The tests
 * cover the plug-in checks in getInstance, and the queuing of requests until the service is bound.
 * They also cover how notices are routed to listeners by id with only the keys their type allows,
 * the account server checks, and reads of the current user, grade, publisher and head image.
 * installPlugin installs the plug-in package at a chosen version, optionally with its bindable
 * service, and must run before getInstance succeeds. Bind callbacks and notices are delivered
 * through the main looper, so tests idle it before asserting. Each manager test ends with destroy,
 * so the next getInstance builds a fresh instance.
 */
package com.gardebex.bfc.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.gardebex.bfc.module.account.httpentity.User;
import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.gardebex.bfc.util.exception.VersionException;
import com.gardebex.stubs.AccountProviderStub;
import com.gardebex.stubs.AccountServerStub;
import com.gardebex.stubs.AccountServiceStub;
import com.gardebex.stubs.HttpStubs;
import com.gardebex.stubs.ImplicitServiceContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Package whose presence, version and account service getInstance checks.
     */
    private static final String BFC = "com.gardebex.bfc.app.bfcpackage";
    /**
     * Action by which the plug-in's account service is found and bound.
     */
    private static final String BIND = "com.gardebex.bfc.module.account.BIND";
    private Application app;
    private Context context;

    /**
     * Collects every event in order. Its id is matched against a notice's listener_id, and a null
     * id also receives notices addressed to others.
     */
    static class Listener implements IAccountListener {
        final String id;
        final List<Map<String, String>> events = new ArrayList<>();

        Listener(String id) { this.id = id; }
        public void onAccountEvent(Map<String, String> msg) { events.add(msg); }
        public String getAccountListenerId() { return id; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // All account calls go through this wrapper context around the application.
        context = new ImplicitServiceContext(app);
        // The same provider stub serves both authorities the account code reads.
        Robolectric.buildContentProvider(AccountProviderStub.class).create("com.gardebex.bfc.app.accountprovider");
        Robolectric.buildContentProvider(AccountProviderStub.class).create("com.bbk.personal.content.MyContentProvider");
    }

    /** Installs the BFC plug-in at a version, with or without its account service. */
    private void installPlugin(int versionCode, boolean withService) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = BFC;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BFC;
        packages.installPackage(info);
        // the plug-in holds the permission its notices are sent with; its stand-in runs in this app
        shadowOf(app).grantPermissions(AccountManager.NOTIFY_PERMISSION);
        // The service gets a filter for BIND and is bound to the binder of a created
        // AccountServiceStub, so binding connects within this process.
        if (withService) {
            ComponentName service = new ComponentName(BFC, BFC + ".AccountService");
            packages.addServiceIfNotPresent(service);
            packages.addIntentFilterForService(service, new IntentFilter(BIND));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setComponent(service),
                    service, Robolectric.buildService(AccountServiceStub.class).create().get().onBind(null));
        }
    }

    /**
     * Builds a notice that always carries the success code. Pairs run key, value, key, value, so
     * an odd count would index past the array.
     */
    private static Map<String, String> request(String type, String listenerId, String... pairs) {
        Map<String, String> map = new HashMap<>();
        map.put("RESPONSETTYPE", type);
        map.put("RESPONSETCODE", "RESPONSETCODE_SUCCESS");
        if (listenerId != null) map.put("listener_id", listenerId);
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Turns getInstance into 0 on success or the VersionException code, so the plug-in checks
     * compare as numbers.
     */
    private static int versionError(Context context) {
        try {
            AccountManager.getInstance(context);
            return 0;
        } catch (VersionException e) {
            return e.getCode();
        }
    }

    @Test
    public void getInstanceChecksThePlugin() throws Exception {
        // No plug-in gives 1, version 0 gives 2, and version 3 without its service gives 3. Only
        // version 3 with the service yields an instance, the same one on every call.
        assertEquals(1, versionError(context));
        installPlugin(0, true);
        assertEquals(2, versionError(context));
        installPlugin(3, false);
        assertEquals(3, versionError(context));
        installPlugin(3, true);
        AccountManager manager = AccountManager.getInstance(context);
        assertSame(manager, AccountManager.getInstance(context));
        // The encryption key is available only after the bind completes on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(AccountServiceStub.ENCRYPT_KEY, manager.getEncryptKey());
        manager.destroy();
    }

    @Test
    public void requestsWaitForTheServiceAndDestroyDropsListeners() throws Exception {
        installPlugin(3, true);
        AccountManager manager = AccountManager.getInstance(context);
        Listener listener = new Listener("a");
        manager.registerListener(listener);
        // The request is accepted while the service is still unbound and is delivered only once
        // the looper runs; the key is still null at this point.
        assertTrue(manager.enqueueRequest(request("RESPONSE_TYPE_LOGOUT", "a")));
        assertNull(manager.getEncryptKey());
        ShadowLooper.idleMainLooper();
        assertEquals(1, listener.events.size());
        manager.enqueueRequest(request("RESPONSE_TYPE_CHANGE_PASSWORD", "a"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, listener.events.size());
        assertEquals("RESPONSE_TYPE_CHANGE_PASSWORD", listener.events.get(1).get("RESPONSETTYPE"));

        // destroy unbinds the one connection and drops listeners, so a later notice reaches
        // nobody.
        manager.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        manager.checkListenerCallback(request("RESPONSE_TYPE_LOGOUT", null));
        assertEquals(2, listener.events.size());

        // After destroy, getInstance builds a new manager that binds and delivers again.
        AccountManager reopened = AccountManager.getInstance(context);
        assertNotSame(manager, reopened);
        Listener again = new Listener("a");
        reopened.registerListener(again);
        reopened.enqueueRequest(request("RESPONSE_TYPE_LOGOUT", "a"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, again.events.size());
        reopened.destroy();
    }

    private void userInfoRow(int accountId, String name, String grade, String press) {
        ContentValues row = new ContentValues();
        row.put("accountId", accountId);
        row.put("userName", name);
        row.put("grade", grade);
        row.put("school", "No. 1 School");
        row.put("coursePublishAgency", press);
        app.getContentResolver().insert(Uri.parse("content://com.gardebex.bfc.app.accountprovider/userInfo"), row);
    }

    private void userRow(String childId) {
        ContentValues row = new ContentValues();
        row.put("mUserName", "parent");
        row.put("mAccountId", "7");
        row.put("mCurrenChildUserID", childId);
        row.put("isSwitchTask", 1);
        app.getContentResolver().insert(Uri.parse("content://com.gardebex.bfc.app.accountprovider/user"), row);
    }

    @Test
    public void notifyReachesListenersByIdWithTheKeysOfItsType() throws Exception {
        installPlugin(3, true);
        userInfoRow(41, "tom", "三年级", "人教");
        userInfoRow(42, "amy", "一年级", "北师");
        AccountManager manager = AccountManager.getInstance(context);
        // One listener each for a and b, and one with a null id.
        Listener a = new Listener("a"), b = new Listener("b"), any = new Listener(null);
        manager.registerListener(a);
        manager.registerListener(b);
        manager.registerListener(any);
        ShadowLooper.idleMainLooper();

        // Login is addressed to a and register to nobody. So a and the null-id listener get both,
        // while b gets only the register. The login keeps the keys of its type and drops extra.
        manager.enqueueRequest(request("RESPONSE_TYPE_LOGIN", "a", "userName", "tom", "loginName", "t",
                "accountId", "41", "KEY_CHILD_USER_ID", "41", "KEY_CHILD_USER_NAME", "tom", "extra", "x"));
        manager.enqueueRequest(request("RESPONSE_TYPE_REGISTER", null, "accountId", "43", "userName", "new"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.events.size());
        assertEquals(1, b.events.size());
        assertEquals(2, any.events.size());
        Map<String, String> login = a.events.get(0);
        assertEquals("tom", login.get("userName"));
        assertEquals("41", login.get("KEY_CHILD_USER_ID"));
        assertEquals(null, login.get("extra"));
        assertEquals("new", b.events.get(0).get("userName"));

        // Each type is paired with one key it carries, or with null when only the type is checked.
        // All go to b, and the unknown type is not delivered, so b ends at 1 + 8 = 9 events.
        String[][] typesAndKeys = {{"RESPONSE_TYPE_COMMON", "COMMON_GET_DATE"}, {"RESPONSE_TYPE_HAS_LOGIN", "loginMode"},
                {"RESPONSE_TYPE_LOGOUT", null}, {"RESPONSE_RESET_PASSWORD", null}, {"RESPONSE_TYPE_SET_USERINFO", null},
                {"SWITCH_CHILD_USER", "userName"}, {"RESPONSETCODE_ADD_CHILD_USERINFO", "KEY_CHILD_USER_ID"},
                {"RESPONSE_DELETE_CHIRLD_USER", null}};
        for (String[] typeAndKey : typesAndKeys) {
            manager.enqueueRequest(typeAndKey[1] == null ? request(typeAndKey[0], "b")
                    : request(typeAndKey[0], "b", typeAndKey[1], "v-" + typeAndKey[0]));
        }
        manager.enqueueRequest(request("UNKNOWN_TYPE", "b"));
        ShadowLooper.idleMainLooper();
        assertEquals(9, b.events.size());
        for (int i = 0; i < typesAndKeys.length; i++) {
            Map<String, String> event = b.events.get(i + 1);
            assertEquals(typesAndKeys[i][0], event.get("RESPONSETTYPE"));
            if (typesAndKeys[i][1] != null) assertEquals("v-" + typesAndKeys[i][0], event.get(typesAndKeys[i][1]));
        }

        // GET_USERINFO for account 42 fills the event from that account's userInfo row, without
        // isUserInfoTask. GET_CHIRLD_USER loads both rows into AccountTool's child list, with 42,
        // inserted second, at index 1.
        manager.enqueueRequest(request("RESPONSE_TYPE_GET_USERINFO", "a", "accountId", "42"));
        manager.enqueueRequest(request("GET_CHIRLD_USER", "a"));
        ShadowLooper.idleMainLooper();
        Map<String, String> info = a.events.get(2);
        assertEquals("amy", info.get("userName"));
        assertEquals("一年级", info.get("grade"));
        assertEquals("No. 1 School", info.get("school"));
        assertEquals(null, info.get("isUserInfoTask"));
        List<UserInfoVo> children = AccountTool.getUserInfoVoList();
        assertEquals(2, children.size());
        assertEquals(42, children.get(1).getAccountId());

        // a listener may unregister itself in its callback; a notice without extras is passed over
        Listener once = new Listener("c") {
            @Override public void onAccountEvent(Map<String, String> msg) {
                super.onAccountEvent(msg);
                manager.unregisterListener(this);
            }
        };
        manager.registerListener(once);
        manager.enqueueRequest(request("RESPONSE_TYPE_LOGOUT", null));
        manager.enqueueRequest(request("RESPONSE_TYPE_LOGOUT", null));
        app.sendBroadcast(new Intent("com.gardebex.bfc.module.account.NOTIFY"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, once.events.size());
        assertEquals(11, b.events.size());
        manager.destroy();
    }

    @Test
    public void accountServerChecksGiveTheirResultNames() throws Exception {
        // The server stub keeps accounts, picture codes and SMS codes so the tests can read back
        // the right answers.
        AccountServerStub server = new AccountServerStub();
        server.addAccount("tom");
        assertEquals(AccountTool.CHECK_OK, AccountTool.checkUserNameAvailable(context, "amy"));
        assertEquals("NAME_ALREADY_EXIST_ERROR", AccountTool.checkUserNameAvailable(context, "tom"));
        server.addAccount("tom+1");
        // A name containing + is matched like a plain one.
        assertEquals("NAME_ALREADY_EXIST_ERROR", AccountTool.checkUserNameAvailable(context, "tom+1"));

        CaptchaTool.Captcha captcha = new CaptchaTool(context).captchaGet(120, 40);
        assertEquals("RESPONSETCODE_SUCCESS", captcha.retCode);
        assertEquals(120, captcha.mPicture.getWidth());
        assertEquals(40, captcha.mPicture.getHeight());
        // Reads the code the stub issued for this captcha id, so both a right and a wrong answer
        // can be checked.
        String code = server.pictureCode(captcha.mId);
        assertEquals(AccountTool.CHECK_OK, AccountTool.checkCaptchaRight(context, captcha.mId, code));
        assertEquals("CAPTCHA_ERROR", AccountTool.checkCaptchaRight(context, captcha.mId, code + "0"));
        // A width of 0 is refused by the server, and retCode then holds the raw reply with
        // resultCode 400 instead of a result name.
        assertTrue(new CaptchaTool(context).captchaGet(0, 40).retCode.contains("\"resultCode\":400"));

        assertEquals(AccountTool.SEND_SUCCESS, AccountTool.sendMobileCaptcha(context, "13800000000"));
        // A number the server refuses gives UNKNOWN_ERROR.
        assertEquals("UNKNOWN_ERROR", AccountTool.sendMobileCaptcha(context, "123"));
        String sms = server.phoneCode("13800000000");
        assertEquals(AccountTool.CHECK_OK, AccountTool.checkMobileCaptcha(context, "13800000000", sms));
        assertEquals("CAPTCHA_ERROR", AccountTool.checkMobileCaptcha(context, "13800000000", "000"));

        // With the HTTP stubs stopped, the same check reports SERVER_HTTP_REQUEST_EXCEPTION.
        HttpStubs.stop();
        assertEquals("SERVER_HTTP_REQUEST_EXCEPTION", AccountTool.checkUserNameAvailable(context, "amy"));
    }

    @Test
    public void currentUserGradePressListAndHeadFromTheProviders() throws Exception {
        // With empty providers there is no user, and with junior_mark 4 in the system settings
        // getGrade gives 2.
        assertNull(AccountTool.getUserInfoFromDbByCP(context));
        Settings.System.putInt(app.getContentResolver(), "junior_mark", 4);
        assertEquals(2, AccountTool.getGrade(context));
        assertNull(AccountTool.getHead(context));

        userInfoRow(41, "tom", "三年级", "人教");
        userInfoRow(42, "amy", "一年级", "北师");
        // The user row names child 42 as current, so the name, grade and publisher come from amy's
        // row, and getGrade follows her grade 一年级 to 1.
        userRow("42");
        User user = AccountTool.getUserInfoFromDbByCP(context);
        assertEquals("amy", user.getmUserInfoVo().getUserName());
        assertEquals("amy", user.getCurrentChildUserName());
        assertEquals(2, AccountTool.getUserInfoListDbByCP(context).size());
        assertEquals("一年级", AccountTool.getCurrentUserGrade(context));
        assertEquals("北师", AccountTool.getCurrentUserPress(context));
        assertEquals(1, AccountTool.getGrade(context));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues head = new ContentValues();
        head.put("imageFile", png.toByteArray());
        // The stored head image comes back with the same byte count and decodes to the 8 by 6
        // bitmap.
        app.getContentResolver().insert(AccountTool.CONTENT_URI, head);
        assertEquals(png.size(), AccountTool.getCurrentUserIconByte(context).length);
        assertEquals(8, AccountTool.getHead(context).getWidth());
    }
}
