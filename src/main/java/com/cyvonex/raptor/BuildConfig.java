package com.cyvonex.raptor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvonex.raptor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BUILD_ENV = "BUILD_ENV_STAGE";
  public static final String RAPTOR_SDK_NAME = "middleware-raptor";
  public static final String RAPTOR_SDK_VERSION = "2.0.3.06";
  public static final String SEMINOLE_SDK_VERSION = "2.5.2.25";
}
