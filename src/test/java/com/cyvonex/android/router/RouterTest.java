/*
 * Robolectric tests that drive the app's Router over ARouter. Nested activities declare the
 * routes, and an interceptor parks every navigation to /test/login in InterceptorCacheStack.
 * Outcome's latch records whether a navigation arrived or was interrupted. Interceptors run on
 * another thread while activities start on the main looper, so await pumps the main looper while
 * it waits on the latch, and nextStartedActivity polls for the started intent. The tests cover
 * path replacement, degrade strategies, the external-access check, deep links through
 * SchemeDispatchActivity, and a parked navigation that is resumed or cancelled.
 */
package com.cyvonex.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Route(path = "/test/page")
    public static class PageActivity extends Activity {
    }

    /**
     * The OUTTERVISIT extra is what the external-access test relies on: navigations marked
     * external reach this route, while PageActivity, lacking it, is denied.
     */
    @Route(path = "/test/outside", extras = InnerInterceptorFlag.OUTTERVISIT)
    public static class OutsideActivity extends Activity {
    }

    @Route(path = "/test/login")
    public static class LoginActivity extends Activity {
    }

    /** Parks navigations to /test/login, as an app's login gate would until the user has logged in. */
    @Interceptor(priority = 9)
    public static class LoginInterceptor implements IInterceptor {
        @Override
        public void process(Postcard postcard, InterceptorCallback callback) {
            // Only /test/login is parked, under the key "login" that the parked-navigation test
            // passes to doContinue or doInterrupt. Every other path continues at once, so other
            // tests are never held here.
            if ("/test/login".equals(postcard.getPath())) {
                InterceptorCacheStack.getInstance().push("login", postcard, callback);
            } else {
                callback.onContinue(postcard);
            }
        }

        @Override
        public void init(Context context) {
        }
    }

    /**
     * The latch counts down on both arrival and interrupt, so await returns either way. The test
     * then tells the two apart by whether interrupted was set.
     */
    private static class Outcome extends NavCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * It is volatile because the callback may write it on a thread other than the test thread
         * that reads it.
         */
        volatile Postcard interrupted;

        @Override
        public void onArrival(Postcard postcard) {
            done.countDown();
        }

        @Override
        public void onInterrupt(Postcard postcard) {
            interrupted = postcard;
            done.countDown();
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // BaseApplication has called Router.init, as the app does on start.
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets ARouter's interceptor thread, then the main thread, run until the navigation ends. */
    private static void await(CountDownLatch done) throws InterruptedException {
        // This gives up to 250 rounds of 20 ms, about 5 seconds. Each round first runs queued
        // main-looper work, since the arrival may be posted there. On timeout the assertion below
        // fails the test.
        for (int i = 0; i < 250 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
    }

    private String nextStartedActivity() throws InterruptedException {
        Intent started = null;
        // This polls like await, up to about 5 seconds. If no activity was started, started stays
        // null and the next line throws NullPointerException, which fails the test.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        return started.getComponent().getClassName();
    }

    @Test
    public void navigationReachesRouteThroughPathReplacement() throws Exception {
        // The replacement maps the built path onto PageActivity's route. The assertion below shows
        // that "/old/page" is rewritten before lookup.
        Router.getInstance().registPathReplaceService("/old", uri -> Uri.parse("cyvonex://test/page"));
        Outcome outcome = new Outcome();
        Router.getInstance().build("/old/page").navigation(app, outcome);
        await(outcome.done);
        assertEquals(PageActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void unknownRouteReachesItsDegradeStrategy() {
        List<Uri> lost = new ArrayList<>();
        Router.getInstance().registDegradeService("/ghost", lost::add);
        // The expected uri shows that withString extras are appended to the query after the link's
        // own parameters: a=1 first, then b=2.
        Router.getInstance().build("cyvonex://ghost/page?a=1").withString("b", "2").navigation(app);
        // A plain path with no route reaches the degrade strategy unchanged.
        Router.getInstance().build("/ghost/other").navigation(app);
        assertEquals("cyvonex://ghost/page?a=1&b=2", lost.get(0).toString());
        assertEquals("/ghost/other", lost.get(1).toString());
    }

    @Test
    public void outerVisitLetsThroughOnlyRoutesOpenToOutside() throws Exception {
        Outcome denied = new Outcome();
        // The external-access query parameter marks the navigation as external. PageActivity has
        // no OUTTERVISIT extra, so the navigation is interrupted, and the postcard's tag carries a
        // Throwable with the denial message.
        Router.getInstance().build("cyvonex://test/page?__router__external_access=true").navigation(app, denied);
        await(denied.done);
        assertEquals("ERROR: Permission denied !", ((Throwable) denied.interrupted.getTag()).getMessage());

        Outcome allowed = new Outcome();
        Router.getInstance().build("cyvonex://test/outside?__router__external_access=true").navigation(app, allowed);
        await(allowed.done);
        assertNull(allowed.interrupted);
    }

    @Test
    public void schemeDispatchActivityDispatchesDeepLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyvonex://test/outside?from=web"));
        // This checks that the manifest resolves the VIEW intent with this scheme to
        // SchemeDispatchActivity.
        assertEquals(SchemeDispatchActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Creating the activity dispatches the link to OutsideActivity and finishes the
        // dispatcher.
        Activity dispatcher = Robolectric.buildActivity(SchemeDispatchActivity.class, link).create().get();
        assertEquals(OutsideActivity.class.getName(), nextStartedActivity());
        assertTrue(dispatcher.isFinishing());

        // Started without a link, it hands the empty navigation to the default degrade strategy.
        List<Uri> lost = new ArrayList<>();
        Router.getInstance().registDegradeService("", lost::add);
        Robolectric.buildActivity(SchemeDispatchActivity.class).create();
        assertEquals(1, lost.size());
        // With no intent data the degraded uri is null.
        assertNull(lost.get(0));
    }

    @Test
    public void parkedNavigationContinuesOrIsInterrupted() throws Exception {
        InterceptorCacheStack stack = InterceptorCacheStack.getInstance();
        Outcome resumed = new Outcome();
        Router.getInstance().build("/test/login").navigation(app, resumed);
        // doContinue returns false until the interceptor thread has pushed the postcard, so the
        // loop retries every 20 ms for up to about 5 seconds.
        for (int i = 0; i < 250 && !stack.doContinue("login"); i++) {
            Thread.sleep(20);
        }
        await(resumed.done);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity());

        Outcome cancelled = new Outcome();
        Router.getInstance().build("/test/login").navigation(app, cancelled);
        // The loop retries for the same reason, this time cancelling the parked navigation with a
        // message that reaches onInterrupt.
        for (int i = 0; i < 250 && !stack.doInterrupt("login", "not logged in"); i++) {
            Thread.sleep(20);
        }
        await(cancelled.done);
        assertEquals("not logged in", ((Throwable) cancelled.interrupted.getTag()).getMessage());
        // Once the entry is interrupted it is gone, so continuing it again finds nothing.
        assertFalse(stack.doContinue("login"));
    }
}
