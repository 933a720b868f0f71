package com.drabedex.android.character;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
