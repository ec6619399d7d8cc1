/*
 * Receives callNative calls from web and Weex pages under the module name "privateclass" and
 * dispatches them by type: quitting the room, replying with common parameters, updating the
 * loading progress, logging out, or forwarding every other type to a RoomConJsBridge. The bridge
 * is created on first use and reports back through mRoomConJsCallBack, which turns its reply JSON
 * into a javascript: URL and runs it in the same web view. quitRoom casts the web view's context
 * to Activity and setLoadProgressBar casts it to RoomActivity, so those calls need a host of that
 * type.
 */
package com.cyvonex.vkroom.room.web;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.Utils;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.room.sdk.web.RoomConJsBridge;
import com.cyvonex.room.sdk.web.RoomConJsCallBack;
import com.cyvonex.vkroom.helper.CommonParamsUtils;
import com.cyvonex.vkroom.helper.WebUtils;
import com.cyvonex.vkroom.room.ui.RoomActivity;
import com.cyvonex.vkroom.ui.VKWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@com.cyvonex.libs.hyper.Module(forWebView = true,forWeex = true,name = "privateclass")
@Keep
public class RoomHyperModule extends HyperModule {

    /**
     * Null until a forwarded call needs it, and reset to null by quitRoom.
     */
    RoomConJsBridge mRoomConJsBridge;
    RoomConJsCallBack mRoomConJsCallBack = new RoomConJsCallBack() {

        @Override
        public void callBack(String content) {
            // Empty or null replies are dropped; content that is not valid JSON is caught below
            // and only its stack trace is printed.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(content);
                // The callbackId is derived from the reply's method name, or from an empty string
                // when the reply has none, and is added before the URL is built from the JSON.
                json.put("callbackId", Utils.generateCallBackId(json.optString("method", "")));
                String url = Utils.buildFullUrl(json);
                // From KitKat on, evaluateJavascript runs the script directly with no result
                // callback; older versions go through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWebView().evaluateJavascript(url, null);
                } else {
                    try {
                        // Only the script after "javascript:" is encoded, as %-escapes that
                        // WebKit decodes before running it; the scheme stays as it is.
                        getWebView().loadUrl("javascript:" + URLEncoder.encode(url.substring("javascript:".length()), "utf-8")
                                .replace("+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // If the encoding step throws, the URL is loaded unencoded instead.
                        getWebView().loadUrl(url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @JSMethod
    public void callNative(@Param("type") String type, @Param("content") String content, JSCallback jsCallback) {
      L.d("app1","type = " + type + " content = " + content);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("quitRoom")) {
            // Dropping the bridge means any later forwarded call builds a new one.
            mRoomConJsBridge = null;
            ((Activity) getWebView().getContext()).finish();
        } else if (type.equals("getNativeEnv")) {
            sendCommonParams();
        } else if (type.equals("setLoadProgressBar")) { // 更新loading web的 progress message
            // Missing keys become empty strings, so the activity receives "" rather than null;
            // invalid JSON skips the update.
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject object = new JSONObject(content);
                    String message = object.optString("message", "");
                    String progress = object.optString("progress", "");
                    ((RoomActivity) getWebView().getContext()).setLoadProgressBar(message, progress); // 更新进度条
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(type.equals("logout")){
            // Only a VKWebActivity host can log out; under any other context the call is ignored.
            if(getWebView().getContext()!=null&&getWebView().getContext() instanceof VKWebActivity){
                ((VKWebActivity)getWebView().getContext()).logout();
            }
        }else {
            // Every type not matched above, including unknown ones, reaches the bridge, which is
            // created once and reused until quitRoom.
            if(mRoomConJsBridge == null){
                mRoomConJsBridge = new RoomConJsBridge(mRoomConJsCallBack);
            }
            mRoomConJsBridge.callNative(type,content,getContext());
        }

    }

    /**
     * Answers getNativeEnv by loading a getNativeEnvCallback script into the web view, carrying
     * the common parameters as its data.
     */
    private void sendCommonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callbackId", Utils.generateCallBackId("getNativeEnvCallback"));
            jsonObject.put("method", "getNativeEnvCallback");
            jsonObject.put("data", CommonParamsUtils.getCommonParams(getContext()));
            L.d("ray", "setCommonParams " + jsonObject.toString());
            WebUtils.loadJSUrl(jsonObject, getWebView());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
