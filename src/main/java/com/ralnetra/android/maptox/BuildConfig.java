package com.ralnetra.android.maptox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.mapcase.android.maptobike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bike";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.0.2";
}
