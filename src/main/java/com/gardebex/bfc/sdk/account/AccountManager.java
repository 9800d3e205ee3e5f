/*
 * Gives apps a single gateway to the account service. A process-wide instance, created by
 * getInstance after version checks, starts and binds the remote service and registers a
 * permission-guarded receiver for account notifications. Requests go through enqueueRequest
 * straight to the bound IAccountManager, or are cached until onServiceConnected sends them.
 * Replies arrive as broadcasts, which processIntent flattens into a string map by response type
 * and hands to checkListenerCallback, which picks registered listeners by listener_id. destroy
 * undoes the binding, the receiver and the listeners, and clears the singleton so the next
 * getInstance rebuilds it.
 */
package com.gardebex.bfc.sdk.account;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.module.account.share.IAccountManager;
import com.gardebex.bfc.util.exception.VersionException;
import com.gardebex.bfc.util.version.BFCInformationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户登录、用户注册、退出登录、一般数据获取管理类
 */
public final class AccountManager {
    /**
     * Minimum versionCode of the account package; getInstance rejects anything lower with
     * VersionException(2).
     */
    private static final int BFC_LOWEST_REQUIRE_VERSION_CODE = 1;
    /** 发送账号通知广播所需的权限，由 BFC 插件持有 */
    static final String NOTIFY_PERMISSION = "com.gardebex.bfc.permission.SEND_ACCOUNT_NOTIFY";

    private CommonLog mLog = new CommonLog(TAG, true);
    private Context mContext = null;

    private static AccountManager sAccountManager = null;

    private static final String TAG = "account_manager";

    /**
     * Static, so listeners are shared by every instance and stay until destroy clears them;
     * ArrayList accepts the same listener twice, and such a listener is then called twice per
     * event.
     */
    private static List<IAccountListener> ACCOUNTLISTENER_LIST = new ArrayList<IAccountListener>();


    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or endService;
     * enqueueRequest and getEncryptKey use this null to choose between caching or returning null
     * and making the remote call.
     */
    private IAccountManager mAccountService = null;
    /**
     * Requests made while unbound, kept in arrival order and sent once by onServiceConnected.
     */
    private List< Map< String, String> > mParamCacheList;

    private AccountManager(Context context) {
        mContext = context;
        mParamCacheList = new ArrayList< Map< String, String> >();
        // Binding is asynchronous, so mAccountService is still null when the constructor returns
        // and the first requests land in mParamCacheList.
        startService();
        IntentFilter filter = new IntentFilter("com.gardebex.bfc.module.account.NOTIFY");
        mLog.v("mContext.registerReceiver(mAccountReceiver)");
        // With NOTIFY_PERMISSION as the broadcast permission, only senders holding it reach
        // mAccountReceiver.
        mContext.registerReceiver(mAccountReceiver, filter, NOTIFY_PERMISSION, null);
    }

    /**
     *  得到AccountManager管理类实例。
     *  @return 返回AccountManager管理。
     */
    public static AccountManager getInstance(Context context) throws VersionException {
        // The checks run on every call, even when the instance already exists, so a removed or
        // downgraded account package makes later calls throw too.
        final PackageInfo packageInfo = BFCInformationUtil.getBFCInfo(context, BFCInformationUtil.MODULE.ACCOUNT_SYSTEM);
        if (packageInfo==null)
            throw new VersionException(1);

        int remoteCode = packageInfo.versionCode;
       if (remoteCode < BFC_LOWEST_REQUIRE_VERSION_CODE)
           throw new VersionException(2);
       if (!BFCInformationUtil.hasCurrentBFCSupport(context, BFCInformationUtil.MODULE.ACCOUNT_SYSTEM))
           throw new VersionException(3);

        if (sAccountManager == null) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // holds no Activity and the receiver and binding belong to the application.
            sAccountManager = new AccountManager(context.getApplicationContext());
        }

