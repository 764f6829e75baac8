package com.jy.iconchanger.iconpkg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
