package jp.co.draratro.mc.browser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.draratro.mc.browser";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100000105;
  public static final String VERSION_NAME = "1.0.A.1.5";
}
