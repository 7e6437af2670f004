/*
 * Builds one row per filterable spec: text specs get a spinner of facet values, and numeric specs
 * get a range seek bar plus a button that opens a dialog for typing limits. A checkbox switches
 * whether the spec is applied and shows or hides its chooser panel. Each user change is written
 * into the SelectableSpec and then calls fragment.refreshResults. Numeric ranges that are not
 * integer, or are integer but wider than 2500, use a 0..1000 bar mapped logarithmically through
 * seekToValue and valueToSeek; other ranges use a bar in raw integer units.
 */
package it.demi.electrodroid.octopart.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import it.android.demi.elettronica.lib.SetMaxMinDialog;
import it.android.demi.elettronica.lib.UnitFormatter;
import it.demi.electrodroid.octopart.R;
import it.demi.electrodroid.octopart.fragment.FilterFragment;
import it.demi.electrodroid.octopart.widget.RangeSeekBar;
import it.demi.electrodroid.octopart.model.SelectableSpec;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

    private FilterFragment fragment;
    private ArrayList<SelectableSpec> filters;

    public FilterAdapter(FilterFragment fragment, ArrayList<SelectableSpec> filters) {
        this.fragment = fragment;
        this.filters = filters;
    }

    // Maps a seek position (0..1000) onto the range [min, max] on a logarithmic scale
    private static double seekToValue(int seekVal, double min, double max) {
        // The curve is value = a * ((max + b) / a)^(s / 1000) - b, where b shifts the range so its
        // lower end a is positive and the logarithm is defined.
        double a, b;
        // Positions outside 0..1000 are clamped, and position 0 returns min exactly.
        seekVal = Math.max(Math.min(seekVal, 1000), 0);

        if (seekVal == 0)
            return min;

        if (min < 0) { // If negative values are considered
            b = Math.abs(min);
        } else {
            b = 0;
        }

        // When min is 0 or negative, b is raised so min + b is exactly 1; for example min = -5
        // gives b = 6 and a = 1, and the lower end a - b is still -5.
        b += (min + b) == 0 ? 1 : 0;
        a = min + b;

        // Example: min 1 and max 1000000 give a = 1 and b = 0, so position 500 maps to 1000000^0.5
        // = 1000, and position 1000 maps back to max.
        return a * Math.pow((max + b) / a, seekVal / 1000d) - b;
    }

    // Inverse of seekToValue: maps a value in [min, max] to a seek position (0..1000)
    private static int valueToSeek(double value, double min, double max) {
        double a, b;
        // The value is clamped into [min, max], and min returns 0. This also covers max == min,
        // which would otherwise divide by zero below.
        value = Math.max(Math.min(value, max), min);

        if (value == min)
            return 0;

        if (min < 0) {
            b = Math.abs(min);
        } else {
            b = 0;
        }

        b += (min + b) == 0 ? 1 : 0;
        a = min + b;

        // Example: min 1, max 1000000 and value 1000 give (3 - 0) / (6 - 0) * 1000 = 500. The cast
        // truncates, so a value converted to a position and back can come out slightly lower.
        return (int) ((Math.log10(value + b) - Math.log10(a)) / (Math.log10(b + max) - Math.log10(a)) * 1000);
    }

    /**
     * Only an "integer" datatype whose span is at most 2500 gets a linear bar, with one step per
     * integer. Any other datatype, or a wider integer span such as 0..10000, uses the logarithmic
     * 0..1000 scale.
     */
    private static boolean useLogScale(String type, double min, double max) {
        if (type.equals("integer") && max - min <= 2500) {
            return false;
        }
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // The two types stop the ListView from passing a text row as convertView for a number row,
        // and the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Datatype "string" gives type 0, the text layout; anything else gives type 1, the number
        // layout. getView reads this again to choose its layout.
        return (filters.get(position).getType().getDatatype().equals("string")) ? 0 : 1;
    }

    @Override
    public int getCount() {
        return (filters == null) ? 0 : filters.size();
    }

    @Override
    public SelectableSpec getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

        final SelectableSpec spec = filters.get(position);
        final boolean isText = (getItemViewType(position) == 0) ? true : false;

        View v;
        ViewHolder holder;

        if (convertView == null) {
            v = null;
            holder = new ViewHolder();

            if (isText) {
                v = inflater.inflate(R.layout.filter_item_text, parent, false);
                // If the chooser panel is not yet in the tree, the stub view is made visible and
                // the panel is looked up again, so holder.panel is not null afterwards.
                if ((holder.panel = v.findViewById(R.id.panel_chooser_text)) == null) {
                    v.findViewById(R.id.stub_chooser_text).setVisibility(View.VISIBLE);
                    holder.panel = v.findViewById(R.id.panel_chooser_text);
                }
            } else {
                v = inflater.inflate(R.layout.filter_item_number, parent, false);
                if ((holder.panel = v.findViewById(R.id.panel_chooser_number)) == null) {
                    v.findViewById(R.id.stub_chooser_number).setVisibility(View.VISIBLE);
                    holder.panel = v.findViewById(R.id.panel_chooser_number);
                }
            }

            holder.checkBox = v.findViewById(R.id.chk_filter);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // The panel is captured as final so the checkbox listener can show or hide it.
        final ViewGroup panel = (ViewGroup) holder.panel;

        if (isText) {

            ArrayList<String> texts = spec.getFacetValues();
            Spinner spin = v.findViewById(R.id.spin_text_filt);

            // A fresh adapter is made on each bind, because a recycled row may have shown a
            // different spec's values.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(),
                    android.R.layout.simple_spinner_item, texts);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The previous spec's listener is cleared first, so setting the adapter and selection
            // for this spec cannot report a choice to the wrong spec.
            spin.setOnItemSelectedListener(null);
            spin.setAdapter(adapter);
            spin.setSelection(spec.getSelectedIndex());

            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                           long id) {
                    // A callback that reports the index already stored, such as the one after the
                    // setSelection above, is ignored, so results refresh only on a real change.
                    if (spec.getSelectedIndex() != pos) {
                        spec.setSelectedIndex(pos);
                        fragment.refreshResults();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } else {

            final TextView rangeText = v.findViewById(R.id.txtNumber);
            rangeText.setText(UnitFormatter.formatWithUnitDigits(spec.getMin(), spec.getType().getUnit().getSymbol(), 1)
                    + " to " + UnitFormatter.formatWithUnitDigits(spec.getMax(), spec.getType().getUnit().getSymbol(), 1));

            // A recycled number row still holds the seek bar built for an earlier spec. It is
            // found by its "seekBar" tag and replaced with one built for this spec's range.
            RangeSeekBar<Integer> oldSeekBar = v.findViewWithTag("seekBar");

            if (oldSeekBar != null)
                panel.removeView(oldSeekBar);

            RangeSeekBar<Integer> seekBar = null;
            double rangeMin = spec.getRange().getMin();
            double rangeMax = spec.getRange().getMax();

            // In log mode the thumbs are placed by converting the spec's current min and max to
            // 0..1000 positions. In linear mode the bar's bounds and thumbs are the range values
            // cast to int.
            if (useLogScale(spec.getType().getDatatype(), rangeMin, rangeMax)) {
                seekBar = new RangeSeekBar<Integer>(0, 1000, fragment.getActivity());
                seekBar.setSelectedMinValue(valueToSeek(spec.getMin(), rangeMin, rangeMax));
                seekBar.setSelectedMaxValue(valueToSeek(spec.getMax(), rangeMin, rangeMax));
            } else {
                seekBar = new RangeSeekBar<Integer>((int) rangeMin, (int) rangeMax, fragment.getActivity());
                seekBar.setSelectedMinValue((int) spec.getMin());
                seekBar.setSelectedMaxValue((int) spec.getMax());
            }

            // The tag lets the next bind of this recycled row find and remove this bar.
            seekBar.setTag("seekBar");
            panel.addView(seekBar);
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer min, Integer max) {
                    double minSel, maxSel;
                    minSel = min;
                    maxSel = max;

                    // In linear mode the integer thumb values are stored unchanged; in log mode
                    // they are converted back to real values using the spec's range.
                    if (useLogScale(spec.getType().getDatatype(), spec.getRange().getMin(), spec.getRange().getMax())) {
                        minSel = seekToValue(min, spec.getRange().getMin(), spec.getRange().getMax());
                        maxSel = seekToValue(max, spec.getRange().getMin(), spec.getRange().getMax());
                    }

                    spec.setMin(minSel);
                    spec.setMax(maxSel);
                    rangeText.setText(UnitFormatter.formatWithUnitDigits(spec.getMin(), spec.getType().getUnit().getSymbol(), 1)
                            + " to " + UnitFormatter.formatWithUnitDigits(spec.getMax(), spec.getType().getUnit().getSymbol(), 1));

                    fragment.refreshResults();
                }
            });

            Button showRange = v.findViewById(R.id.btnRange);
            showRange.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String pkgName = fragment.getActivity().getPackageName();
                    final Intent intent = new Intent(fragment.getActivity(), SetMaxMinDialog.class);
                    intent.putExtra(pkgName + ".comp_value_max", spec.getMax());
                    intent.putExtra(pkgName + ".comp_value_min", spec.getMin());
                    intent.putExtra(pkgName + ".comp_unit", spec.getType().getUnit().getSymbol());
                    // The row position is the request code, so the fragment's result handling can
                    // tell which spec the typed limits belong to. The extras are keyed with the
                    // package name as a prefix.
                    fragment.startActivityForResult(intent, position);
                }
            });

        }

        holder.checkBox.setText(spec.getType().getName());
        // The old listener is removed before setChecked restores this spec's state; otherwise the
        // earlier row's listener would change the wrong spec and trigger a refresh.
        holder.checkBox.setOnCheckedChangeListener(null);

        // isChanged decides both the checkbox state and whether the chooser panel is shown.
        if (spec.isChanged()) {
            holder.checkBox.setChecked(true);
            holder.panel.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.panel.setVisibility(View.GONE);
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    spec.setChanged(true);
                    panel.setVisibility(View.VISIBLE);
                } else {
                    spec.setChanged(false);
                    panel.setVisibility(View.GONE);
                }

                fragment.refreshResults();

            }

        });

        return v;
    }

    public void setFilters(ArrayList<SelectableSpec> filters) {
        // The new list replaces the old one and the list redraws; a null list gives zero rows.
        this.filters = filters;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        CheckBox checkBox;
        View panel;
    }

}
