package com.example.kostas.iqtaxi;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "gr.iqs.ermis_client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ermis";
    public static final int VERSION_CODE = 802;
    public static final String VERSION_NAME = "8.0.2";
    public static final Integer SPLASH_CUSTOM = 0;
    public static final Integer SPLASH_DELAY = 2000;
    public static final Integer SPLASH_ZOOM_FIT = SPLASH_CUSTOM;
}
