/*
 * Lets the user enter a minimum and a maximum for one component value, each as a number plus a
 * unit prefix chosen in a spinner, and returns both in the base unit. onCreate reads the current
 * limits and the unit from the intent extras. It shows each limit as the scaled number from
 * UnitFormatter.formatShort and preselects the matching prefix, which UnitPrefixes derives from
 * the unit symbol. applyValues, reached from OK or from the Done key on the max field, reverses
 * that: it multiplies each number by its prefix factor, checks min ≤ max and sets the result.
 */
package it.android.demi.elettronica.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import it.demi.electrodroid.octopart.R;

import java.util.ArrayList;

public class SetMaxMinDialog extends AppCompatActivity {
    private EditText minEdit, maxEdit;
    private Spinner minUnitSpinner, maxUnitSpinner;
    /**
     * Positions in the spinner lists. The item-selected listeners keep them current and
     * applyValues reads them; in a full unit list, index 4 is the bare unit.
     */
    private int minUnitIndex = 0, maxUnitIndex = 0;
    private UnitPrefixes minUnits, maxUnits;
    /**
     * Limits in the base unit, e.g. 4700 for 4.7 kΩ; 0 stands for an empty field, both coming in
     * and going out.
     */
    double minValue, maxValue;
    /**
     * The package name, put in front of every extra key so that the caller and this activity use
     * the same names.
     */
    private String keyPrefix;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_max_min_dialog);

        minEdit = findViewById(R.id.editResValueMin);
        minUnitSpinner = findViewById(R.id.spinUnitaMin);
        maxEdit = findViewById(R.id.editResValueMax);
        maxUnitSpinner = findViewById(R.id.spinUnitaMax);

        keyPrefix = getPackageName();

        // Get data from intent extras
        Bundle extras = getIntent().getExtras();
        // Expects extras under keyPrefix + ".comp_value_min", ".comp_value_max" and ".comp_unit";
        // a missing limit reads as 0 and a missing unit as null.
        minValue = extras.getDouble(keyPrefix + ".comp_value_min", 0);
        maxValue = extras.getDouble(keyPrefix + ".comp_value_max", 0);
        String unitS = extras.getString(keyPrefix + ".comp_unit");

        // For example, 4700 with "Ω" formats as "4.7 kΩ", so the field gets only "4.7".
        if (minValue == 0)
            minEdit.setText("");
        else
            minEdit.setText(UnitFormatter.formatShort(minValue, unitS));
        if (maxValue == 0)
            maxEdit.setText("");
        else
            maxEdit.setText(UnitFormatter.formatShort(maxValue, unitS));

        // Apri la tastiera
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, 0);

        minUnits = new UnitPrefixes(unitS);
        if(minUnits.unitCount() > 0) {
            // prefixFor(4700) gives 'k' and indexOfPrefix finds "kΩ" at index 5, so the spinner
            // starts on the prefix whose scale the field's number already uses.
            minUnitIndex = minUnits.indexOfPrefix(minUnits.prefixFor(minValue));

            ArrayAdapter strAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    minUnits.getUnits());
            strAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            minUnitSpinner.setAdapter(strAdapter);
            minUnitSpinner.setSelection(minUnitIndex);
            // A one-entry list such as "°C" or "%" leaves nothing to choose, so the spinner stays
            // visible but disabled; applyValues still reads its factor, which is 1.
            if (minUnits.unitCount() == 1)
                minUnitSpinner.setEnabled(false);

        } else {
            // With no unit list (unit null, "" or "RC") the spinner is hidden and the field is
            // laid out under its description at the same width. applyValues tests this visibility
            // to skip the factor, because multiplierAt would throw on the empty list.
            minUnitSpinner.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.txtDescrMin);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.txtDescrMin);
            params.addRule(RelativeLayout.BELOW, R.id.txtDescrMin);
            minEdit.setLayoutParams(params);
        }

        maxUnits = new UnitPrefixes(unitS);
        if(maxUnits.unitCount() > 0) {
            maxUnitIndex = maxUnits.indexOfPrefix(maxUnits.prefixFor(maxValue));

            ArrayAdapter strAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item,
                    maxUnits.getUnits());
            strAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            maxUnitSpinner.setAdapter(strAdapter);
            maxUnitSpinner.setSelection(maxUnitIndex);
            if (maxUnits.unitCount() == 1)
                maxUnitSpinner.setEnabled(false);

        } else {
            maxUnitSpinner.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.txtDescrMax);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.txtDescrMax);
            params.addRule(RelativeLayout.BELOW, R.id.txtDescrMax);
            maxEdit.setLayoutParams(params);
        }

        // Only the max field submits on the keyboard's Done action; returning false for any other
        // action keeps its default handling.
        maxEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyValues();
                    return true;
                }
                return false;
            }
        });

        Button button = findViewById(R.id.btnOK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyValues();
            }
        });

        button = findViewById(R.id.btnCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns no extras and hides the keyboard that onCreate opened; the window
                // token of any view in the window will do.
                setResult(RESULT_CANCELED);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        minEdit.getWindowToken(), 0);
                finish();
            }
        });

        // The listeners only record the new position; no conversion happens until applyValues
        // runs.
        minUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int index, long i) {
                minUnitIndex = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        maxUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int index, long i) {
                maxUnitIndex = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void applyValues() {
        // An empty or unreadable field counts as 0, without touching the other one.
        try {
            // parseDouble accepts "4.7" or "4.7e3" but not "4,7", which falls to 0 here.
            minValue = Double.parseDouble(minEdit.getText().toString());
        } catch (NumberFormatException e) {
            minValue = 0.0;
        }
        try {
            maxValue = Double.parseDouble(maxEdit.getText().toString());
        } catch (NumberFormatException e) {
            maxValue = 0.0;
        }
        // For example, "4.7" with "kΩ" gives 4.7 × 1e3 = 4700, and with "kB" it gives 4.7 × 1024 =
        // 4812.8.
        if (minUnitSpinner.getVisibility() == View.VISIBLE) {
            minValue *= minUnits.multiplierAt(minUnitIndex);
        }
        if (maxUnitSpinner.getVisibility() == View.VISIBLE) {
            maxValue *= maxUnits.multiplierAt(maxUnitIndex);
        }
        // Equal limits pass. Because an empty field counts as 0, a filled min with an empty max,
        // such as 10 and 0, is rejected here and the dialog stays open.
        if (minValue > maxValue) {
            Toast.makeText(this, getString(R.string.min_greater_max), Toast.LENGTH_SHORT).show();
            return;
        }
        // The results go back under the same keys they came in with, in base units.
        Intent intent = new Intent();
        intent.putExtra(keyPrefix + ".comp_value_min", minValue);
        intent.putExtra(keyPrefix + ".comp_value_max", maxValue);
        setResult(RESULT_OK, intent);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                minEdit.getWindowToken(), 0);
        finish();
    }

    /**
     * Builds the ordered list of prefixed unit labels for one unit symbol and converts between a
     * value, its prefix character, a list index and a scaling factor.
     */
    public final class UnitPrefixes {
        private ArrayList <String> units;
        private String unitSymbol;
        /**
         * isTime is set only for "s"; both flags stay false when the symbol is null.
         */
        boolean isTime, isBinary;

        UnitPrefixes(String aUnit) {
            units = new ArrayList<>();
            isTime = false;
            unitSymbol = aUnit;
            if (unitSymbol  == null)
                return;
            if (unitSymbol.equals("s"))
                isTime = true;
            // UnitFormatter shows bytes in powers of 1024 ("2 kB" for 2048), so k, M and G read them so.
            isBinary = unitSymbol.startsWith("B");

            // Null, "" and "RC" leave the list empty, which makes onCreate hide the spinner.
            if (unitSymbol.equals(""))
                return;
            if (unitSymbol.equals("RC"))
                return;
            // These units take no prefix, so the list holds only the symbol itself.
            if (unitSymbol.startsWith("\u00b0C") || unitSymbol.startsWith("dB") || unitSymbol.equals("%") ||
                    unitSymbol.equals("bit") || unitSymbol.equals("\u00b0")) {
                this.units.add(unitSymbol);
                return;
            }

            // The order is fixed: p, n, μ, m, the bare unit, then k, M, G. The bare unit therefore
            // sits at index 4, and for "s" it is the last entry.
            if (isTime) {
                this.units.add("p" + unitSymbol);
                this.units.add("n" + unitSymbol);
                this.units.add("\u03bc" + unitSymbol);
                this.units.add("m" + unitSymbol);
                this.units.add(unitSymbol);
            } else {
                this.units.add("p" + unitSymbol);
                this.units.add("n" + unitSymbol);
                this.units.add("\u03bc" + unitSymbol);
                this.units.add("m" + unitSymbol);
                this.units.add(unitSymbol);
                this.units.add("k" + unitSymbol);
                this.units.add("M" + unitSymbol);
                this.units.add("G" + unitSymbol);
            }
        }

        /**
         * Returns the list itself, not a copy; the spinner adapters are built from it.
         */
        ArrayList<String> getUnits() {
            return (units);
        }

        // Return multiplier for selection unit/prefix
        double multiplierAt(int aIndex) {
            // aIndex must lie inside the list; callers pass only a spinner position.
            String sel = units.get(aIndex);

            // Base unit starting with 'm', multiplier is 1
            if (sel.equals("m") || sel.equals("m/s"))
                return (1);

            // The factor comes from the first character, so an entry whose first letter is not a
            // listed prefix, such as "Ω", "°C" or "s", falls through to 1. 1024 * 1024 * 1024 is
            // 1073741824, which still fits in an int.
            switch (sel.charAt(0)) {
                case 'k':
                    return (isBinary ? 1024 : 1e3);
                case 'M':
                    return (isBinary ? 1024 * 1024 : 1e6);
                case 'G':
                    return (isBinary ? 1024 * 1024 * 1024 : 1e9);
                case 'm':
                    return (1e-3);
                case '\u03bc':
                    return (1e-6);
                case 'n':
                    return (1e-9);
                case 'p':
                    return (1e-12);
            }
            return (1);
        }

        // Return SI prefix for a value
        char prefixFor(double aValue) {
            // Zero returns the char 0, meaning no prefix, which indexOfPrefix maps to the bare
            // unit.
            if ( aValue == 0) {
                return (0);
            }
            aValue = Math.abs(aValue);
            // Binary values below 1024, fractions included, take no prefix; 2048 gives 'k' and 3 ×
            // 1024 × 1024 gives 'M'.
            if (isBinary)
                return (aValue < 1024 ? 0 : aValue < 1024 * 1024 ? 'k' : aValue < 1024 * 1024 * 1024 ? 'M' : 'G');

            // The thresholds match UnitFormatter.formatWithUnitDigits, so the prefix agrees with
            // the number that formatShort put in the field: 0.00047 gives 'μ' and 4700 gives 'k'.
            // For time, every value from 1 up stays unprefixed, e.g. 3600 s.
            if (aValue < 1e-9)
                return ('p');
            if (aValue < 1e-6)
                return ('n');
            if (aValue < 1e-3)
                return ('\u03bc');
            if (aValue < 1)
                return ('m');
            if (aValue < 1_000 || isTime) {
                return (0);
            }
            if (aValue < 1_000_000)
                return ('k');
            if (aValue < 1_000_000_000)
                return ('M');
            return ('G');
        }

        // Return index in units array for a prefix/unit
        int indexOfPrefix(char aPrefix) {
            String sPrefixUnit;

            // Rebuilds the label, e.g. 'k' + "Ω" gives "kΩ", and returns its position, or -1 when
            // that label is not in the list.
            if (aPrefix == 0)
                sPrefixUnit = unitSymbol;
            else
                sPrefixUnit = aPrefix + unitSymbol;

            return (units.indexOf(sPrefixUnit));
        }

        // Return number of SI prefixes for unit
        int unitCount() {
            // 0 means the spinner is hidden, 1 a fixed unit, and more a real choice.
            return (units.size());
        }
    }
}
