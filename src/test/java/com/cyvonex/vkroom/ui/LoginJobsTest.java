/*
 * Covers phone and SMS-code sign-in on LoginActivity against a fresh StubServer for each test.
 * askCode opens the first tab, types the phone, asks for a code and waits until the send label
 * shows its 60-second resend text; logIn then types a code, clicks login and returns the next
 * started activity's intent. The server's lastCode supplies the code it issued. The tests check
 * that the tab and button read register or login depending on whether the phone already has an
 * account, what home receives after each, and that the agreement, privacy and index H5 pages open
 * with the expected urls and the token cookie.
 */
package com.cyvonex.vkroom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.AppTestSupport;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.net.VKRoomReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login and registration with phone and SMS code, the H5 pages, on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen's first tab, with the phone typed and the code asked for. */
    private LoginActivity askCode(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewPager) login.findViewById(R.id.vp_layout)).setCurrentItem(0);
        ((TextView) login.findViewById(R.id.edit_phone)).setText(phone);
        // The verify click asks the server for a code; the wait below ends only once the label
        // shows the 60-second resend countdown.
        login.findViewById(R.id.ll_verify).performClick();
        TextView send = login.findViewById(R.id.tv_send);
        AppTestSupport.idleUntil(() -> send.getText().toString().equals("(60s)重新获取"));
        return login;
    }

    private Intent logIn(LoginActivity login, String code) throws Exception {
        ((TextView) login.findViewById(R.id.edt_verifycode)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        // The returned intent is how the tests see where a successful login leads.
        return AppTestSupport.nextStartedActivity();
    }

    @Test
    public void newPhoneRegistersAndOpensHomeWithOrganisationPage() throws Exception {
        LoginActivity login = askCode("13900000001");
        TabLayout tabs = login.findViewById(R.id.tab_layout);
        // A phone with no account turns both the first tab and the confirm button into the
        // register label.
        assertEquals(login.getString(R.string.registered), tabs.getTabAt(0).getText().toString());
        TextView button = login.findViewById(R.id.btn_login).findViewById(R.id.btn_complete);
        assertEquals(login.getString(R.string.registered), button.getText().toString());

        Intent home = logIn(login, server.lastCode("13900000001"));
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // A new phone gives home an is_first_register flag of true; the existing-account test
        // below expects false.
        assertTrue(home.getBooleanExtra("is_first_register", false));
        // The account may be stored after home is started, so the test waits for the stored phone
        // before reading the name.
        AppTestSupport.idleUntil(() -> "13900000001".equals(AccountManager.getAccountCellPhone()));
        // The default name ends with the same four digits as the phone, 0001 from 13900000001.
        assertEquals("用户0001", AccountManager.getAccountName());

        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        // Built from the registration intent, home at once starts the organisation H5 page with
        // its title.
        Intent organ = shadowOf(page).getNextStartedActivity();
        assertEquals(VKRoomReq.getH5Organ(), organ.getStringExtra("url"));
        assertEquals("机构信息", organ.getStringExtra("title"));
    }

    @Test
    public void registeredPhoneLogsInAfterWrongCodeIsRefused() throws Exception {
        // Registering through the server and then clearing the app's account makes the phone known
        // while the app is logged out.
        AppTestSupport.signIn(server, "13900000002");
        AccountManager.clear(BaseApplication.getContext());
        LoginActivity login = askCode("13900000002");
        assertEquals(login.getString(R.string.login), ((TabLayout) login.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());

        ((TextView) login.findViewById(R.id.edt_verifycode)).setText("1");
        login.findViewById(R.id.btn_login).performClick();
        // The code "1" is refused with a toast, and the next assertion shows the code field is
        // emptied afterwards.
        AppTestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) login.findViewById(R.id.edt_verifycode)).getText().toString());

        Intent home = logIn(login, server.lastCode("13900000002"));
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(false, home.getBooleanExtra("is_first_register", true));
        assertTrue(AccountManager.hasLogin(login));
    }

    @Test
    public void agreementPrivacyAndIndexPagesOpenWithTokenCookie() throws Exception {
        LoginActivity login = askCode("13900000003");
        TextView rule = login.findViewById(R.id.tv_rule);
        // The rule text holds its links as clickable spans in order: the first opens the agreement
        // page, the second the privacy page.
        ClickableSpan[] links = ((Spanned) rule.getText()).getSpans(0, rule.length(), ClickableSpan.class);
        links[0].onClick(rule);
        assertEquals(VKRoomReq.getH5Agreement(), shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(rule);
        assertEquals(VKRoomReq.getH5Privacy(), shadowOf(login).getNextStartedActivity().getStringExtra("url"));

        // Signing in gives home a token, which the index page's cookie is later checked against.
        AppTestSupport.signIn(server, "13900000004");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.iv_logo).performClick();
        Intent index = shadowOf(home).getNextStartedActivity();
        assertEquals(VKWebActivity.class.getName(), index.getComponent().getClassName());
        assertEquals(VKRoomReq.getH5Index(), index.getStringExtra("url"));
        // Building VKWebActivity from the intent is what sets the cookie; the check below reads it
        // back from CookieManager for the page url.
        Robolectric.buildActivity(VKWebActivity.class, index).setup();
        assertTrue(CookieManager.getInstance().getCookie(index.getStringExtra("url")).contains(AccountManager.getCookie()));
    }
}
