package com.renrelin.flashesalerts.callsms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
