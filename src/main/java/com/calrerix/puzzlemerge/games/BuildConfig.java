package com.calrerix.puzzlemerge.games;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.calrerix.puzzlemerge.games";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 110;
    public static final String VERSION_NAME = "1.41.0";
}
