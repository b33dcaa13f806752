package com.qt49.android.qt49;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
