/*
 * Pairs one callback id with the web view it came from, so a module can answer that single page
 * call. invoke builds the reply object, logs it for debugging and evaluates it in the page.
 */
package com.cyvonex.libs.hyper.webview;

import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one page call: VKAppBridge.receiveFromNative({"callbackId":id,"data":answer}) runs in
 * the page that made it. Call it on the UI thread.
 */
public class HyperJSCallback implements JSCallback {
    private final HyperWebView webView;
    private final String callbackId;

    public HyperJSCallback(HyperWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public String getCurrentPageUrl() {
        return webView.getUrl();
    }

    @Override
    public void invoke(Object data) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("callbackId", callbackId);
            // A ResponseBody becomes {"code","data"}. Any other value goes through
            // JSONObject.wrap, which turns maps, collections, arrays and primitives into JSON
            // values.
            reply.put("data", data instanceof ResponseBody ? ((ResponseBody) data).toJSON() : JSONObject.wrap(data));
            DebugUtil.trackH5Callback(callbackId, reply);
            webView.evaluateJavascript(Utils.buildFullUrl(reply), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
