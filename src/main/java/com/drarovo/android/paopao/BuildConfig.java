package com.drarovo.android.paopao;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.magiclab.luckyball";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "101.151";
    public static final int VERSION_CODE = 101151;
}
