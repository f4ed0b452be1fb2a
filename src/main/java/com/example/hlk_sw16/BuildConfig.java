package com.example.hlk_sw16;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
