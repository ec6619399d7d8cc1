/*
 * Robolectric tests of the web bridge end to end. setUp initialises HyperEngine with a Guard that
 * accepts every url and the default method matcher, attaches a HyperWebViewClient to a new
 * HyperWebView, and loads a page. Each test then hands bridge urls to the client's
 * shouldOverrideUrlLoading as the page would. Native answers come back as JavaScript evaluated on
 * the view, and answerIn unwraps that into JSON. Some tests change the guard or the matcher, and
 * setUp sets both again before every test.
 */
package com.cyvonex.libs.hyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyvonex.libs.hyper.webview.DefaultMethodMatcher;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.libs.hyper.webview.HyperWebViewClient;
import com.cyvonex.libs.hyper.webview.StrictMethodMatcher;
import com.taobao.weex.annotation.JSMethod;

import cn.com.cyvonex.hyper.helper.BridgeInvokeInfo;
import cn.com.cyvonex.hyper.helper.HelperRecorder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bridge as a program joins it: the engine set up with a Guard, a HyperWebView showing a page,
 * and the page's calls handed to the view's client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyperBridgeTest {
    private static final String PAGE = "https://h5.test/page/index.html";
    /**
     * Every answer native sends to the page begins with this prefix. answerIn strips it.
     */
    private static final String ANSWER = "javascript:VKAppBridge.receiveFromNative('";
    private HyperWebView webView;
    private HyperWebViewClient client;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        HyperEngine.initialize(app, true);
        HyperEngine.setGuard(url -> true);
        HyperEngine.setMethodMatchStrategy(new DefaultMethodMatcher());
        webView = new HyperWebView(app);
        client = new HyperWebViewClient();
        webView.setWebViewClient(client);
        webView.loadUrl(PAGE);
    }

    private boolean call(String url) {
        // This returns whether the client consumed the url. Bridge urls are consumed even when the
        // call is refused or blocked.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /** The message in the JavaScript the view evaluated last. */
    private JSONObject lastAnswer() throws Exception {
        return answerIn(shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** The message that native hands to a page in this JavaScript (VKAppBridge.receiveFromNative). */
    public static JSONObject answerIn(String js) throws Exception {
        // The payload sits in single quotes, ECMAScript-escaped, between the prefix and the
        // closing "')". The substring removes the prefix and those last two characters, and
        // unescaping turns a payload such as {\"a\":1} into {"a":1}.
        assertTrue(js, js.startsWith(ANSWER) && js.endsWith("')"));
        return new JSONObject(StringEscapeUtils.unescapeEcmaScript(js.substring(ANSWER.length(), js.length() - 2)));
    }

    @Test
    public void pageCallsAppAndToastAndGetsTheAnswers() throws Exception {
        // The fragment after # is the callback id, echoed in the answer. The answer's data holds a
        // code of 200 and a nested data object.
        assertTrue(call("vkappbridge://app/env#cb_env"));
        JSONObject answer = lastAnswer();
        assertEquals("cb_env", answer.getString("callbackId"));
        assertEquals(200, answer.getJSONObject("data").getInt("code"));
        assertEquals("a", answer.getJSONObject("data").getJSONObject("data").getString("os"));

        call("vkappbridge://app/available#cb_available");
        JSONObject methods = lastAnswer().getJSONObject("data").getJSONObject("data");
        // app/available lists the methods of each module: history offers back and go, and toast
        // offers show.
        assertEquals("[\"back\",\"go\"]", methods.getJSONArray("history").toString());
        assertEquals("[\"show\"]", methods.getJSONArray("toast").toString());

        // Query values are url-decoded before they reach the method, so %20 arrives as a space.
        call("vkappbridge://toast/show?text=hello%20bridge&duration=2000");
        assertEquals("hello bridge", ShadowToast.getTextOfLatestToast());

        // With target _self a relative url resolves against the current page and loads in the same
        // view.
        call("vkappbridge://app/openURL?url=second.html&target=_self#cb_open");
        assertEquals("https://h5.test/page/second.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void historyAndLoadingReachTheHost() {
        final List<String> host = new ArrayList<>();
        webView.setFinishListener(() -> host.add("finish"));
        webView.setLoadingListener(new LoadingListener() {
            @Override
            public void onStart() {
                host.add("start");
            }

            @Override
            public void onStop() {
                host.add("stop");
            }
        });
        HyperEngine.setGoBackCallBack(n -> host.add("go" + n));

        // While the view cannot go back, history/back reaches the finish listener. After
        // setCanGoBack(true) the second back calls goBack, hence one invocation. go with index -2
        // reaches the go-back callback as "go-2".
        call("vkappbridge://history/back");
        shadowOf(webView).setCanGoBack(true);
        call("vkappbridge://history/back");
        call("vkappbridge://history/go?index=-2");
        call("vkappbridge://loading/start");
        call("vkappbridge://loading/stop");

        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(Arrays.asList("finish", "go-2", "start", "stop"), host);
    }

    @Test
    public void bridgeCommandsKeepStateAndRunThePagesQueue() throws Exception {
        // The ready command sets isJsBridgeLoaded, and the register-event command adds the event
        // name to jsMethods.
        call("vkappbridge://__bridge_ready__");
        call("vkappbridge://__bridge_regist_event__?event=appStatus");
        assertTrue(webView.isJsBridgeLoaded);
        assertTrue(webView.jsMethods.contains("appStatus"));

        // The message command makes native ask the page for its queue by evaluating
        // fetchMessageQueue. The value the page returns is a JSON string holding a JSON array of
        // bridge urls.
        call("vkappbridge://__bridge_message__");
        assertEquals("javascript:VKAppBridge.fetchMessageQueue()", shadowOf(webView).getLastEvaluatedJavascript());
        // The queue string the page returns, JSON-quoted as evaluateJavascript hands it back.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"[\\\"vkappbridge://toast/show?text=from%20queue\\\",\\\"vkappbridge://app/env#cb_queued\\\"]\"");
        // Both queued urls were dispatched in order: first the toast, then app/env with callback
        // id cb_queued.
        assertEquals("from queue", ShadowToast.getTextOfLatestToast());
        assertEquals("cb_queued", lastAnswer().getString("callbackId"));
    }

    @Test
    public void nativeCallsAPageMethodAndReceivesTheAnswer() throws Exception {
        final JSONObject[] received = new JSONObject[1];
        // Before the page has signalled ready and registered the method, invokeJs returns false
        // and sends nothing.
        assertFalse(webView.invokeJs("page", "getUserInfo", null, params -> received[0] = params));

        call("vkappbridge://__bridge_ready__");
        call("vkappbridge://__bridge_regist_event__?event=getUserInfo");
        // Once ready and registered, invokeJs returns true and sends the page a message with
        // module, method, data and a fresh callbackId.
        assertTrue(webView.invokeJs("page", "getUserInfo", new JSONObject().put("uid", 7), params -> received[0] = params));
        JSONObject message = lastAnswer();
        assertEquals("page", message.getString("module"));
        assertEquals("getUserInfo", message.getString("method"));
        assertEquals(7, message.getJSONObject("data").getInt("uid"));

        // The page answers through the callback command, with that callbackId as the fragment. Its
        // query parameters become string fields of the JSONObject given to the receiver, so age
        // arrives as "9".
        call("vkappbridge://__bridge_callback__?name=Ann%20Lee&age=9#" + message.getString("callbackId"));
        assertEquals("Ann Lee", received[0].getString("name"));
        assertEquals("9", received[0].getString("age"));
    }

    @Test
    public void guardThatRefusesThePageStopsTheCall() {
        // The guard checks the url of the page that is showing. After loading a page on another
        // host the call is consumed but no toast is shown.
        HyperEngine.setGuard(url -> url.startsWith("https://h5.test/"));
        webView.loadUrl("https://evil.test/index.html");
        assertTrue(call("vkappbridge://toast/show?text=refused&duration=1"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void urlInterceptorRewritesOrConsumesTheUrl() {
        // The interceptor sees each bridge url before dispatch. It can rewrite the url or stop
        // processing by setting shouldContinueProcess to false.
        webView.setUrlInterceptor(location -> {
            if (location.getUrl().contains("blocked")) {
                location.setShouldContinueProcess(false);
            } else {
                location.setUrl(location.getUrl().replace("text=raw", "text=rewritten"));
            }
            return location;
        });
        call("vkappbridge://toast/show?text=raw&duration=1");
        assertEquals("rewritten", ShadowToast.getTextOfLatestToast());

        // The blocked call is still consumed, but only the earlier toast was ever shown.
        assertTrue(call("vkappbridge://toast/show?text=blocked&duration=1"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void matchersPickMethodsByTheirRules() {
        // The default matcher runs show even though duration is missing.
        call("vkappbridge://toast/show?text=default");
        assertEquals("default", ShadowToast.getTextOfLatestToast());

        HyperEngine.setMethodMatchStrategy(new StrictMethodMatcher());
        // Under the strict matcher, a call with only text runs nothing, so the latest toast is
        // still the earlier one. The call with both text and duration does run.
        call("vkappbridge://toast/show?text=strict");
        assertEquals("default", ShadowToast.getTextOfLatestToast());
        call("vkappbridge://toast/show?text=strict&duration=1");
        assertEquals("strict", ShadowToast.getTextOfLatestToast());

        HyperEngine.setMethodMatchStrategy(new DefaultMethodMatcher());
        try {
            // addModule rejects a module with two @JSMethod methods of the same name by throwing
            // IllegalArgumentException, and it leaves the module unregistered.
            HyperEngine.addModule(Overloaded.class);
            throw new AssertionError("an overloaded module was added");
        } catch (IllegalArgumentException expected) {
            assertFalse(HyperEngine.getModules().containsKey("overloaded"));
        }
    }

    @Test
    public void unknownModuleOrMethodIsReportedNotRun() {
        // An unknown module or method is recorded in HelperRecorder with an error message and runs
        // nothing, so no toast appears.
        call("vkappbridge://nomodule/x");
        assertEquals("没找到模块", lastRecord().errorMsg);
        call("vkappbridge://toast/nomethod?text=x");
        assertEquals("没找到方法", lastRecord().errorMsg);
        assertNull(ShadowToast.getLatestToast());
    }

    private static BridgeInvokeInfo lastRecord() {
        // This reads the newest record. It throws if nothing has been recorded.
        return HelperRecorder.allData.get(HelperRecorder.allData.size() - 1);
    }

    /**
     * The two show methods differ only in parameters, which addModule refuses.
     */
    @Module(name = "overloaded", forWebView = true, forWeex = false)
    public static class Overloaded extends HyperModule {
        @JSMethod
        public void show() {
        }

        @JSMethod
        public void show(@Param("text") String text) {
        }
    }
}
