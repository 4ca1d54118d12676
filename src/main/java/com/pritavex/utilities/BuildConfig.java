package com.pritavex.utilities;

public final class BuildConfig {
  public static final boolean isDebug = false;
  public static final String applicationId = "com.pritavex.utilities";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 1;
  public static final String versionName = "1.0";
  public static final String flavorTag = "NAT";
}
