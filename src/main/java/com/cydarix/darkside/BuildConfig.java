package com.cydarix.darkside;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
