package com.veltanex.nanyang.feas;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
