/*
 * Exercises VersionManager's check against an update server stub and a download provider stub. The
 * tests cover whether a newer build is announced and queued for download, and which status codes
 * reach the listener on failures. They also cover how an earlier download task is deleted,
 * resumed, reloaded or turned into an update-ready broadcast. check runs one version check with a
 * fresh listener and blocks until onCheckOver, so each assertion sees the result of that check.
 * The server URL is a static field that one test changes, so tearDown restores it.
 */
package com.gardebex.bfc.component.versionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.gardebex.bfc.component.download.downloadmanager.DownloadController;
import com.gardebex.bfc.component.download.downloadmanager.DownloadTask;
import com.gardebex.bfc.component.download.downloadmanager.ITask;
import com.gardebex.bfc.component.download.share.Impl;
import com.gardebex.stubs.DownloadProviderStub;
import com.gardebex.stubs.UpdateServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    /**
     * Saved default server URL, restored after each test and reused by errorsReachTheListener.
     */
    static final String URL = VersionManager.sServerUrl;
    private Application app;
    private UpdateServerStub server;
    private VersionManager manager;
    private DownloadController downloads;

    /**
     * Collects status codes and announced versions in call order. The latch opens on onCheckOver,
     * and auto is what allowAutoDownload answers.
     */
    static class Listener implements OnVersionCheckListener {
        final CountDownLatch over = new CountDownLatch(1);
        final List<Object> calls = new ArrayList<>();
        boolean auto = true;

        public void onCheckOver() { over.countDown(); }
        public void onVersionCheckException(int statusCode) { calls.add(statusCode); }
        public void onNewVersionChecked(Version version) { calls.add(version); }
        public boolean allowAutoDownload() { return auto; }
    }

    /** Starts the update server stand-in, the download host and room on the volumes. */
    static UpdateServerStub host() throws Exception {
        Robolectric.buildContentProvider(DownloadProviderStub.class).create("bbk_downloads");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        return new UpdateServerStub();
    }

    @Before
    public void setUp() throws Exception {
        server = host();
        app = RuntimeEnvironment.getApplication();
        manager = new VersionManager(app);
        downloads = new DownloadController(app);
    }

    @After
    public void tearDown() {
        VersionManager.sServerUrl = URL;
    }

    /** One version check with a fresh listener, waited for; returns what the listener heard. */
    private Listener check() throws InterruptedException {
        Listener listener = new Listener();
        manager.setOnVersionCheckListener(listener);
        manager.onVersionCheck();
        // Fails instead of hanging if the check does not report being over within 20 seconds.
        assertTrue(listener.over.await(20, TimeUnit.SECONDS));
        return listener;
    }

    /**
     * Writes a raw status into the task's provider row, selected by _id, and the next check reads
     * it back.
     */
    private void hostSetsStatus(ITask task, int rawStatus) {
        ContentValues values = new ContentValues();
        values.put("status", rawStatus);
        app.getContentResolver().update(Impl.CONTENT_URI, values, "_id = ?", new String[] {"" + task.getId()});
    }

    @Test
    public void newerBuildIsAnnouncedAndDownloaded() throws Exception {
        // A build with version code 1, the app's own code in these tests, queues no download.
        server.addBuild("com.gardebex.bfc", 1, "1.0", 100, "http://files.example/app-1.apk", "same", "a1");
        check();
        assertEquals(0, downloads.getTask().size());

        // Version code 2 is announced to the listener and queued. It is saved under
        // .VersionManager on external storage with the file name from the URL, and the build's
        // details go into the task extras.
        server.addBuild("com.gardebex.bfc", 2, "2.0", 100, "http://files.example/app-2.apk", "fixes", "a2");
        Listener second = check();
        assertEquals(2, ((Version) second.calls.get(0)).getVersionCode());
        ITask task = downloads.getTask().get(0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".VersionManager/app-2.apk").getPath(),
                task.getSavePath());
        assertEquals("http://files.example/app-2.apk", task.getUrl());
        assertEquals(2, task.getIntExtra("newVersionCode", 0));
        assertEquals("2.0", task.getStringExtra("newVersionName"));
        assertEquals("fixes", task.getStringExtra("information"));
        assertEquals("a2", task.getStringExtra("appId"));
        assertEquals("com.gardebex.bfc", task.getStringExtra("moduleName"));
        assertEquals("VersionManager", task.getStringExtra("functionName"));

        // With the task gone and no listener set, the check still queues the download. There is no
        // onCheckOver to wait on, so the task list is polled for up to about ten seconds.
        downloads.deleteTask(task);
        manager.setOnVersionCheckListener(null);
        manager.onVersionCheck();
        for (int i = 0; i < 200 && downloads.getTask().isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, downloads.getTask().size());
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = network.getActiveNetworkInfo();
        // With no active network the check reports 401.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(401, check().calls.get(0));
        shadowOf(network).setActiveNetworkInfo(up);

        // An address nothing listens on gives 402.
        VersionManager.sServerUrl = "http://localhost:1/appUpdate/apkInfo/getNewApkInfo";
        assertEquals(402, check().calls.get(0));

        // The stub holds no build in this test, so the default path gives 403. So does a path that
        // is not the query, and neither case queues a download.
        VersionManager.sServerUrl = URL;
        assertEquals(403, check().calls.get(0));

        VersionManager.sServerUrl = "https://update.example/appUpdate/apkInfo/updateApkDownCountById";
        assertEquals(403, check().calls.get(0));
        assertEquals(0, downloads.getTask().size());
    }

    @Test
    public void earlierTasksAreDeletedResumedReloadedOrAnnounced() throws Exception {
        // An earlier task for version 1 in the cache directory, with a real file at its save path,
        // which the check has to clean up.
        DownloadTask old = new DownloadTask("http://files.example/app-1.apk", "app-1.apk",
                RuntimeEnvironment.getApplication().getCacheDir().getPath());
        old.putExtra("moduleName", "com.gardebex.bfc");
        old.putExtra("functionName", "VersionManager");
        old.putExtra("newVersionCode", 1);
        downloads.addTask(old);
        File oldFile = new File(old.getSavePath(), "app-1.apk");
        assertTrue(oldFile.createNewFile());
        server.addBuild("com.gardebex.bfc", 2, "2.0", 100, "http://files.example/app-2.apk", "fixes", "a2");
        // A newer build removes the older task's file and the task itself, and queues version 2 in
        // its place.
        check();
        assertTrue(!oldFile.exists());
        ArrayList<ITask> tasks = downloads.getTask();
        assertEquals(1, tasks.size());
        ITask task = tasks.get(0);
        assertEquals(2, task.getIntExtra("newVersionCode", 0));

        // Each raw status the host writes is turned by the next check into the task's state. 193
        // leaves it at state 2 and 495 at state 1. 200 makes the check broadcast
        // ACTION_UPDATE_READY with the task id, path, information and new version code.
        hostSetsStatus(task, 193);
        check();
        assertEquals(2, downloads.getTaskById(task.getId()).getState());
        hostSetsStatus(task, 495);
        check();
        assertEquals(1, downloads.getTaskById(task.getId()).getState());
        hostSetsStatus(task, 200);
        check();
        Intent ready = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(VersionConstants.ACTION_UPDATE_READY, ready.getAction());
        assertEquals(task.getId(), ready.getLongExtra("extra_download_id", -1));
        assertEquals(task.getSavePath(), ready.getStringExtra("download_complete_path"));
        assertEquals("fixes", ready.getStringExtra("information"));
        assertEquals(2, ready.getIntExtra("newVersionCode", 0));

        downloads.deleteTask(task);
        // With the task deleted and no free blocks left, the check queues nothing.
        ShadowStatFs.reset();
        ShadowStatFs.registerStats("/", 1000, 0, 0);
        check();
        assertEquals(0, downloads.getTask().size());
    }
}
