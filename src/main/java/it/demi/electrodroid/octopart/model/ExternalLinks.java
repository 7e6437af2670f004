/*
 * Wraps a part's external links and keeps only the product URL. A null object leaves productUrl
 * null, while a missing key gives optString's empty string.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONObject;

public class ExternalLinks {

    private String productUrl;

    public ExternalLinks(JSONObject json) {
        if (json == null) return;

        this.productUrl = json.optString("product_url");
        String freesample_url = json.optString("freesample_url");
        String evalkit_url = json.optString("evalkit_url");
    }

    public String getProductUrl() {
        return this.productUrl;
    }

}
