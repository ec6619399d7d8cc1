/*
 * Static helpers for the bridge. They cover a cache of module instances, conversion of
 * query-string values into Java parameter types, JSON building and escaping for calls into page
 * JavaScript, callback id generation, collection of app and device details, and conversion of
 * JSONObject and JSONArray into Map and List. Module instances and the Gson object live in static
 * fields shared by every WebView, so a module created for one page is reused by later calls from
 * any page.
 */
package com.cyvonex.libs.hyper.webview;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * One instance per module name, created on first use and kept for the life of the process. It
     * is a plain HashMap with no locking.
     */
    private static final Map<String, HyperModule> activeModules = new HashMap<>();
    /**
     * Process-wide counter appended to callback ids.
     */
    private static final AtomicLong callBackCount = new AtomicLong();

    public static HyperModule getModule(String moduleName){
        HyperModule module = null;
        // The put below runs even when construction fails. A name whose creation threw therefore
        // maps to null, and later calls return that null without trying again.
        if (activeModules.containsKey(moduleName)) {
            module = activeModules.get(moduleName);
        } else if (HyperEngine.getModules().containsKey(moduleName)) {
            Class<? extends HyperModule> clazz = HyperEngine.getModules()
                    .get(moduleName);
            try {
                // getConstructor finds only a public no-arg constructor, so a module class without
                // one cannot be created here.
                module = clazz.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            activeModules.put(moduleName, module);
        }
        return module;
    }

    public static Object validateAndCastType(String value, Type type) {
        // Boolean.valueOf is true only for "true" in any case, so "1" gives false. Boxed types
        // such as Integer.class are not equal to the primitive classes and fall through to
        // castNumber's unsupported branch, which returns -1.
        if (type instanceof Class) {
            if (type.equals(String.class)) {
                return value;
            } else if (type.equals(boolean.class)) {
                return Boolean.valueOf(value);
            } else { // 其他类型全为数值类型
                return castNumber(type, value);
            }
        } else if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) type;
            Type rawType = pType.getRawType();
            if (rawType.equals(Map.class)) {
                Type mapType = TypeToken.getParameterized(
                        HashMap.class, String.class, pType.getActualTypeArguments()[1]).getType();
                try {
                    return getGson().fromJson(value, mapType);
                } catch (JsonSyntaxException e) {
                    return Collections.emptyMap();
                }
            } else if (rawType.equals(List.class)) {
                Type listType = TypeToken.getParameterized(ArrayList.class, pType.getActualTypeArguments()[0]).getType();
                try {
                    return getGson().fromJson(value, listType);
                } catch (JsonSyntaxException e) {
                    return Collections.emptyList();
                }
            }
        }

        // Any other type, such as an array or a generic type other than Map or List, ends here.
        // Invoking catches the IllegalArgumentException.
        throw new IllegalArgumentException("JsMethod 参数类型非法！");
    }

    /**
     * Unparseable input does not throw. int falls back to -1, double to 0.0 and float to 0.0f, and
     * any other numeric type always gets Integer -1.
     */
    private static Object castNumber(Type type, String value) {
        if (type.equals(int.class)) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                Log.w("hyper", e.getMessage() + " can`t cast to Integer ");
                return -1;
            }
        } else if (type.equals(double.class)) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException e) {
                Log.w("hyper", e.getMessage() + " can`t cast to Double ");
                return 0.0;
            }
        } else if (type.equals(float.class)) {
            try {
                return Float.valueOf(value);
            } catch (NumberFormatException e) {
                Log.w("hyper", e.getMessage() + " can`t cast to Float ");
                return 0.0f;
            }
        } else { // 其他数值类型暂不支持
            Log.w("hyper", "There is no support cast number type, return -1");
            return -1;
        }
    }

    private static Gson gson;

    /**
     * Created lazily on first call, without synchronization.
     */
    public static Gson getGson() {
        if (null == gson) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Each query value becomes a string in a flat JSON object, using the first value for a
     * repeated name. A null uri or an empty query gives an empty object.
     */
    public static JSONObject getParams(Uri uri){
        JSONObject jsonObject = new JSONObject();
        if (uri != null) {
            Set<String> paramsName = uri.getQueryParameterNames();
            if (paramsName != null && !paramsName.isEmpty()) {
                for (String param : paramsName) {
                    String value = uri.getQueryParameter(param);
                    try {
                        jsonObject.put(param, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Module "net", time 1234 and counter 5 give "net1234_5".
     */
    public static String generateCallBackId(String moduleName) {
        // The count keeps apart two calls for the same module in the same millisecond.
        return moduleName + System.currentTimeMillis() + "_" + callBackCount.incrementAndGet();
    }

    /**
     * Builds the envelope sent to page JavaScript. org.json's put removes the key for a null
     * value, so a null callbackId or data leaves that key out.
     */
    public static JSONObject buildJSInvokingData(String moduleName, String methodName, JSONObject data, String callbackId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", methodName);
            jsonObject.put("module", moduleName);
            jsonObject.put("data", data);
            jsonObject.put("callbackId", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 转义为 JS 单引号字符串字面量
    public static String buildFullUrl(JSONObject data) {
        return "javascript:"+ "VKAppBridge.receiveFromNative" + "('" + data.toString()
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029") + "')";
    }

    /**
     * Collects app and device details into a flat JSON object with short keys. Every value is a
     * string except vc, which is an int.
     */
    public static JSONObject getAppEnv(final Context context) {
        Context appContext = context.getApplicationContext();


        JSONObject envJson = new JSONObject();

        String uid          = "";
        String app          = "";
        String vn           = "";
        int    vc           = 0;
        String os           = "";
        String ovn          = "";
        String ovc          = "";
        String mod          = "";
        String man          = "";
        String dis          = "";
        String den          = "";
        String net          = "";
        String aid          = "";
        String apn          = "";

        //android id
        uid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        //package id
        aid = appContext.getPackageName();

        //native app versionname
        PackageInfo packageInfo = null;

        try{
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        }catch (Exception e)
        {

        }

        // A null versionName is replaced by an empty string.
        vn = packageInfo.versionName!=null?packageInfo.versionName:"";
        //native app versioncode
        vc = packageInfo.versionCode;
        //native app name
        app = HyperEngine.appName;
        //os
        os =  "a";
        //android os version
        ovn = Build.VERSION.RELEASE;
        //android sdk version
        ovc = String.valueOf(Build.VERSION.SDK_INT);
        //mobile model
        mod = Build.MODEL;
        //manufacturer
        man = Build.MANUFACTURER;
        //resolution
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        // Height before width in pixels, for example "1920_1080".
        dis = displayMetrics.heightPixels+"_"+displayMetrics.widthPixels;
        //density
        den = String.valueOf(displayMetrics.density);
        //network
        net = getNetwork(appContext);
        //carrier
        apn = getAPNName(appContext);

        // A JSONException here is only printed, and any keys already added stay in the result.
        try {
            envJson.put("uid", uid);
            envJson.put("app", app);
            envJson.put("vn", vn);
            envJson.put("vc", vc);
            envJson.put("os", os);
            envJson.put("ovn", ovn);
            envJson.put("ovc", ovc);
            envJson.put("mod", mod);
            envJson.put("man", man);
            envJson.put("dis", dis);
            envJson.put("den", den);
            envJson.put("net", net);
            envJson.put("aid", aid);
            envJson.put("apn", apn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return envJson;
    }

    /**
     * Returns "" when there is no connectivity service or active network, "0" for Wi-Fi, and
     * otherwise the network subtype number as a string.
     */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return "";
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return "0";
        } else {
            return String.valueOf(ni.getSubtype());
        }
    }

    /**
     * Fallback order: the network operator name (skipped on CDMA phones), then the SIM operator
     * name if the SIM is ready, then, only with READ_PHONE_STATE granted, a fixed carrier string
     * for a few IMSI prefixes. If all of these fail the result is "".
     */
    public static String getAPNName(Context context) {
        String apn = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            if(manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
                apn = manager.getNetworkOperatorName();
            }
            if (TextUtils.isEmpty(apn) && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                apn = manager.getSimOperatorName();
            }
            if (TextUtils.isEmpty(apn)) {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String imsi = "";
                    try {
                        // getSubscriberId may throw or return null. Both cases leave no name, and
                        // null is checked below.
                        imsi = manager.getSubscriberId();
                    }catch (Exception e){
                        e.printStackTrace();;
                    }
                    if (imsi != null) {
                        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                            apn = "中国移动";
                        } else if (imsi.startsWith("46001")) {
                            apn = "中国联通";
                        } else if (imsi.startsWith("46003")) {
                            apn = "中国电信";
                        }
                    }
                }
            }
        }
        return apn;

    }

    /**
     * Returns null when the package lookup fails or when versionName itself is null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo;
            // Null when the package lookup fails. A literal label (no label resource) is read as well.
            return applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts recursively, so nested JSONObject and JSONArray values become Map and List at every
     * depth. JSONObject.NULL and plain values are kept as they are.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Mirrors toMap for arrays and keeps element order.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static String buildFetchMessageJSFunction() {
        return "javascript:VKAppBridge.fetchMessageQueue()";
    }
}
