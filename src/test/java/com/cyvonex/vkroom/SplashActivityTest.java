package com.cyvonex.vkroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("vkroom.stage.host", server.url());
        SPHelper.setEnv(BaseApplication.getContext(), 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userWithoutAccountReachesLoginAfterVersionCheck() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) login.findViewById(R.id.vp_layout)).getCurrentItem());
    }
}
