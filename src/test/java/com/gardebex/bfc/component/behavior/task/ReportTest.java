/*
 * Exercises the behavior-report pipeline under Robolectric. Event rows are inserted through the
 * content resolver, and ReportTask packs them into a password-protected zip and queues an HttpTask
 * on UploadController. ReportStrategy decides when a report is due, and UserBehaviorSystemReceiver
 * reacts to upload completion and to connectivity changes. setUp clears the strategy state and
 * registers the upload provider stub before any controller exists, so each test starts with an
 * empty upload table. Helpers play the host's part by writing upload rows and delivering
 * broadcasts directly.
 */
package com.gardebex.bfc.component.behavior.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.gardebex.bfc.component.behavior.BehaviorTest;
import com.gardebex.bfc.component.behavior.receiver.UserBehaviorSystemReceiver;
import com.gardebex.bfc.component.behavior.share.BCColumns;
import com.gardebex.bfc.component.behavior.strategy.ReportStrategy;
import com.gardebex.bfc.component.upload.share.Query;
import com.gardebex.bfc.component.upload.uploadmanager.HttpTask;
import com.gardebex.bfc.component.upload.uploadmanager.ITask;
import com.gardebex.bfc.component.upload.uploadmanager.UploadController;
import com.gardebex.stubs.UploadProviderStub;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BehaviorTest.App.class)
public class ReportTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private Application app;
    private UploadController uploads;

    @Before
    public void setUp() throws Exception {
        // Strategy state survives getInstance calls, as strategyModesPersistAndUpdate relies on.
        // It is cleared here so that one test's mode cannot decide another's reports.
        BehaviorTest.resetStrategy();
        // The stub is registered under the upload authority before UploadController is built, so
        // that the controller's resolver calls reach it.
        Robolectric.buildContentProvider(UploadProviderStub.class).create("bbk_uploads");
        app = RuntimeEnvironment.getApplication();
        uploads = new UploadController(app);
    }

    /**
     * Inserts count event rows, all with type 7, named event0, event1 and so on. The first row's
     * fields are what the report test later finds in the decoded file.
     */
    private void addRows(int count) {
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put(BCColumns.COLUMN_EA_EVENTTYPE, 7);
            row.put(BCColumns.COLUMN_EA_EVENTNAME, "event" + i);
            app.getContentResolver().insert(BCColumns.CONTENT_URI, row);
        }
    }

    private int rowCount() {
        try (Cursor c = app.getContentResolver().query(BCColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private List<ITask> uploadsOf(String module) {
        // Returns every upload task whose moduleName extra equals module, using an unfiltered
        // Query.
        return uploads.getTaskByExtras(new Query(), new String[] {"moduleName"}, new String[] {module});
    }

    @Test
    public void reportZipsRowsAndUploadsWhenTheStrategyIsMet() throws Exception {
        addRows(3);
        // The arguments are mode, timestamp, quantity and period. QUANTITY with a threshold of 4
        // means three rows are below it, so the first run neither uploads nor deletes rows. The
        // fourth row reaches the threshold.
        ReportStrategy.getInstance(app).setStrategyFromNetwork(ReportStrategy.Mode.QUANTITY, 1, 4, 1440);
        // get blocks until the async task finishes, so the assertions see its effect; the wait is
        // limited to ten seconds.
        new ReportTask().execute(app).get(10, TimeUnit.SECONDS);
        assertEquals(3, rowCount());
        assertTrue(uploadsOf("BFC").isEmpty());

        addRows(1);
        new ReportTask().execute(app).get(10, TimeUnit.SECONDS);
        // A report that is sent deletes the rows it packed and queues exactly one BFC upload.
        assertEquals(0, rowCount());
        List<ITask> sent = uploadsOf("BFC");
        assertEquals(1, sent.size());
        HttpTask task = (HttpTask) sent.get(0);
        assertEquals("UserBehavior", task.getExtras().get("functionName"));
        assertEquals("http://collector.example/NettyReceiver/externalFileReceiver", task.getUrl());
        // The zip's path is kept in the files map under the part name with an F: prefix.
        String zip = task.getFilesMap().get("F:file");
        new ZipFile(zip, "ZIP_PASSWORD_PLACEHOLDER".toCharArray()).extractAll(dir.getRoot().getPath());
        // The archive has one entry named ReportTask with one line per row: four rows give four
        // lines, each the Base64 form of a row's JSON.
        List<String> lines = Files.readAllLines(new File(dir.getRoot(), "ReportTask").toPath());
        assertEquals(4, lines.size());
        // The first line is event0's row, carrying its name and its type 7.
        String first = new String(Base64.getDecoder().decode(lines.get(0)), StandardCharsets.UTF_8);
        assertTrue(first, first.contains("\"eventName\":\"event0\"") && first.contains("\"eventType\":7"));
        // Once the rows are gone, the quantity threshold is no longer met.
        assertFalse(ReportStrategy.getInstance(app).needReport());
    }

    @Test
    public void strategyModesPersistAndUpdate() throws Exception {
        // Walks the strategy through each mode. The second argument is the server timestamp that
        // needUpdate later compares against.
        ReportStrategy strategy = ReportStrategy.getInstance(app);
        assertFalse(strategy.needReport());
        // REALTIME is due at once, and so is PERIOD with a zero-minute period.
        strategy.setStrategyFromNetwork(ReportStrategy.Mode.REALTIME, 100, 0, 0);
        assertTrue(strategy.needReport());
        strategy.setStrategyFromNetwork(ReportStrategy.Mode.PERIOD, 200, 1, 0);
        assertTrue(strategy.needReport());
        // QUANTITY_PERIOD with quantity 2 and period 60: right after updateReportTime neither
        // limit is reached, and two new rows then meet the quantity.
        strategy.setStrategyFromNetwork(ReportStrategy.Mode.QUANTITY_PERIOD, 300, 2, 60);
        strategy.updateReportTime();
        assertFalse(strategy.needReport());
        addRows(2);
        assertTrue(strategy.needReport());

        // A fresh instance reads the stored values back. Timestamp 300 was kept, so needUpdate is
        // false for 300 and true for the newer 301.
        BehaviorTest.resetStrategy();
        ReportStrategy read = ReportStrategy.getInstance(app);
        assertTrue(read.needReport());
        assertFalse(read.needUpdate(300));
        assertTrue(read.needUpdate(301));
        // PERIOD with a 60-minute period is not due yet, even though two rows are still stored.
        read.setStrategyFromNetwork(ReportStrategy.Mode.PERIOD, 400, 2, 60);
        assertFalse(read.needReport());
    }

    /** The host's part of a finished upload: the row's state and the broadcast. */
    private void hostCompletes(ITask task, int state, String output) {
        ContentValues values = new ContentValues();
        values.put("status", state);
        values.put("output", output);
        // The row is updated before the broadcast so that the receiver, looking the task up by id,
        // sees the final status and output.
        app.getContentResolver().update(UploadController.CONTENT_URI, values, "_id = ?", new String[] {"" + task.getId()});
        // The extras are read back from the stored task so the broadcast carries exactly what the
        // controller saved.
        HashMap<String, String> extras = uploads.getTaskById(task.getId()).getExtras();
        new UserBehaviorSystemReceiver().onReceive(app, new Intent("android.intent.action.UPLOAD_COMPLETE")
                .putExtra("extra_upload_id", task.getId()).putExtra("task_type", task.getTaskType())
                .putExtra("extras", extras).putExtra("output", output));
    }

    private HttpTask report(String module, File file) {
        // Queues an upload tagged with the module and function names, the same extras ReportTask's
        // upload carries.
        HttpTask task = new HttpTask("http://collector.example/NettyReceiver/fileReceiver");
        task.addFileBody("file", file.getPath());
        task.putExtra("moduleName", module);
        task.putExtra("functionName", "UserBehavior");
        uploads.addTask(task);
        return task;
    }

    @Test
    public void uploadCompleteCleansUpAndAppliesNewStrategy() throws Exception {
        File done = dir.newFile("done.zip"), failed = dir.newFile("failed.zip"), other = dir.newFile("other.zip");
        HttpTask ok = report("BFC", done);
        // Status 8 with a strategy JSON in the output: the receiver deletes the file and the task
        // and applies realtime mode with timestamp 50. After that, 50 no longer counts as newer.
        hostCompletes(ok, 8, "{\"mode\":\"realtime\",\"timestamp\":50,\"quantity\":1,\"period_minute\":1}");
        assertFalse(done.exists());
        assertEquals(null, uploads.getTaskById(ok.getId()));
        assertTrue(ReportStrategy.getInstance(app).needReport());
        assertFalse(ReportStrategy.getInstance(app).needUpdate(50));

        HttpTask bad = report("BFC", failed);
        // A status-16 upload and an upload from another module both keep their files. The foreign
        // task stays queued and its strategy is ignored, so 60 is still newer than the stored 50.
        hostCompletes(bad, 16, "");
        HttpTask foreign = report("Other", other);
        hostCompletes(foreign, 8, "{\"mode\":\"quantity\",\"timestamp\":60}");
        assertTrue(failed.exists() && other.exists());
        assertNotNull(uploads.getTaskById(foreign.getId()));
        assertTrue(ReportStrategy.getInstance(app).needUpdate(60));
    }

    @Test
    public void networkBackRetriesFailedUploadsFiveTimesADay() throws Exception {
        // Each round marks every upload row as status 16 and sends a connectivity broadcast. The
        // receiver then leaves exactly one BFC task, with a new id whenever it retried.
        HttpTask failed = report("BFC", dir.newFile("r.zip"));
        ContentValues values = new ContentValues();
        values.put("status", 16);
        Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            app.getContentResolver().update(UploadController.CONTENT_URI, values, null, null);
            new UserBehaviorSystemReceiver().onReceive(app, back);
            List<ITask> now = uploadsOf("BFC");
            assertEquals(1, now.size());
            ids.add(now.get(0).getId());
        }
        // Five retries move the id from the original to the original plus five. The sixth round
        // finds that same task, and its retry extra, read with a default of 5, is stored as 0.
        assertEquals(failed.getId() + 5, (long) ids.get(4));
        assertEquals(ids.get(4), ids.get(5));
        assertEquals(0, uploadsOf("BFC").get(0).getIntExtra("uploadmanager-retry", 5));
    }
}
