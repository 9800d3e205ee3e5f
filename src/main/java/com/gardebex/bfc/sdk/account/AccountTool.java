/*
 * Static helpers for account work, against a remote server and against local content providers.
 * The server checks (user name, picture captcha, SMS code, SMS send) POST form pairs through
 * HttpsUtil, parse the JSON reply with Gson into BaseResultInfo, and turn its result code into a
 * string through analisys and ERROR_CODE_MAP. The local readers query two account providers, build
 * a User with its matching UserInfoVo, and derive grade bands, the publisher and the avatar bitmap
 * from it. Shared state is the static error map, filled once at class load, and a static
 * UserInfoVo cache that only its own setters write.
 */
package com.gardebex.bfc.sdk.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.httpentity.User;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 账号 工具类
 *
 */
public class AccountTool {
    /**
     * Filled once by the static block and read by getErrorCode. Success code 101002 has no entry,
     * 101003 and 101004 both give ILLEGAL_ARGUMENT, and 102001 and 103001 both give
     * SERVER_OTHER_ERROR. The map is a public mutable HashMap, so other code can add codes.
     */
    public static final Map<Integer, String> ERROR_CODE_MAP = new HashMap<>();

    private static final String TAG_RESULT_STRING = "responseString:";
    /**
     * Date pattern handed to every Gson instance built here, used for any Date fields of
     * BaseResultInfo.
     */
    private static final String GSON_DATE_FOMART = "yyyyMMddhhmmss";

    //注册返回结果信息
    public static final String CHECK_FAIL = "check fail";
    /**
     * Returned by the check methods when httpsPost gives null, before any JSON is parsed.
     */
    public static final String CHECK_FAIL_NET_NO_WORK = "check fail net no work";
    public static final String CHECK_OK = "check ok";
    //发送验证码返回结果
    public static final String SEND_SUCCESS = "send success";
    public static final String SEND_FAIL = "send fail";
    /**
     * Holds the same text as CHECK_FAIL_NET_NO_WORK, so an equals test matches both.
     * sendMobileCaptcha returns SEND_FAIL, not this, when every attempt fails.
     */
    public static final String SEND_FAIL_Net_NO_WORK = "check fail net no work";

    private static final String TAG = "AccountTool";

    static {
        ERROR_CODE_MAP.put(100001, "LOGIN_TIMEOUT");
        ERROR_CODE_MAP.put(100002, "NO_AUTHORITY");
        ERROR_CODE_MAP.put(100003, "NAME_PASSWORD_IS_NULL");
        ERROR_CODE_MAP.put(100004, "NAME_ALREADY_EXIST_ERROR");
        ERROR_CODE_MAP.put(100005, "USER_NAME_DO_NOT_EXIST_ERROR");
        ERROR_CODE_MAP.put(100006, "INVALID_USER_NAME_ERROR");
        ERROR_CODE_MAP.put(100007, "INVALID_PASSWORD_ERROR");
        ERROR_CODE_MAP.put(100008, "INVALID_WRONG_PASSWORD");
        ERROR_CODE_MAP.put(101003, "ILLEGAL_ARGUMENT");
        ERROR_CODE_MAP.put(101004, "ILLEGAL_ARGUMENT");
        ERROR_CODE_MAP.put(101005, "TIMEOUT");
        ERROR_CODE_MAP.put(101006, "CAPTCHA_ERROR");
        // 服务器异常
        ERROR_CODE_MAP.put(102001, "SERVER_OTHER_ERROR");
        ERROR_CODE_MAP.put(102101, "SERVER_IO_EXCEPTION");
        ERROR_CODE_MAP.put(102201, "SERVER_RUNRIME_EXCEPTION");
        ERROR_CODE_MAP.put(1023701, "SERVER_DATABASE_EXCEPTION");
        ERROR_CODE_MAP.put(102801, "SERVER_HTTP_REQUEST_EXCEPTION");
        ERROR_CODE_MAP.put(102901, "SERVER_CACHE_EXCEPTION");
        ERROR_CODE_MAP.put(103001, "SERVER_OTHER_ERROR");
    }

