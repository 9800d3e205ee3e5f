/*
 * Drives a VersionReceiver subclass by hand with DOWNLOAD_COMPLETE and ACTION_UPDATE_READY
 * intents. It checks which callback fires, which files and download tasks are kept, and what the
 * install intent looks like. complete adds a download task with the given extras, writes a
 * one-byte file and builds the matching intent, so each case differs only in its extras or file.
 * The app's own version code comes out as 1 in the callbacks, and the update server stub counts
 * reported downloads per app id.
 */
package com.gardebex.bfc.component.versionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardebex.bfc.component.download.downloadmanager.DownloadController;
import com.gardebex.bfc.component.download.downloadmanager.DownloadTask;
import com.gardebex.stubs.UpdateServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VersionReceiverTest {
    private Application app;
    private UpdateServerStub server;
    private DownloadController downloads;
    /**
     * One receiver serves the whole test, so its calls list accumulates across cases.
     */
    private final AppReceiver receiver = new AppReceiver();

    /** The receiver as an app writes it. */
    static class AppReceiver extends VersionReceiver {
        final List<Object> calls = new ArrayList<>();

        @Override
        protected void onDownloadFinish(Context context, long id, int cur, int next, File file, String info) {
            calls.add("finish " + id + " " + cur + " " + next + " " + file.getName() + " " + info);
        }

        @Override
        protected void onUpdateReady(Context context, long id, int cur, int next, File file, String info) {
            calls.add("ready " + id + " " + cur + " " + next + " " + file.getName() + " " + info);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = VersionManagerTest.host();
        app = RuntimeEnvironment.getApplication();
        downloads = new DownloadController(app);
    }

    /** A finished version-manager download as the host reports it. */
    private Intent complete(HashMap<String, String> extras, File file) throws Exception {
        // The task is added before the intent is built because its id comes from addTask. The same
        // extras go into both the task and the intent.
        DownloadTask task = new DownloadTask("http://files.example/app-2.apk", file.getName(), file.getParent());
        task.setExtras(extras);
        downloads.addTask(task);
        Files.write(file.toPath(), new byte[] {1});
        return new Intent("android.intent.action.DOWNLOAD_COMPLETE").putExtra("extra_download_id", task.getId())
                .putExtra("extras", extras).putExtra("download_complete_path", file.getPath());
    }

    /**
     * The version code is a string, so a case can pass a value such as x that does not parse.
     */
    private static HashMap<String, String> extras(String module, String function, String code) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("moduleName", module);
        extras.put("functionName", function);
        extras.put("newVersionCode", code);
        extras.put("newVersionName", "2.0");
        extras.put("information", "fixes");
        extras.put("appId", "a2");
        return extras;
    }

    @Test
    public void downloadCompleteReportsAndFinishesOrDeletes() throws Exception {
        File apk = new File(app.getCacheDir(), "app-2.apk");
        Intent done = complete(extras("com.gardebex.bfc", "VersionManager", "2"), apk);
        receiver.onReceive(app, done);
        // The current code 1 and the new code 2 both appear in the call, e.g. finish <id> 1 2
        // app-2.apk fixes.
        assertEquals("finish " + done.getLongExtra("extra_download_id", 0) + " 1 2 app-2.apk fixes", receiver.calls.get(0));
        // The download for app a2 is reported to the server in the background, so the count is
        // polled for up to about ten seconds.
        for (int i = 0; i < 200 && server.downloads("a2") == 0; i++) Thread.sleep(50);
        assertEquals(1, server.downloads("a2"));

        File other = new File(app.getCacheDir(), "other.apk");
        // Downloads for another module or another function are ignored: the file stays and their
        // tasks remain, three tasks in all.
        receiver.onReceive(app, complete(extras("com.other", "VersionManager", "2"), other));
        receiver.onReceive(app, complete(extras("com.gardebex.bfc", "Other", "2"), other));
        assertTrue(other.exists());
        assertEquals(3, downloads.getTask().size());

        File bad = new File(app.getCacheDir(), "bad.apk");
        // A version code that does not parse deletes both the file and the task, with no callback.
        Intent badCode = complete(extras("com.gardebex.bfc", "VersionManager", "x"), bad);
        receiver.onReceive(app, badCode);
        assertFalse(bad.exists());
        assertNull(downloads.getTaskById(badCode.getLongExtra("extra_download_id", 0)));
        HashMap<String, String> noName = extras("com.gardebex.bfc", "VersionManager", "2");
        noName.remove("newVersionName");
        // A missing newVersionName also deletes the file, and an already-missing file is passed
        // over. The count staying at three and the single finish call show that these cases keep
        // no task and call nothing.
        Intent missingExtra = complete(noName, bad);
        receiver.onReceive(app, missingExtra);
        assertFalse(bad.exists());
        Intent missingFile = complete(extras("com.gardebex.bfc", "VersionManager", "2"), bad);
        assertTrue(bad.delete());
        receiver.onReceive(app, missingFile);
        assertEquals(3, downloads.getTask().size());
        assertEquals(1, receiver.calls.size());
    }

    @Test
    public void updateReadyChecksTheArchiveAndInstalls() throws Exception {
        File apk = new File(app.getCacheDir(), "update-2.apk");
        // The ready case is fed an archive from the build's target directory rather than a
        // one-byte file.
        Files.copy(Paths.get("target/update-2.apk"), apk.toPath());
        Intent ready = new Intent(VersionConstants.ACTION_UPDATE_READY).putExtra("extra_download_id", 7L)
                .putExtra("newVersionCode", 2).putExtra("information", "fixes")
                .putExtra("download_complete_path", apk.getPath());
        receiver.onReceive(app, ready);
        assertEquals("ready 7 1 2 update-2.apk fixes", receiver.calls.get(0));

        // The same intent, now with newVersionCode 3, produces no call and deletes the file,
        // unlike with 2.
        receiver.onReceive(app, ready.putExtra("newVersionCode", 3));
        assertEquals(1, receiver.calls.size());
        assertFalse(apk.exists());

        // install starts an ACTION_VIEW activity on the file's Uri with the package-archive MIME
        // type, read back as the next started activity.
        VersionReceiver.install(app, apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
