/*
 * Handles the two broadcasts of an app self-update: a finished download and an update that is
 * ready to install. Each path reads extras from the intent, checks the file path, download id and
 * new version code, and on any failed check calls delete to drop the download record and the file.
 * When the checks pass, it calls an abstract hook (onDownloadFinish or onUpdateReady), which
 * subclasses implement and from which they may call install. Only the download path first reports
 * the download to the server on a background thread.
 */
package com.gardebex.bfc.component.versionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.download.downloadmanager.DownloadController;
import com.gardebex.bfc.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: VersionReceiver
 * @Description: 通知升级程序下载完成的广播
 */
public abstract class VersionReceiver extends BroadcastReceiver {

    /**
     * Dispatches on the intent action. Actions other than the two handled ones are only logged, so
     * nothing is deleted for them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The literal is on the left of equals, so a null action fails this test without throwing.
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
            // 下载完成
            downloadComplete(context, intent);

        } else if (VersionConstants.ACTION_UPDATE_READY.equals(action)) {
            // 更新准备完毕
            updateReady(context, intent);

        } else {
            Log.e("VersionManager", "其它的ACIOTN不作处理!!!!");
        }
    }

    /**
     * @return void
     * @Title: updateReady
     * @Description: 更新准备完毕
     */
    private void updateReady(Context context, Intent intent) {
        // Missing extras become -1 here, and that sentinel is rejected below; delete also uses it
        // to skip removing the record.
        long downloadId = intent.getLongExtra("extra_download_id", -1);
        int newVersionCode = intent.getIntExtra(VersionConstants.COLUMN_NEW_VERSION_CODE, -1);
        String information = intent.getStringExtra(VersionConstants.COLUMN_INFORMATION);
        String path = intent.getStringExtra("download_complete_path");
        // An empty path returns without deleting, because no file can be built and the id has not
        // been checked yet.
        if (TextUtils.isEmpty(path)) {
            Log.e("VersionManager", "path is null.");
            return;
        }
        File appFile = new File(path);
        if (!appFile.exists()) {
            // 文件不存在则删除下载记录
            delete(context, downloadId, appFile);
            return;
        }
        // The file is checked before the id, so a missing file with a valid id still has its
        // record removed by the call above.
        if (downloadId == -1) {
            delete(context, downloadId, appFile);
            return;
        }
        if (newVersionCode < 0) {
            delete(context, downloadId, appFile);
            return;
        }
        // 判断下载完成的文件是否真的是更新的版本号
        if (!checkLocalApk(context, path, "" + newVersionCode)) {
            Log.e("VersionManager", "文件版本号包名不符...");
            delete(context, downloadId, appFile);
            return;
        }
        // The current version is read from the installed app at this moment, not from the intent.
        onUpdateReady(context, downloadId, Utils.getVersionCode(context),
                newVersionCode, appFile, information);
    }

    /**
     * @param context
     * @param intent
     * @return void
     * @Title: downloadComplete
     * @Description: 下载完成消息处理
     */
    private void downloadComplete(Context context, Intent intent) {
        // Returns -1 when the id extra is absent, the same sentinel that updateReady uses.
        long downloadId = intent.getLongExtra("extra_download_id", -1);
        String newVersionCode = null;
        String newVersionName = null;
        String information = null;
        String appId = null;
        // The extras map tags each download with its owner; the checks below leave downloads from
        // other modules or functions untouched and do not delete them.
        @SuppressWarnings("unchecked")
        HashMap<String, String> extra = (HashMap<String, String>) intent
                .getSerializableExtra("extras");
        String filepath = intent.getStringExtra("download_complete_path");

        if (extra == null) {
            // 不是来自版本更新, do nothing
            return;
        }
        if (extra.get("moduleName") == null) {
            // 不是来自版本更新, do nothing
            return;
        }
        if (extra.get("functionName") == null) {
            // 不是来自版本更新, do nothing
            return;
        }
        if (!extra.get("moduleName").equals(Utils.getModuleName(context))) {
            // 不是来自版本更新, do nothing
            return;
        }
        if (!extra.get("functionName").equals("VersionManager")) {
            // 不是来自版本更新, do nothing
            return;
        }
        // From here the download is known to belong to version update, so each failure deletes it;
        // with no path only the record can be removed, hence the null file.
        if (TextUtils.isEmpty(filepath)) {
            delete(context, downloadId, null);
            return;
        }

        File appFile = new File(filepath);
        if (!appFile.exists()) {
            // 文件不存在则删除下载记录
            delete(context, downloadId, appFile);
            return;
        }

        Log.d("VersionManager", "filepath:" + appFile.getAbsolutePath());
        if (downloadId == -1) {
            delete(context, downloadId, appFile);
            return;
        }
        Log.d("VersionManager", "extra:" + extra.toString());
        // Version details are read only after the file and id checks have passed.
        newVersionCode = extra.get("newVersionCode");
        newVersionName = extra.get("newVersionName");
        appId = extra.get("appId");
        information = extra.get("information");

        if (TextUtils.isEmpty(newVersionCode) || TextUtils.isEmpty(newVersionName)) {
            delete(context, downloadId, appFile);
            return;
        }

        // A parse failure and a negative value both end at -1, so "abc" and "-3" are deleted while
        // "0" passes.
        int newCode = -1;
        try {
            newCode = Integer.parseInt(newVersionCode);
        } catch (Exception e) {
            newCode = -1;
        }

        if (newCode < 0) {
            delete(context, downloadId, appFile);
            return;
        }

        // The report runs before the hook but does not delay it, since report only starts a
        // thread; appId may be null and is sent as it is.
        report(context, newVersionCode, newVersionName, appId);
        onDownloadFinish(context, downloadId, Utils.getVersionCode(context),
                newCode, appFile, information);
    }