    private static CommonLog mLog = new CommonLog(TAG, true);

    /**
     * Process-wide holder written only through setUserInfoVo; the provider readers below never
     * update it, so it can differ from what getUserInfoFromDbByCP returns.
     */
    private static UserInfoVo mUserInfoVo = null;

    private static List<UserInfoVo> mUserInfoVos = null;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AccountTool() {
        super();
    }

    public static void setUserInfoVo(UserInfoVo userInfoVo) {
        AccountTool.mUserInfoVo = userInfoVo;
    }

    public static void setUserInfoVoList(List<UserInfoVo> userInfoVos) {
        AccountTool.mUserInfoVos = userInfoVos;
    }

    public static UserInfoVo getUserInfoVo() {
        return AccountTool.mUserInfoVo;
    }

    public static List<UserInfoVo> getUserInfoVoList() {
        return AccountTool.mUserInfoVos;
    }


    /**
     * 用户名查重验证
     *
     * @param context   上下文
     * @param checkName 用户名
     * @return 验证结果
     */
    @SuppressWarnings("OverlyComplexBooleanExpression")
    public static String checkUserNameAvailable(Context context, String checkName) {
        //解析为Json
        Gson mGsonTool = new GsonBuilder().setDateFormat(GSON_DATE_FOMART).create();
        String responseString;
        String urlPath = "/checkAccount";

        //拼装Post参数
        List<NameValuePair> pairs = new ArrayList<>();

        mLog.d("checkUserNameAvailable:" + checkName);
        pairs.add(new BasicNameValuePair("userName", checkName));

        responseString = HttpsUtil.httpsPost(context, HttpsUtil.getUrlFormPath(urlPath), pairs);

        // A null response from httpsPost is the only case treated as a network failure; any other
        // text goes on to JSON parsing.
        if (null == responseString) {
            mLog.d("responseString is null.");
            return CHECK_FAIL_NET_NO_WORK;
        } else {
            mLog.d(TAG_RESULT_STRING + responseString);
        }

        // A reply that is not valid JSON makes Gson throw, and nothing here catches it, so the
        // exception reaches the caller.
        BaseResultInfo result = mGsonTool.fromJson(responseString, BaseResultInfo.class);
        String analisys = analisys(result);

        // The caller gets CHECK_OK, CHECK_FAIL_NET_NO_WORK, or an error name from analisys; for
        // example, server code 100004 comes back as NAME_ALREADY_EXIST_ERROR.
        if ("RESPONSETCODE_SUCCESS".equals(analisys)) {
            return CHECK_OK;
        }
        return analisys;
    }

    /**
     * 检查验证码是否输入正确
     *
     * @param context    上下文
     * @param randcodeKey 随机key
     * @param randcode    验证码
     * @return 检查结果
     */
    @SuppressWarnings("OverlyComplexBooleanExpression")
    public static String checkCaptchaRight(Context context, String randcodeKey, String randcode) {
        //解析为Json
        Gson mGsonTool = new GsonBuilder().setDateFormat(GSON_DATE_FOMART).create();
        String responseString;
        String urlPath = "/checkRandCode";

        //拼装Post参数
        List<NameValuePair> pairs = new ArrayList<>();

        // codeKey tells the server which issued picture the typed pictureCode answers.
        pairs.add(new BasicNameValuePair("codeKey", randcodeKey));
        pairs.add(new BasicNameValuePair("pictureCode", randcode));

        String url = HttpUtil.getUrlFormPath(urlPath);
        mLog.d("url:" + url);
        responseString = HttpsUtil.httpsPost(context, HttpsUtil.getUrlFormPath(urlPath), pairs);

        if (null == responseString) {
            return CHECK_FAIL_NET_NO_WORK;
        } else {
            mLog.d(TAG_RESULT_STRING + responseString);
        }

        BaseResultInfo result = mGsonTool.fromJson(responseString, BaseResultInfo.class);
        String analisys = analisys(result);

        if ("RESPONSETCODE_SUCCESS".equals(analisys)) {
            return CHECK_OK;
        }

        return analisys;
    }

