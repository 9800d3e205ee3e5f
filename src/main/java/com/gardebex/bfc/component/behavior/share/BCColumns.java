/*
 * Holds the shared names for the user-behavior content provider: the authority, content URI and
 * URI matcher built at run time from a package name, the MIME types for multi-row and single-row
 * results, and the ContentValues keys grouped by attribute table. Each attribute class in this
 * package writes its group of keys into one ContentValues, so a single row can carry machine,
 * user, event and other fields together. initForPacketName must run before AUTHORITY, CONTENT_URI
 * or URI_MATCHER are read, because they stay null until then.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Only static members are used, and the private constructor keeps the class from being
 * instantiated; BaseColumns adds the standard _ID and _COUNT column names.
 */
public class BCColumns implements BaseColumns {
    private BCColumns() {

    }
    /**
     * These mutable statics are shared by the whole process, and each call to initForPacketName
     * replaces all three.
     */
    public static String AUTHORITY;
    public static Uri CONTENT_URI;
    public static UriMatcher URI_MATCHER;


    public static void initForPacketName(String packetName) {
        AUTHORITY = packetName + ".behavior";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "userbehavior");
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "userbehavior", DIR);
        URI_MATCHER.addURI(AUTHORITY, "userbehavior/#", ITEM);
    }

    /**
     * These are the MIME types for a multi-row result and a single row, paired with the DIR and
     * ITEM codes.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/hb.android.userbehaviors";
    public static final String CONTENT_TYPE_ITME = "vnd.android.cursor.item/hb.android.userbehavior";

    /**
     * These are the codes the matcher returns, so they must differ from each other and from
     * UriMatcher.NO_MATCH.
     */
    public static final int DIR = 1;
    public static final int ITEM = 2;

//==========================MA表===============================
    //机器属性表
    public final static String COLUMN_MA_SERIAL = "serial";
    /**
     * These strings are the literal ContentValues keys, so both writers and readers should use the
     * constants rather than retyping the names.
     */
    public final static String COLUMN_MA_DEVICE = "devName";
    public final static String COLUMN_MA_OSVERSION = "osVerion";
    public final static String COLUMN_MA_ROUTERMAC = "routerMac";
    public final static String COLUMN_MA_BRAND = "brand";

//==========================UA表===============================
    //用户属性
    /**用户ID，如果用户无账号，则默认uid为空*/
    public final static String COLUMN_UA_USERID = "userId";
    /**用户名*/
    public final static String COLUMN_UA_USERNAME = "userName";
    /**性别*/
    public final static String COLUMN_UA_SEX = "sex";
    /**年龄*/
    public final static String COLUMN_UA_AGE = "age";
    /**学校*/
    public final static String COLUMN_UA_SCHOOL = "school";
    /**年级*/
    public final static String COLUMN_UA_GRADE = "grade";
    /**年级类型*/
    public final static String COLUMN_UA_GRADETYPE = "gradeType";
    /**学科*/
    public final static String COLUMN_UA_SUBJECTS = "subjects";

//==========================AA表===============================
    //app 相关
    /**应用ID*/
    public final static String COLUMN_AA_APPID = "appId";
    /**版本号*/
    public final static String COLUMN_AA_APPVER = "appVer";
    /**包名*/
    public final static String COLUMN_AA_PACKAGENAME = "packageName";
    /**当前用户操作模块*/
    public final static String COLUMN_AA_MODULENAME = "moduleName";
    /**应用当前平台版本号*/
    public final static String COLUMN_AA_DAVER = "daVer";



//==========================EA表===============================
    //事件属性表
    /**事件名*/
    public final static String COLUMN_EA_EVENTNAME = "eventName";
    /**点击按钮名*/
    public final static String COLUMN_EA_FUNCTIONNAME = "functionName";
    /**事件类型
     * 1 : Activity进入事件
     * 2 : Activity退出事件
     * 3 : APP进入事件
     * 4 : APP退出事件
     * 5 : 控件点击事件
     * 6 : 搜索事件
     * 7 : 自定义事件
     * 8 : 逻辑事件
     * 9 : 程序异常事件
     * 10 : 所有应用事件
     * 11 : 上传异常事件
     * 12 ：数据解析异常事件
     * 13 : 推送事件*/
    public final static String COLUMN_EA_EVENTTYPE = "eventType";
    /**触发时间*/
    public final static String COLUMN_EA_TTIME = "trigTime";
    /**触发值*/
    public final static String COLUMN_EA_TVALUE = "trigValue";
    /**当前activity名称，上一个客户端activity名称*/
    public final static String COLUMN_EA_ACTIVITY = "activity";
    /**页面模块信息，（自定义内容），详细信息*/
    public final static String COLUMN_EA_MODULEDETAIL = "moduleDetail";

//==========================DA表===============================
    //教材属性
    public final static String COLUMN_DA_DATAID = "dataId";
    public final static String COLUMN_DA_DATATITLE = "dataTitle";
    public final static String COLUMN_DA_DATAEDITION = "dataEdition";
    public final static String COLUMN_DA_DATATYPE = "dataType";
    public final static String COLUMN_DA_DATAGRADE = "dataGrade";
    public final static String COLUMN_DA_DATASUBJECT = "dataSubject";
    public final static String COLUMN_DA_DATAPUBLISHER = "dataPublisher";
    public final static String COLUMN_DA_DATAEXTEND = "dataExtend";

//==========================OA表===============================
    //其他属性
    /**备注*/
    public final static String COLUMN_OA_EXTEND = "extend";
}
