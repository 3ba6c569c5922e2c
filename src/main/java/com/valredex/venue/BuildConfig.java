package com.valredex.venue;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
