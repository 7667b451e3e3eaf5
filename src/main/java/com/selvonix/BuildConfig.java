package com.selvonix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
