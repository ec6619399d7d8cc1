/*
 * Robolectric tests of RoomConJsBridge, which takes page calls as a type and a content string and
 * answers through the callback given to its constructor; here the callback collects answers in
 * page. call clears page, invokes callNative, runs the main looper so that posted answers arrive,
 * and parses the newest answer. Calls reaching the engine are checked as log lines under the tag
 * "seminole". The FreshDownloadManager rule gives each test a new download manager.
 */
package com.cyvonex.room.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.cyvonex.room.sdk.download.FreshDownloadManager;
import com.cyvonex.room.sdk.download.VKDownLoadService;
import com.cyvonex.room.sdk.download.param.DownLoadTaskParam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomConJsBridgeTest {
    @Rule
    public final FreshDownloadManager freshDownloadManager = new FreshDownloadManager();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> page = new ArrayList<>();
    /**
     * JUnit makes a new test instance per method, so each test gets its own bridge and page list.
     */
    private final RoomConJsBridge bridge = new RoomConJsBridge(page::add);

    private JSONObject call(String type, String content) throws JSONException {
        page.clear();
        bridge.callNative(type, content, app);
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when the call produced no answer.
        return page.isEmpty() ? null : new JSONObject(page.get(page.size() - 1));
    }

    private static boolean logged(String line) {
        // A line counts only if it matches a logged message exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("seminole")) {
            if (item.msg.equals(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachRaptorTypeReachesTheEngineAndItsAnswerReachesThePage() throws Exception {
        JSONObject reply = call("createEngine", "{\"apptype\":2,\"roomtype\":1}");
        assertEquals("createEngineCallback", reply.getString("method"));
        assertEquals("success", reply.getString("data"));
        call("setHostAddress", "sdp.local:9000");
        call("setAccessToken", "secret");
        call("initClassroom", "{\"uid\":\"1001\"}");
        call("setSdkMode", "{\"mode\":1}");
        call("setQOEMode", "{\"enable\":1}");
        call("setSpeakerMediaMode", "{\"enable\":0}");
        call("setProxy", "{\"ip\":\"proxy.local\",\"port\":8080,\"flag\":1}");
        // The logged lines show how each content is turned into an engine call. For example,
        // apptype 2 and roomtype 1 appear as APP_STUDENT CLASSROOM_ALTAR, and the token is logged
        // only as true.
        for (String line : new String[]{"createEngine APP_STUDENT CLASSROOM_ALTAR", "setHostAddress sdp.local:9000",
                "setAccessToken true", "initClassroom 1001", "setSdkMode SDK_MODE_NORMAL", "setQOEMode true",
                "setSpeakerMediaMode false", "setProxy true proxy.local:8080"}) {
            assertTrue(line, logged(line));
        }

        reply = call("startClassroom", "{}");
        assertEquals("classroomStateCallback", reply.getString("method"));
        // Here the answer's data is itself a JSON string, so it is parsed a second time.
        assertEquals("started", new JSONObject(reply.getString("data")).getString("state"));
        assertEquals("seminole-stand-in", call("getVersion", "").getString("data"));

        // Each control type answers through its own callback method, with data echoing the content
        // unchanged.
        String[][] answers = {{"roomCtrl", "classroomStateCallback"}, {"cameraCtrl", "cameraCtrlResponseCallback"},
                {"micCtrl", "micCtrlResponseCallback"}, {"speakerCtrl", "speakerCtrlResponseCallback"},
                {"externalCtrl", "appCmdCallback"}, {"sendSignalMsg", "signalMsgCallback"}};
        for (String[] answer : answers) {
            reply = call(answer[0], "{\"cmd\":\"" + answer[0] + "\"}");
            assertEquals(answer[1], reply.getString("method"));
            assertEquals("{\"cmd\":\"" + answer[0] + "\"}", reply.getString("data"));
        }
        // The content's msg is a JSON string. The answer carries it back with a timestamp added.
        reply = call("sendSignalMsg1", "{\"msg\":\"{\\\"text\\\":\\\"hi\\\"}\"}");
        assertEquals("signalMsgCallback", reply.getString("method"));
        JSONObject msg = new JSONObject(new JSONObject(reply.getString("data")).getString("msg"));
        assertEquals("hi", msg.getString("text"));
        assertTrue(msg.getLong("timestamp") > 0);

        reply = call("exitClassroom", "");
        assertEquals("exited", new JSONObject(reply.getString("data")).getString("state"));
        call("destroyEngine", "");
        assertThrows(NullPointerException.class, () -> bridge.callNative("micCtrl", "{}", app));
    }

    /** downloadFile and clearCache run from the page in RoomActivityTest; here the progress percent. */
    @Test
    @SuppressWarnings("unchecked")
    public void downloadProgressReachesThePageAsAPercent() throws Exception {
        // This enqueues a download task in the manager's queue.
        call("downloadFile", "{\"filePath\":\"http://files.local/docs/a.png\"}");
        // The shadow's cursor reads sizes as 0, so the progress values are handed to the listener itself.
        Field queue = VKDownLoadService.getVKDownLoadManager(app).getClass().getDeclaredField("mQueue");
        queue.setAccessible(true);
        for (DownLoadTaskParam task : ((Map<Long, DownLoadTaskParam>) queue.get(VKDownLoadService.getVKDownLoadManager(app))).values()) {
            // 100 of 400 gives 25 percent.
            task.downLoadListener.onProgress(100, 400);
        }
        // The progress answer is the first message on the page and carries the url with the
        // percent.
        JSONObject data = new JSONObject(page.get(0)).getJSONObject("data");
        assertEquals("http://files.local/docs/a.png", data.getString("url"));
        assertEquals(25, data.getInt("percent"));
    }
}
