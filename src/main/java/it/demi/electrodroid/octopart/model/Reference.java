/*
 * Reads a reference's required uid and name; if either is missing, JSONException is thrown.
 * Neither is kept.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Reference {

    public Reference(JSONObject json) throws JSONException {
        String uid = json.getString("uid");
        String name = json.getString("name");
    }

}
