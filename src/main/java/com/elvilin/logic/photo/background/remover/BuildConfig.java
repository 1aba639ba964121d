package com.elvilin.logic.photo.background.remover;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
