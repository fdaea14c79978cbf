package com.zalralor.devpackage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.manageapps.app_95125";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1526397582;
  public static final String VERSION_NAME = "6.23.45";
  // Fields from default config.
  public static final String DOMAIN = "appvendor.example";
}
