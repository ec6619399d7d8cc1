/*
 * Tests the two QA screens against the stub server with a signed-in user. SplashActivity posts
 * notification 1024, whose content intent opens DebugActivity, where radio buttons switch the host
 * environment. TestActivity takes a typed URL and opens it in WebTestActivity with the account
 * cookie only for the server's host. setUp starts the server, which also selects the stage
 * environment, and signs in, so each test starts signed in on stage; tearDown stops the server.
 */
package com.cyvonex.vkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyvonex.debug.DebugActivity;
import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.net.VKRoomReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The QA screens: the environment switch reached from the splash's debug notification, the URL test screen. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.signIn(server, "13800000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void debugNotificationOpensEnvironmentSwitch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the PendingIntent of notification 1024 into the Intent it carries; building
        // DebugActivity from that Intent stands in for tapping the notification.
        Intent open = shadowOf(shadowOf(manager).getNotification(1024).contentIntent).getSavedIntent();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, open).setup().get();
        // The first toast names the current environment, which is stage because startServer
        // selected it.
        assertEquals("当前环境是stage", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) debug.findViewById(R.id.rb_stage)).isChecked());

        // Choosing online must show the restart toast, switch the request host to HOST_ONLIE,
        // serve the H5 agreement over https and sign the user out.
        debug.findViewById(R.id.rb_online).performClick();
        assertEquals("已切到online环境，请重启app", ShadowToast.getTextOfLatestToast());
        assertEquals(VKRoomReq.HOST_ONLIE, VKRoomReq.getHostEnv());
        assertTrue(VKRoomReq.getH5Agreement().startsWith("https://"));
        assertFalse(AccountManager.hasLogin(debug));
    }

    @Test
    public void testScreenRefusesEmptyUrlAndOpensTypedUrlWithCookie() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // With the field empty, the button shows a toast and starts no activity.
        test.findViewById(R.id.button).performClick();
        assertEquals("请输入url", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(test).getNextStartedActivity());

        // A URL on the stub server's host, which is the host the account cookie is expected to be
        // set for.
        String url = server.url() + "/rubikcube-weline/person/index";
        ((EditText) test.findViewById(R.id.edit)).setText(url);
        test.findViewById(R.id.button).performClick();
        WebTestActivity web = Robolectric.buildActivity(WebTestActivity.class,
                shadowOf(test).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(AccountManager.getCookie(), CookieManager.getInstance().getCookie(url));
        // The web page must refuse to load http content inside the https page it is not.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.web)).getSettings().getMixedContentMode());

        // another host's page opens without the account token
        String other = "http://other.example/page";
        // Opens a page on a different host directly; assertNull then shows the account cookie was
        // not set for it.
        Robolectric.buildActivity(WebTestActivity.class, new Intent(test, WebTestActivity.class).putExtra("url", other)).setup();
        assertNull(CookieManager.getInstance().getCookie(other));
    }
}
