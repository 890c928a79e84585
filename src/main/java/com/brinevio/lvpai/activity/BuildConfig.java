package com.brinevio.lvpai.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