    /**
     * 检查验证码是否输入正确（手机接收到的）
     *
     * @param context      上下文
     * @param mobileNumber 手机号
     * @param code         手机验证码
     * @return 验证结果
     */
    @SuppressWarnings("OverlyComplexBooleanExpression")
    public static String checkMobileCaptcha(Context context, String mobileNumber, String code) {

        //解析为Json
        Gson mGsonTool = new GsonBuilder().setDateFormat(GSON_DATE_FOMART).create();
        String responseString;
        String urlPath = "/checkMessage";

        //拼装Post参数
        List<NameValuePair> pairs = new ArrayList<>();

        // The server checks this number and code pair against the code it sent through
        // sendMobileCaptcha.
        pairs.add(new BasicNameValuePair("telephone", mobileNumber));
        pairs.add(new BasicNameValuePair("telephoneCode", code));

        responseString = HttpsUtil.httpsPost(context, HttpsUtil.getUrlFormPath(urlPath), pairs);

        if (null == responseString) {
            return CHECK_FAIL_NET_NO_WORK;
        } else {
            mLog.d(TAG_RESULT_STRING + responseString);
        }

        BaseResultInfo result = mGsonTool.fromJson(responseString, BaseResultInfo.class);
        String analisys = analisys(result);

        if ("RESPONSETCODE_SUCCESS".equals(analisys)) {
            return CHECK_OK;
        }

        return analisys;
    }

    /**
     * 发送验证码到手机上
     *
     * @param context      上下文
     * @param mobileNumber 手机号
     * @return 发送结果
     */
    @SuppressWarnings("OverlyComplexBooleanExpression")
    public static String sendMobileCaptcha(Context context, String mobileNumber) {
        // retry starts at 3 and the pre-decrement tests 2, 1, 0, so the loop makes at most two
        // POSTs. If both return null, the loop ends when retry reaches 0 and SEND_FAIL is
        // returned.
        int retry = 3;

        //解析为Json
        Gson mGsonTool = new GsonBuilder().setDateFormat(GSON_DATE_FOMART).create();
        String responseString = null;
        String urlPath = "/sendMessage";

        //拼装Post参数
        List<NameValuePair> pairs = new ArrayList<>();
        String model = Build.MODEL;
        System.out.println("model:" + model.toUpperCase());
        // Device model in upper case, app package, hardware serial and phone number go with every
        // attempt.
        pairs.add(new BasicNameValuePair("machineType", model.toUpperCase()));
        pairs.add(new BasicNameValuePair("packageName", context.getPackageName()));
        pairs.add(new BasicNameValuePair("machineId", Build.SERIAL));
        pairs.add(new BasicNameValuePair("telephone", mobileNumber));
        // One random value drawn before the loop, so a second attempt sends exactly the same pairs
        // as the first.
        String random = new Random().nextLong() + "";
        pairs.add(new BasicNameValuePair("randomId", random));

        while (--retry != 0) {
            mLog.v(TAG_RESULT_STRING + "sendMobileCaptcha run");
            responseString = HttpsUtil.httpsPost(context, HttpsUtil.getUrlFormPath(urlPath), pairs);
            if (responseString != null) {//请求完成或者请求达到 最大请求次数跳出
                break;
            } else if (retry <= 0) {//请求完成或者请求达到 最大请求次数跳出
                break;
            }
        }

        // The reply is parsed only if some attempt returned text; code 101002 becomes
        // SEND_SUCCESS, and any other code becomes its error name.
        if (null != responseString) {
            mLog.d(TAG_RESULT_STRING + responseString);
            BaseResultInfo result = mGsonTool.fromJson(responseString, BaseResultInfo.class);
            String analisys = analisys(result);

            if ("RESPONSETCODE_SUCCESS".equals(analisys)) {
                mLog.v(TAG_RESULT_STRING + "success");
                return SEND_SUCCESS;
            }
            return analisys;

        } else {
            mLog.v(TAG_RESULT_STRING + "fail");
            return SEND_FAIL;
        }

    }

