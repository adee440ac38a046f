package com.synevex.plantalasenyera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
