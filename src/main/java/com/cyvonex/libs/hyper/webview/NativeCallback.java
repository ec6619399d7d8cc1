package com.cyvonex.libs.hyper.webview;

import org.json.JSONObject;

/**
 * Receives the page's answer to a native call; every value arrives as a string.
 */
public interface NativeCallback {
    void onInvoking(JSONObject params);
}
