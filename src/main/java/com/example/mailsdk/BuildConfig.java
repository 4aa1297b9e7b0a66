package com.example.mailsdk;

/**
 * The mail SDK module's build constants, which SDKInfoHelper looks up by name to report the mail
 * module and its version. The mail SDK's own build number is not in the tree; it takes the chat
 * SDK's (com.lanvetor.chatui.sdk.BuildConfig), built with it.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.example.mailsdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2026112504;
  public static final String VERSION_NAME = "2026112504";
}
