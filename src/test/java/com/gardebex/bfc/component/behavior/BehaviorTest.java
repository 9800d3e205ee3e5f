/*
 * Robolectric tests of the behaviour component, run with App as the application. They check that
 * start-up installs CrashHandler unless crashes repeat, and that an activity's resume-to-pause
 * time and app attributes become provider rows. They check that a crash writes a report, an event
 * row, a count and a restart alarm, that EventAttr times functions, and that the upload service
 * intent names the plug-in. The tests read and write the crash-count file directly and reset
 * static state around each run.
 */
package com.gardebex.bfc.component.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardebex.bfc.component.behavior.exception.CrashHandler;
import com.gardebex.bfc.component.behavior.exception.CrashReportActivity;
import com.gardebex.bfc.component.behavior.exception.UploadUtils;
import com.gardebex.bfc.component.behavior.share.BCColumns;
import com.gardebex.bfc.component.behavior.share.EventAttr;
import com.gardebex.bfc.component.behavior.share.UserAttr;
import com.gardebex.bfc.component.behavior.strategy.ReportStrategy;
import com.gardebex.bfc.util.ui.fileselector.EntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Config makes App the application Robolectric creates per test, so its start-up runs before each
 * test method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehaviorTest.App.class)
public class BehaviorTest {
    private App app;

    /** An app as it extends BCApplication. */
    public static class App extends BCApplication {
        /**
         * Static so a test can flip it before calling initApplication; tearDown puts it back.
         */
        static boolean needCrash = true;

        public boolean onCrashNeedUIReport() { return true; }
        public boolean onNeedCrashExeception() { return needCrash; }
        public UserAttr getUserAttr() { return new UserAttr().setUserId("u1"); }
    }

    /** A fresh strategy, read from this test's preferences. */
    public static void resetStrategy() throws Exception {
        // The static instance would outlive each test's application; clearing it by reflection
        // lets the next use build a new one.
        Field instance = ReportStrategy.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetStrategy();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The app made its crash handler the JVM's; a stray exception must not end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // So the next test's start-up installs the handler again.
        App.needCrash = true;
    }

