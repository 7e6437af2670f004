/*
 * Collects the facet entries of one JSON object into a list of FacetValue. A null object returns
 * early and leaves the list null. A missing facets array leaves the list empty.
 */
package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facets {

    private ArrayList<FacetValue> facets;

    public Facets(JSONObject json) throws JSONException {
        if(json == null) return;

        int missing = json.optInt("missing");
        int specDrilldownRank = json.optInt("spec_drilldown_rank");
        JSONArray facetJsonArray = json.optJSONArray("facets");

        this.facets = new ArrayList<FacetValue>();
        if (facetJsonArray != null) {
            for (int i = 0; i < facetJsonArray.length(); i++) {
                // getJSONObject throws if an entry is not an object, which aborts the whole list.
                this.facets.add(new FacetValue(facetJsonArray.getJSONObject(i)));
            }
        }
    }

    public ArrayList<FacetValue> getFacets() {
        return this.facets;
    }
}
