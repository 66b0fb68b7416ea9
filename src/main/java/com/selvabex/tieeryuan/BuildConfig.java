package com.selvabex.tieeryuan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
