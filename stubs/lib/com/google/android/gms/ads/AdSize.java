package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize (com.google.android.gms:play-services-ads), which can't be had in
 * this build. Only the size the app uses.
 */
public final class AdSize {

    /** Full width, height chosen by the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * Holds no dimensions, unlike AdMob's.
     */
    private AdSize() {
    }
}
