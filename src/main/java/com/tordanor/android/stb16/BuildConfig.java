package com.tordanor.android.stb16;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tordanor.android.stb16";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "soplayer";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
