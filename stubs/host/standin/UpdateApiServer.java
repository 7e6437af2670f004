package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the update API that UpdateTask calls under https://api.example/api/:
 * info_electrodroid.php?cv=CURRENT&amp;sv=SDK&amp;v=VARIANT&amp;l=LANG answers from
 * stubs/host/data/versions.json, the newest version per variant: version, version_int,
 * force_version_int, force_update (true when cv is older than version_int and at most
 * force_version_int) and the variant's announcement, if any and not expired (expiry in epoch
 * seconds, 0 for none), with its texts in language l or else English. An unknown variant gets 404,
 * a missing or non-numeric cv 400.
 */
public class UpdateApiServer extends HttpStandIn {

    private final JsonObject versions;

    public UpdateApiServer() throws IOException {
        versions = readJson("versions.json").getAsJsonObject();
    }

    /** Base of the API, ending in "/". */
    public String url() {
        return address() + "/api/";
    }

    @Override
    Answer answer(String path, Map<String, List<String>> query) throws Refusal {
        if (path.equals("/api/info_electrodroid.php")) return Answer.json(200, info(query));
        throw new Refusal(404, "Not found: " + path);
    }

    private JsonObject info(Map<String, List<String>> query) throws Refusal {
        if (first(query, "cv") == null) throw new Refusal(400, "cv is required");
        int current = intParam(query, "cv", 0);
        String variant = first(query, "v");
        if (variant == null || !versions.has(variant)) throw new Refusal(404, "Unknown variant: " + variant);
        String lang = first(query, "l");

        JsonObject newest = versions.getAsJsonObject(variant);
        int versionInt = newest.get("version_int").getAsInt();
        int forceVersionInt = newest.get("force_version_int").getAsInt();
        JsonObject json = new JsonObject();
        json.addProperty("version", newest.get("version").getAsString());
        json.addProperty("version_int", versionInt);
        json.addProperty("force_update", current < versionInt && current <= forceVersionInt);
        json.addProperty("force_version_int", forceVersionInt);
        JsonObject announce = newest.getAsJsonObject("announce");
        long expiry = announce == null ? 0 : announce.get("expiry").getAsLong();
        if (announce != null && (expiry == 0 || expiry > System.currentTimeMillis() / 1000)) {
            JsonObject reply = new JsonObject();
            reply.addProperty("id", announce.get("id").getAsInt());
            reply.addProperty("expiry", expiry);
            reply.addProperty("message", localized(announce.getAsJsonObject("message"), lang));
            reply.addProperty("btn_text", localized(announce.getAsJsonObject("btn_text"), lang));
            reply.addProperty("btn_uri", announce.get("btn_uri").getAsString());
            json.add("announce", reply);
        }
        return json;
    }

    private static String localized(JsonObject texts, String lang) {
        if (lang != null && texts.has(lang)) return texts.get(lang).getAsString();
        return texts.get("en").getAsString();
    }

    @Override
    Answer refusal(Refusal refusal) {
        JsonObject error = new JsonObject();
        error.addProperty("error", refusal.getMessage());
        return Answer.json(refusal.status, error);
    }
}
