package com.dorlevel.rongmansion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
