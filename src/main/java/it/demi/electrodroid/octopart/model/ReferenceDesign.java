/*
 * A URL resource that also requires a title, a description object and an attribution object. A
 * missing one throws JSONException, and none of them is stored.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceDesign extends UrlResource {

    public ReferenceDesign(JSONObject json) throws JSONException {
        super(json);

        String title = json.getString("title");
        Description description = new Description(json.getJSONObject("description"));
        Attribution attribution = new Attribution(json.getJSONObject("attribution"));
    }

}
