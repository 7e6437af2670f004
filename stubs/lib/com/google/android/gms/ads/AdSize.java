package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize (com.google.android.gms:play-services-ads), which can't be had in
 * this build. Only the size the app uses.
 */
public final class AdSize {

    /** Full width, height chosen by the screen (-1 and -2 as in the real class). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
