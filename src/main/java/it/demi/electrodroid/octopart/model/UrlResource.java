/*
 * Base class for resources that point to a URL with a mime type. A null object leaves both fields
 * null. Otherwise url and mimetype are required, and a missing one throws JSONException.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlResource {

    private String mimeType;
    private String url;

    public UrlResource(JSONObject json) throws JSONException {
        if (json == null) return;

        this.url = json.getString("url");
        this.mimeType = json.getString("mimetype");
        json.optJSONObject("metadata");
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getUrl() {
        return this.url;
    }

}
