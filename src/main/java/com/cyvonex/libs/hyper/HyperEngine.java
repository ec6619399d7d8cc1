/*
 * Holds the process-wide state of the hybrid bridge in static fields. This covers the registered
 * modules keyed by their exposed name, message receiver classes, user agent, guard, URL
 * interceptor, navigation callback, speed monitor, method-matching strategy and go-back callback.
 * initialize records the app name and version, and in debug it turns on debug recording and
 * WebView remote debugging. It then registers the four built-in modules and warms up
 * StringEscapeUtils on a short-lived thread. Other bridge code reads this state through the
 * getters. The maps are plain HashMaps with no synchronisation.
 */
package com.cyvonex.libs.hyper;

import android.app.Application;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.cyvonex.libs.hyper.module.Exporter;
import com.cyvonex.libs.hyper.module.History;
import com.cyvonex.libs.hyper.module.Loading;
import com.cyvonex.libs.hyper.module.Notice;
import com.cyvonex.libs.hyper.webview.DefaultMethodMatcher;
import com.cyvonex.libs.hyper.webview.Guard;
import com.cyvonex.libs.hyper.webview.IMessageReceiver;
import com.cyvonex.libs.hyper.webview.MethodMatchStrategy;
import com.cyvonex.libs.hyper.webview.SpeedMonitor;
import com.cyvonex.libs.hyper.webview.UrlInterceptor;
import com.cyvonex.libs.hyper.webview.Utils;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("SpellCheckingInspection")
public class HyperEngine {

    public static final String HYBRID_NAME = "vkhybrid";
    public static final String HYBRID_VERSION = "1.0";
    public static final String TAG = "hyper";
    /**
     * Filled by initialize or by setAppName, and used in the default user agent.
     */
    public static String appName;
    public static String appVersion;
    @Keep
    private static Map<String, Class<? extends HyperModule>> modules = new HashMap<>();
    /**
     * Keyed by simple class name, so two receiver classes that share a simple name in different
     * packages overwrite each other.
     */
    private static Map<String, Class<? extends IMessageReceiver>> messageReceiver = new HashMap<>();
    private static String userAgent;
    private static Guard guard;
    private static UrlInterceptor interceptor;
    /**
     * The default callback ignores every navigation event, so openURL can pass it to the router
     * without a null check unless a caller sets null.
     */
    private static NavigationCallback sNavigationCallBack = new NavigationCallback() {
        @Override
        public void onFound(Postcard postcard) {
        }

        @Override
        public void onLost(Postcard postcard) {
        }

        @Override
        public void onArrival(Postcard postcard) {
        }

        @Override
        public void onInterrupt(Postcard postcard) {
        }
    };
    private static SpeedMonitor sSpeedMonitor;
    private static MethodMatchStrategy methodMatchStrategy = new DefaultMethodMatcher();
    private static GoBackCallBack sGoBackCallBack;

    public static void initialize(Application context, boolean isDebug) {
        HyperEngine.appName = Utils.getAppName(context);
        HyperEngine.appVersion = Utils.getVersionName(context);
        if (isDebug) {
            DebugUtil.initDebug(context);
            // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KitKat) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Modules are checked with the strategy in place at this moment; changing the strategy
        // afterwards does not re-examine them.
        registerBuildInModules();

        //在后台线程预先初始化 StringEscapeUtils
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("hybrid", "init : StringEscapeUtils");
                // The empty-string translation returns nothing useful; its effect is the class
                // initialisation that first touching UNESCAPE_JSON triggers, done here off the
                // caller's thread.
                StringEscapeUtils.UNESCAPE_JSON.translate("");
            }
        });
        // The thread ends once the task has run.
        executor.shutdown();
    }

    public static void registerMessageReceiver(Class<? extends IMessageReceiver> messageReceiverClass) {
        // Re-registering the same class just replaces its entry.
        messageReceiver.put(messageReceiverClass.getSimpleName(), messageReceiverClass);
    }

    public static Map<String, Class<? extends IMessageReceiver>> getMessageReceivers() {
        return messageReceiver;
    }

    private static void registerBuildInModules() {
        addModule(Exporter.class);
        addModule(History.class);
        addModule(Loading.class);
        addModule(Notice.class);
    }

    public static void setUserAgent(String userAgent) {
        HyperEngine.userAgent = userAgent;
    }

    public static void setNavigationCallBack(NavigationCallback mNavigationCallBack) {
        sNavigationCallBack = mNavigationCallBack;
    }

    public static NavigationCallback getNavigationCallBack() {
        return sNavigationCallBack;
    }

    public static void setSpeedMonitor(SpeedMonitor speedMonitor) {
        sSpeedMonitor = speedMonitor;
    }

    public static SpeedMonitor getSpeedMonitor() {
        return sSpeedMonitor;
    }

    public static String getUserAgent() {
        // A value from setUserAgent replaces the built default entirely.
        if (userAgent != null) {
            return userAgent;
        }
        // With appName Demo, appVersion 2.3 and Android release 9 this gives " vkhybrid/1.0
        // Demo/2.3 android/9", with a leading space; before initialize both names are null and
        // appear as the text null.
        return " " + HYBRID_NAME + "/" + HYBRID_VERSION + " " + appName + "/" + appVersion + " android/" + android.os.Build.VERSION.RELEASE;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static Map<String, Class<? extends HyperModule>> getModules() {
        return modules;
    }

    public static void setGuard(Guard onGuard) {
        // Rejects null, so once a guard is set it can't be cleared through this setter.
        if (onGuard == null) {
            throw new IllegalArgumentException("Guard can`t be null");
        }
        guard = onGuard;
    }

    public static Guard getGuard() {
        return guard;
    }

    public static void setUrlInterceptor(UrlInterceptor onUrlInterceptor) {
        if (onUrlInterceptor == null) {
            throw new IllegalArgumentException("Interceptor can`t be null");
        }
        interceptor = onUrlInterceptor;
    }

    public static UrlInterceptor getUrlInterceptor() {
        return interceptor;
    }

    public static void addModule(Class<? extends HyperModule> clazz) {
        // Reads the module's exposed name and WebView flag from its @Module annotation; a class
        // without one is refused with an exception.
        Module moduleMessage = clazz.getAnnotation(Module.class);
        if (moduleMessage == null) {
            throw new IllegalArgumentException(clazz + " should annotated " + Module.class.getSimpleName() + "()");
        }
        addModule(moduleMessage.name(), clazz, moduleMessage.forWebView());
    }

    public static void addModule(String name, Class<? extends HyperModule> clazz, boolean forWebView) {
        // A module whose forWebView is false is neither stored nor checked; the annotation's
        // forWeex flag plays no part here.
        if (forWebView) {
            // The class is handed to the strategy before it becomes reachable through getModules.
            methodMatchStrategy.detectOverload(clazz);
            modules.put(name, clazz);
        }
    }

    /**
     * Only modules added after this call go through the new strategy's detectOverload.
     */
    public static void setMethodMatchStrategy(MethodMatchStrategy strategy) {
        methodMatchStrategy = strategy;
    }

    public static MethodMatchStrategy getMethodMatchStrategy() {
        return methodMatchStrategy;
    }

    public static void setGoBackCallBack(GoBackCallBack goBackCallBack) {
        sGoBackCallBack = goBackCallBack;
    }

    public static GoBackCallBack getGoBackCallBack() {
        return sGoBackCallBack;
    }

}
