/*
 * Drives the class-join flow under Robolectric against a StubServer that AppTestSupport starts
 * before each test and stops after it. setUp signs in a creator and books four classes relative to
 * the current clock: one already running, one starting in an hour, one cancelled through the
 * server, and one that ended an hour ago. The tests type these ids into the class-id field of
 * LoginActivity or JoinClassActivity and click join. Each then waits through idleUntil for what
 * the screen shows: a refusal toast, the countdown view for the later class, or the started
 * classroom intent whose url carries the running class id.
 */
package com.cyvonex.vkroom.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.AppTestSupport;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.ClipBoardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Joining a class from the login screen's tab and from JoinClassActivity, on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class JoinJobsTest {

    /**
     * One minute in milliseconds, 60 * 1000 = 60000, so book(-MINUTE, 60 * MINUTE) spans from one
     * minute ago to an hour from now.
     */
    private static final long MINUTE = 60 * 1000;

    private StubServer server;
    /**
     * Class ids returned by book; setUp runs before every test, so each test gets four freshly
     * booked ids.
     */
    private String running;
    private String later;
    private String cancelled;
    private String finished;

    /** A creator books four classes: running now, starting in an hour, cancelled, finished. */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.signIn(server, "13600000001");
        running = book(-MINUTE, 60 * MINUTE);
        later = book(60 * MINUTE, 120 * MINUTE);
        cancelled = book(60 * MINUTE, 120 * MINUTE);
        // Cancels through the server's own endpoint under the signed-in creator, so the app later
        // sees this id as cancelled; the same type 100 appears in the classroom url the tests
        // expect.
        AppTestSupport.call(server, "DELETE", "vroom/type/100/vroom/" + cancelled + "/cancel", null);
        // Runs from 120 to 60 minutes before now, so this class ended an hour before the test
        // starts.
        finished = book(-120 * MINUTE, -60 * MINUTE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String book(long start, long end) throws Exception {
        // Both offsets are added to this one clock reading, so start and end share a base; a
        // negative offset places that end in the past.
        long now = System.currentTimeMillis();
        return AppTestSupport.book(server, "数学", now + start, now + end);
    }

    /** Clicks join and waits for the toast the screen shows. */
    private void joinRefused(Activity screen, String id, String toast) throws Exception {
        // A null id leaves whatever the field already holds, as when a copied invitation has
        // filled it.
        if (id != null) {
            ((EditText) screen.findViewById(R.id.edt_classId)).setText(id);
        }
        screen.findViewById(R.id.btn_join).performClick();
        // Only the newest toast's text is checked; successive calls here expect different
        // messages, so each wait is met by its own join.
        AppTestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestJoinsFromLoginScreenTab() throws Exception {
        // Clearing the stored account makes this a guest join, although setUp signed in on the
        // server.
        AccountManager.clear(BaseApplication.getContext());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        joinRefused(login, cancelled, "课程已取消");
        joinRefused(login, finished, "课程已结束");

        ((EditText) login.findViewById(R.id.edt_classId)).setText(later);
        login.findViewById(R.id.btn_join).performClick();
        // For the class an hour away the screen shows its countdown instead of entering the room.
        AppTestSupport.idleUntil(() -> login.findViewById(R.id.countDownView).getVisibility() == View.VISIBLE);

        // Robolectric's network is mobile data: the warning comes first
        ((EditText) login.findViewById(R.id.edt_classId)).setText(running);
        login.findViewById(R.id.btn_join).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        // Confirming the mobile-data warning lets the join go on and start the classroom.
        warning.findViewById(R.id.confirm).performClick();
        // Expected url is the server's base url plus /classroom?type=100&vroomSid= and the running
        // class id.
        assertEquals(server.url() + "/classroom?type=100&vroomSid=" + running, AppTestSupport.startedRoom().getStringExtra("url"));
    }

    @Test
    public void aJoinRefusedAfterTheDetailSaysWhy() throws Exception {
        JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class).setup().get();
        // Ends 2000 ms after now, so the class is running when its detail is fetched but over once
        // the join request goes out.
        String ending = book(-MINUTE, 2000);
        ((EditText) join.findViewById(R.id.edt_classId)).setText(ending);
        join.findViewById(R.id.btn_join).performClick();
        // the detail (running) waits for the main thread; the join it sends goes out after the class ended
        Thread.sleep(3000);
        AppTestSupport.idleUntil(() -> "课程已结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userJoinsByIdFromCopiedInvitationOrTyped() throws Exception {
        // Signs in a second account, so the joiner is not the creator.
        AppTestSupport.signIn(server, "13600000002");
        // Sets Wi-Fi as the active network, so unlike the guest test no mobile-data dialog stands
        // between join and the classroom.
        shadowOf((ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The invitation carries the cancelled id on its own line and in the link; the assertion
        // below shows the screen prefilled the field from the clipboard when it started.
        ClipBoardUtils.copy(BaseApplication.getContext(), "欢迎加入课程: 数学\n课程ID: " + cancelled
                + "\nhttp://classroom.example/#/webPage?roomId=" + cancelled);
        JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class).setup().get();
        EditText id = join.findViewById(R.id.edt_classId);
        assertEquals(cancelled, id.getText().toString());
        joinRefused(join, null, "课程已取消");

        id.setText("");
        // Only the digits are typed; if the id contains dashes, the equality below means the field
        // puts them back as the input arrives.
        for (char digit : finished.replace("-", "").toCharArray()) {
            id.append(String.valueOf(digit));
        }
        assertEquals(finished, id.getText().toString());
        joinRefused(join, null, "课程已结束");

        id.setText(later);
        join.findViewById(R.id.btn_join).performClick();
        AppTestSupport.idleUntil(() -> join.findViewById(R.id.countDownView).getVisibility() == View.VISIBLE);

        ((EditText) join.findViewById(R.id.edt_name)).setText("小明");
        id.setText(running);
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(server.url() + "/classroom?type=100&vroomSid=" + running, AppTestSupport.startedRoom().getStringExtra("url"));
        // The server stored the typed name for the second account, so joining also saved the name.
        assertEquals("小明", AppTestSupport.call(server, "GET", "account/me", null).get("name").getAsString());
    }
}
