/*
 * One facet entry with a value string and an integer count. Both are required, because getString
 * and getInt throw JSONException when a key is missing. toString prints both.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FacetValue {

    private String value;
    private int count;

    public FacetValue(JSONObject json) throws JSONException {
        this.value = json.getString("value");
        this.count = json.getInt("count");
    }

    public String getValue() {
        return this.value;
    }

    public String toString() {
        return "value=" + this.value + " count=" + this.count;
    }

}
