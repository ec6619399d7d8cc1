package com.cyvonex.libs.hyper.webview;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebView;

import com.cyvonex.libs.hyper.DebugUtil;
import com.cyvonex.libs.hyper.FinishListener;
import com.cyvonex.libs.hyper.HyperContainer;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.LoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The bridge's WebView. It runs JavaScript, keeps what the page told HyperWebViewClient (bridge
 * ready, registered events, callbacks awaiting the page's answer) and calls page methods.
 * Follows its owner's lifecycle once added as an observer.
 */
public class HyperWebView extends HyBoosterWebView implements HyperContainer, LifecycleObserver {
    public boolean isJsBridgeLoaded;
    public final Map<String, NativeCallback> callbacks = new HashMap<>();
    public final Set<String> jsMethods = new HashSet<>();
    private UrlInterceptor urlInterceptor;
    private FinishListener finishListener;
    private LoadingListener loadingListener;
    private HyperWebViewClient hyperWebViewClient;

    public HyperWebView(Context context) {
        super(context);
        init();
    }

    public HyperWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + HyperEngine.getUserAgent());
        setWebChromeClient(new HyperWebChromeClient());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        hyperWebViewClient = client instanceof HyperWebViewClient ? (HyperWebViewClient) client : null;
    }

    public void load(String url) {
        loadUrl(url);
    }

    /**
     * Loads url after the view's interceptor, else the engine's, has seen it; a stopped URL is not
     * loaded.
     */
    public void loadWithInterceptor(String url) {
        UrlInterceptor interceptor = null != urlInterceptor ? urlInterceptor : HyperEngine.getUrlInterceptor();
        if (null != interceptor) {
            Url location = interceptor.process(Url.create(url));
            if (!location.shouldContinueProcess()) return;
            url = location.getUrl();
        }
        load(url);
    }

    /**
     * Calls the page's handler of an event it registered (__bridge_regist_event__). The page
     * answers through __bridge_callback__, which hands its values to callback. Returns false, and
     * sends nothing, before the bridge is ready or for an event the page did not register.
     */
    public boolean invokeJs(String module, String method, JSONObject data, NativeCallback callback) {
        if (!isJsBridgeLoaded || !jsMethods.contains(method)) return false;
        String callbackId = Utils.generateCallBackId(module);
        if (null != callback) callbacks.put(callbackId, callback);
        DebugUtil.trackInvokeJs(getUrl(), module, method, String.valueOf(data), callbackId);
        evaluateJavascript(Utils.buildFullUrl(Utils.buildJSInvokingData(module, method, data, callbackId)), null);
        return true;
    }

    /**
     * Fetches the page's queued messages, a JSON array of vkappbridge URLs, and runs each as a
     * command.
     */
    public void invokeFetchMessage() {
        evaluateJavascript(Utils.buildFetchMessageJSFunction(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (null == value || null == hyperWebViewClient) return;
                // A string the page returns arrives JSON-quoted.
                if (value.startsWith("\"")) {
                    value = StringEscapeUtils.UNESCAPE_JSON.translate(value.substring(1, value.length() - 1));
                }
                try {
                    JSONArray messages = new JSONArray(value);
                    for (int i = 0; i < messages.length(); i++) {
                        hyperWebViewClient.invokeCommand(HyperWebView.this, messages.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public UrlInterceptor getUrlInterceptor() {
        return urlInterceptor;
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    @Override
    public FinishListener getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public LoadingListener getLoadingListener() {
        return loadingListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onOwnerResume() {
        onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onOwnerPause() {
        onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onOwnerDestroy() {
        destroy();
    }
}
