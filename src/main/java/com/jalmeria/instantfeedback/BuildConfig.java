package com.jalmeria.instantfeedback;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String FLAVOR = "production";
}
