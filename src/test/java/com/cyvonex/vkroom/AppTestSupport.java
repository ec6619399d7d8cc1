package com.cyvonex.vkroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.net.bean.AccountResp;
import com.cyvonex.vkroom.room.ui.RoomActivity;
import com.cyvonex.vkroom.ui.ClassDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Shared setup of the app's screen tests: the server replacement, the stage environment pointed at it, a signed-in user. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server on a free loopback port and selects the stage environment, as DebugActivity would. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("vkroom.stage.host", server.url());
        SPHelper.setEnv(BaseApplication.getContext(), 2);
        return server;
    }

    /** Signs a phone user in on the server and stores the token and the account, as a finished login leaves them. */
    public static void signIn(StubServer server, String phone) throws Exception {
        call(server, "POST", "account/phone/captcha", "{\"cellphoneNumber\":\"" + phone + "\"}");
        JsonObject login = call(server, "POST", "account/phone/login", "{\"cellphoneNumber\":\"" + phone
                + "\",\"verifyCode\":\"" + server.lastCode(phone) + "\",\"name\":\"\",\"deviceId\":\"t\"}");
        AccountManager.setToken(BaseApplication.getContext(), login.get("token").getAsString());
        AccountManager.setAccount(new Gson().fromJson(call(server, "GET", "account/me", null), AccountResp.class));
    }

    /** Calls the server's API as the signed-in user; answers the JSON object it returns. */
    public static JsonObject call(StubServer server, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v1/medici/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", AccountManager.getCookie());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Books a class of type 100 as the signed-in user (host 13800000001, speaking on); answers its vroomSid. */
    public static String book(StubServer server, String subject, long start, long end) throws Exception {
        return call(server, "POST", "vroom/type/100/vroom/book", "{\"hostCellphone\":\"13800000001\",\"subject\":\""
                + subject + "\",\"startTime\":" + start + ",\"endTime\":" + end + ",\"defaultStandUp\":1}")
                .get("vroomSid").getAsString();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** Runs the main looper until the app starts an activity (often after a network answer); answers its intent. */
    public static Intent nextStartedActivity() throws Exception {
        Intent[] next = {null};
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The classroom the app starts next, with the account cookie given to its page. */
    public static Intent startedRoom() throws Exception {
        Intent room = nextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(AccountManager.getCookie(), CookieManager.getInstance().getCookie(room.getStringExtra("url")));
        return room;
    }

    /** The detail screen as a list row opens it, once its data has come. */
    public static ClassDetailActivity detail(String vroomSid) throws Exception {
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("vroomSid", vroomSid)).setup().get();
        TextView id = detail.findViewById(R.id.tv_class_id);
        idleUntil(() -> vroomSid.equals(id.getText().toString()));
        return detail;
    }
}
