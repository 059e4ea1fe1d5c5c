package com.belrimex.seventeenload.main;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
