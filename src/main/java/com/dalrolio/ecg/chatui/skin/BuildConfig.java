package com.dalrolio.ecg.chatui.skin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dalrolio.ecg.chatui.skin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "theWalkingDead";
  public static final boolean mateEnable = false;
  public static final boolean battlefieldEnable = true;
  public static final boolean corpsEnable = true;
  public static final boolean countryEnable = true;
  public static final boolean campEnable = true;
  public static final boolean dtcEnable = true;
  public static final boolean plunderEnable = true;
  public static final boolean tvtCrEnable = true;
  public static final boolean qwEnable = true;
  public static final boolean allianceEnable = true;
  public static final boolean globalEnable = false;
  public static final boolean tvtEnable = true;
  public static final boolean customEnable = true;
  public static final boolean migrateServerEnable = true;
  public static final boolean languageEnable = false;
}
