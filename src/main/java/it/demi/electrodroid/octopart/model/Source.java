package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a source's text, type and uid from JSON; null input leaves every field null, a missing
 * text or type throws JSONException, and a missing uid gives an empty string.
 */
public class Source {
	private String text;
	private String type;
	private String uid;

	public Source(JSONObject jsonObject) throws JSONException {

		if (jsonObject == null)
			return;

		text = jsonObject.getString("text");
		type = jsonObject.getString("type");
		uid = jsonObject.optString("uid");
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

}
