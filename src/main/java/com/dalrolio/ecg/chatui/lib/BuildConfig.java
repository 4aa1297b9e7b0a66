package com.dalrolio.ecg.chatui.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrolio.ecg.chatui.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "theWalkingDead";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "1.6.6";
  public static final boolean customEnable = true;
  public static final boolean allianceEnable = true;
  public static final boolean countryEnable = true;
  public static final boolean mateEnable = false;
  public static final boolean languageEnable = false;
  public static final boolean globalEnable = false;
}
