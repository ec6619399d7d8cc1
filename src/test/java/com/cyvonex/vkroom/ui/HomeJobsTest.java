/*
 * Drives the home screen under Robolectric against a stub server that is started before each test
 * and stopped after it; each test signs in for itself. The phone sign-in is expected to leave the
 * bind-phone panel hidden, while signInByEmail creates an account without a phone, for which the
 * panel is expected to appear. The tests book classes on the server, build HomePageActivity, and
 * check that the radio buttons and the ViewPager follow each other and that the home tab's list
 * and buttons start the right screens. Code sending, a wrong code, binding, and an account bound
 * elsewhere are checked through toasts, the panel's visibility and the server's account record.
 */
package com.cyvonex.vkroom.ui;

import static com.cyvonex.vkroom.AppTestSupport.book;
import static com.cyvonex.vkroom.AppTestSupport.call;
import static com.cyvonex.vkroom.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.AppTestSupport;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its tabs, the home tab's content and the bind-phone panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final long HOUR = 3600 * 1000;
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No sign-in here: each test picks a phone or e-mail account.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsSwitchBetweenHomeAndScheduleByButtonAndSwipe() throws Exception {
        AppTestSupport.signIn(server, "13800000001");
        // A class 24 to 25 hours ahead gives the schedule list exactly one row.
        book(server, "排课", System.currentTimeMillis() + 24 * HOUR, System.currentTimeMillis() + 25 * HOUR);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp);
        assertEquals(0, pager.getCurrentItem());

        home.findViewById(R.id.rb_schedule).performClick();
        // Clicking the radio button moves the pager at once, with no idling needed.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = home.findViewById(R.id.rv_total);
        // The schedule list is loaded asynchronously; the test waits until it is visible and holds
        // its one row.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);

        pager.setCurrentItem(0);
        // Moving the pager back by code must check the matching radio button too.
        assertTrue(((RadioButton) home.findViewById(R.id.rb_home)).isChecked());
        // a phone user: the server says no binding is needed, so the panel stays hidden
        assertEquals(View.GONE, home.findViewById(R.id.ll_bindPhone).getVisibility());
    }

    @Test
    public void homeTabListsTodaysClassesAndLeadsToCreateJoinScheduleAndDetail() throws Exception {
        AppTestSupport.signIn(server, "13800000001");
        long now = System.currentTimeMillis();
        String today = book(server, "今天的课", now, now + HOUR);
        book(server, "明天的课", now + 24 * HOUR, now + 25 * HOUR);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_today);
        // Only the class starting now belongs to today's list; tomorrow's is left out, so exactly
        // one row appears.
        idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("今天的课", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Rows in today's list carry no date header.
        assertEquals(View.GONE, row.findViewById(R.id.tv_date).getVisibility());

        row.findViewById(R.id.ll_class).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(today, detail.getStringExtra("vroomSid"));
        home.findViewById(R.id.tv_creat).performClick();
        assertEquals(CreatSmallClassActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_join).performClick();
        assertEquals(JoinClassActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // "More" switches to the schedule page and checks its radio button.
        home.findViewById(R.id.tv_more).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.rb_schedule)).isChecked());
    }

    /** Signs an e-mail user in (image captcha, then e-mail and password): an account with no phone. */
    private void signInByEmail(String email) throws Exception {
        // Gets a captcha key from the server and reads its answer back from the stub, as a user
        // would type it.
        String key = call(server, "POST", "account/captcha", null).get("key").getAsString();
        // The JSON is built by concatenation, so the e-mail must not contain quotes or
        // backslashes.
        JsonObject login = call(server, "POST", "account/login", "{\"email\":\"" + email + "\",\"password\":\"pw\",\"key\":\""
                + key + "\",\"captcha\":\"" + server.captchaText(key) + "\"}");
        // Stores the token where the app reads it, so the screens built afterwards act as this
        // account.
        AccountManager.setToken(BaseApplication.getContext(), login.get("token").getAsString());
    }

    @Test
    public void bindPanelSendsCodeShowsServerRefusalAndBindsPhone() throws Exception {
        signInByEmail("mail@example.com");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View panel = home.findViewById(R.id.ll_bindPhone);
        // The panel's visibility follows an asynchronous account check, so the test waits for it.
        idleUntil(() -> panel.getVisibility() == View.VISIBLE);

        ((EditText) home.findViewById(R.id.edit_phone)).setText("13900000002");
        home.findViewById(R.id.ll_verify).performClick();
        TextView send = home.findViewById(R.id.tv_send);
        // Once the code has been sent, the button counts down from 60 seconds.
        idleUntil(() -> send.getText().toString().equals("(60s)重新获取"));
        EditText code = home.findViewById(R.id.edit_verifycode);
        code.setText("x");
        home.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the panel open.
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The stub keeps the last code sent to each number, which stands in for reading the text
        // message.
        code.setText(server.lastCode("13900000002"));
        home.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
        // The server's account record confirms that the phone is now bound.
        assertEquals("13900000002", call(server, "GET", "account/me", null).get("cellphone").getAsString());
    }

    @Test
    public void bindPanelOfAnAccountBoundMeanwhileSaysAlreadyBound() throws Exception {
        signInByEmail("mail@example.com");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View panel = home.findViewById(R.id.ll_bindPhone);
        idleUntil(() -> panel.getVisibility() == View.VISIBLE);
        // bound on another device while this panel is open
        call(server, "POST", "account/phone/captcha", "{\"cellphoneNumber\":\"13900000003\"}");
        call(server, "POST", "user/phone", "{\"cellphoneNumber\":\"13900000003\",\"verifyCode\":\"" + server.lastCode("13900000003") + "\"}");

        ((EditText) home.findViewById(R.id.edit_phone)).setText("13900000004");
        ((EditText) home.findViewById(R.id.edit_verifycode)).setText("123456");
        home.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "该账号已经绑定过手机".equals(ShadowToast.getTextOfLatestToast()));
        // On that refusal the panel hides, since there is nothing left to bind.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
