/*
 * Shows the main screen's error dialogs through ErrorDialogFragment and checks each one's title,
 * message and buttons. dialog() drains the main looper, then finds the DialogFragment by the tag
 * "dialog" plus the id. So a dialog must already have been shown, by MainActivity or by
 * showDialog, before it is looked up. click() always acts on dialog 6.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import it.demi.electrodroid.octopart.dialog.ErrorDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The error dialogs on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void eulaAccepted() {
        // Written before every test with commit(), which returns only after the write, so
        // MainActivity sees true on its first start.
        AppRun.prefs().edit().putBoolean("aea", true).commit();
    }

    private static AlertDialog dialog(MainActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // A cast or null failure here means no fragment with that tag had been added once the
        // looper ran.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog" + id)).getDialog();
    }

    private static void click(MainActivity main, int button) {
        AlertDialog dialog = dialog(main, 6);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button must dismiss the dialog, so id 6 can be shown again by the next showDialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineStartShowsNoConnectionWithItsThreeButtons() throws Exception {
        AppRun.offline();
        MainActivity main = AppRun.main(null).setup().get();
        ShadowAlertDialog offline = shadowOf(dialog(main, 6));
        assertEquals(app.getString(R.string.no_connection), offline.getTitle().toString());
        assertEquals(app.getString(R.string.no_connection_desc), offline.getMessage().toString());

        // With checkActivities(true), startActivity throws for an intent no activity resolves, so
        // the neutral button's intent fails and the app shows its error toast.
        shadowOf(app).checkActivities(true); // no wireless settings screen here
        click(main, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.open_wifi_error), ShadowToast.getTextOfLatestToast());
        ErrorDialogFragment.showDialog(main, 6);
        click(main, DialogInterface.BUTTON_NEGATIVE);
        // The negative button only closes the dialog; the positive one also finishes MainActivity.
        assertFalse(main.isFinishing());
        ErrorDialogFragment.showDialog(main, 6);
        click(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherDialogsShowTheirTexts() throws Exception {
        MainActivity main = AppRun.main(null).setup().get();
        // Each row holds a dialog id, then its title and message string resources.
        int[][] texts = {{3, R.string.novita, R.string.last_changelog}, {5, R.string.no_connection, R.string.no_connection_desc}};
        for (int[] t : texts) {
            ErrorDialogFragment.showDialog(main, t[0]);
            ShadowAlertDialog shown = shadowOf(dialog(main, t[0]));
            assertEquals(app.getString(t[1]), shown.getTitle().toString());
            assertEquals(app.getString(t[2]), shown.getMessage().toString());
        }
        // For dialog 10 only the message is checked.
        ErrorDialogFragment.showDialog(main, 10);
        assertEquals(app.getString(R.string.calc_wait), shadowOf(dialog(main, 10)).getMessage().toString());
    }
}
