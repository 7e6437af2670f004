/*
 * Holds the small, medium and large versions of one image. The swatch image and the attribution
 * are read but not stored.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSet {

    private UrlResource smallImage;
    private UrlResource mediumImage;
    private UrlResource largeImage;

    public ImageSet(JSONObject json) throws JSONException {
        // A missing size still yields a UrlResource, but its url is null because UrlResource
        // returns early on null input. Part.getImageUrl relies on this to fall back from large to
        // medium to small.
        UrlResource swatchImage = new UrlResource(json.optJSONObject("swatch_image"));
        this.smallImage = new UrlResource(json.optJSONObject("small_image"));
        this.mediumImage = new UrlResource(json.optJSONObject("medium_image"));
        this.largeImage = new UrlResource(json.optJSONObject("large_image"));
        Attribution attribution = new Attribution(json.optJSONObject("attribution"));
    }

    public UrlResource getLargeImage() {
        return this.largeImage;
    }

    public UrlResource getMediumImage() {
        return this.mediumImage;
    }

    public UrlResource getSmallImage() {
        return this.smallImage;
    }

}
