/*
 * Drives RoomActivity the way the app opens it. A class is booked and joined on the stub server,
 * JoinRoomHelper starts the room, and enter answers its camera and microphone permission request.
 * The page side is played by feeding bridge URLs to the web view's WebViewClient and decoding the
 * last JavaScript evaluated, so each test checks both the call and native's reply. Every opened
 * room's controller is kept in rooms, so tearDown can pause, stop and destroy it before the server
 * stops. The tests cover the loading overlay, failures that close the room, bridge room and engine
 * calls down to the video views, downloads, and background state.
 */
package com.cyvonex.vkroom.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.cyvonex.libs.hyper.HyperBridgeTest;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.room.sdk.download.FreshDownloadManager;
import com.cyvonex.room.sdk.web.view.RoomContainerView;
import com.cyvonex.room.sdk.web.view.RoomContainerViewTest;
import com.cyvonex.sdk.player.views.GlVideoView;
import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.AppTestSupport;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.JoinRoomHelper;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.room.ui.RoomActivity;
import com.cyvonex.vkroom.ui.LoginActivity;
import com.cyvonex.vkroom.ui.VKWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The classroom as the app runs it: entered from the class screens, driven by the page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Controllers of every room a test opened; tearDown closes each of them, so no room outlives
     * its test.
     */
    private final List<ActivityController<RoomActivity>> rooms = new ArrayList<>();

    @Rule
    public final FreshDownloadManager freshDownloadManager = new FreshDownloadManager();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.signIn(server, "13900000008");
        // On Wi-Fi: the class screens join without the mobile-data question.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Each room is taken through pause, stop and destroy in order, as the system would, before
        // the server goes away.
        for (ActivityController<RoomActivity> each : rooms) {
            each.pause().stop().destroy();
        }
        server.stop();
    }

    /** A class running now, booked by the signed-in user. */
    private String bookClass() throws Exception {
        // Starts 60000 ms before now and ends 3600000 ms after now, so the class is in progress
        // when it is joined.
        return AppTestSupport.book(server, "Room", System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000);
    }

    /** Joins on the server and opens the room as the class screens do, through JoinRoomHelper. */
    private RoomActivity openRoom(boolean grant) throws Exception {
        String sid = bookClass();
        // The join answer's data.mobileUrl is the page address that JoinRoomHelper gives to the
        // room.
        String url = AppTestSupport.call(server, "POST", "vroom/type/100/vroom/" + sid + "/join", "{}")
                .getAsJsonObject("data").get("mobileUrl").getAsString();
        JoinRoomHelper.joinRoom(app, url, sid);
        // Read at once, without idling: the test expects joinRoom to start the room synchronously.
        return enter(shadowOf(app).getNextStartedActivity(), grant);
    }

    /** Starts the room from the intent the app started; the user answers its permission request. */
    private RoomActivity enter(Intent intent, boolean grant) {
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        rooms.add(room);
        RoomActivity activity = room.get();
        // Both the camera and the microphone must be among the permissions asked for. Every
        // permission asked for then gets the same answer.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The permissions are also granted on the application when the user says yes, so the app's
        // own permission checks agree with the results passed in.
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        return activity;
    }

    private static HyperWebView web(BaseActivity activity) {
        // The room's page sits in hyperWebView; other web screens use the web id.
        return activity.findViewById(activity instanceof RoomActivity ? R.id.hyperWebView : R.id.web);
    }

    private static WebViewClient client(BaseActivity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    /** The page's call, as the navigation the page makes (content as encodeURIComponent gives it). */
    private static void page(BaseActivity activity, String type, String content) throws Exception {
        // Builds the bridge URL the page would navigate to. content is URL-encoded and + is
        // replaced by %20 to match encodeURIComponent, so {"a":1} becomes %7B%22a%22%3A1%7D and a
        // space becomes %20. The client must return true, meaning it took the navigation instead
        // of loading it.
        assertTrue(client(activity).shouldOverrideUrlLoading(web(activity), "vkappbridge://privateclass/callNative?type=" + type
                + "&content=" + URLEncoder.encode(content, "UTF-8").replace("+", "%20") + "#cb1"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message native sent to the page, or null. */
    private static JSONObject toPage(BaseActivity activity) throws Exception {
        // HyperBridgeTest.answerIn extracts the JSON message from the evaluated script; its method
        // and data fields are what the tests check.
        String js = shadowOf(web(activity)).getLastEvaluatedJavascript();
        return js == null ? null : HyperBridgeTest.answerIn(js);
    }

    private static String loadingText(RoomActivity activity) {
        return ((TextView) activity.findViewById(R.id.room_loading_text)).getText().toString();
    }

    @Test
    public void enteringFromAClassDetailLoadsThePageWithTheTokenBehindTheLoadingOverlay() throws Exception {
        // The detail screen's join button; startedRoom also checks that the page URL carries the
        // account cookie.
        AppTestSupport.detail(bookClass()).findViewById(R.id.btn_go).performClick();
        Intent started = AppTestSupport.startedRoom();
        RoomActivity activity = enter(started, true);

        String url = started.getStringExtra("url");
        assertEquals(url, shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.room_loading).getVisibility());
        // The overlay starts at 0% and must read 10% once the page has finished loading.
        assertEquals("教室加载中 0%", loadingText(activity));
        ImageView gif = activity.findViewById(R.id.room_loading_view_gif);
        // The loading GIF is set asynchronously, so the test polls until a GifDrawable is in
        // place.
        AppTestSupport.idleUntil(() -> gif.getDrawable() instanceof GifDrawable);
        client(activity).onPageFinished(web(activity), url);
        assertEquals("教室加载中 10%", loadingText(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedPermissionsOrAPageThatFailsCloseTheRoom() throws Exception {
        RoomActivity refused = openRoom(false);
        assertTrue(refused.isFinishing());
        // A refused permission finishes the room before any page is loaded.
        assertNull(shadowOf(web(refused)).getLastLoadedUrl());

        RoomActivity failed = openRoom(true);
        String url = failed.getIntent().getStringExtra("url");
        boolean[] mainFrame = {false};
        // One request whose isForMainFrame answer is switched later through mainFrame, so the same
        // error can stand first for a sub-resource and then for the page itself.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame[0]; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // an image or script of the page fails: the room stays
        client(failed).onReceivedError(web(failed), request, error);
        client(failed).onPageFinished(web(failed), url);
        assertFalse(failed.isFinishing());
        // Now the page itself fails: after the finish callback the room must show the failure
        // toast and close.
        mainFrame[0] = true;
        client(failed).onReceivedError(web(failed), request, error);
        client(failed).onPageFinished(web(failed), url);
        assertEquals("加载教室失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void roomModuleAnswersEnvMovesTheOverlayQuitsAndLogsOutFromAWebPage() throws Exception {
        RoomActivity activity = openRoom(true);
        page(activity, "getNativeEnv", "");
        // The getNativeEnv reply must carry the android platform and app version 1.0.
        JSONObject env = toPage(activity);
        assertEquals("getNativeEnvCallback", env.getString("method"));
        assertEquals("android", env.getJSONObject("data").getString("platform"));
        assertEquals("1.0", env.getJSONObject("data").getString("appVersion"));

        // The overlay text is the page's message followed by the progress and %, so this message
        // at 60 reads with 60%. An empty message falls back to the default text, and 100 hides the
        // overlay.
        page(activity, "setLoadProgressBar", "{\"message\":\"进入教室 \",\"progress\":\"60\"}");
        assertEquals("进入教室 60%", loadingText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.room_loading).getVisibility());
        page(activity, "setLoadProgressBar", "{\"message\":\"\",\"progress\":\"100\"}");
        assertEquals("教室加载中 100%", loadingText(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.room_loading).getVisibility());
        page(activity, "quitRoom", "");
        assertTrue(activity.isFinishing());

        // A plain web screen on the H5 index page; logout sent from it must lead to LoginActivity
        // and leave an empty token.
        Intent index = new Intent(app, VKWebActivity.class).putExtra("url", VKRoomReq.getH5Index());
        VKWebActivity person = Robolectric.buildActivity(VKWebActivity.class, index).setup().get();
        page(person, "logout", "");
        // Started activities are drained until LoginActivity appears, since the logout may start
        // others first or wait on the network.
        AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(person).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertEquals("", SPHelper.getToken(app));
    }

    /** What the system does when a download changes: the request's status, then the completion broadcast. */
    private void report(DownloadManager.Request request, int status) {
        // The status is set before the broadcast, because the completion broadcast is the point at
        // which the app reads it.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One view entry with stream 1, at originY 0 and a size of 320x240; the width becomes the
     * view's layout width.
     */
    private static String place(String uid, int x, int index, int isShow) {
        return "{\"uid\":\"" + uid + "\",\"streamId\":\"1\",\"originX\":" + x + ",\"originY\":0,\"viewWidth\":320,"
                + "\"viewHeight\":240,\"index\":" + index + ",\"isShow\":" + isShow + "}";
    }

    @Test
    public void aWholeLessonRunsThroughTheBridgeIntoTheVideoViews() throws Exception {
        RoomActivity activity = openRoom(true);
        String uid = AccountManager.getUserId();
        page(activity, "createEngine", "{\"apptype\":2,\"roomtype\":1}");
        assertEquals("createEngineCallback", toPage(activity).getString("method"));
        page(activity, "setHostAddress", "127.0.0.1:9000");
        page(activity, "setAccessToken", "token");
        page(activity, "initClassroom", "{\"uid\":\"" + uid + "\"}");
        // The preview at x 0 and the signed-in user's stream at x 330; two children must result.
        page(activity, "viewPosition", "{\"viewPosition\":[" + place("preview", 0, 0, 1) + "," + place(uid, 330, 1, 1) + "]}");
        RoomContainerView views = activity.findViewById(R.id.roomView);
        assertEquals(2, views.getChildCount());
        GlVideoView preview = (GlVideoView) views.getChildAt(0);
        GlVideoView remote = (GlVideoView) views.getChildAt(1);
        assertEquals(330f, remote.getX(), 0f);
        assertEquals(320, remote.getLayoutParams().width);

        page(activity, "startClassroom", "{\"uid\":\"" + uid + "\"}");
        JSONObject state = toPage(activity);
        assertEquals("classroomStateCallback", state.getString("method"));
        // The reply's data is a JSON string, so it is parsed a second time to read state.
        assertEquals("started", new JSONObject(state.getString("data")).getString("state"));
        // Each control type's answer is checked in RoomConJsBridgeTest; here one control call and one signal message.
        page(activity, "micCtrl", "{\"cmd\":\"mute\"}");
        JSONObject mic = toPage(activity);
        assertEquals("micCtrlResponseCallback", mic.getString("method"));
        // micCtrl is answered with the same command the page sent.
        assertEquals("{\"cmd\":\"mute\"}", mic.getString("data"));
        // The msg value is itself escaped JSON, so quotes go through two levels of escaping.
        page(activity, "sendSignalMsg1", "{\"msg\":\"{\\\"text\\\":\\\"hi\\\"}\"}");
        assertEquals("signalMsgCallback", toPage(activity).getString("method"));

        // One tick of the engine's media clock: the camera's first picture, a grey ramp (x + y), in both views.
        // The page's messages are read one task at a time, up to the user's stream status: volume reports come from a thread of their own.
        JSONObject stream = toPage(activity);
        // Runs main-looper tasks one at a time, up to 20, until the last message is this user's
        // streamStatus. Stepping singly keeps that message from being overwritten by a volume
        // report evaluated right after it.
        for (int task = 0; task < 20 && !("streamStatus".equals(stream.getString("method"))
                && uid.equals(stream.getJSONObject("data").getString("uid"))); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            stream = toPage(activity);
        }
        assertEquals("streamStatus", stream.getString("method"));
        assertEquals(uid, stream.getJSONObject("data").getString("uid"));
        assertEquals(1, stream.getJSONObject("data").getInt("status"));
        byte[] ramp = new byte[320 * 240];
        for (int i = 0; i < ramp.length; i++) {
            // The byte for pixel i is x + y, where x = i % 320 and y = i / 320. Pixel 321 is x 1,
            // y 1, which gives 2. Values above 127 wrap when cast to byte.
            ramp[i] = (byte) (i % 320 + i / 320);
        }
        assertArrayEquals(ramp, RoomContainerViewTest.yPlaneOf(remote));
        // The preview must show the same picture as the user's remote view.
        assertArrayEquals(ramp, RoomContainerViewTest.yPlaneOf(preview));
        AppTestSupport.idleUntil(() -> "audioDataCallback".equals(toPage(activity).getString("method")));
        JSONObject audio = toPage(activity).getJSONObject("data");
        assertEquals(uid, audio.getString("uid"));
        assertTrue(audio.getInt("volume") > 0);

        // Hiding the user's stream leaves one child: the same preview object.
        page(activity, "changeViewPosition", "{\"viewPosition\":[" + place(uid, 330, 1, 0) + "]}");
        assertEquals(1, views.getChildCount());
        assertEquals(preview, views.getChildAt(0));
        page(activity, "exitClassroom", "");
        assertEquals("exited", new JSONObject(toPage(activity).getString("data")).getString("state"));
        page(activity, "destroyEngine", "");
    }

    @Test
    public void downloadFileSavesUnderTheClassroomCacheAndClearCacheRemovesIt() throws Exception {
        RoomActivity activity = openRoom(true);
        byte[] slide = "slide one".getBytes("UTF-8");
        server.putPackage("slide-1.png", slide);
        String good = server.url() + "/hybooster/slide-1.png";
        String missing = server.url() + "/hybooster/slide-2.png";
        // Two URLs separated by a comma; only slide-1.png was put on the server, so the second
        // request is expected to fail.
        page(activity, "downloadFile", "{\"filePath\":\"" + good + "," + missing + "\"}");

        // The system's DownloadManager: the two requests, then their progress and results.
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        List<DownloadManager.Request> requests = new ArrayList<>();
        // Request ids are probed from 0 to 9, and exactly two queued requests must be found.
        for (long id = 0; id < 10; id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                requests.add(shadowOf(dm).getRequest(id));
            }
        }
        assertEquals(2, requests.size());
        File file = new File(shadowOf(requests.get(0)).getDestination().getPath());
        assertEquals(new File(app.getExternalCacheDir(), "classRoom/slide-1.png"), file);
        // The first request is marked running without a broadcast; the broadcast for the second
        // must still report the first, by its URL, with status 1.
        shadowOf(requests.get(0)).setStatus(DownloadManager.STATUS_RUNNING);
        report(requests.get(1), DownloadManager.STATUS_PENDING);
        JSONObject reply = toPage(activity);
        assertEquals("downloadFileCallback", reply.getString("method"));
        assertEquals(good, reply.getJSONObject("data").getString("url"));
        assertEquals(1, reply.getJSONObject("data").getInt("status"));

        // The shadow DownloadManager transfers nothing, so the test fetches the bytes itself into
        // the destination before reporting success.
        try (InputStream in = new URL(shadowOf(requests.get(0)).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        report(requests.get(0), DownloadManager.STATUS_SUCCESSFUL);
        reply = toPage(activity).getJSONObject("data");
        // Success is reported as status 2 with the saved file's absolute path.
        assertEquals(2, reply.getInt("status"));
        assertEquals(file.getAbsolutePath(), reply.getString("path"));
        assertArrayEquals(slide, Files.readAllBytes(file.toPath()));

        // Failure is reported for the missing URL as status 3 with the message "down load failed".
        report(requests.get(1), DownloadManager.STATUS_FAILED);
        reply = toPage(activity);
        assertEquals(missing, reply.getJSONObject("data").getString("url"));
        assertEquals(3, reply.getJSONObject("data").getInt("status"));
        assertEquals("down load failed", reply.getString("msg"));

        page(activity, "clearCache", "");
        assertFalse(file.exists());
    }

    @Test
    public void backgroundAndBackTellThePageAndTheBackKeyStaysInTheRoom() throws Exception {
        RoomActivity activity = openRoom(true);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getApplicationInfo().processName, android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED makes the process look backgrounded when the room stops, so the page
        // must be told status 0.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        rooms.get(0).pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject status = toPage(activity);
        assertEquals("appStatus", status.getString("method"));
        assertEquals(0, status.getJSONObject("data").getInt("status"));

        // IMPORTANCE_FOREGROUND while the room restarts and resumes, so the page must be told
        // status 1.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        rooms.get(0).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, toPage(activity).getJSONObject("data").getInt("status"));

        // The back key must not close the room.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
