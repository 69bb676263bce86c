package com.daltezo.hurtlocker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
