/*
 * Mirrors two R.color ids as constants in this package; their values are whatever R assigns.
 */
package app.resources2;

import it.demi.electrodroid.octopart.R;

/**
 * Colour ids used by AdBanner's fallback view, taken from the app's R.color.
 */
public final class ColorRes {
    public static final int app_ad_color = R.color.app_ad_color;
    public static final int app_ad_color_bg = R.color.app_ad_color_bg;
}
