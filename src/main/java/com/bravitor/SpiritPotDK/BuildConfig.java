package com.bravitor.SpiritPotDK;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
