package com.evernote.client;

// Auto-generated file.  Build processes may modify this file.

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
