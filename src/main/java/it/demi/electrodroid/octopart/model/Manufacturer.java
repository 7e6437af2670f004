/*
 * Reads a manufacturer from JSON and keeps only its name. Because getString is used, uid and name
 * are both required, and a missing one throws JSONException.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Manufacturer {

    private String name;

    public Manufacturer(JSONObject json) throws JSONException {
        String uid = json.getString("uid");
        this.name = json.getString("name");
        String homepage_url = json.optString("homepage_url");
    }

    public String getName() {
        return this.name;
    }

}
