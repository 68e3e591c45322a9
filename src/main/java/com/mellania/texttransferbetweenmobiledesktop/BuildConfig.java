package com.mellania.texttransferbetweenmobiledesktop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mellania.texttransferbetweenmobiledesktop";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "1.2";
  public static final String HOST = "http://apps.publisher.example/CommonAppsData/texfer/api/";
  public static final String AUTOSTAMPER_WEBSITE = "http://www.vendor.example";
  public static final String AUTOSTAMPER_PRIVACYPOLICY = "https://sites.google.com/view/sampleprivacy";
  public static final String AUTOSTAMPER_TRERMSCONDITION = "http://apps.publisher.example/terms_and_condition.html";
  public static final String AUTOSTAMPER_ABOUTUS = "http://www.vendor.example/about-us-app";
  public static final String REMOVE_ADS = "com.mellania.texttransferbetweenmobiledesktop.full";
}
