/*
 * Writes debug logs to logcat. A null message is logged as the text "null".
 */
package com.cyvonex.vkroom.helper;

import android.util.Log;

public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
