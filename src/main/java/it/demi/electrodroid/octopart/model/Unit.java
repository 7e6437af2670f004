package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a unit's symbol from JSON; null input leaves the symbol null, a missing name throws
 * JSONException, and a missing symbol gives an empty string.
 */
public class Unit {

	private String symbol;

	public Unit(JSONObject jsonObject) throws JSONException {

		if (jsonObject == null)
			return;

		// the name is required but not kept
		jsonObject.getString("name");
		symbol = jsonObject.optString("symbol");

	}

	public String getSymbol() {
		return symbol;
	}

}
