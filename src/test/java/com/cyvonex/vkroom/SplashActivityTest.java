/*
 * Tests SplashActivity's start-up paths against the stub server: the version check and its update
 * dialog, where signed-out and signed-in users are sent, leaving before the answer arrives,
 * VKDialog's buttons, and first-launch tracking. setUp starts a fresh server, which points the
 * stage host at it, and tearDown stops it. Network answers arrive on other threads, so most waits
 * go through AppTestSupport.idleUntil, which polls the main looper, rather than a single idle.
 */
package com.cyvonex.vkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.helper.dialog.VKDialog;
import com.cyvonex.vkroom.sensor.SensorUtils;
import com.cyvonex.vkroom.ui.HomePageActivity;
import com.cyvonex.vkroom.ui.LoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userWithoutAccountReachesLoginAfterVersionCheck() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no account stored, the splash is expected to go to LoginActivity once the version
        // answer has come back.
        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen must open with its pager on the page at index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) login.findViewById(R.id.vp_layout)).getCurrentItem());
    }

    @Test
    public void newerVersionShowsUpdateDialogWithCancelUnlessForced() throws Exception {
        // The server now reports version 9.0 as an optional update, with the given text as the
        // dialog message.
        server.setVersion("9.0", "新功能", "optional", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancelling the optional update lets the splash go on and start its next activity.
        dialog.findViewById(R.id.cancel).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null);

        // The same version as a forced update: a second splash must show a new dialog whose cancel
        // button is GONE.
        server.setVersion("9.0", "必须更新", "force", null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for a dialog other than the first, because the first one is still the latest until
        // the new one appears.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void leavingBeforeTheVersionAnswerShowsNoDialog() throws Exception {
        server.setVersion("9.0", "新功能", "optional", null);
        // the user leaves before the answer comes
        Robolectric.buildActivity(SplashActivity.class).create().destroy();
        // A real 1 s sleep lets the background answer arrive; the idle that follows runs whatever
        // it posted, and no dialog may come of it.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDialogThatCannotBeCancelledClosesOnEitherButton() {
        List<String> said = new ArrayList<>();
        // The two callbacks record which button acted, so the list shows the order and number of
        // calls.
        VKDialog dialog = new VKDialog(Robolectric.buildActivity(SplashActivity.class).setup().get())
                .setConfirmButton("更新", () -> said.add("confirm")).setCancelButton("取消", () -> said.add("cancel"));
        // Not cancelable, and the cancel listener records "cancelled". The list must contain only
        // "confirm" afterwards, so pressing a button must not count as cancelling.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(d -> said.add("cancelled"));
        dialog.show();
        dialog.findViewById(R.id.confirm).performClick();
        // The main looper is idled before the check, so a dismissal the click posts is applied
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("confirm"), said);
        // Shown again: the cancel button must close the dialog as well.
        dialog.show();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signedInUserReachesHomeOnNetworkError() throws Exception {
        AppTestSupport.signIn(server, "13700000001");
        // Port 1 on loopback refuses connections, so the version check fails; a signed-in user
        // must still reach HomePageActivity.
        System.setProperty("vkroom.stage.host", "http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomePageActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchIsTrackedOnce() throws Exception {
        List<String> events = new ArrayList<>();
        // For SensorUtils.EVENT the callback records the EVENT_ID property, otherwise the event
        // name. The list is guarded because the callback may run on another thread, and returning
        // true lets each event go on.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> {
            synchronized (events) {
                events.add(name.equals(SensorUtils.EVENT) ? properties.optString(SensorUtils.EVENT_ID) : name);
            }
            return true;
        });
        // Two launches in one app run; install_first must be counted once across both.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A marker event tracked after both launches; the count is taken only after the callback
        // has seen it.
        SensorsDataAPI.sharedInstance().track("end");
        AppTestSupport.idleUntil(() -> {
            synchronized (events) {
                return events.contains("end");
            }
        });
        assertEquals(1, events.stream().filter("install_first"::equals).count());
    }
}