    private Cursor rows() {
        return app.getContentResolver().query(BCColumns.CONTENT_URI, null, null, null, null);
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private File countFile() {
        // Path of the crash-count file in the cache directory; writeCount and readCount must match
        // its layout of an int count, then a long millisecond time, written through an object
        // stream.
        return new File(app.getCacheDir(), "CrashLaunchCount.sav");
    }

    private void writeCount(int count, long time) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(countFile()))) {
            out.writeInt(count);
            out.writeLong(time);
        }
    }

    private int readCount() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(countFile()))) {
            return in.readInt();
        }
    }

    @Test
    public void appStartsCollectorAndCrashHandlerWithRestartRule() throws Exception {
        // App start-up already installed the singleton as the default handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Thread.setDefaultUncaughtExceptionHandler(null);
        App.needCrash = false;
        // With onNeedCrashExeception false, start-up leaves the default handler unset.
        BCApplication.initApplication(app, app, app);
        assertNotSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        App.needCrash = true;

        // A count of 3 stamped now keeps the handler off and resets the count to 0.
        writeCount(3, System.currentTimeMillis());
        BCApplication.initApplication(app, app, app);
        assertNotSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(0, readCount());
        // The same count stamped 60000 ms earlier no longer blocks the handler.
        writeCount(3, System.currentTimeMillis() - 60000);
        BCApplication.initApplication(app, app, app);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(0, readCount());
    }

    @Test
    public void activitiesRecordLaunchAndTimeSpent() {
        // Resumes the activity, then moves the shadow clock 1500 ms before pausing.
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).create().start().resume();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        controller.pause();
        try (Cursor c = rows()) {
            // Two rows: a type 3 row with user and app attributes, then a type 2 row for the
            // activity.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow(BCColumns.COLUMN_EA_EVENTTYPE)));
            assertEquals("com.gardebex.bfc", text(c, BCColumns.COLUMN_EA_MODULEDETAIL));
            assertEquals("u1", text(c, BCColumns.COLUMN_UA_USERID));
            assertEquals("com.gardebex.bfc", text(c, BCColumns.COLUMN_AA_PACKAGENAME));
            assertEquals("1.0", text(c, BCColumns.COLUMN_AA_APPVER));
            c.moveToNext();
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow(BCColumns.COLUMN_EA_EVENTTYPE)));
            assertEquals(EntryActivity.class.getName(), text(c, BCColumns.COLUMN_EA_ACTIVITY));
            // The 1500 ms between resume and pause, stored as text.
            assertEquals("1500", text(c, BCColumns.COLUMN_EA_TVALUE));
            assertEquals("com.gardebex.bfc", text(c, BCColumns.COLUMN_EA_MODULEDETAIL));
            assertEquals("BFC SDK", text(c, BCColumns.COLUMN_EA_EVENTNAME));
        }
    }

    /** Lets the handler run while its System.exit is turned back. */
    @SuppressWarnings("removal")
    private void crash(Throwable ex) {
        // checkExit turns the handler's System.exit into an exception caught below;
        // checkPermission allows everything else, which the default would check.
        SecurityManager noExit = new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        };
        System.setSecurityManager(noExit);
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), ex);
        } catch (SecurityException expected) {
            // The handler must exit with status 1.
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // Removed in finally so that later code runs without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void crashWritesReportEventCountAndRestartAlarm() throws Exception {
        crash(new IllegalStateException("boom"));
        File report = new File(CrashHandler.getInstance().getLastCrashReportFile());
        // Named crash--, then digits and dashes, two dot-separated numbers, then .cr.
        assertTrue(report.getName().matches("crash--[\\d-]+\\.\\d+\\.\\d+\\.cr"));
        // The Java literal's double backslash matches a backslash before the colon in the file.
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("IllegalStateException\\: boom"));
        try (Cursor c = rows()) {
            // The newest row is the crash: type 9, the exception text as value, a fixed function
            // label, and the class name as module detail.
            c.moveToLast();
            assertEquals(9, c.getInt(c.getColumnIndexOrThrow(BCColumns.COLUMN_EA_EVENTTYPE)));
            assertTrue(text(c, BCColumns.COLUMN_EA_TVALUE).startsWith("java.lang.IllegalStateException: boom"));
            assertEquals("应用异常", text(c, BCColumns.COLUMN_EA_FUNCTIONNAME));
            assertEquals(IllegalStateException.class.getName(), text(c, BCColumns.COLUMN_EA_MODULEDETAIL));
        }
        assertEquals(1, readCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the scheduled alarm's PendingIntent to see which activity it would open.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CrashReportActivity.class.getName(), restart.getComponent().getClassName());

        // From a stored count of 2, the next crash reaches 3 and schedules no restart alarm.
        writeCount(2, 0);
        crash(new RuntimeException("again"));
        assertEquals(3, readCount());
        // getNextScheduledAlarm removed the first alarm from the shadow's list, so null means this
        // crash set none.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        ActivityController<CrashReportActivity> shown = Robolectric.buildActivity(CrashReportActivity.class).setup();
        // Views are found by position: the title, a group holding the report text, then the
        // confirm view; reordering the layout breaks these lookups.
        ViewGroup content = (ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Crash report for com.gardebex.bfc", ((TextView) content.getChildAt(0)).getText().toString());
        String info = ((TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getText().toString();
        // Starts with the newest report's path and holds the second crash's message.
        assertTrue(info.startsWith(CrashHandler.getInstance().getLastCrashReportFile() + " -----"));
        assertTrue(info.contains("again"));
        View confirm = content.getChildAt(2);
        confirm.performClick();
        assertTrue(shown.get().isFinishing());
        shown.destroy();
        // After the click and destroy, the crash count is back to 0.
        assertEquals(0, readCount());
    }

    @Test
    public void timingRecordsOnceAndMeasures() {
        EventAttr timed = new EventAttr(EventAttr.EType.FUNCTION).setFunctionName("lesson");
        // The first call starts timing and returns true; a repeat for the same function returns
        // false.
        assertTrue(timed.recordTime(app));
        assertFalse(timed.recordTime(app));
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        // Equals the 2500 ms the shadow clock moved.
        assertEquals(2500, timed.calcuDuring(app));
        // A function never recorded measures -1.
        assertEquals(-1, new EventAttr(EventAttr.EType.FUNCTION).setFunctionName("none").calcuDuring(app));
    }

    @Test
    public void uploadServiceIsAskedFor() {
        // A null context must return without throwing and start nothing: the first started service
        // seen is the app's.
        UploadUtils.startUploadService(null);
        UploadUtils.startUploadService(app);
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(UploadUtils.ACTION_UPLOAD_SERVICE, asked.getAction());
        // The same package as BFCInformationUtil.BFC_PACKAGE.
        assertEquals("com.gardebex.bfc.app.bfcpackage", asked.getPackage());
    }
}
