/*
 * Checks DownloadController against a stub download provider. Tasks are added as rows, the host's
 * progress is simulated by writing raw columns, and reads map those rows back to an ITask's state,
 * size, speed and remaining time. The tests cover id assignment and queueing, queries by id,
 * status and extras, pause, resume and reload transitions, and deletion with or without the saved
 * file.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.gardebex.bfc.component.download.share.Impl;
import com.gardebex.stubs.DownloadProviderStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private Context context;
    private DownloadController controller;

    @Before
    public void setUp() {
        // The provider is registered before the controller is built so that its queries resolve.
        Robolectric.buildContentProvider(DownloadProviderStub.class).create("bbk_downloads");
        context = RuntimeEnvironment.getApplication();
        controller = new DownloadController(context);
    }

    /** The host's part: the row's progress as the plug-in would write it. */
    static void hostSets(Context context, long id, int rawStatus, long total, long loaded, int speed) {
        ContentValues values = new ContentValues();
        values.put("status", rawStatus);
        values.put("total_size", total);
        values.put("bytes_so_far", loaded);
        // Speed is stored as text, so it is written as a string.
        values.put("current_speed", Integer.toString(speed));
        context.getContentResolver().update(Impl.CONTENT_URI, values, "_id = ?", new String[] {"" + id});
    }

    private DownloadTask task(String name, String resId) {
        // The non-ASCII path segment checks that the URL is stored percent-encoded. The zip
        // extension gives the saved name a.zip, and abc is read back as the MD5.
        DownloadTask task = new DownloadTask("http://files.example/书/" + name, name, 1000, "zip", "abc");
        task.setSavePath(dir.getRoot().getPath());
        task.putExtra("resId", resId);
        return task;
    }

    @Test
    public void addTaskSetsIdsAndQueuesUnlessPermitted() {
        DownloadTask a = task("a", "1"), b = task("b", "10");
        // b asks to skip the queue but carries the wrong AUTH_KEY. The controller strips the key
        // and keeps b queued.
        b.setNeedQueue(false);
        b.putExtra(Permission.AUTH_KEY, "not the key");
        // addTask returns how many tasks were added and gives them consecutive ids.
        assertEquals(2, controller.addTask(a, b));
        assertTrue(a.getId() > 0);
        assertEquals(a.getId() + 1, b.getId());
        assertFalse(b.getExtras().containsKey(Permission.AUTH_KEY));
        assertTrue(controller.getTaskById(b.getId()).getNeedQueue());
        // The permission check passes for this package name but not for the test application's
        // context.
        assertTrue(Permission.checkPackagePermission("com.gardebex.bfc.app.bfcpackage"));
        assertFalse(Permission.checkPackagePermission(context));
    }

    @Test
    public void readsBackStoredFieldsByIdStatusAndExtras() {
        DownloadTask a = task("a", "1"), b = task("b", "10"), c = task("c", "11");
        a.putExtra("size", 7);
        controller.addTask(a, b, c);
        // For a, raw 192 with 1 MB of 3 MB loaded at 2 MB/s reads back as state 2 and speed
        // 2.0M/s. The remaining time is 00:01, because 2 MB remain at 2 MB/s. For b, raw 200 with
        // all bytes loaded gives fixed text instead of a time.
        hostSets(context, a.getId(), 192, 3 * 1024 * 1024, 1024 * 1024, 2 * 1024 * 1024);
        hostSets(context, b.getId(), 200, 1000, 1000, 0);

        ITask read = controller.getTaskById(a.getId());
        // The stored URL is the UTF-8 percent-encoded form, and the save path is the directory
        // plus the name and extension.
        assertEquals("http://files.example/%E4%B9%A6/a", read.getUrl());
        assertEquals(dir.getRoot().getPath() + "/a.zip", read.getSavePath());
        assertEquals(2, read.getState());
        assertEquals(3 * 1024 * 1024, read.getFileSize());
        assertEquals("2.0M/s", read.getSpeed());
        assertEquals("00:01", read.getNeedtime());
        assertEquals(7, read.getIntExtra("size", 0));
        assertEquals("abc", read.getMD5());
        assertEquals("耐心等待", controller.getTaskById(b.getId()).getNeedtime());

        assertEquals(3, controller.getTask().size());
        assertEquals(1, controller.getTaskByStatus(8).size());
        // Only b is in status 8, and the ~8 filter returns the other two rows.
        assertEquals(2, controller.getTaskByStatus(~8).size());
        ArrayList<ITask> one = controller.getTaskByExtras(new String[] {"resId"}, new String[] {"1"});
        assertEquals(1, one.size());
        assertEquals(a.getId(), one.get(0).getId());
        Query query = new Query();
        query.setFilterByStatus(1);
        // c has had no host update, so it matches status 1 but not status 8.
        assertEquals(1, controller.getTaskByExtras(query, new String[] {"resId"}, new String[] {"11"}).size());
        query = new Query().setFilterByStatus(8);
        assertEquals(0, controller.getTaskByExtras(query, new String[] {"resId"}, new String[] {"11"}).size());
        // Sorting by _id descending puts the last task added, c, first.
        query = new Query().orderBy("_id", Query.ORDER_DESCENDING);
        assertEquals(c.getId(), controller.getTask(query).get(0).getId());

        hostSets(context, c.getId(), 192, 1000, 500, 100 * 1024);
        // refreshData updates the passed task object in place from its row, and 100 × 1024 bytes
        // per second shows as 100K/s.
        controller.refreshData(c);
        assertEquals(2, c.getState());
        assertEquals(500, c.getLoadedSize());
        assertEquals("100K/s", c.getSpeed());
        assertNull(controller.getTaskById(999));
    }

    @Test
    public void pauseResumeAndReloadChangeStates() {
        DownloadTask a = task("a", "1"), b = task("b", "2");
        controller.addTask(a, b);
        hostSets(context, a.getId(), 192, 1000, 300, 10);
        // a is running (raw 192). Pause returns 1 and gives state 4, and resume returns 1 and
        // gives state 2. A second resume changes nothing and returns 0.
        assertEquals(1, controller.pauseTask(a.getId()));
        assertEquals(4, controller.getTaskById(a.getId()).getState());
        assertEquals(1, controller.resumeTask(a));
        assertEquals(2, controller.getTaskById(a.getId()).getState());
        assertEquals(0, controller.resumeTask(a.getId()));
        controller.pauseTask(b);
        // Raw 495 reads as state 16. Reloading the failed a and the paused b resets both to state
        // 1, and a's loaded size becomes 0.
        hostSets(context, a.getId(), 495, 1000, 300, 0);
        assertEquals(16, controller.getTaskById(a.getId()).getState());
        assertEquals(2, controller.reloadTask(a, b));
        ITask reloaded = controller.getTaskById(a.getId());
        assertEquals(1, reloaded.getState());
        assertEquals(0, reloaded.getLoadedSize());
        assertEquals(1, controller.getTaskById(b.getId()).getState());
    }

    @Test
    public void deleteWithAndWithoutFilesAndByPackage() throws Exception {
        DownloadTask a = task("a", "1"), b = task("b", "2"), c = task("c", "3");
        controller.addTask(a, b, c);
        File fa = dir.newFile("a.zip"), fb = dir.newFile("b.zip");
        // deleteTask removes a's row and its file a.zip, while deleteTaskWithoutFile keeps b.zip.
        // An empty id array deletes nothing, which leaves only c.
        assertEquals(1, controller.deleteTask(a.getId()));
        assertFalse(fa.exists());
        assertEquals(1, controller.deleteTaskWithoutFile(b));
        assertTrue(fb.exists());
        assertEquals(0, controller.deleteTask(new long[0]));
        assertEquals(1, controller.getTask().size());

        // Two foreign rows share a package but differ in class. Removal by package and class
        // deletes only the Done row, which leaves c and the Other row; Other sorts last by _id.
        ContentValues row = new ContentValues();
        row.put("notificationpackage", "com.other.app");
        row.put("notificationclass", "com.other.app.Done");
        context.getContentResolver().insert(Impl.CONTENT_URI, row);
        row.put("notificationclass", "com.other.app.Other");
        context.getContentResolver().insert(Impl.CONTENT_URI, row);
        Downloads.removeAllDownloadsByPackage(context, "com.other.app", "com.other.app.Done");
        Cursor left = context.getContentResolver().query(Impl.CONTENT_URI, null, null, null, "_id");
        assertEquals(2, left.getCount());
        left.moveToLast();
        assertEquals("com.other.app.Other", left.getString(left.getColumnIndex("notificationclass")));
        left.close();
    }
}
