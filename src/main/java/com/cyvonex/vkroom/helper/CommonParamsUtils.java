package com.cyvonex.vkroom.helper;

import android.content.Context;
import android.os.Build;

import com.cyvonex.libs.hyper.webview.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters that describe this install to the server and to the classroom page.
 */
public class CommonParamsUtils {

    /**
     * Compares dotted versions part by part as numbers: 1 when a is newer, -1 when b is newer,
     * 0 when equal. A missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] as = a == null ? new String[0] : a.trim().split("\\.");
        String[] bs = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? toInt(as[i]) : 0;
            int y = i < bs.length ? toInt(bs[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static String getVersionName(Context context) {
        String versionName = Utils.getVersionName(context);
        return versionName == null ? "" : versionName;
    }

    public static Map<String, String> getCommonParamsMap(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("appVersion", getVersionName(context));
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        map.put("deviceId", SystemUtils.getDeviceId(context));
        return map;
    }

    public static JSONObject getCommonParams(Context context) {
        return new JSONObject(getCommonParamsMap(context));
    }
}
