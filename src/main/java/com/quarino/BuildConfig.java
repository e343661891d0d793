package com.quarino;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quarino";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Official";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "3.5.0";
  public static final boolean LOG_DEBUG = false;
}
