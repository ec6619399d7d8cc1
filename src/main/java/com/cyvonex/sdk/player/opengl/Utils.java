/*
 * Writes debug messages under the GLPlayer tag, only while PlayerConfig reports debug mode.
 */
package com.cyvonex.sdk.player.opengl;

import android.util.Log;

import com.cyvonex.sdk.player.config.PlayerConfig;

public class Utils {
    private static final String TAG = "GLPlayer";

    public static void LOGD(String msg) {
        if (PlayerConfig.IsDebug()) {
            Log.d(TAG, msg);
        }
    }
}
