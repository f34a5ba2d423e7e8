package com.dralefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
