package it.android.demi.elettronica.lib;

/**
 * Ids of the update notification and of its notification channel.
 */
public class AppSettings {
    /**
     * The channel id stays on the device once the channel is created.
     */
    public static String updateChannelId = "update_channel";
    public static int updateNotificationId = 1;
}
