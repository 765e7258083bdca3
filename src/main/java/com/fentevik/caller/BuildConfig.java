package com.fentevik.caller;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.fentevik.caller.main";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "4.0.1.38";
    public static final String activation_server = "https://activation.service.example";
    public static final boolean DEBUG_MODE = false;
    public static final String environment = "production";
    public static final String git_hash = "1f7bcfd369dd65a95fa7b2e664a8e518911ff790";
    public static final String location_server = "https://location.service.example";
    public static final String sentry_dsn = "https://SENTRY_KEY_PLACEHOLDER@errors.service.example/5";
}
