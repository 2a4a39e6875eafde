package com.sh.fatalone.google;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.sh.fatalone.google";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7.16";
  public static final int VERSION_CODE = 464;
}
