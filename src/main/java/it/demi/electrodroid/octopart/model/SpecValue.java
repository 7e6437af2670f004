package it.demi.electrodroid.octopart.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.android.demi.elettronica.lib.UnitFormatter;

/**
 * Parses one spec value with its metadata and builds valueString, which joins the value array with
 * "; " and renders each entry according to the metadata datatype.
 */
public class SpecValue {
	private String displayValue;
	Double minValue;
	Double maxValue;
	private SpecMetadata metadata;
	private JSONArray values;
	private String valueString;

	public SpecValue(JSONObject jsonObject) throws JSONException {
		metadata = new SpecMetadata(jsonObject.getJSONObject("metadata"));
		// parsed only to validate the attribution object
		new Attribution(jsonObject.getJSONObject("attribution"));
		values = jsonObject.getJSONArray("value");
		displayValue = jsonObject.optString("display_value");
		// optDouble returns NaN for a missing key, and the range fallback below tests for that.
		minValue = jsonObject.optDouble("min_value");
		maxValue = jsonObject.optDouble("max_value");

		StringBuilder stringBuilder = new StringBuilder();

		// String values are joined as they are, for example ["a","b"] gives "a; b".
		if (metadata.getDatatype().equals("string")) {
			for (int i = 0; i < values.length(); i++) {
				stringBuilder.append(values.getString(i));
				if (i < values.length() - 1)
					stringBuilder.append("; ");
			}
		} else if (metadata.getDatatype().equals("integer")) {
			for (int i = 0; i < values.length(); i++) {
				// optInt gives 0 for an entry that is not a number.
				stringBuilder
						.append(UnitFormatter.formatWithUnit(values.optInt(i),
								metadata.getUnit().getSymbol()));
				if (i < values.length() - 1)
					stringBuilder.append("; ");
			}
		} else {
			// Other datatypes format each number with the unit symbol. A non-numeric entry becomes
			// the formatted min followed by " (min) ", then the formatted max followed by "
			// (max)", and either part is left out when it is NaN.
			for (int i = 0; i < values.length(); i++) {
				Double val = values.optDouble(i);
				// Double.equals treats NaN as equal to NaN, so this comparison detects a missing
				// number.
				if (!val.equals(Double.NaN)) {
					stringBuilder.append(UnitFormatter.formatWithUnit(
							val, metadata.getUnit().getSymbol()));
				} else {
					if (!minValue.equals(Double.NaN)) {
						stringBuilder.append(UnitFormatter
								.formatWithUnit(minValue, metadata.getUnit()
										.getSymbol()));
						stringBuilder.append(" (min) ");
					}

					if (!maxValue.equals(Double.NaN)) {
						stringBuilder.append(UnitFormatter
								.formatWithUnit(maxValue, metadata.getUnit()
										.getSymbol()));
						stringBuilder.append(" (max)");
					}

				}
				if (i < values.length() - 1)
					stringBuilder.append("; ");
			}
		}
		valueString = stringBuilder.toString();
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public SpecMetadata getMetadata() {
		return metadata;
	}

	public String getValueString() {
		return valueString;
	}
}
