/*
 * Parses a broker-listing object, requiring seller, listing_url and octopart_rfq_url, but keeps no
 * state. A null object returns before anything is read.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BrokerListings {

    public BrokerListings(JSONObject json) throws JSONException {
        if (json == null) return;

        Seller seller = new Seller(json.getJSONObject("seller"));
        String listing_url = json.getString("listing_url");
        String octopart_rfq_url = json.getString("octopart_rfq_url");
    }

}
