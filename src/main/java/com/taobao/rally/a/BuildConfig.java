package com.taobao.rally.a;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
