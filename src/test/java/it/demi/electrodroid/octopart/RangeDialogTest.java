/*
 * Tests SetMaxMinDialog, the range dialog that a filter row's range button starts for a result.
 * Values travel in and out as doubles in base units through package-prefixed extras. The dialog
 * shows each value as a number plus a prefixed unit in a spinner and converts it back on OK. One
 * test runs the whole round trip from FilterActivity with StandIns running. The others start the
 * dialog directly through dialog() to check the choice of prefix, the refusal of a minimum above
 * the maximum, and an empty minimum.
 */
package it.demi.electrodroid.octopart;

import static it.demi.electrodroid.octopart.FilterSearchTest.PKG;
import static it.demi.electrodroid.octopart.FilterSearchTest.awaitCount;
import static it.demi.electrodroid.octopart.FilterSearchTest.open;
import static it.demi.electrodroid.octopart.FilterSearchTest.row;
import static it.demi.electrodroid.octopart.FilterSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import it.android.demi.elettronica.lib.SetMaxMinDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The range dialog: SetMaxMinDialog opened from a filter row, its prefixes and its refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class RangeDialogTest {

    @Test
    public void rangeButtonSetsTheFilterInBaseUnits() throws Exception {
        try (StandIns ignored = StandIns.start()) {
            Activity filter = open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                    .putExtra(PKG + ".cat_id", FilterSearchTest.PASSIVE)
                    .putExtra(PKG + ".cat_title", "Passive Components"));
            awaitCount(filter, "7 parts found");
            row(filter, "Resistance").findViewById(R.id.chk_filter).performClick();
            // Ticking the Resistance filter narrows the 7 parts to 4.
            awaitCount(filter, "4 parts found");

            row(filter, "Resistance").findViewById(R.id.btnRange).performClick();
            // The range button starts the dialog for a result; Robolectric only records the
            // request, so the intent is opened by hand.
            ShadowActivity.IntentForResult request = shadowOf(filter).getNextStartedActivityForResult();
            SetMaxMinDialog dialog = (SetMaxMinDialog) open(request.intent);
            // The dialog opens on the filter's current range, 100 Ω to 10 kΩ.
            assertField(dialog, R.id.editResValueMin, R.id.spinUnitaMin, "100", "Ω");
            assertField(dialog, R.id.editResValueMax, R.id.spinUnitaMax, "10", "kΩ");
            ((EditText) dialog.findViewById(R.id.editResValueMin)).setText("150");
            ((EditText) dialog.findViewById(R.id.editResValueMax)).setText("5");
            // With the spinners left on Ω and kΩ, the entries become 150 and 5000 in base units.
            dialog.findViewById(R.id.btnOK).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            assertTrue(dialog.isFinishing());

            // receiveResult hands the dialog's code and intent to the filter with the original
            // request, as the platform does when the dialog finishes.
            shadowOf(filter).receiveResult(request.intent, shadowOf(dialog).getResultCode(),
                    shadowOf(dialog).getResultIntent());
            awaitCount(filter, "2 parts found");
            // The row shows the new range in prefixed form again.
            assertEquals("150 Ω to 5 kΩ", text(row(filter, "Resistance"), R.id.txtNumber));
        }
    }

    /** Each value shows as the field's number with the spinner's prefix and comes back unchanged. */
    @Test
    public void prefixesShownAreTheOnesReadBack() {
        // Each case gives the base value, its unit, the expected field text and the expected
        // spinner entry; e.g. 4700 Ω shows as 4.7 kΩ, and 32768 B shows as 32 kB, so bytes step by
        // 1024; % and ° take no prefix.
        Object[][] cases = {
                {1e-7, "F", "100", "nF"}, {4700.0, "Ω", "4.7", "kΩ"}, {0.00254, "m", "2.54", "mm"},
                {32768.0, "B", "32", "kB"}, {0.5, "%", "0.5", "%"}, {0.5, "°", "0.5", "°"},
        };
        for (Object[] c : cases) {
            // The same value goes in as min and max, and only the min fields are checked.
            SetMaxMinDialog dialog = dialog((Double) c[0], (Double) c[0], (String) c[1]);
            assertField(dialog, R.id.editResValueMin, R.id.spinUnitaMin, (String) c[2], (String) c[3]);
            dialog.findViewById(R.id.btnOK).performClick();
            Intent result = shadowOf(dialog).getResultIntent();
            // The min read back must equal the input within 1e-12; the unit serves as the failure
            // message.
            assertEquals(c[1].toString(), (Double) c[0], result.getDoubleExtra(PKG + ".comp_value_min", 0), 1e-12);
        }

        SetMaxMinDialog dialog = dialog(1e-7, 4.7e-4, "F");
        Spinner maxUnit = dialog.findViewById(R.id.spinUnitaMax);
        // 4.7e-4 F, the maximum, shows with μF selected.
        assertEquals("μF", maxUnit.getSelectedItem());
        // Entry 1 with 220 typed must give 2.2e-7 F, i.e. 220 × 1e-9, so entry 1 is nF; idling
        // lets the spinner's selection take effect before the text is set.
        maxUnit.setSelection(1);
        FilterSearchTest.idle(100);
        ((EditText) dialog.findViewById(R.id.editResValueMax)).setText("220");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(2.2e-7, shadowOf(dialog).getResultIntent().getDoubleExtra(PKG + ".comp_value_max", 0), 1e-20);
    }

    @Test
    public void minAboveMaxIsRefusedWithAToast() {
        SetMaxMinDialog dialog = dialog(100.0, 10000.0, "Ω");
        ((EditText) dialog.findViewById(R.id.editResValueMin)).setText("20");
        ((Spinner) dialog.findViewById(R.id.spinUnitaMin)).setSelection(5);
        // Idling applies the unit chosen at entry 5; min 20 in that unit then exceeds the 10 kΩ
        // maximum.
        FilterSearchTest.idle(100);
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("The minimum must not be greater than the maximum.", ShadowToast.getTextOfLatestToast());
        // A refusal keeps the dialog open and sets no result.
        assertFalse(dialog.isFinishing());
        assertNull(shadowOf(dialog).getResultIntent());
    }

    @Test
    public void emptyMinKeepsTheMax() {
        // A min of 0 leaves the min field empty rather than showing 0.
        SetMaxMinDialog dialog = dialog(0.0, 10000.0, "Ω");
        assertField(dialog, R.id.editResValueMax, R.id.spinUnitaMax, "10", "kΩ");
        assertEquals("", text(dialog, R.id.editResValueMin));
        dialog.findViewById(R.id.btnOK).performClick();
        Intent result = shadowOf(dialog).getResultIntent();
        // The default of -1 tells a missing extra apart from a returned 0.
        assertEquals(0, result.getDoubleExtra(PKG + ".comp_value_min", -1), 0);
        assertEquals(10000, result.getDoubleExtra(PKG + ".comp_value_max", 0), 1e-9);
    }

    /** The dialog as a filter row's range button starts it. */
    private static SetMaxMinDialog dialog(double min, double max, String unit) {
        // The extras match those a filter row's range button sends, so the dialog opens as it does
        // from a filter.
        return (SetMaxMinDialog) open(new Intent(RuntimeEnvironment.getApplication(), SetMaxMinDialog.class)
                .putExtra(PKG + ".comp_value_max", max)
                .putExtra(PKG + ".comp_value_min", min)
                .putExtra(PKG + ".comp_unit", unit));
    }

    private static void assertField(Activity dialog, int edit, int spinner, String number, String unit) {
        // text() reads the edit field; the spinner's selected item is compared as the unit string.
        assertEquals(number, text(dialog, edit));
        assertEquals(unit, ((Spinner) dialog.findViewById(spinner)).getSelectedItem());
    }
}
