/*
 * A URL resource with a required attribution object and a list of subtype strings. Subtypes are
 * copied from the optional subtypes array, and the list stays empty when the array is absent.
 */
package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceDocument extends UrlResource {

    private ArrayList<String> subtypes;

    public ComplianceDocument(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        Attribution attribution = new Attribution(jsonObject.getJSONObject("attribution"));

        this.subtypes = new ArrayList<String>();
        JSONArray subtypesJson = jsonObject.optJSONArray("subtypes");
        if (subtypesJson != null) {
            for (int i = 0; i < subtypesJson.length(); i++) {
                this.subtypes.add(subtypesJson.optString(i));
            }
        }


    }

}
