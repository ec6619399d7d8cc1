package com.cyvonex.libs.hyper.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvonex.libs.hyper.DebugUtil;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Invoking {
    private static final String TAG = "hyper";
    private String moduleName;
    private String callbackId;
    private String methodName;
    /**
     * Keyed by query name. For a repeated name, getQueryParameter keeps only the first value.
     */
    private Map<String, String> params = new HashMap<>();
    private String url;

    public static Invoking parse(String url) {
        Uri uri = Uri.parse(url);
        Invoking invoking = new Invoking();
        invoking.url = url;
        invoking.moduleName = uri.getHost();
        List<String> paths = uri.getPathSegments();
        invoking.methodName = TextUtils.join("/", paths);

        invoking.callbackId = uri.getFragment();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            invoking.params.put(name, value);
        }
        DebugUtil.trackParse(url, invoking.moduleName, invoking.methodName, invoking.callbackId);
        return invoking;
    }

    public void execute(HyperWebView webView) {
        MethodMatchStrategy strategy = HyperEngine.getMethodMatchStrategy();
        HyperModule module = Utils.getModule(moduleName);
        if (null != module) {
            // Matching uses only the set of parameter names, and the values are converted later by
            // inflateParams.
            Method targetMethod = strategy.query(module, methodName, params.keySet());
            if (null != targetMethod) {
                try {
                    // Utils caches module instances, so caller and WebView are set again on the
                    // shared instance before every call.
                    module.setCaller(HyperModule.Caller.WEBVIEW);
                    module.setWebView(webView);
                    HyperJSCallback callback = new HyperJSCallback(webView, callbackId);
                    // An exception thrown by the module method arrives as
                    // InvocationTargetException and, like the other reflection errors, is only
                    // printed.
                    targetMethod.invoke(module, strategy.inflateParams(targetMethod, params, callback));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // A missing method or module is logged and reported to debug tracking. No callback
                // is sent back to the page.
                Log.w(TAG, "can`t find " + methodName + " in " + moduleName);
                DebugUtil.trackErrorMessage(url, "没找到方法");
            }
        } else {
            Log.w(TAG, "can`t find moduleName：" + moduleName);
            DebugUtil.trackErrorMessage(url, "没找到模块");
        }
    }
}