    /**
     * Maps a parsed reply to a name: null gives SERVER_RETNULL_ERROR, 101002 gives
     * RESPONSETCODE_SUCCESS, and any other code goes through getErrorCode, so 101006 gives
     * CAPTCHA_ERROR and 999 gives UNKNOWN_ERROR. Callers test the success name and replace it with
     * their own constant.
     */
    private static String analisys(BaseResultInfo pojo) {
        if (null == pojo) {
            return "SERVER_RETNULL_ERROR";
        } else if (101002 == pojo.getResultCode()) {
            return "RESPONSETCODE_SUCCESS";
        } else {
            mLog.e("ResultPojoAnalisyspojo.getCode()" + pojo.getResultCode());
            return getErrorCode(pojo.getResultCode());
        }
    }


    static String getErrorCode(int resultCode) {
        // The lookup uses ERROR_CODE_MAP above. A code with no entry, or an empty description,
        // gives "UNKNOWN_ERROR".
        String desc = ERROR_CODE_MAP.get(resultCode);
        return TextUtils.isEmpty(desc) ? "UNKNOWN_ERROR" : desc;
    }

    /**
     * Reads the providers afresh on each call and does not use the static cache. It returns null
     * when no user row exists. A user with no matching UserInfoVo gets an empty one, so the result
     * is then whatever a new UserInfoVo holds for grade.
     */
    public static String getCurrentUserGrade(Context context) {
        User user = getUserInfoFromDbByCP(context);
        if (user == null) {
            return null;
        } else {
            if (user.getmUserInfoVo() == null) {
                return null;
            } else {
                return user.getmUserInfoVo().getGrade();
            }
        }
    }

    /**
     * Same lookup path as getCurrentUserGrade, but returns the course publishing agency of the
     * current child.
     */
    public static String getCurrentUserPress(Context context) {
        User user = getUserInfoFromDbByCP(context);
        if (user == null) {
            return null;
        } else {
            if (user.getmUserInfoVo() == null) {
                return null;
            } else {
                return user.getmUserInfoVo().getCoursePublishAgency();
            }
        }
    }

    /**
     * @return 当前用户的 年级
     */
    public static int getGrade(Context context) {
        // Returns a grade band of 0, 1 or 2. With an account user it comes from the grade text;
        // without one it comes from a system setting. Every path that matches neither, including a
        // missing setting, ends at 0.
        User user = getUserInfoFromDbByCP(context);
        String grade = null;
        mLog.v("111");

        if (user == null) {
            mLog.v("444" + grade);
            try {
                // Used only when the provider has no user. Setting value 3 gives 1, 4 gives 2, and
                // 0 or any other value gives 0. If the setting does not exist, the exception is
                // printed and control falls to the final return 0.
                int curGrade = Settings.System.getInt(context.getContentResolver(), "junior_mark");
                if (curGrade == 0) {
                    mLog.v("55");
                    return 0;
                } else if (curGrade == 3) {
                    return 1;
                } else if (curGrade == 4) {
                    return 2;
                }

                return 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            mLog.v("777" + grade);
            if (user.getmUserInfoVo() != null) {
                mLog.v("888" + grade);
                if (user.getmUserInfoVo().getGrade() != null) {
                    grade = user.getmUserInfoVo().getGrade();
                    mLog.v("111" + grade);
                    // First grade, second grade and preschool give band 1; third to sixth grade
                    // give band 2; any other text, such as a higher grade, gives 0.
                    if ("一年级".equals(grade) || "二年级".equals(grade) || "学龄前".equals(grade)) {
                        mLog.v("222" + grade);
                        return 1;
                    } else if ("三年级".equals(grade) || "四年级".equals(grade)
                            || "五年级".equals(grade) || "六年级".equals(grade)) {
                        mLog.v("333" + grade);
                        return 2;
                    }
                    mLog.v("44");
                    return 0;
                }
            }
        }

        mLog.v("66");
        return 0;
    }


    /**
     * Provider holding the avatar image; getHead and getCurrentUserIconByte both query CONTENT_URI
     * for the imageFile column.
     */
    public static final String AUTHORITY = "com.bbk.personal.content.MyContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/infos");
    public static final String USERS_IMG_FILE = "imageFile";

