/*
 * Starts MainActivity while StandIns is started, so its update check finds a newer version and
 * posts a notification whose tap reopens MainActivity and sends it to the store. A second test
 * runs UpdateNotifier directly with version 0 to reach the forced path, where a dialog appears
 * instead. Every test begins and ends with a fresh start and the aea flag set. StandIns is closed
 * through try-with-resources even when an assertion fails.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import it.android.demi.elettronica.lib.AppSettings;
import it.demi.electrodroid.octopart.tasks.UpdateNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import standin.StandIns;

/** The update check: the app is version 1; the stand-in's newest is 1.1 (2), forced up to 0, with announcement 3. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierTest {

    /**
     * The same text is expected both in the notification body and in the forced dialog.
     */
    private static final String MESSAGE = "Version 1.1 is available. Update to get the latest fixes and improvements.";
    private static final String STORE = "market://details?id=it.demi.electrodroid.octopart";

    private final NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /**
     * Running both before and after means no test inherits what another fetched or stored.
     */
    @Before
    @After
    public void newProcess() throws Exception { // rates fetched here must not outlive the test
        ScreenWait.freshStart();
        AppRun.prefs().edit().putBoolean("aea", true).commit();
    }

    @Test
    public void newerVersionPostsNotificationThatOpensTheStore() throws Exception {
        try (StandIns ignored = StandIns.start()) {
            AppRun.main(null).setup();
            // Waiting on both the notification and the an_an preference keeps the preference
            // checks below from racing the update check.
            assertTrue(AppRun.settle(() -> shadowOf(notifications).size() == 1 && AppRun.prefs().contains("an_an")));
            assertEquals("App updates", notifications.getNotificationChannel("update_channel").getName());
            Notification notification = shadowOf(notifications).getNotification(AppSettings.updateNotificationId);
            assertEquals("update_channel", notification.getChannelId());
            assertEquals("Update available", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(MESSAGE, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            ShadowPendingIntent pending = shadowOf(notification.contentIntent);
            // Each default differs from the expected value, so a key that was never written fails
            // its assertion.
            assertTrue(AppRun.prefs().getLong("ca", 0) > 0);
            assertFalse(AppRun.prefs().getBoolean("ur", true));
            assertEquals(0, AppRun.prefs().getInt("ua", -1));
            assertEquals(3, AppRun.prefs().getInt("an_id", 0));

            Intent opened = pending.getSavedIntent();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // Building MainActivity with the notification's saved intent makes it start the store
            // page itself.
            MainActivity fromNotification = AppRun.main(opened).setup().get();
            assertEquals(STORE, shadowOf(fromNotification).getNextStartedActivity().getDataString());
            // The wait's result is not asserted; it only runs before StandIns closes.
            AppRun.settle(() -> StandIns.quietFor(300));
        }
    }

    @Test
    public void forcedUpdateShowsDialogAndKnownAnnouncementIsNotSavedAgain() throws Exception {
        // With an_id already equal to the announcement's 3, an_an is never written, as the null
        // check below shows.
        AppRun.prefs().edit().putInt("an_id", 3).commit();
        try (StandIns ignored = StandIns.start()) {
            MainActivity main = AppRun.main(null).setup().get();
            new UpdateNotifier(main, 0).execute(); // version 0 is at the forced level
            assertTrue(AppRun.settle(() -> main.getSupportFragmentManager().findFragmentByTag("UpdateDlg") != null));
            assertTrue(AppRun.prefs().getBoolean("ur", false));
            assertNull(AppRun.prefs().getString("an_an", null));

            AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("UpdateDlg")).getDialog();
            assertEquals(MESSAGE, shadowOf(dialog).getMessage().toString());
            // The forced dialog shows no negative button.
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the click posted before the started activity is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
            AppRun.settle(() -> StandIns.quietFor(300));
        }
    }
}
