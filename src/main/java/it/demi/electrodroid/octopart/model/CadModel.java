/*
 * A URL resource read by UrlResource that also requires an attribution object; if it is missing,
 * JSONException is thrown.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CadModel extends UrlResource {

    public CadModel(JSONObject json) throws JSONException {
        super(json);
        Attribution attribution = new Attribution(json.getJSONObject("attribution"));
    }

}
