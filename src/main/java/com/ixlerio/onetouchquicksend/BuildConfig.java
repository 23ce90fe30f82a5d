package com.ixlerio.onetouchquicksend;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
