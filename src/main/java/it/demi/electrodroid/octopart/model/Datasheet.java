/*
 * A URL resource plus attribution. Unlike CadModel, this class looks up the attribution object
 * with optJSONObject rather than getJSONObject.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Datasheet extends UrlResource {

    public Datasheet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        Attribution attribution = new Attribution(jsonObject.optJSONObject("attribution"));
    }

}
