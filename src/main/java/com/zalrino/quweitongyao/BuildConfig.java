package com.zalrino.quweitongyao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
