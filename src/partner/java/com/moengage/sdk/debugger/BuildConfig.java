package com.moengage.sdk.debugger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.moengage.sdk.debugger";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final String MOENGAGE_SDK_DEBUGGER_VERSION = "1.2.0";
}
