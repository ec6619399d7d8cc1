/*
 * Signs in one account per test on a fresh StubServer, then reaches SettingActivity the way a user
 * does: by clicking "mine" on HomePageActivity and building the activity from the intent home
 * starts. Feedback is checked for its two required fields before anything reaches the server, then
 * for the post itself. Logout is checked both from the settings button and from a session the
 * server has already ended, which the app meets when home loads with the old token.
 */
package com.cyvonex.vkroom.ui;

import static com.cyvonex.vkroom.AppTestSupport.call;
import static com.cyvonex.vkroom.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.AppTestSupport;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as reached from home's "mine" (feedback, logout) and the forced logout on 3004. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.signIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asserts the click leads to SettingActivity, so a changed target fails here before any test
     * body runs.
     */
    private SettingActivity openSettings() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.layout_mine).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    @Test
    public void feedbackRefusesEmptyFieldsThenPostsBoth() throws Exception {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.layout_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        View commit = feedback.findViewById(R.id.btn_commit);
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("  ");
        commit.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("声音有回声");
        commit.performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any request: the server has stored no feedback yet.
        assertTrue(server.getFeedback().isEmpty());

        ((EditText) feedback.findViewById(R.id.edt_contact)).setText("13800000001");
        commit.performClick();
        // The activity finishing marks a successful post; the success toast is read only after
        // that.
        idleUntil(feedback::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        // The first stored item carries the typed content and contact under those two keys.
        JsonObject item = server.getFeedback().get(0);
        assertEquals("声音有回声", item.get("content").getAsString());
        assertEquals("13800000001", item.get("contact").getAsString());
    }

    @Test
    public void logoutFromSettingsClearsAccountAndOpensLoginAsNewTask() throws Exception {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.tv_logout).performClick();
        idleUntil(() -> !AccountManager.hasLogin(setting));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The CLEAR_TASK bit in the flags means login replaces the whole task rather than sitting
        // on top of settings.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void answer3004OnHomeLogsTheUserOut() throws Exception {
        // The server ends the session while the app still holds the token.
        call(server, "DELETE", "account/logout", null);
        // Home's requests now carry a token the server has dropped; the app clears the account and
        // starts login from the application context, which is why both checks use the application.
        Robolectric.buildActivity(HomePageActivity.class).setup();
        idleUntil(() -> !AccountManager.hasLogin(RuntimeEnvironment.getApplication()));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountManager.hasLogin(RuntimeEnvironment.getApplication()));
    }
}
