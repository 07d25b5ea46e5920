package com.tordanor.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.blocktv.android.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "soplayer";
  public static final int VERSION_CODE = 158;
  public static final String VERSION_NAME = "2.5.158.146";
  public static final Boolean FLAVOUR_ONLY_FOR_DEV = false;
  public static final Boolean NORA_GO = true;
  public static final Boolean STB_LAUNCHER = false;
  public static final String SERVER_URL = "https://norago.tv";
  public static final Boolean UPDATE_USE_TMS = false;
  public static final String UPDATE_PATH = "soplayer";
  public static final String BRANCH_NAME = "HEAD";
  public static final String BUILD_DATE_ = "2019081504";
  public static final String PRODUCTION_BRANCH_NAME = "master";
}