    /**
     * @param fileLocation
     * @param versionCode
     * @return boolean
     * @Title: checkLocalApk
     * @Description: 检查本地安装包文件版本号包名是否正确
     */
    private boolean checkLocalApk(Context context, String fileLocation, String versionCode) {
        // getPackageArchiveInfo reads the APK file without installing it, and returns null if the
        // file cannot be parsed.
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = pm.getPackageArchiveInfo(fileLocation, PackageManager.GET_ACTIVITIES);
        if (pinfo == null) {
            Log.e("VersionManager", "packageInfo get fail.");
            return false;
        }
        if (pinfo.applicationInfo == null) {
            Log.e("VersionManager", "applicationInfo get fail.");
            return false;
        }
        Log.d("VersionManager",
                "local file packageName:" + pinfo.applicationInfo.packageName + " version:"
                        + pinfo.versionCode);
        Log.d("VersionManager", "cur packageName:" + context.getPackageName() + " version:"
                + pinfo.versionCode);
        // Both the package name and the version code must match, so a valid APK of another app is
        // rejected.
        return context.getPackageName().equals(pinfo.applicationInfo.packageName)
                && versionCode.equals("" + pinfo.versionCode);
    }

    /**
     * @Description: 汇报下载升级数目
     */
    private void report(final Context context, String newVersionCode, String versionName,
            String appId) {
        // The endpoint that receives the download count.
        final String url = "https://update.example/appUpdate/apkInfo/updateApkDownCountById";

        // The request carries the app id, the package name, and the new and current version name
        // and code.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The current version is read when the report is built, before the hook could trigger an
        // install.
        String curVersionName = Utils.getVersionName(context);
        String curVersionCode = "" + Utils.getVersionCode(context);
        Log.d("VersionManager", "newVersionCode:" + newVersionCode +
                " versionName:" + versionName + " appId:" + appId + " curVersionName:" +
                curVersionName + " curVersionCode:" + curVersionCode);

        params.add(new BasicNameValuePair("id", appId));
        params.add(new BasicNameValuePair("packageName", context.getPackageName()));
        params.add(new BasicNameValuePair("newVersionName", versionName));
        params.add(new BasicNameValuePair("newVersionCode", newVersionCode));
        params.add(new BasicNameValuePair("versionName", curVersionName));
        params.add(new BasicNameValuePair("versionCode", curVersionCode));
        // 子线程执行，避免阻塞
        Runnable reportRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.reportDownloadUpdate(context, params, url);
                } catch (VMException e) {
                    e.printStackTrace();
                }
            }
        };
        // The thread is started and not joined; a VMException is only printed, and the receiver
        // never learns the outcome.
        new Thread(reportRunnable).start();
    }

    /**
     * @param context
     * @param downloadId
     * @param appFile
     * @return void
     * @Title: delete
     * @Description: 删除下载数据库的记录和下载下来的文件
     */
    protected static void delete(Context context, long downloadId, File appFile) {
        // Removes the download's database record and its file; either part can be skipped on its
        // own.
        DownloadController dc = new DownloadController(context);
        // The record is removed only for a real id; -1 means the id was never supplied.
        if (dc != null && downloadId != -1) {
            Log.d("VersionManager", "删除下载数据库记录ID:" + downloadId);
            dc.deleteTask(new long[]{
                    downloadId
            });
        }
        // A null or missing file is skipped, so callers may pass null when they have no path.
        if (appFile != null && appFile.exists()) {
            Log.d("VersionManager", "删除文件:" + appFile.getAbsolutePath());
            appFile.delete();
        }
    }

    /**
     * @param file
     * @return void
     * @Title: install
     * @Description: 安装应用程序
     */
    public static void install(Context context, File file) {
        // Opens the system handler for APK files on the given file and starts the install prompt.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A non-Activity context such as the receiver's needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * @param downloadId 下载的ID
     * @param curVersion 当前的版本号
     * @param newVersion 将要下载的版本号
     * @param file       下载的文件
     * @param information 版本升级描述信息
     * @return void
     * @Title: onDownloadFinish
     * @Description: 下载完成后，用户可以在这里进行自己的处理，比如弹出提示窗口
     * 用户弹出提示框，点击确定时，可以通过方法install(Context context,File file)来
     * 进行apk安装
     */
    protected abstract void onDownloadFinish(Context context, long downloadId, int curVersion,
            int newVersion, File file, String information);

    /**
     * @param downloadId 下载的ID
     * @param curVersion 当前的版本号
     * @param newVersion 将要下载的版本号
     * @param file       下载的文件
     * @param information 版本升级描述信息
     * @return void
     * @Title: onUpdateReady
     * @Description: 更新准备完毕，
     * 用户弹出提示框，点击确定时，可以通过方法install(Context context,File file)来
     * 进行apk安装
     */
    protected abstract void onUpdateReady(Context context, long downloadId, int curVersion,
            int newVersion, File file, String information);
}
