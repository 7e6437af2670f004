/*
 * Reacts to UpdateTask results. Announcements and settings saving are ignored, and an available
 * update is posted as a notification. Tapping the notification starts MainActivity in a fresh task
 * with a ".notification" extra. Each posted notification is logged to analytics.
 */
package it.demi.electrodroid.octopart.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ads.UpdateMessages;

import update.UpdateTask;

import it.android.demi.elettronica.api.UpdateCheck;
import it.android.demi.elettronica.lib.AppSettings;
import it.demi.electrodroid.octopart.MainActivity;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;

public final class UpdateNotifier extends UpdateTask {

    public UpdateNotifier(final FragmentActivity activity,
                   int versionCode) {
        super(activity, versionCode);
    }

    @Override
    protected void onAnnounce(FragmentActivity activity, UpdateCheck.Announce announce) {
        // Announcements from the update check are dropped.
        return;
    }

    @Override
    protected void onSaveSettings(FragmentActivity activity, UpdateCheck info, SharedPreferences.Editor editor) {
        return;
    }

    @Override
    protected void onUpdateAvailable(FragmentActivity activity, UpdateCheck info) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(".notification", "lauch_market_to_update");
        // CLEAR_TASK together with NEW_TASK replaces any existing task of the app with a new
        // MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0. Creating a channel that already
        // exists only updates its name, so calling this for every notification keeps a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = activity.getString(R.string.notification_channel_update_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(AppSettings.updateChannelId, name, importance);
            notificationManager.createNotificationChannel(channel);
        }

        // The same message fills the collapsed text, the ticker and the expanded big-text view.
        String updateMsg = UpdateMessages.getUpdateMessage(activity, info.getVersion());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, AppSettings.updateChannelId)
                .setContentIntent(contentIntent)
                .setContentTitle(activity.getString(R.string.notification_update_title))
                .setContentText(updateMsg)
                .setTicker(updateMsg)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(activity, R.color.primary))
                .setAutoCancel(true);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(updateMsg);
        builder.setStyle(bigText);

        // With a fixed notification id, a newer update notice replaces the previous one instead of
        // stacking.
        notificationManager.notify(AppSettings.updateNotificationId, builder.build());
        AnalyticsUtils.logEvent(activity, "notification_show_app_update");
    }

}
