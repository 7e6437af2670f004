package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a spec's key, name and datatype, each of which is required and throws JSONException if
 * missing. A missing unit object yields a Unit whose symbol stays null, because optJSONObject
 * returns null.
 */
public class SpecMetadata {
	private String key;
	private String name;
	private String datatype;
	private Unit unit;

	public SpecMetadata(JSONObject jsonObject) throws JSONException {
		key = jsonObject.getString("key");
		name = jsonObject.getString("name");
		datatype = jsonObject.getString("datatype");
		unit = new Unit(jsonObject.optJSONObject("unit"));
	}

	public String getDatatype() {
		return datatype;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public Unit getUnit() {
		return unit;
	}
}
