/*
 * Reads and writes the app's stored values in one private SharedPreferences file. The values are
 * the environment, the login token and profile fields, and a first-launch flag. The getters never
 * return null. Absent strings give "", the environment gives 0, and the first-launch flag gives
 * true. Writes use apply(), which updates memory at once and saves to disk in the background.
 */
package com.cyvonex.vkroom.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and account. The environment defaults to 0 (online).
 */
public class SPHelper {

    /**
     * Changing the file name or any key below would make the getters stop finding values already
     * stored, as if the app were newly installed.
     */
    private static final String FILE = "vkroom";
    private static final String ENV = "env";
    private static final String TOKEN = "token";
    private static final String CELLPHONE = "cellphone";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String USER_ID = "userId";
    /**
     * The key text keeps its spelling, and the stored flag is found only under this exact string.
     */
    private static final String FIRST_LANUCH = "isFirstLanuch";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A missing key, or one written with null, returns "". Callers test for empty, not for
        // null.
        return sp(context).getString(key, "");
    }

    private static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getEnv(Context context) {
        return sp(context).getInt(ENV, 0);
    }

    public static void setEnv(Context context, int env) {
        sp(context).edit().putInt(ENV, env).apply();
    }

    public static String getToken(Context context) {
        return getString(context, TOKEN);
    }

    public static void setToken(Context context, String token) {
        setString(context, TOKEN, token);
    }

    public static String getCellPhone(Context context) {
        return getString(context, CELLPHONE);
    }

    public static void setCellPhone(Context context, String cellPhone) {
        setString(context, CELLPHONE, cellPhone);
    }

    public static String getEmail(Context context) {
        return getString(context, EMAIL);
    }

    public static void setEmail(Context context, String email) {
        setString(context, EMAIL, email);
    }

    public static String getName(Context context) {
        return getString(context, NAME);
    }

    public static void setName(Context context, String name) {
        setString(context, NAME, name);
    }

    public static String getUserId(Context context) {
        return getString(context, USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        setString(context, USER_ID, userId);
    }

    public static boolean getIsFirstLanuch(Context context) {
        // Defaults to true, so a fresh install counts as a first launch until
        // setIsFirstLanuch(false) is stored.
        return sp(context).getBoolean(FIRST_LANUCH, true);
    }

    public static void setIsFirstLanuch(Context context, boolean isFirstLanuch) {
        sp(context).edit().putBoolean(FIRST_LANUCH, isFirstLanuch).apply();
    }
}
