package com.syvitro.playxone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvitro.playxone";
  public static final String BUILD_TYPE = "release";
  public static final boolean isDebug = false;
  public static final int VERSION_CODE = 202501205;
  public static final String VERSION_NAME = "2.0.3";
}
