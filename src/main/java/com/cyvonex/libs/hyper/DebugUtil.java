/*
 * Forwards hybrid-page debug events to a recorder class that is looked up by name at run time.
 * These events are URL starts, bridge parses, errors, JS invocations, H5 callbacks, timings and
 * console messages. Every track method does nothing until initDebug has set the static isDebug
 * flag. Each forwarded call resolves the class and scans its public methods again, then invokes
 * the first method whose name matches. Any lookup or invocation exception is logged and swallowed,
 * so a build without the recorder keeps running.
 */
package com.cyvonex.libs.hyper;

import android.app.Application;
import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.ConsoleMessage;

import java.lang.reflect.Method;

import org.json.JSONObject;

@Keep
public class DebugUtil {

    /**
     * Only initDebug sets this, and nothing clears it; it is a plain static field with no
     * synchronisation.
     */
    private static boolean isDebug;

    static void initDebug(Application application) {
        isDebug = true;
        invokeMethod("initDebug", application);
    }

    public static void trackUrl(String url, String pageUrl) {
        if (isDebug) {
            invokeMethod("recorderUrlStart", url, pageUrl);
        }
    }

    public static void trackParse(String url, String module, String methodName, String callbackId) {
        if (isDebug) {
            invokeMethod("recorderUrlParse", url, module, methodName, callbackId);
        }
    }

    public static void trackErrorMessage(String url, String errorMessage) {
        if (isDebug) {
            invokeMethod("recorderErrorMsg", url, errorMessage);
        }
    }

    public static void trackInvokeJs(String href, String module, String method, String params, String callbackId) {
        if (isDebug) {
            // The argument order differs from this method's own: params goes first, ahead of href,
            // module, method and callbackId.
            invokeMethod("recorderInvokeJs", params, href, module, method, callbackId);
        }
    }

    public static void trackH5Callback(String callbackId, JSONObject reply) {
        if (isDebug) {
            invokeMethod("recorderH5Callback", callbackId, reply);
        }
    }

    public static void trackEnd(String url, long duration) {
        if (isDebug) {
            // duration is boxed to a Long when it is passed through the varargs array.
            invokeMethod("recorderUrlInvokeTime", url, duration);
        }
    }

    public static void trackUrlLoadEnd(String url, long time) {
        if (isDebug) {
            invokeMethod("recorderUrlLoadEnd", url, time);
        }
    }

    public static void trackConsoleLog(ConsoleMessage message) {
        if (isDebug) {
            invokeMethod("recorderConsoleLog", message);
        }
    }

    private static void invokeMethod(String methodName, Object... args) {
        try {
            Class<?> clazz = Class.forName("cn.com.cyvonex.hyper.helper.HelperRecorder");
            Method[] methods = clazz.getMethods();
            for (Method m : methods) {
                // The match is by name only, so if the recorder overloads a name, the method is
                // whichever of them getMethods lists first.
                if (m.getName().equals(methodName)) {
                    m.setAccessible(true);
                    // Because the receiver is null, the matched method has to be static; a wrong
                    // argument count or type throws and ends up in the catch below.
                    m.invoke(null, args);
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("debug",String.valueOf(e));
            e.printStackTrace();
        }
    }
}
