package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attribution {

    private ArrayList<Source> sources;

    /**
     * Null input leaves sources null. Otherwise the list defaults to empty when the sources key is
     * absent.
     */
    public Attribution(JSONObject json) throws JSONException {
        if (json == null) return;

        this.sources = new ArrayList<Source>();
        JSONArray sourcesJson = json.optJSONArray("sources");
        if (sourcesJson != null) {
            for (int i = 0; i < sourcesJson.length(); i++) {
                this.sources.add(new Source(sourcesJson.optJSONObject(i)));
            }
        }
    }

}
