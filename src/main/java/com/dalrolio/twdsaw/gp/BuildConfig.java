package com.dalrolio.twdsaw.gp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrolio.twdsaw.gp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.15.0";
  public static final int VERSION_CODE = 214948;
}
