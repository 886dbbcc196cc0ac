package com.evmetia.medinav3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evmetia.medinav3";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "3.6.6.3";
  public static final long BUILD_TIME = 1615494258694L;
  public static final String CXT_GKEY = "QUl6YVN5Q2dvSTJ3N3pTUzBDV3B5dnVrYjJfdGNoX2lhSDdrNy1B";
  public static final String CXTADMIN_ENVIRONMENT = "PROD";
  public static final String deepLinksScheme = "medinav3";
}
