package com.mirilia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