    /**
     * Opens and closes one query on CONTENT_URI, then gets the bytes through
     * getCurrentUserIconByte, which runs its own query. It returns null when no image bytes are
     * found, so Bytes2Bimap is never given null from here.
     */
    public static Bitmap getHead(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CONTENT_URI, null, null, null, null);
        byte[] image = getCurrentUserIconByte(context);
        if (cursor != null) {
            cursor.close();
        }
        if (image == null) {
            return null;
        } else {
            return Bytes2Bimap(image);
        }

    }

    /**
     * byte转换为bitmap
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null without decoding, and a null array would throw on b.length.
        // BitmapFactory also returns null when the bytes are not a decodable image.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;

    }

    /**
     * Reads imageFile from every row and keeps the last row's blob. Any exception during the query
     * is printed and null is returned. The finally block closes the cursor on every path.
     */
    public static byte[] getCurrentUserIconByte(Context context) {
        byte[] img = null;
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(CONTENT_URI, new String[]{USERS_IMG_FILE}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    img = cursor.getBlob(cursor.getColumnIndex(USERS_IMG_FILE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (null != cursor) {
                cursor.close();
            }
        }
        return img;
    }

    /**
     * 获取用户详细信息列表
     *
     * @param context 上下文
     * @return 用户信息列表
     */
    public static List<UserInfoVo> getUserInfoListDbByCP(Context context) {

        // Reads every row of the userInfo table on each call and keeps no cache.
        String uriString = "content://com.gardebex.bfc.app.accountprovider/userInfo";
        Uri userInfosUri = Uri.parse(uriString);
        mLog.v("content://com.gardebex.bfc.app.accountprovider /userInfo");
        final ContentResolver resolver = context.getContentResolver();
        Cursor userInfoCursor = resolver.query(userInfosUri, null, null, null, null);//取得userInfo的表游标
        List<UserInfoVo> userInfoList = transformToUserInfo(userInfoCursor);

        if (userInfoCursor != null) {
            userInfoCursor.close();
            userInfoCursor = null;
        }
        // transformToUserInfo never returns null, so this returns the list, which is empty when
        // the query gives no cursor.
        if (userInfoList != null) {
            return userInfoList;
        }
        return null;
    }

    public static User getUserInfoFromDbByCP(Context context) {
        // Two tables of one provider: user holds the signed-in parent account, and userInfo holds
        // a profile row per account id.
        String uriString = "content://com.gardebex.bfc.app.accountprovider/user";
        Uri userUri = Uri.parse(uriString);
        uriString = "content://com.gardebex.bfc.app.accountprovider/userInfo";
        Uri userInfosUri = Uri.parse(uriString);

        mLog.v("content://com.gardebex.bfc.app.accountprovider /userInfo");
        final ContentResolver resolver = context.getContentResolver();

        Cursor userCursor = resolver.query(userUri, null, null, null, null);//取得User表游标
        User user;
        // A null cursor, or one with no columns, is treated as having no signed-in user, and the
        // second query is never made.
        if (userCursor != null && userCursor.getColumnCount() != 0) {

            user = transformToUser(userCursor);
        } else {
            mLog.v("userCursor==null||userCursor.getColumnCount()==0 ");
            return null;
        }

        // Run only after a user exists; a null cursor here still yields an empty list.
        Cursor userInfoCursor = resolver.query(userInfosUri, null, null, null, null);//取得userInfo的表游标
        List<UserInfoVo> userInfoList = transformToUserInfo(userInfoCursor);

        if (user != null) {
            mLog.v("\n id: " + user.getmAccountId() + " name: " + user.getName() + " currentChildID: " + user.getCurrentChildUserID());
        } else {
            mLog.e("警告 !没有用户!!!!!!\t");
            userCursor.close();
            if (userInfoCursor != null) userInfoCursor.close();
            return null;
        }

        if (userInfoList != null) {
            for (int i = 0; i < userInfoList.size(); i++) {
                mLog.v("数据库查询到\t");
                mLog.v("\n id: " + userInfoList.get(i).getAccountId() + " name: " + userInfoList.get(i).getUserName());
                // The stored child id is text, so accountId is turned into a string before
                // comparing; accountId 42 matches "42". If several rows match, the last one wins,
                // and the user's child name is overwritten with that row's name.
                if (user.getCurrentChildUserID().equals(userInfoList.get(i).getAccountId() + "")) {
                    mLog.v("数据库查询到的ID和用戶记录的ID比对\t是" + user.getCurrentChildUserName());
                    user.setmUserInfoVo(userInfoList.get(i));
                    user.setCurrentChildUserName(userInfoList.get(i).getUserName());
                }
            }
        }

        //用户存在情况 判断 user 是否存在 UserInfoVo
        if (userCursor != null) {
            userCursor.close();
            userCursor = null;
        }
        if (userInfoCursor != null) {
            userInfoCursor.close();
            userInfoCursor = null;
        }
        // The full list is attached, and a missing match gets an empty UserInfoVo, so callers can
        // call getmUserInfoVo() on a returned user without a null check.
        user.setUserInfoVoList(userInfoList);
        if (user.getmUserInfoVo() == null) {
            mLog.v("execpton for user.getmUserInfoVo()==null");
            user.setmUserInfoVo(new UserInfoVo());
        }
        return user;
    }

    /**
     * 转换成用户详细信息列表
     *
     * @param userInfoCursor 游标
     * @return 用户详细信息列表
     */
    public static List<UserInfoVo> transformToUserInfo(Cursor userInfoCursor) {
        // Builds one UserInfoVo per row, reading each column by name. A null cursor gives an empty
        // list, not null. The cursor is left open for the caller to close.
        List<UserInfoVo> userInfoVoList = new ArrayList<>();
        // 查询失败（如内容提供者不存在）时返回空列表
        if (userInfoCursor == null) {
            return userInfoVoList;
        }
        while (userInfoCursor.moveToNext()) {
            UserInfoVo userInfoVo = new UserInfoVo();
            userInfoVo.setAccountId(userInfoCursor.getInt(userInfoCursor.getColumnIndex("accountId")));
            userInfoVo.setUserName(userInfoCursor.getString(userInfoCursor.getColumnIndex("userName")));
            userInfoVo.setEmail(userInfoCursor.getString(userInfoCursor.getColumnIndex("email")));
            userInfoVo.setMobilePhone(userInfoCursor.getString(userInfoCursor.getColumnIndex("mobilePhone")));
            userInfoVo.setState(userInfoCursor.getInt(userInfoCursor.getColumnIndex("state")));
            userInfoVo.setParentId(userInfoCursor.getInt(userInfoCursor.getColumnIndex("parentId")));
            userInfoVo.setCurrentId(userInfoCursor.getInt(userInfoCursor.getColumnIndex("currentId")));
            userInfoVo.setAccountInfoId(userInfoCursor.getInt(userInfoCursor.getColumnIndex("accountInfoId")));
            userInfoVo.setMachineId(userInfoCursor.getString(userInfoCursor.getColumnIndex("machineId")));
            userInfoVo.setQq(userInfoCursor.getString(userInfoCursor.getColumnIndex("qq")));
            userInfoVo.setTelephone(userInfoCursor.getString(userInfoCursor.getColumnIndex("telephone")));
            userInfoVo.setSex(userInfoCursor.getString(userInfoCursor.getColumnIndex("sex")));
            userInfoVo.setRole(userInfoCursor.getInt(userInfoCursor.getColumnIndex("role")));
            userInfoVo.setTemporary(userInfoCursor.getInt(userInfoCursor.getColumnIndex("temporary")));
            userInfoVo.setSerialNumber(userInfoCursor.getInt(userInfoCursor.getColumnIndex("serialNumber")));
            userInfoVo.setPersonCenterId(userInfoCursor.getInt(userInfoCursor.getColumnIndex("personCenterId")));
            userInfoVo.setSchool(userInfoCursor.getString(userInfoCursor.getColumnIndex("school")));
            userInfoVo.setBirthday(userInfoCursor.getString(userInfoCursor.getColumnIndex("birthday")));
            userInfoVo.setGrade(userInfoCursor.getString(userInfoCursor.getColumnIndex("grade")));
            userInfoVo.setProvince(userInfoCursor.getString(userInfoCursor.getColumnIndex("province")));
            userInfoVo.setCity(userInfoCursor.getString(userInfoCursor.getColumnIndex("city")));
            userInfoVo.setDistrict(userInfoCursor.getString(userInfoCursor.getColumnIndex("district")));
            userInfoVo.setScore(userInfoCursor.getInt(userInfoCursor.getColumnIndex("score")));
            userInfoVo.setHeadPortrait(userInfoCursor.getString(userInfoCursor.getColumnIndex("headPortrait")));
            userInfoVo.setUserAlias(userInfoCursor.getString(userInfoCursor.getColumnIndex("userAlias")));
            userInfoVo.setPersonalSign(userInfoCursor.getString(userInfoCursor.getColumnIndex("personalSign")));
            userInfoVo.setCoursePublishAgency(userInfoCursor.getString(userInfoCursor.getColumnIndex("coursePublishAgency")));
            userInfoVo.setAreaId(userInfoCursor.getString(userInfoCursor.getColumnIndex("areaId")));
            userInfoVo.setUserIndex(userInfoCursor.getString(userInfoCursor.getColumnIndex("userIndex")));
            userInfoVo.setCreateTime(userInfoCursor.getString(userInfoCursor.getColumnIndex("createTime")));
            userInfoVo.setUpdateTime(userInfoCursor.getString(userInfoCursor.getColumnIndex("updateTime")));

            // isUserInfoTask is read only for the log line and is not stored on the UserInfoVo.
            int isTask = userInfoCursor.getInt(userInfoCursor.getColumnIndex("isUserInfoTask"));
            mLog.v("isSwich : " + isTask + " ");
            userInfoVoList.add(userInfoVo);

        }
        return userInfoVoList;
    }

    /**
     * 转换成用户
     *
     * @param userCursor 游标
     * @return 当前用户
     */
    public static User transformToUser(Cursor userCursor) {
        // Each row replaces the previous User, so the last row wins; a cursor with no rows returns
        // null, which getUserInfoFromDbByCP treats as no user. The token comes from the
        // mSerialNumber column.
        User user = null;
        while (userCursor.moveToNext()) {
            user = new User();
            user.setName(userCursor.getString(userCursor.getColumnIndex("mUserName")));
            user.setPassword(userCursor.getString(userCursor.getColumnIndex("mPassword")));
            user.setToken(userCursor.getString(userCursor.getColumnIndex("mSerialNumber")));
            user.setmAccountId(userCursor.getString(userCursor.getColumnIndex("mAccountId")));
            user.setCurrentChildUserName(userCursor.getString(userCursor.getColumnIndex("mCurrenChildUserName")));
            user.setCurrentChildUserID(userCursor.getString(userCursor.getColumnIndex("mCurrenChildUserID")));
            user.setmCurrentMode(userCursor.getString(userCursor.getColumnIndex("mCurrentMode")));
            int isSwitch = userCursor.getInt(userCursor.getColumnIndex("isSwitchTask"));
            mLog.v("isSwich : " + isSwitch + " username: " + user.getName());
            // Only 0 means false; any other stored integer, such as 1 or -1, sets the switch task
            // flag to true.
            if (isSwitch == 0) {
                user.setIsSwitchTask(false);
            } else {
                user.setIsSwitchTask(true);
            }
        }
        return user;
    }
}
