package it.android.demi.elettronica.lib;

/**
 * Settings for the update channel preference.
 */
public class AppSettings {
    /**
     * Preference key and fallback channel value for the update channel setting.
     */
    public static String updateChannelKey = "update_channel";
    public static int defaultChannel = 1;
}
