package com.cyvonex.vkroom.helper;

import android.webkit.WebView;

import com.cyvonex.libs.hyper.webview.Utils;

import org.json.JSONObject;

public class WebUtils {

    /**
     * Hands a native message to the page (VKAppBridge.receiveFromNative) on the view's UI thread.
     */
    public static void loadJSUrl(JSONObject data, final WebView webView) {
        if (webView == null) {
            return;
        }
        final String url = Utils.buildFullUrl(data);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(url, null);
            }
        });
    }
}
