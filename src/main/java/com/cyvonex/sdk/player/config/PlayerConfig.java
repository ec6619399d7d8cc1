/*
 * Static getters return the SDK name, version string and log flag held as BuildConfig constants,
 * so each value is fixed for a build; the debug getter reads DEBUG_LOG, not DEBUG.
 */
package com.cyvonex.sdk.player.config;

import com.cyvonex.sdk.player.BuildConfig;

/**
 * Player 的相关配置
 */
public class PlayerConfig {
    private static final String TAG = "PlayerConfig";

    /**
     * 获取Sdk版本号
     *
     * @return
     */
    public static String getSDKVersion() {
        return BuildConfig.PLAYER_SDK_VERSION;
    }

    /**
     * 获取Sdk 名字
     *
     * @return
     */
    public static String getSDKName() {
        return BuildConfig.PLAYER_SDK_NAME;
    }

    /**
     * debug log
     *
     * @return
     */
    public static boolean IsDebug() {
        return BuildConfig.DEBUG_LOG;
    }
}
