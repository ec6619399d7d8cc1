package com.cyvonex.libs.hyper;

import android.content.Context;

import com.cyvonex.libs.hyper.webview.HyperWebView;

/**
 * Base of every bridge module. One instance per module name serves all calls; the caller and the
 * web view are set before each call.
 */
public class HyperModule {

    public enum Caller {
        WEBVIEW
    }

    private Caller mCaller;
    private HyperWebView mWebView;

    public void setCaller(Caller caller) {
        mCaller = caller;
    }

    public void setWebView(HyperWebView webView) {
        mWebView = webView;
    }

    public HyperWebView getWebView() {
        return mWebView;
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    public HyperContainer getHyperContainer() {
        return mCaller == Caller.WEBVIEW ? mWebView : null;
    }
}
