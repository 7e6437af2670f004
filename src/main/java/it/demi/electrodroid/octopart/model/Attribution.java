/*
 * Keeps nothing from its input. The constructor ignores the JSON object and never throws, though
 * it declares JSONException, so callers must still catch or declare it.
 */
package it.demi.electrodroid.octopart.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attribution of a description, spec, image or document. Its callers only construct it and
 * nothing reads its sources, so it keeps none; null input is accepted.
 */
public class Attribution {

    public Attribution(JSONObject json) throws JSONException {
    }

}
