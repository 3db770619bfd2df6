package net.garlelia.android.ohwolvesxmas;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
