package com.cyvonex.sdk.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.cyvonex.sdk.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  /**
   * SDK 相关
   */
  public static final String PLAYER_SDK_NAME = "middleware-player";
  public static final String PLAYER_SDK_VERSION = "1.1.1.06";
  /**
   * sdk是否能打印 log
   */
  public static final boolean DEBUG_LOG = true;
}
