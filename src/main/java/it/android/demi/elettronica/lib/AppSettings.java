package it.android.demi.elettronica.lib;

import ads.g;

/**
 * Settings for the update channel preference.
 */
public class AppSettings extends g {
    /**
     * Preference key and fallback channel value for the update channel setting.
     */
    public static String updateChannelKey = "update_channel";
    public static int defaultChannel = 1;
}
