/*
 * Exercises FeedbackManager under Robolectric against local stub servers: submitting questions
 * with and without attached files, paging the question list with its error codes, and reacting to
 * pushed replies. Both listeners write short strings into one shared calls list. Each test asserts
 * on that list after await has pumped the main looper, where the HTTP answers are delivered, until
 * enough entries have arrived. Files attached to a question go through the upload provider stub
 * first. hostUploads plays the host's side by marking the task done and broadcasting
 * UPLOAD_COMPLETE, and only after that is the question itself posted. The list URL is a static
 * field, so tearDown restores it.
 */
package com.gardebex.bfc.component.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.gardebex.bfc.component.pushio.PushIOManager;
import com.gardebex.bfc.component.upload.uploadmanager.ITask;
import com.gardebex.bfc.component.upload.uploadmanager.UploadController;
import com.gardebex.bfc.util.Utils;
import com.gardebex.bfc.util.converter.ExtrasConverter;
import com.gardebex.stubs.FeedbackServerStub;
import com.gardebex.stubs.HttpStubs;
import com.gardebex.stubs.UploadProviderStub;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Kept so tearDown can put back the static list URL that questionListAndItsErrors points at
     * other paths; without it, later tests would query the wrong address.
     */
    private static final String LIST_URL = FeedbackManager.sGetListServerUrl;
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private Application app;
    private FeedbackServerStub server;
    private FeedbackManager manager;
    /**
     * Shared log of listener events in arrival order, e.g. start, finish true. Tests assert on its
     * size and content, so every event must be appended here.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records start, and finish with its result. Progress is ignored so that each request adds
     * exactly two entries.
     */
    private final OnFeedbackListener submitted = new OnFeedbackListener() {
        public void onStart() { calls.add("start"); }
        public void onProgress(int progress) { }
        public void onFinish(boolean result) { calls.add("finish " + result); }
    };

    /**
     * Turns each reply into one entry. A detail list becomes details followed by id:answer pairs
     * in list order, e.g. details 2:null 1:restart it for an unanswered question 2 and an answered
     * question 1. Errors record their code and pushes record the FeedBack id.
     */
    private final IQuestionListener questions = new IQuestionListener() {
        public void onQuestionDetailReply(Context context, List<Question> list) {
            StringBuilder sb = new StringBuilder("details");
            for (Question q : list) sb.append(' ').append(q.getId()).append(':').append(q.getAnswerInfo());
            calls.add(sb.toString());
        }
        public void onQuestionReplyException(Context context, String code, String message) { calls.add("error " + code); }
        public void onQuestionReply(Context context, QuestionPush push) { calls.add("reply " + push.getFeedBackID()); }
    };

    @Before
    public void setUp() throws Exception {
        // Registers the upload provider stub under the bbk_uploads authority before the manager is
        // created; uploadTask and hostUploads read and update tasks through the content resolver.
        Robolectric.buildContentProvider(UploadProviderStub.class).create("bbk_uploads");
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID. The tests compare what the server stored with
        // Utils.getDeviceID rather than with this string.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-7");
        server = new FeedbackServerStub();
        manager = new FeedbackManager(app);
    }

    @After
    public void tearDown() {
        FeedbackManager.sGetListServerUrl = LIST_URL;
    }

    /** Runs the main looper, where the HTTP answers arrive, until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idling plus a 50 ms sleep, roughly 15 seconds. Idling runs the
        // callbacks that background HTTP work posted to the main looper, and the sleep gives that
        // work time to finish.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // On failure the message is the calls recorded so far, which shows which step was missing.
        assertTrue(calls.toString(), condition.getAsBoolean());
    }

    private DataAttr question(String name) {
        // Builds a valid question for project reader with text. Callers change one field to
        // provoke a refusal, such as an empty text or a missing project name.
        return new DataAttr(app).setProjectName("reader").setQuestionName(name).setInfomation("it hangs");
    }

    @Test
    public void submitWithoutFiles() throws Exception {
        manager.request(question("q1"), submitted);
        await(() -> calls.size() == 2);
        assertEquals("[start, finish true]", calls.toString());
        // The stub keeps each posted question as JSON in arrival order, so the first one is this
        // request.
        JsonObject stored = server.questions().get(0);
        assertEquals("q1", stored.get("questionName").getAsString());
        assertEquals("com.gardebex.bfc.feedback", stored.get("packageName").getAsString());
        assertEquals(Utils.getDeviceID(app), stored.get("sn").getAsString());

        // two at once: the refused one (no text) fails, and no upload receiver is left behind
        manager.request(question("q1").setInfomation(""), submitted);
        manager.request(question("q4"), submitted);
        await(() -> calls.size() == 6);
        // The two requests run at once, so their entries interleave in any order. Sorting makes
        // the assertion independent of timing.
        List<String> both = new ArrayList<>(calls.subList(2, 6));
        java.util.Collections.sort(both);
        assertEquals("[finish false, finish true, start, start]", both.toString());
        // No UploadFinishReceiver may remain registered for UPLOAD_COMPLETE once both requests
        // have finished, whichever way they ended.
        for (android.content.BroadcastReceiver r : org.robolectric.Shadows.shadowOf(app)
                .getReceiversForIntent(new Intent("android.intent.action.UPLOAD_COMPLETE"))) {
            assertFalse(r instanceof FeedbackManager.UploadFinishReceiver);
        }

        HttpStubs.http("/feedBack/");
        // From here the submission is expected to fail: the request still starts but finishes
        // false.
        manager.request(question("q2"), submitted);
        await(() -> calls.size() == 8);
        assertEquals("finish false", calls.get(7));
        try {
            // A DataAttr without a project name is rejected at once with IllegalArgumentException,
            // before onStart, which is why the count stays at eight.
            manager.request(new DataAttr(app), submitted);
            throw new AssertionError("no project name taken");
        } catch (IllegalArgumentException expected) {
            assertEquals(8, calls.size());
        }
    }

    /** The host's part of a finished cloud upload: state, remote addresses and the broadcast. */
    private void hostUploads(ITask task, int state) {
        HashMap<String, String> remote = new HashMap<>();
        for (String name : task.getFilesMap().keySet()) remote.put(name, "http://cloud.example/" + name);
        ContentValues values = new ContentValues();
        // The status passed in decides the outcome: in these tests 8 leads to finish true and 16
        // to finish false.
        values.put("status", state);
        values.put("files", ExtrasConverter.encode(remote));
        // The provider row is written before the broadcast. The broadcast then names the finished
        // task id, task type 4 and the task's own extras.
        app.getContentResolver().update(UploadController.CONTENT_URI, values, null, null);
        app.sendBroadcast(new Intent("android.intent.action.UPLOAD_COMPLETE").putExtra("extra_upload_id", task.getId())
                .putExtra("task_type", 4).putExtra("extras", task.getExtras()));
    }

    private ITask uploadTask() {
        // Finds the feedback upload task by its moduleName and functionName extras. It returns
        // null when none is left, which the tests use to see that a task was removed.
        List<ITask> tasks = new UploadController(app).getTaskByExtras(new com.gardebex.bfc.component.upload.share.Query(),
                new String[] {"moduleName", "functionName"}, new String[] {"com.gardebex.bfc", "Feedback"});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    @Test
    public void submitWithFilesUploadsThemFirst() throws Exception {
        File shot = dir.newFile("shot.png"), log = dir.newFile("log.txt");
        // The missing path is dropped when the task is built, leaving two files keyed by file
        // name, as the next assertions show.
        manager.request(question("q1").addFile(shot.getPath()).addFile(log.getPath()).addFile("/no/such.png"), submitted);
        ITask task = uploadTask();
        assertEquals(2, task.getFilesMap().size());
        assertEquals(shot.getPath(), task.getFilesMap().get("shot.png"));
        // Nothing is posted until the upload completes; this call completes it with status 8.
        hostUploads(task, 8);
        await(() -> calls.size() == 2);
        assertEquals("[start, finish true]", calls.toString());
        // Remote addresses are joined with ## into picUrl. The file map gives no order, so either
        // order passes.
        String picUrl = server.questions().get(0).get("picUrl").getAsString();
        assertTrue(picUrl, picUrl.equals("http://cloud.example/shot.png##http://cloud.example/log.txt")
                || picUrl.equals("http://cloud.example/log.txt##http://cloud.example/shot.png"));
        // A finished upload task no longer appears in the provider.
        assertEquals(null, uploadTask());

        manager.request(question("q2").addFile(shot.getPath()), submitted);
        // A failed upload, status 16, ends the request with finish false and posts no question, so
        // the stub still holds only one.
        hostUploads(uploadTask(), 16);
        await(() -> calls.size() == 4);
        assertEquals("finish false", calls.get(3));
        assertEquals(1, server.questions().size());
    }

    @Test
    public void questionListAndItsErrors() throws Exception {
        manager.request(question("q1"), submitted);
        await(() -> calls.size() == 2);
        manager.request(question("q2"), submitted);
        await(() -> calls.size() == 4);
        // The two submissions got ids 1 and 2 from the stub, and only question 1 gets an answer.
        server.answer("1", "team", "restart it");
        String me = Utils.getDeviceID(app);
        // MODE.NEW from 0 returns both questions, newest first: question 2 without an answer, then
        // question 1 with it.
        manager.getQuestionDetailList("com.gardebex.bfc", me, "0", 10, FeedbackManager.MODE.NEW, questions);
        await(() -> calls.size() == 5);
        assertEquals("details 2:null 1:restart it", calls.get(4));
        // These two run together. OLD from id 2 yields only question 1, and another device's empty
        // list yields a bare details entry, so only membership is checked.
        manager.getQuestionDetailList("com.gardebex.bfc", me, "2", 10, FeedbackManager.MODE.OLD, questions);
        manager.getQuestionDetailList("com.gardebex.bfc", "another", "0", 10, FeedbackManager.MODE.NULL, questions);
        await(() -> calls.size() == 7);
        assertTrue(calls.contains("details 1:restart it") && calls.contains("details"));

        // The next three checks point the static list URL elsewhere and expect an error code: 2
        // for this path, the parse error for an empty 200 reply, and 404 for a path nothing
        // serves.
        FeedbackManager.sGetListServerUrl = "https://feedback.example/feedBack/modelOneFeedback";
        manager.getQuestionDetailList("com.gardebex.bfc", me, "0", 10, FeedbackManager.MODE.NEW, questions);
        await(() -> calls.size() == 8);
        assertEquals("error 2", calls.get(7));
        // Adds a handler that answers 200 with an empty body, which cannot be parsed as a list.
        HttpStubs.http("/busy").createContext("/busy", exchange -> HttpStubs.reply(exchange, 200, ""));
        FeedbackManager.sGetListServerUrl = "https://feedback.example/busy";
        manager.getQuestionDetailList("com.gardebex.bfc", me, "0", 10, FeedbackManager.MODE.NEW, questions);
        await(() -> calls.size() == 9);
        assertEquals("error " + FeedbackManager.ERROR_GSON_PARSE_EXCEPTION, calls.get(8));
        FeedbackManager.sGetListServerUrl = "https://feedback.example/nothing/here";
        manager.getQuestionDetailList("com.gardebex.bfc", me, "0", 10, FeedbackManager.MODE.NEW, questions);
        await(() -> calls.size() == 10);
        assertEquals("error 404", calls.get(9));
    }

    /**
     * Sends a push broadcast for the given tag and content, then runs the main looper so the
     * receiver handles it before the call returns.
     */
    private void push(String tag, String content) {
        app.sendBroadcast(new Intent(PushIOManager.ACTION_MESSAGE).putExtra("pushTag", tag)
                .putExtra("pushContent", content).putExtra("pushType", 1));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushedReplyFetchesTheQuestion() throws Exception {
        manager.request(question("q1"), submitted);
        await(() -> calls.size() == 2);
        server.answer("1", "team", "fixed in 2.0");
        // Cleared so that the list holds only push-related entries. The listener is set just
        // before the pushes arrive.
        calls.clear();
        manager.setQuestionListener(questions);
        // A push for another tag is ignored. An unparsable body gives error 501, and a body
        // without FeedBackID gives reply null. A proper one gives reply 1, then a fetch of
        // question 1 whose details carry the server's answer, not the pushed text.
        push("com.other.feedback", "{\"FeedBackID\":\"1\"}");
        push("com.gardebex.bfc.feedback", "not json");
        push("com.gardebex.bfc.feedback", "{\"replyName\":\"team\"}");
        push("com.gardebex.bfc.feedback", "{\"FeedBackID\":\"1\",\"replyContent\":\"fixed\"}");
        await(() -> calls.size() == 4);
        assertEquals("[error 501, reply null, reply 1, details 1:fixed in 2.0]", calls.toString());
    }
}
