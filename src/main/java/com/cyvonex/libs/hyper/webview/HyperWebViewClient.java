/*
 * Routes each URL that a WebView tries to load. An interceptor may first rewrite the URL or
 * swallow it. URLs with the app-bridge scheme are then treated as commands instead of navigation
 * and, if the HyperEngine guard approves the current page, go either to the built-in bridge
 * handlers or to a module method through Invoking. Built-in commands mark the JS bridge as loaded,
 * fire stored native callbacks, record JS event names, or ask the HyperWebView to fetch its
 * message queue. Page start and finish are timed and reported to the speed monitor and to debug
 * tracking. The casts require every attached WebView to be a HyperWebView.
 */
package com.cyvonex.libs.hyper.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebViewClient;

import com.cyvonex.libs.hyper.DebugUtil;
import com.cyvonex.libs.hyper.HyperEngine;

public class HyperWebViewClient extends HyBoosterWebViewClient {
    private static final String TAG = "hyper";
    private static final String SCHEME_APP_BRIDGE = "vkappbridge";
    private static final String BRIDGE_READY = SCHEME_APP_BRIDGE + "://__bridge_ready__";
    private static final String BRIDGE_CALLBACK = SCHEME_APP_BRIDGE + "://__bridge_callback__";
    private static final String JS_REGISTER_EVENT = SCHEME_APP_BRIDGE + "://__bridge_regist_event__";
    private static final String BRIDGE_MESSAGE = SCHEME_APP_BRIDGE + "://__bridge_message__";
    /**
     * Wall-clock start of the current page load in milliseconds, set in onPageStarted and
     * subtracted in onPageFinished.
     */
    private long mStart = 0;
    /**
     * Kept so the speed monitor only hears about a load whose finishing URL equals its starting
     * URL. If the finish URL differs, for example after a redirect, nothing is reported to the
     * monitor.
     */
    private String mPageStartUrl;

    @CallSuper
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        long start = SystemClock.elapsedRealtime();
        // A per-view interceptor takes precedence over the engine-wide one, and only one of them
        // runs.
        UrlInterceptor interceptor = getUrlInterceptor(webView);
        if (null != interceptor) {
            Url interceptUrl = interceptor.process(Url.create(url));
            // Returning true tells the WebView the URL is handled, so an interceptor that clears
            // the flag cancels the load entirely.
            if (!interceptUrl.shouldContinueProcess()) return true;
            url = interceptUrl.getUrl();
        }

        // The scheme is checked after interception, so an interceptor can turn an ordinary URL
        // into a command or a command into an ordinary URL.
        if (isCommand(url)) {
            // The guard inspects the page currently shown, not the command URL. A denied command
            // still returns true, so it is dropped rather than loaded as navigation.
            if (isInvokingAllowed(webView.getUrl())) {
                DebugUtil.trackUrl(url, webView.getUrl());
                invoke(webView, url);
                long duration = SystemClock.elapsedRealtime() - start;
                DebugUtil.trackEnd(url, duration);
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    private void invoke(WebView webView, String url) {
        // The built-in prefixes are tested first, and anything else with the bridge scheme is
        // parsed as module, method and parameters.
        if (isBridgeBuildInCommand(url)) {
            invokeBridgeBuildInCommand(webView, url);
        } else {
            Invoking.parse(url).execute((HyperWebView) webView);
        }
    }

    private void invokeBridgeBuildInCommand(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        HyperWebView hyperWebView = (HyperWebView) webView;
        if (url.startsWith(BRIDGE_READY)) {
            hyperWebView.isJsBridgeLoaded = true;
            DebugUtil.trackParse(url, "", BRIDGE_READY, "");
        } else if (url.startsWith(BRIDGE_CALLBACK)) {
            String callbackId = uri.getFragment();
            if (hyperWebView.callbacks.containsKey(callbackId)) {
                NativeCallback callback = hyperWebView.callbacks.get(callbackId);
                if (null != callback) {
                    callback.onInvoking(Utils.getParams(uri));
                }
            }
            DebugUtil.trackParse(url, "", BRIDGE_CALLBACK, callbackId);
        } else if (url.startsWith(JS_REGISTER_EVENT)) {
            // Only non-empty event names are recorded in jsMethods.
            String event = uri.getQueryParameter("event");
            if (!TextUtils.isEmpty(event)) {
                hyperWebView.jsMethods.add(event);
            }
            DebugUtil.trackParse(url, "", JS_REGISTER_EVENT, "");
        } else if (url.startsWith(BRIDGE_MESSAGE)) {
            if (null != webView) {
                hyperWebView.invokeFetchMessage();
            }
            DebugUtil.trackParse(url, "", BRIDGE_MESSAGE, "");
        }
    }

    /**
     * Must list the same four prefixes that invokeBridgeBuildInCommand handles. A built-in missing
     * here would be sent to Invoking.parse instead.
     */
    private boolean isBridgeBuildInCommand(String url) {
        return url.startsWith(BRIDGE_READY)
                || url.startsWith(BRIDGE_CALLBACK)
                || url.startsWith(JS_REGISTER_EVENT)
                || url.startsWith(BRIDGE_MESSAGE);
    }

    private UrlInterceptor getUrlInterceptor(WebView webView) {
        HyperWebView hyperWebView = (HyperWebView) webView;
        if (null != hyperWebView.getUrlInterceptor()) {
            return hyperWebView.getUrlInterceptor();
        }
        return HyperEngine.getUrlInterceptor();
    }

    /**
     * With no Guard set this throws IllegalStateException rather than allowing the call, so every
     * command fails until a Guard is configured on HyperEngine.
     */
    private boolean isInvokingAllowed(String url) {
        if (null == HyperEngine.getGuard()) {
            throw new IllegalStateException("Should set Guard to HyperEngine for security！");
        }

        return HyperEngine.getGuard().inspect(url);
    }

    private boolean isCommand(String url) {
        Uri uri = Uri.parse(url);
        return TextUtils.equals(SCHEME_APP_BRIDGE, uri.getScheme());
    }

    /**
     * Entry point for native code. Unlike shouldOverrideUrlLoading, it skips the interceptor and
     * debug tracking, and the guard inspects the command URL itself instead of the page URL.
     */
    void invokeCommand(WebView webView, String url) {
        if (isCommand(url)) {
            if (isInvokingAllowed(url)) {
                invoke(webView, url);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mStart = System.currentTimeMillis();
        mPageStartUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The speed monitor is optional, while debug tracking below gets the duration for every
        // finished page whatever its URL.
        if (null != HyperEngine.getSpeedMonitor() && url.equals(mPageStartUrl)) {
            HyperEngine.getSpeedMonitor().onEnd(url, System.currentTimeMillis() - mStart);
        }
        DebugUtil.trackUrlLoadEnd(url, System.currentTimeMillis() - mStart);
        super.onPageFinished(view, url);
    }
}
