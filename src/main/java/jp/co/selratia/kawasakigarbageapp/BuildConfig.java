package jp.co.selratia.kawasakigarbageapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.selratia.kawasakigarbageapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.1.0";
  public static final boolean INVALID_DISASTERWASTE = false;
  public static final boolean VALID_LOGINFO = false;
}
