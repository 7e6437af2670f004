/*
 * Reads a description's value and attribution; getString and getJSONObject make both required.
 * Neither is kept.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Description {

    public Description(JSONObject json) throws JSONException {
        String value = json.getString("value");
        Attribution attribution = new Attribution(json.getJSONObject("attribution"));
    }

}
