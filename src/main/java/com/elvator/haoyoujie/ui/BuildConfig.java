package com.elvator.haoyoujie.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
