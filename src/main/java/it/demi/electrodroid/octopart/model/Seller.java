/*
 * Reads a seller from JSON and keeps only its name. A null object returns early and leaves name
 * null. Otherwise uid and name are required, and a missing one throws JSONException.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Seller {

    private String name;

    public Seller(JSONObject json) throws JSONException {
        if(json == null) return;

        String uid = json.getString("uid");

        this.name = json.getString("name");
        String homepage_url = json.optString("homepage_url");
        String display_flag = json.optString("display_flag");
        boolean hasEcommerce = json.optBoolean("has_ecommerce");
    }

    public String getName() {
        return this.name;
    }

}
