/*
 * Turns one category JSON object into a node of a category tree. The node holds its uid, name and
 * part count, the uids of its children, the uids and names of its ancestors, and its image sets.
 * Each array is copied into its own list, and the list is left empty when the key is absent.
 * getPath joins the ancestor names and the category's own name into a readable path, and
 * getChildUidQuery turns the child uids into repeated query parameters.
 */
package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private String uid;
    private ArrayList<String> ancestorNames;
    private String name;
    private ArrayList<String> ancestorUids;
    private ArrayList<String> childUids;
    private long numParts;
    private ArrayList<ImageSet> imageSets;

    public Category(JSONObject json) throws JSONException {
        this.uid = json.getString("uid");
        // Only uid is required. optString returns an empty string when name is missing.
        this.name = json.optString("name");
        String parent_uid = json.optString("parent_uid");
        // optInt gives 0 when num_parts is missing or is not a number.
        numParts = json.optInt("num_parts");

        this.childUids = new ArrayList<String>();
        JSONArray childUidsJson = json.optJSONArray("children_uids");
        if (childUidsJson != null) {
            for (int i = 0; i < childUidsJson.length(); i++) {
                this.childUids.add(childUidsJson.optString(i));
            }
        }

        this.ancestorUids = new ArrayList<String>();
        JSONArray ancestorUidsJson = json.optJSONArray("ancestor_uids");
        if (ancestorUidsJson != null) {
            for (int i = 0; i < ancestorUidsJson.length(); i++) {
                this.ancestorUids.add(ancestorUidsJson.optString(i));
            }
        }

        this.ancestorNames = new ArrayList<String>();
        JSONArray ancestorNamesJson = json.optJSONArray("ancestor_names");
        if (ancestorNamesJson != null) {
            for (int i = 0; i < ancestorNamesJson.length(); i++) {
                this.ancestorNames.add(ancestorNamesJson.optString(i));
            }
        }

        this.imageSets = new ArrayList<ImageSet>();
        JSONArray imageSetJson = json.optJSONArray("imagesets");
        if (imageSetJson != null) {
            for (int i = 0; i < imageSetJson.length(); i++) {
                this.imageSets.add(new ImageSet(imageSetJson.optJSONObject(i)));
            }
        }

    }

    public ArrayList<ImageSet> getImageSets() {
        return this.imageSets;
    }

    /**
     * Joins names with " > " between entries. With includeRoot and includeName both true,
     * ancestors [A, B] and name N give "A > B > N".
     */
    public String getPath(boolean includeRoot, boolean includeName) {
        StringBuilder path = new StringBuilder();
        // Starting at 1 skips the first ancestor name, so ancestors [A, B, C] give "B > C" when
        // includeRoot is false.
        int i = includeRoot ? 0 : 1;

        for (; i < ancestorNames.size(); i++) {
            path.append(ancestorNames.get(i));
            if (i < ancestorNames.size() - 1)
                path.append(" > ");
            }

        // The separator goes in only when some ancestor text was written. With no ancestors shown,
        // the result is just the name.
        if (includeName) {
            if (path.length() != 0) {
                path.append(" > ");
            }
            path.append(this.getName());
        }

        return path.toString();
    }

    /**
     * Each child uid becomes "&uid[]=<uid>", so children [x, y] give "&uid[]=x&uid[]=y", and no
     * children give an empty string. The leading "&" lets the result be appended after an existing
     * query.
     */
    public String getChildUidQuery() {
        StringBuilder query = new StringBuilder();
        for (String uid: this.childUids) {
            query.append("&uid[]=").append(uid);
        }
        return query.toString();
    }

    /**
     * Returns the small image URL of the first image set, or null when there are no image sets.
     */
    public String getFirstImageUrl() {
        if (getImageSets().size() > 0)
            return getImageSets().get(0).getSmallImage().getUrl();
        else
            return null;
    }

    public String getName() {
        return this.name;
    }

    public long getNumParts() {
        return this.numParts;
    }

    public int getChildCount() {
        return childUids.size();
    }

    public String getUid() {
        return this.uid;
    }

}
