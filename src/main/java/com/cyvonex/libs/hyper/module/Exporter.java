/*
 * Implements the bridge module exposed as "app". env returns the app environment object, available
 * lists the callable methods of every registered WebView module, and openURL opens a link. For
 * openURL it first resolves a relative link against the calling page, then either routes it to a
 * new screen or loads it in the current WebView. env and available answer through the JSCallback
 * with a ResponseBody carrying status 200; openURL sends no reply.
 */
package com.cyvonex.libs.hyper.module;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.android.router.Router;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.HyperJSCallback;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.libs.hyper.webview.Utils;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@com.cyvonex.libs.hyper.Module(name = "app", forWebView = true, forWeex = true)
@Keep
public class Exporter extends HyperModule {
    /**
     * Prefixed to the resolved URL to form the router path for opening the page in a new activity.
     */
    public static final String LOAD_URL_IN_NEW_ACTIVITY = "new_";
    private static final String TAG = "Hybrid";

    @JSMethod
    public void env(JSCallback callback) {
        JSONObject env = Utils.getAppEnv(getContext());
        ResponseBody response = new ResponseBody(200, env);
        callback.invoke(response);
    }

    @JSMethod
    public void available(JSCallback callback) {
        ResponseBody response = new ResponseBody(200, getAvailableMethods());
        callback.invoke(response);
    }

    @JSMethod
    public void openURL(@Param("url") String href, @Param("target") String target, JSCallback jsCallback) {
        // Stays empty when the callback is not a HyperJSCallback, so a relative href then cannot
        // be resolved and the MalformedURLException is caught below, leaving nothing opened.
        String loadingUrl = "";
        if (jsCallback instanceof HyperJSCallback) {
            loadingUrl = ((HyperJSCallback) jsCallback).getCurrentPageUrl();
        }
        try {
            String fullUrl = getFullUrl(loadingUrl, href, jsCallback);

            // Any other target loads in place, but only for a HyperJSCallback; for other callbacks
            // nothing happens.
            if ("_blank".equals(target)) {
                // 打开新页面
                Router.getInstance()
                        .build(LOAD_URL_IN_NEW_ACTIVITY + fullUrl)
                        .withString("referer", loadingUrl)
                        .navigation(null, HyperEngine.getNavigationCallBack());
            } else if (jsCallback instanceof HyperJSCallback) {
                getWebView().loadWithInterceptor(fullUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String getFullUrl(String loadingUrl, String href, JSCallback jsCallback) throws MalformedURLException {
        // Only empty, http and https schemes are rewritten; something like tel:123 has scheme tel
        // and is returned untouched.
        String scheme = Uri.parse(href).getScheme();
        if (TextUtils.isEmpty(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            if (!href.startsWith("http://") && !href.startsWith("https://")) {
                if (href.startsWith("//")) {
                    href = Uri.parse(loadingUrl).getScheme() + ":" + href;
                } else {
                    URL url = new URL(new URL(loadingUrl), href);
                    href = url.toString();
                }
            }
        }
        return href;
    }

    private JSONObject getAvailableMethods() {
        JSONObject result = new JSONObject();
        Map<String, Class<? extends HyperModule>> modules = HyperEngine.getModules();
        Set<String> moduleNames = modules.keySet();
        java.util.Iterator<String> iterator = moduleNames.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Class<? extends HyperModule> clz = modules.get(name);
            // getMethods includes inherited public methods, which is why the base-class names are
            // filtered below.
            Method[] methods = clz.getMethods();
            JSONArray methodNames = new JSONArray();
            for (Method method : methods) {
                JSMethod jsMethod = method.getAnnotation(JSMethod.class);
                if (jsMethod != null) {
                    if (isWeexBuildInMethod(method.getName())) continue;
                    methodNames.put(method.getName());
                }
            }
            try {
                result.put(name, methodNames);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // put replaces the entries for history and loading built by the loop with these fixed
        // lists.
        try {
            JSONArray historyMethods = new JSONArray();
            historyMethods.put("back");
            historyMethods.put("go");
            JSONArray loadingMethods = new JSONArray();
            loadingMethods.put("start");
            loadingMethods.put("stop");
            result.put("history", historyMethods);
            result.put("loading", loadingMethods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isWeexBuildInMethod(String name) {
        // Inherited listener methods are kept out of the list offered to pages.
        return name.equals("addEventListener") || name.equals("removeAllEventListeners");
    }
}