        return sAccountManager;
    }

    /**
     * 销毁实例。
     */
    public void destroy() {
        // Unbinding first nulls mAccountService. unregisterReceiver throws
        // IllegalArgumentException if the receiver is no longer registered, so destroy is meant to
        // run once per instance. Clearing sAccountManager makes the next getInstance build a new
        // instance that binds and registers again.
        endService();
        mLog.v("mContext.unregisterReceiver(mAccountReceiver)");
        mContext.unregisterReceiver(mAccountReceiver);
        ACCOUNTLISTENER_LIST.clear();
        sAccountManager = null;
    }

    private void startService() {
        Intent intent = new Intent();
        intent.setAction("com.gardebex.bfc.module.account.BIND");
        // The service is both started and bound, so it keeps running after unbindService, and
        // BIND_AUTO_CREATE creates it if needed. A false result from bindService is only logged,
        // and mAccountService then stays null.
        mContext.startService(intent);
        if (mConnBase == null ){
            mLog.v("mConnBase ==null");
        }
        if (!mContext.bindService(intent, mConnBase, Context.BIND_AUTO_CREATE)) {
            mLog.e("BIND SERVICE FAIL");
        } else {
            mLog.d("BIND SERVICE SUCCESS");
        }
    }

    private void endService() {
        if (mConnBase != null) {
            mContext.unbindService(mConnBase);
            mAccountService = null;
        }
    }

    /**
     * 发送业务请求。
     *
     * @param paramMap 请求数据。
     * @return true表示发送指定成功，false表示发送指令失败
     */
    public boolean enqueueRequest(Map<String, String> paramMap) {
        try {
            // paramMap must not be null: toString is called here, and the resulting
            // NullPointerException is not caught by this method.
            mLog.d("paramMap:" + paramMap.toString());
            // While unbound, the request is cached, another bind is started and true is returned
            // although nothing was sent yet. Example: two calls before the connection leave two
            // maps in mParamCacheList, and both are sent in that order on connect.
            if (mAccountService == null) {
                startService();
                mParamCacheList.add(paramMap);
            } else {
                mLog.d("mAccountService.enqueueRequest(paramMap);:");
                mAccountService.enqueueRequest(paramMap);
            }
            return true;
        } catch (RemoteException e) {
            mLog.e("enqueueRequest");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null both when unbound and when the remote call fails, so callers cannot tell the
     * two cases apart from the result.
     */
    String getEncryptKey() {
        if (null == mAccountService) {
            mLog.e("mAccountService has not bind.");
            return null;
        }
        try {
            return mAccountService.getEncryptKey();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    private BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            processIntent(intent);
        }

    };

    private ServiceConnection mConnBase = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) { /* Called when the connection is made. */
             mLog.d("onServiceConnected:" + name);

            // asInterface wraps the binder; then the cached requests are replayed in the order
            // they were added.
            mAccountService = IAccountManager.Stub.asInterface(service);
            if (!mParamCacheList.isEmpty()) {
                synchronized (mParamCacheList) {
                    Iterator< Map< String, String> > iterator = mParamCacheList.iterator();
                    while (iterator.hasNext()) {
                        try {
                            // A RemoteException on one request is printed and the loop moves on,
                            // so later cached requests are still tried; the failed one is then
                            // dropped by the clear below.
                            mAccountService.enqueueRequest(iterator.next());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // cached requests are sent once; drop them so a reconnect does not resend them
                    mParamCacheList.clear();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mLog.d("onServiceDisconnected:" + name);
            // Later enqueueRequest calls see null, so they cache their maps and bind again.
            mAccountService = null;
        }
    };

    /**
     *
     *  注册监听器。
     * @param listener 注册监听器。
     */
    public void registerListener(IAccountListener listener) {
        mLog.v("registerListener ");
        ACCOUNTLISTENER_LIST.add(listener);

    }

    /**
     * 解注册监听器。
     *
     *  @param listener 解注册监听器。
     */
    public void unregisterListener(IAccountListener listener) {
        // ArrayList.remove drops only the first equal entry, so a listener registered twice stays
        // registered once.
        ACCOUNTLISTENER_LIST.remove(listener);
    }

    /**
     * 监听回调。
     *
     * @param paramMap 回调数据。
     */
    public void checkListenerCallback(Map<String, String> paramMap){
        mLog.v("执行回调啦");
        // Dispatch rule: with no listener_id, every listener gets the event. With one, listeners
        // whose id matches and listeners with no id get it. Example: listeners A "1", B null and C
        // "2" with listener_id "1" reach A and B, not C.
        String listenerIdString = paramMap.get("listener_id");
        // 遍历副本，监听器可在回调中解注册
        for (IAccountListener iAccountListener : new ArrayList<IAccountListener>(ACCOUNTLISTENER_LIST)) {
            String curListenerId = iAccountListener.getAccountListenerId();
            if (listenerIdString == null ){
                mLog.v("listenerIdString == null ");
                iAccountListener.onAccountEvent(paramMap);
            }
            else if (curListenerId != null && curListenerId.equals(listenerIdString)){
                mLog.v("curListenerId != null && curListenerId.equals(listenerIdString)" + listenerIdString + curListenerId);
                iAccountListener.onAccountEvent(paramMap);
            }else if (curListenerId == null ) {
                mLog.v("curListenerId == null ");
                iAccountListener.onAccountEvent(paramMap);
            }

        }
    }

    private void processIntent(Intent intent ) {
        if ( ACCOUNTLISTENER_LIST != null  && intent != null) {
            mLog.d("receive intent:" + intent.toString());
            Map<String, String> paramMap = new HashMap<String, String>();
            // A missing extras bundle becomes an empty one, and RESPONSETTYPE defaults to "", so
            // the chain below runs without nulls and falls to the unknown branch.
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String reqType = bundle.getString("RESPONSETTYPE", "");
            String errorCode = bundle.getString("ERROR_CODE");
            // ERROR_CODE is added only when non-empty, so listeners can test for it with
            // containsKey.
            if (!TextUtils.isEmpty(errorCode)) {
                paramMap.put("ERROR_CODE", errorCode);
            }

            mLog.d("receive reqtype:" + reqType);
            // These four keys are always put, with null values when the extras lack them; HashMap
            // accepts null values.
            paramMap.put("RESPONSETTYPE", bundle.getString("RESPONSETTYPE"));
            paramMap.put("RESPONSETCODE", bundle.getString("RESPONSETCODE"));
            paramMap.put("listener_id", bundle.getString("listener_id"));
            paramMap.put("CHILDRESPTYPE",bundle.getString("CHILDRESPTYPE"));

            if (reqType.equals("RESPONSE_TYPE_REGISTER")){
                paramMap.put("accountId", bundle.getString("accountId"));
                paramMap.put("userName", bundle.getString("userName"));
                checkListenerCallback(paramMap);

            } else if (reqType.equals("RESPONSE_TYPE_LOGIN")) {
                paramMap.put("KEY_CHILD_USER_NAME", bundle.getString("KEY_CHILD_USER_NAME"));
                paramMap.put("KEY_CHILD_USER_ID", bundle.getString("KEY_CHILD_USER_ID"));
                paramMap.put("userName", bundle.getString("userName"));
                paramMap.put("accountId", bundle.getString("accountId"));
                paramMap.put("loginName", bundle.getString("loginName"));

                checkListenerCallback(paramMap);

            } else if (reqType.equals("RESPONSE_TYPE_LOGOUT")) {

                checkListenerCallback(paramMap);

            } else if (reqType.equals("RESPONSE_TYPE_COMMON")) {
                paramMap.put("COMMON_GET_DATE",bundle.getString("COMMON_GET_DATE"));
                checkListenerCallback(paramMap);

            } else if (reqType.equals("RESPONSE_TYPE_HAS_LOGIN")) {
                mLog.d(" mode " + bundle.getString("loginMode"));
                paramMap.put("KEY_CHILD_USER_NAME",bundle.getString("KEY_CHILD_USER_NAME"));
                paramMap.put("KEY_CHILD_USER_ID",bundle.getString("KEY_CHILD_USER_ID"));
                paramMap.put("loginName", bundle.getString("loginName"));
                paramMap.put("accountId", bundle.getString("accountId"));
                paramMap.put("loginMode", bundle.getString("loginMode"));
                paramMap.put("REQUEST_MODE", bundle.getString("REQUEST_MODE"));
                checkListenerCallback(paramMap);

            } else if (reqType.equals("RESPONSE_TYPE_CHANGE_PASSWORD")) {
                mLog.v("修改密码返回");
                checkListenerCallback(paramMap);

            } else if (reqType.equals("RESPONSE_RESET_PASSWORD")) {
                checkListenerCallback( paramMap);

            } else if ( "RESPONSE_TYPE_SET_USERINFO".equals(reqType)) {
                checkListenerCallback( paramMap);

            } else if ( "RESPONSE_TYPE_GET_USERINFO".equals(reqType)) {
                paramMap.put("accountId", bundle.getString("accountId"));
                Bundle data = intent.getExtras();
                paramMap.put("REQUEST_MODE", bundle.getString("REQUEST_MODE"));
                if (data != null) {
                    // Only keys named in AccountInfo.USER_INFO_KEY_LIST that have non-empty values
                    // are copied; other extras are ignored.
                    for (String key : AccountInfo.USER_INFO_KEY_LIST) {
                        mLog.e("正在查询字段：" + key);
                        String value = data.getString(key, null);
                        if (!TextUtils.isEmpty(value)) {
                            mLog.e("查询结果：" + value);
                            paramMap.put(key, value);
                        } else {
                            mLog.e("未查询到");
                        }
                    }
                }
                checkListenerCallback(paramMap);

            } else if ("GET_CHIRLD_USER".equals(reqType)){
                mLog.v("得到子节点返回");
                // The list is stored in AccountTool before listeners run, so a listener can read
                // it from its callback. If the extra is missing, listeners are still called but
                // nothing is stored.
                @SuppressWarnings("unchecked")
                List<UserInfoVo>  listUserinfo = (List<UserInfoVo>) bundle.getSerializable("key_list_userInfo");
                if (listUserinfo != null ){
                    for (int i = 0 ; i < listUserinfo.size() ; i ++ ) {
                        mLog.v("get listuser it name is " + listUserinfo.get(i).getUserName());
                        mLog.v("get listuser it name is " + listUserinfo.get(i).getAccountId());
                    }
                    //将数据保存到静态变量中，以便于查询
                    AccountTool.setUserInfoVoList(listUserinfo);
                }
                checkListenerCallback( paramMap);

            } else if ("SWITCH_CHILD_USER".equals(reqType)){
                paramMap.put("userName", bundle.getString("userName"));
                mLog.v("切换子节点返回");
                checkListenerCallback( paramMap);

            } else if ("RESPONSETCODE_ADD_CHILD_USERINFO".equals(reqType)){
                mLog.v("增加子节点返回");
                paramMap.put("KEY_CHILD_USER_NAME",bundle.getString("KEY_CHILD_USER_NAME"));
                paramMap.put("KEY_CHILD_USER_ID",bundle.getString("KEY_CHILD_USER_ID"));
                checkListenerCallback( paramMap);

            } else if ("RESPONSE_DELETE_CHIRLD_USER".equals(reqType)){
                mLog.v("删除子节点返回");
                checkListenerCallback( paramMap);

            } else {
                // Unknown response types reach no listener.
                mLog.e("unknow intent");
            }
        } else {
            mLog.e("mAccountListener is null!!");
        }
    }
}
