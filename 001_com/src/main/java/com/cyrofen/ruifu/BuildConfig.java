package com.cyrofen.ruifu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyrofen.ruifu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ruifu";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v1.0.7";
}
