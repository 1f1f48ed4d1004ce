package com.teltanex.fontmanage;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
