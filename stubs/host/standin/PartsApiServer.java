/*
 * Loads the catalogue files once in the constructor, linking each category to its children, then
 * answers each request by path: files by name, the v2 lookup, category lookup, search and single
 * part. Search scores every part against the query terms, drops parts outside the category and
 * spec filters, sorts, pages with start and limit, and can add facets and stats for the most
 * common specs. Parts, categories and offers all go through the same builders, so a field looks
 * the same in search results and in single-part answers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the parts search API the app calls under https://octopart.com/api/v3/ (ApiAsyncTask
 * and the fragments) and for the v2 id lookup at http://octopart.com/api/v2/parts/get_multi
 * (PartIdV3Migration). It answers from the catalogue in stubs/host/data (categories.json,
 * parts.json, specs.json, companies.json, sellers.json, rates.json) and serves the catalogue's
 * images and datasheet from stubs/host/data/files. Served paths:
 * <ul>
 * <li>/api/v3/categories/get_multi?uid[]=...: object keyed by uid, include[]=imagesets;</li>
 * <li>/api/v3/parts/search: q, filter[fields][category_uids][], filter[queries][] (specs.KEY.value:VALUE
 * or specs.KEY.value:[MIN TO MAX], * for an open end), sortby (score, avg_price, mpn, brand.name with
 * asc or desc, comma separated), start, limit, include[], hide[], spec_drilldown[include] and
 * spec_drilldown[limit];</li>
 * <li>/api/v3/parts/UID with include[] and hide[];</li>
 * <li>/api/v2/parts/get_multi?uids=[...]: array of the known parts with uid and uid_v3;</li>
 * <li>/files/NAME: the images and datasheets.</li>
 * </ul>
 * The API paths refuse a missing or empty apikey with 401 and a ClientErrorResponse, as every other
 * client error (which the app's parsing then reports as an error).
 */
public class PartsApiServer extends HttpStandIn {

    /** Part fields sent unless hidden; all other fields only when asked with include[]. */
    private static final List<String> DEFAULT_FIELDS = Arrays.asList(
            "uid", "mpn", "manufacturer", "brand", "octopart_url", "offers", "broker_listings");
    private static final List<String> OPTIONAL_FIELDS = Arrays.asList(
            "short_description", "descriptions", "imagesets", "datasheets", "compliance_documents",
            "reference_designs", "cad_models", "specs", "category_uids", "external_links",
            "avg_price_v2", "market_status_v2");
    private static final List<String> SORT_FIELDS = Arrays.asList("score", "avg_price", "mpn", "brand.name");

    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, List<String>> children = new LinkedHashMap<>();
    private final List<JsonObject> parts = new ArrayList<>();
    private final JsonObject specs;
    private final JsonObject companies;
    private final JsonObject sellers;
    private final JsonObject rates;

    public PartsApiServer() throws IOException {
        for (JsonElement e : readJson("categories.json").getAsJsonArray()) {
            JsonObject cat = e.getAsJsonObject();
            categories.put(str(cat, "uid"), cat);
            children.put(str(cat, "uid"), new ArrayList<>());
        }
        for (JsonObject cat : categories.values()) {
            String parent = str(cat, "parent_uid");
            if (parent != null) children.get(parent).add(str(cat, "uid"));
        }
        for (JsonElement e : readJson("parts.json").getAsJsonArray()) parts.add(e.getAsJsonObject());
        specs = readJson("specs.json").getAsJsonObject();
        companies = readJson("companies.json").getAsJsonObject();
        sellers = readJson("sellers.json").getAsJsonObject();
        rates = readJson("rates.json").getAsJsonObject().getAsJsonObject("rates");
    }

    /** Base of the v3 API, ending in "/". */
    public String v3Url() {
        return address() + "/api/v3/";
    }

    /** The v2 get_multi endpoint (the app appends "?uids=[..."). */
    public String v2GetMultiUrl() {
        return address() + "/api/v2/parts/get_multi";
    }

    /**
     * Title of a category as the app writes it (Category.getPath(false, true)): the ancestors below
     * the root, then the name, joined by " > "; null for an unknown uid.
     */
    public String categoryTitle(String uid) {
        if (!categories.containsKey(uid)) return null;
        List<String> names = new ArrayList<>();
        List<String> ancestors = ancestors(uid);
        for (int i = 1; i < ancestors.size(); i++) names.add(str(categories.get(ancestors.get(i)), "name"));
        names.add(str(categories.get(uid), "name"));
        return String.join(" > ", names);
    }

    /**
     * The children of a category as the app passes them on (Category.getChildUidQuery):
     * "&amp;uid[]=x&amp;uid[]=y"; null for an unknown uid.
     */
    public String childUidQuery(String uid) {
        if (!categories.containsKey(uid)) return null;
        StringBuilder query = new StringBuilder();
        for (String child : children.get(uid)) query.append("&uid[]=").append(child);
        return query.toString();
    }

    @Override
    Answer answer(String path, Map<String, List<String>> query) throws Refusal, IOException {
        if (path.startsWith("/files/")) return file(path.substring("/files/".length()));
        if (!path.startsWith("/api/")) throw new Refusal(404, "Not found: " + path);
        String key = first(query, "apikey");
        // Any non-blank key is let through; the real API also refuses keys it does not recognise.
        if (key == null || key.trim().isEmpty()) throw new Refusal(401, "Missing apikey");

        if (path.equals("/api/v2/parts/get_multi")) return Answer.json(200, v2GetMulti(query));
        if (path.equals("/api/v3/categories/get_multi")) return Answer.json(200, categoriesGetMulti(query));
        if (path.equals("/api/v3/parts/search")) return Answer.json(200, search(query));
        if (path.startsWith("/api/v3/parts/")) {
            String uid = path.substring("/api/v3/parts/".length());
            JsonObject part = findPart(uid);
            if (part == null) throw new Refusal(404, "Part not found: " + uid);
            return Answer.json(200, partJson(part, fields(query, DEFAULT_FIELDS)));
        }
        throw new Refusal(404, "Not found: " + path);
    }

    @Override
    Answer refusal(Refusal refusal) {
        JsonObject error = new JsonObject();
        error.addProperty("__class__", "ClientErrorResponse");
        error.addProperty("message", refusal.getMessage());
        return Answer.json(refusal.status, error);
    }

    // ----- files

    private Answer file(String name) throws Refusal, IOException {
        if (!name.matches("[A-Za-z0-9._-]+")) throw new Refusal(404, "Not found: " + name);
        Path file = dataDir().resolve("files").resolve(name);
        if (!Files.isRegularFile(file)) throw new Refusal(404, "Not found: " + name);
        return new Answer(200, mimeType(name), Files.readAllBytes(file));
    }

    private static String mimeType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private String fileUrl(String name) {
        return address() + "/files/" + name;
    }

    // ----- categories

    private JsonObject categoriesGetMulti(Map<String, List<String>> query) {
        boolean images = all(query, "include[]").contains("imagesets");
        JsonObject result = new JsonObject();
        for (String uid : all(query, "uid[]")) {
            JsonObject cat = categories.get(uid);
            if (cat != null) result.add(uid, categoryJson(cat, images));
        }
        return result;
    }

    private JsonObject categoryJson(JsonObject cat, boolean images) {
        String uid = str(cat, "uid");
        JsonObject json = new JsonObject();
        json.addProperty("__class__", "Category");
        json.addProperty("uid", uid);
        json.addProperty("name", str(cat, "name"));
        json.addProperty("parent_uid", str(cat, "parent_uid"));
        json.add("children_uids", strings(children.get(uid)));
        List<String> ancestors = ancestors(uid);
        json.add("ancestor_uids", strings(ancestors));
        List<String> names = new ArrayList<>();
        for (String a : ancestors) names.add(str(categories.get(a), "name"));
        json.add("ancestor_names", strings(names));
        int count = 0;
        for (JsonObject part : parts) if (categoryUids(part).contains(uid)) count++;
        json.addProperty("num_parts", count);
        if (images) {
            JsonArray sets = new JsonArray();
            if (str(cat, "image") != null) sets.add(imageSet(str(cat, "image")));
            json.add("imagesets", sets);
        }
        return json;
    }

    /** Root first, parent last. */
    private List<String> ancestors(String uid) {
        List<String> result = new ArrayList<>();
        String parent = str(categories.get(uid), "parent_uid");
        while (parent != null) {
            result.add(0, parent);
            parent = str(categories.get(parent), "parent_uid");
        }
        return result;
    }

    /** The part's category and its ancestors below the root. */
    private List<String> categoryUids(JsonObject part) {
        String leaf = str(part, "category");
        List<String> result = ancestors(leaf);
        if (!result.isEmpty()) result.remove(0);
        result.add(leaf);
        return result;
    }

    // ----- search

    /** A parsed filter[queries][] entry on specs.KEY.value. */
    private static final class SpecQuery {
        String key;
        String value;
        Double min, max;
        boolean range;
    }

    private JsonObject search(Map<String, List<String>> query) throws Refusal {
        long started = System.nanoTime();
        String q = first(query, "q");
        int start = intParam(query, "start", 0);
        int limit = intParam(query, "limit", 10);
        if (start < 0 || limit < 0 || limit > 100 || start + limit > 1000) {
            throw new Refusal(400, "start must be 0 or more, limit 0 to 100, start + limit at most 1000");
        }
        String sortBy = first(query, "sortby");
        if (sortBy == null || sortBy.trim().isEmpty()) sortBy = "score desc";
        List<String> categoryFilter = all(query, "filter[fields][category_uids][]");
        // Under filter[fields] only category_uids is understood and any other field is refused
        // with 400, whereas the real API also filters on other part fields.
        for (String name : query.keySet()) {
            if (name.startsWith("filter[fields]") && !name.equals("filter[fields][category_uids][]")) {
                throw new Refusal(400, "Unsupported filter field: " + name);
            }
        }
        List<SpecQuery> specQueries = new ArrayList<>();
        for (String text : all(query, "filter[queries][]")) specQueries.add(parseSpecQuery(text));

        // Matching parts with their scores.
        List<String> terms = terms(q);
        List<JsonObject> hits = new ArrayList<>();
        Map<JsonObject, Integer> scores = new LinkedHashMap<>();
        for (JsonObject part : parts) {
            int score = score(part, terms);
            if (score < 0) continue;
            if (!categoryFilter.isEmpty()) {
                boolean in = false;
                for (String uid : categoryFilter) in |= categoryUids(part).contains(uid);
                if (!in) continue;
            }
            boolean ok = true;
            for (SpecQuery sq : specQueries) ok &= matches(part, sq);
            if (!ok) continue;
            hits.add(part);
            scores.put(part, score);
        }
        hits.sort(comparator(sortBy, scores));

        JsonObject json = new JsonObject();
        json.addProperty("__class__", "SearchResponse");
        json.add("request", requestEcho(query, q, start, limit, sortBy, categoryFilter));
        json.addProperty("hits", hits.size());
        List<String> fields = fields(query, DEFAULT_FIELDS);
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(hits.size(), start + limit); i++) {
            JsonObject result = new JsonObject();
            result.addProperty("__class__", "SearchResult");
            result.add("item", partJson(hits.get(i), fields));
            result.add("snippet", JsonNull.INSTANCE);
            results.add(result);
        }
        json.add("results", results);

        JsonObject facetFields = new JsonObject();
        JsonObject statsResults = new JsonObject();
        if ("true".equals(first(query, "spec_drilldown[include]"))) {
            int drilldownLimit = intParam(query, "spec_drilldown[limit]", 10);
            json.add("spec_metadata", drilldown(hits, drilldownLimit, facetFields, statsResults));
        }
        JsonObject facetResults = new JsonObject();
        facetResults.add("fields", facetFields);
        json.add("facet_results", facetResults);
        json.add("stats_results", statsResults);
        json.addProperty("msec", (System.nanoTime() - started) / 1000000);
        return json;
    }

    private static SpecQuery parseSpecQuery(String text) throws Refusal {
        int colon = text.indexOf(':');
        // Only specs.KEY.value equality and bracketed ranges are parsed; the real API takes a
        // wider query syntax in filter[queries][], which this server refuses with 400.
        if (!text.startsWith("specs.") || colon < 0 || !text.substring(0, colon).endsWith(".value")) {
            throw new Refusal(400, "Unsupported filter query: " + text);
        }
        SpecQuery sq = new SpecQuery();
        sq.key = text.substring("specs.".length(), colon - ".value".length());
        String value = text.substring(colon + 1).trim();
        if (value.startsWith("[") && value.endsWith("]") && value.contains(" TO ")) {
            String[] ends = value.substring(1, value.length() - 1).split(" TO ");
            if (ends.length != 2) throw new Refusal(400, "Malformed range: " + text);
            try {
                sq.min = ends[0].trim().equals("*") ? null : Double.valueOf(ends[0].trim());
                sq.max = ends[1].trim().equals("*") ? null : Double.valueOf(ends[1].trim());
            } catch (NumberFormatException e) {
                throw new Refusal(400, "Malformed range: " + text);
            }
            sq.range = true;
        } else {
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            sq.value = value;
        }
        return sq;
    }

    private static boolean matches(JsonObject part, SpecQuery sq) {
        JsonElement v = part.getAsJsonObject("specs").get(sq.key);
        if (v == null) return false;
        if (sq.range) {
            if (!v.getAsJsonPrimitive().isNumber()) return false;
            double d = v.getAsDouble();
            return (sq.min == null || d >= sq.min - slack(sq.min))
                    && (sq.max == null || d <= sq.max + slack(sq.max));
        }
        if (v.getAsJsonPrimitive().isNumber()) {
            try {
                double d = Double.parseDouble(sq.value);
                return Math.abs(v.getAsDouble() - d) <= slack(d);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return v.getAsString().equalsIgnoreCase(sq.value);
    }

    /** Bounds computed by the app from a slider may miss a value by rounding. */
    private static double slack(double bound) {
        return Math.abs(bound) * 1e-9 + 1e-15;
    }

    private static List<String> terms(String q) {
        List<String> terms = new ArrayList<>();
        if (q == null) return terms;
        for (String t : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!t.isEmpty()) terms.add(t);
        return terms;
    }

    /** -1 when some term matches nowhere; else the sum over terms of the best field weight. */
    private int score(JsonObject part, List<String> terms) {
        int total = 0;
        String mpn = str(part, "mpn").toLowerCase(Locale.ROOT);
        String brand = companyName(str(part, "brand")).toLowerCase(Locale.ROOT);
        String maker = companyName(str(part, "manufacturer")).toLowerCase(Locale.ROOT);
        StringBuilder cats = new StringBuilder();
        for (String uid : categoryUids(part)) cats.append(str(categories.get(uid), "name")).append(' ');
        String catText = cats.toString().toLowerCase(Locale.ROOT);
        String desc = (str(part, "short_description") + " " + str(part, "description")).toLowerCase(Locale.ROOT);
        StringBuilder specText = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : part.getAsJsonObject("specs").entrySet()) {
            specText.append(displayValue(e.getKey(), e.getValue())).append(' ');
        }
        String specs = specText.toString().toLowerCase(Locale.ROOT);
        // These weights and this term matching are this server's own ranking, not the real API's
        // relevance scoring, so score order can differ from what the live service returns.
        for (String term : terms) {
            String bare = term.replaceAll("[^a-z0-9]", "");
            String bareMpn = mpn.replaceAll("[^a-z0-9]", "");
            int best;
            if (mpn.equals(term) || (!bare.isEmpty() && bareMpn.equals(bare))) best = 10;
            else if (mpn.startsWith(term) || (!bare.isEmpty() && bareMpn.startsWith(bare))) best = 8;
            else if (mpn.contains(term)) best = 6;
            else if (brand.contains(term) || maker.contains(term)) best = 4;
            else if (catText.contains(term)) best = 3;
            else if (desc.contains(term)) best = 2;
            else if (specs.contains(term)) best = 1;
            else return -1;
            total += best;
        }
        return total;
    }

    private Comparator<JsonObject> comparator(String sortBy, Map<JsonObject, Integer> scores) throws Refusal {
        Comparator<JsonObject> result = null;
        for (String clause : sortBy.split(",")) {
            String[] words = clause.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && words[1].equalsIgnoreCase("desc");
            if (!SORT_FIELDS.contains(field) || words.length > 2
                    || (words.length == 2 && !desc && !words[1].equalsIgnoreCase("asc"))) {
                throw new Refusal(400, "Unsupported sortby: " + sortBy);
            }
            Comparator<JsonObject> c;
            switch (field) {
                case "score":
                    c = Comparator.comparing(scores::get);
                    break;
                case "avg_price":
                    // Parts without a price come last in both orders.
                    c = (a, b) -> {
                        Double pa = avgPriceUsd(a), pb = avgPriceUsd(b);
                        if (pa == null || pb == null) return pa == null ? (pb == null ? 0 : 1) : -1;
                        return desc ? pb.compareTo(pa) : pa.compareTo(pb);
                    };
                    break;
                case "mpn":
                    c = Comparator.comparing(p -> str(p, "mpn").toLowerCase(Locale.ROOT));
                    break;
                default:
                    c = Comparator.comparing(p -> companyName(str(p, "brand")).toLowerCase(Locale.ROOT));
                    break;
            }
            if (desc && !field.equals("avg_price")) c = c.reversed();
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    private JsonObject requestEcho(Map<String, List<String>> query, String q, int start, int limit,
                                   String sortBy, List<String> categoryFilter) {
        JsonObject request = new JsonObject();
        request.addProperty("__class__", "SearchRequest");
        request.addProperty("q", q == null ? "" : q);
        request.addProperty("start", start);
        request.addProperty("limit", limit);
        request.addProperty("sortby", sortBy);
        JsonObject filter = new JsonObject();
        JsonObject fields = new JsonObject();
        if (!categoryFilter.isEmpty()) fields.add("category_uids", strings(categoryFilter));
        filter.add("fields", fields);
        filter.add("queries", strings(all(query, "filter[queries][]")));
        request.add("filter", filter);
        request.add("include", strings(all(query, "include[]")));
        request.add("hide", strings(all(query, "hide[]")));
        JsonObject drilldown = new JsonObject();
        drilldown.addProperty("include", "true".equals(first(query, "spec_drilldown[include]")));
        request.add("spec_drilldown", drilldown);
        return request;
    }

    /**
     * Facets (string specs) and stats (numeric specs) over the hits, for the specs found in most
     * hits first, at most limit of them. Returns the spec metadata of those specs.
     */
    private JsonObject drilldown(List<JsonObject> hits, int limit, JsonObject facetFields, JsonObject statsResults) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject part : hits) {
            for (String key : part.getAsJsonObject("specs").keySet()) counts.merge(key, 1, Integer::sum);
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b) - counts.get(a));
        if (keys.size() > limit) keys = keys.subList(0, limit);

        JsonObject metadata = new JsonObject();
        int rank = 0;
        for (String key : keys) {
            rank++;
            metadata.add(key, specMetadata(key));
            String name = "specs." + key + ".value";
            int missing = hits.size() - counts.get(key);
            if (datatype(key).equals("string")) {
                Map<String, Integer> values = new TreeMap<>();
                for (JsonObject part : hits) {
                    JsonElement v = part.getAsJsonObject("specs").get(key);
                    if (v != null) values.merge(v.getAsString(), 1, Integer::sum);
                }
                List<Map.Entry<String, Integer>> sorted = new ArrayList<>(values.entrySet());
                sorted.sort((a, b) -> b.getValue() - a.getValue());
                JsonArray facets = new JsonArray();
                for (Map.Entry<String, Integer> e : sorted) {
                    JsonObject facet = new JsonObject();
                    facet.addProperty("value", e.getKey());
                    facet.addProperty("count", e.getValue());
                    facets.add(facet);
                }
                JsonObject field = new JsonObject();
                field.add("facets", facets);
                field.addProperty("missing", missing);
                field.addProperty("spec_drilldown_rank", rank);
                facetFields.add(name, field);
            } else {
                List<Double> values = new ArrayList<>();
                for (JsonObject part : hits) {
                    JsonElement v = part.getAsJsonObject("specs").get(key);
                    if (v != null) values.add(v.getAsDouble());
                }
                double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                for (double v : values) {
                    sum += v;
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                double mean = sum / values.size();
                double squares = 0;
                for (double v : values) squares += (v - mean) * (v - mean);
                JsonObject stats = new JsonObject();
                stats.addProperty("min", min);
                stats.addProperty("max", max);
                stats.addProperty("mean", round(mean));
                stats.addProperty("stddev", round(Math.sqrt(squares / values.size())));
                stats.addProperty("count", values.size());
                stats.addProperty("missing", missing);
                stats.addProperty("spec_drilldown_rank", rank);
                statsResults.add(name, stats);
            }
        }
        return metadata;
    }

    // ----- parts

    private JsonObject findPart(String uid) {
        for (JsonObject part : parts) if (str(part, "uid").equals(uid)) return part;
        return null;
    }

    /** Default fields, plus include[], minus hide[]. */
    private static List<String> fields(Map<String, List<String>> query, List<String> defaults) {
        List<String> fields = new ArrayList<>(defaults);
        for (String f : all(query, "include[]")) if (OPTIONAL_FIELDS.contains(f) && !fields.contains(f)) fields.add(f);
        fields.removeAll(all(query, "hide[]"));
        return fields;
    }

    private JsonObject partJson(JsonObject part, List<String> fields) {
        String uid = str(part, "uid");
        JsonObject json = new JsonObject();
        json.addProperty("__class__", "Part");
        for (String field : fields) {
            switch (field) {
                case "uid":
                    json.addProperty("uid", uid);
                    break;
                case "mpn":
                    json.addProperty("mpn", str(part, "mpn"));
                    break;
                case "manufacturer":
                    json.add("manufacturer", company(str(part, "manufacturer"), "Manufacturer"));
                    break;
                case "brand":
                    json.add("brand", company(str(part, "brand"), "Brand"));
                    break;
                case "octopart_url":
                    json.addProperty("octopart_url", v3Url() + "parts/" + uid);
                    break;
                case "offers":
                    JsonArray offers = new JsonArray();
                    for (JsonElement o : part.getAsJsonArray("offers")) offers.add(offer(o.getAsJsonObject()));
                    json.add("offers", offers);
                    break;
                case "short_description":
                    json.addProperty("short_description", str(part, "short_description"));
                    break;
                case "descriptions":
                    JsonArray descriptions = new JsonArray();
                    JsonObject description = new JsonObject();
                    description.addProperty("value", str(part, "description"));
                    description.add("attribution", attribution(str(part, "manufacturer")));
                    descriptions.add(description);
                    json.add("descriptions", descriptions);
                    break;
                case "imagesets":
                    JsonArray sets = new JsonArray();
                    if (str(part, "image") != null) sets.add(imageSet(str(part, "image")));
                    json.add("imagesets", sets);
                    break;
                case "datasheets":
                    JsonArray datasheets = new JsonArray();
                    if (str(part, "datasheet") != null) datasheets.add(datasheet(part));
                    json.add("datasheets", datasheets);
                    break;
                case "specs":
                    JsonObject specValues = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : part.getAsJsonObject("specs").entrySet()) {
                        specValues.add(e.getKey(), specValue(e.getKey(), e.getValue(), str(part, "manufacturer")));
                    }
                    json.add("specs", specValues);
                    break;
                case "category_uids":
                    json.add("category_uids", strings(categoryUids(part)));
                    break;
                case "external_links":
                    JsonObject links = new JsonObject();
                    String productUrl = str(part, "product_url");
                    links.addProperty("product_url", productUrl == null || productUrl.isEmpty() ? null : productUrl);
                    // Free sample and evaluation kit links are always null here.
                    links.add("freesample_url", JsonNull.INSTANCE);
                    links.add("evalkit_url", JsonNull.INSTANCE);
                    json.add("external_links", links);
                    break;
                case "avg_price_v2":
                    Double avg = avgPriceUsd(part);
                    if (avg == null) {
                        json.add("avg_price_v2", JsonNull.INSTANCE);
                    } else {
                        JsonArray price = new JsonArray();
                        price.add(round(avg));
                        price.add("USD");
                        json.add("avg_price_v2", price);
                    }
                    break;
                case "market_status_v2":
                    json.addProperty("market_status_v2", marketStatus(part));
                    break;
                default:
                    // broker_listings, compliance_documents, reference_designs, cad_models: none here
                    json.add(field, new JsonArray());
                    break;
            }
        }
        return json;
    }

    private JsonObject company(String uid, String cls) {
        JsonObject source = companies.getAsJsonObject(uid);
        JsonObject json = new JsonObject();
        json.addProperty("__class__", cls);
        json.addProperty("uid", uid);
        json.addProperty("name", str(source, "name"));
        json.addProperty("homepage_url", str(source, "homepage_url"));
        return json;
    }

    private String companyName(String uid) {
        return str(companies.getAsJsonObject(uid), "name");
    }

    private JsonObject offer(JsonObject data) {
        String sellerUid = str(data, "seller");
        JsonObject source = sellers.getAsJsonObject(sellerUid);
        JsonObject seller = new JsonObject();
        seller.addProperty("__class__", "Seller");
        seller.addProperty("uid", sellerUid);
        seller.addProperty("name", str(source, "name"));
        seller.addProperty("homepage_url", str(source, "homepage_url"));
        seller.addProperty("display_flag", str(source, "display_flag"));
        seller.addProperty("has_ecommerce", source.get("has_ecommerce").getAsBoolean());

        JsonObject offer = new JsonObject();
        offer.addProperty("__class__", "PartOffer");
        offer.addProperty("sku", str(data, "sku"));
        offer.add("seller", seller);
        offer.addProperty("eligible_region", str(source, "display_flag"));
        offer.addProperty("product_url", str(source, "product_url").replace("{sku}", str(data, "sku")));
        offer.add("octopart_rfq_url", JsonNull.INSTANCE);
        offer.add("prices", data.get("prices").deepCopy());
        offer.addProperty("in_stock_quantity", data.get("in_stock_quantity").getAsInt());
        // The order quantities, order multiple, authorization flag and lead-time fields are fixed
        // values here, not per-offer data as in the real API.
        offer.addProperty("on_order_quantity", 0);
        offer.add("on_order_eta", JsonNull.INSTANCE);
        offer.add("factory_lead_days", JsonNull.INSTANCE);
        offer.add("factory_order_multiple", JsonNull.INSTANCE);
        offer.addProperty("order_multiple", 1);
        offer.addProperty("moq", data.get("moq").getAsInt());
        offer.addProperty("packaging", str(data, "packaging"));
        offer.addProperty("is_authorized", true);
        // last_updated is always the moment of the answer, to the second, not the time the offer
        // data changed.
        offer.addProperty("last_updated", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        return offer;
    }

    /** Mean of the offers' single-piece (first break) prices in USD, EUR converted by rates.json. */
    private Double avgPriceUsd(JsonObject part) {
        double sum = 0;
        int n = 0;
        for (JsonElement o : part.getAsJsonArray("offers")) {
            JsonObject prices = o.getAsJsonObject().getAsJsonObject("prices");
            String currency = prices.has("USD") ? "USD" : prices.keySet().stream().findFirst().orElse(null);
            if (currency == null || prices.getAsJsonArray(currency).size() == 0) continue;
            double price = prices.getAsJsonArray(currency).get(0).getAsJsonArray().get(1).getAsDouble();
            sum += price / rates.get(currency).getAsDouble() * rates.get("USD").getAsDouble();
            n++;
        }
        return n == 0 ? null : sum / n;
    }

    /** Obsolete parts are Bad; else by the number of sellers with stock: 2+ Good, 1 Warning, 0 Bad. */
    private static String marketStatus(JsonObject part) {
        if (str(part, "lifecycle") != null) return "Bad: " + str(part, "lifecycle");
        int stocked = 0;
        for (JsonElement o : part.getAsJsonArray("offers")) {
            if (o.getAsJsonObject().get("in_stock_quantity").getAsInt() > 0) stocked++;
        }
        if (stocked >= 2) return "Good: Wide Availability";
        if (stocked == 1) return "Warning: Limited Availability";
        return "Bad: No Availability";
    }

    private JsonObject imageSet(String name) {
        JsonObject set = new JsonObject();
        set.addProperty("__class__", "ImageSet");
        for (String size : new String[]{"swatch_image", "small_image", "medium_image", "large_image"}) {
            JsonObject image = new JsonObject();
            image.addProperty("__class__", "Asset");
            image.addProperty("url", fileUrl(name));
            image.addProperty("mimetype", mimeType(name));
            set.add(size, image);
        }
        set.add("attribution", attribution(null));
        set.addProperty("credit_string", "Stand-in catalogue");
        set.add("credit_url", JsonNull.INSTANCE);
        return set;
    }

    private JsonObject datasheet(JsonObject part) {
        String name = str(part, "datasheet");
        JsonObject metadata = new JsonObject();
        metadata.addProperty("__class__", "DatasheetMetadata");
        try {
            metadata.addProperty("size_bytes", Files.size(dataDir().resolve("files").resolve(name)));
        } catch (IOException e) {
            metadata.add("size_bytes", JsonNull.INSTANCE);
        }
        // The page count is always 1 and the creation date always null, whatever the file holds.
        metadata.addProperty("num_pages", 1);
        metadata.add("date_created", JsonNull.INSTANCE);
        JsonObject sheet = new JsonObject();
        sheet.addProperty("__class__", "Datasheet");
        sheet.addProperty("url", fileUrl(name));
        sheet.addProperty("mimetype", mimeType(name));
        sheet.add("metadata", metadata);
        sheet.add("attribution", attribution(str(part, "manufacturer")));
        return sheet;
    }

    /** Sources: the manufacturer when known, else the catalogue itself. */
    private JsonObject attribution(String companyUid) {
        JsonObject source = new JsonObject();
        source.addProperty("__class__", "Source");
        if (companyUid != null) {
            source.addProperty("uid", companyUid);
            source.addProperty("name", companyName(companyUid));
            source.addProperty("text", companyName(companyUid));
            source.addProperty("type", "manufacturer");
        } else {
            source.addProperty("uid", "standin");
            source.addProperty("name", "Stand-in catalogue");
            source.addProperty("text", "Stand-in catalogue");
            source.addProperty("type", "catalogue");
        }
        JsonArray sources = new JsonArray();
        sources.add(source);
        JsonObject attribution = new JsonObject();
        attribution.addProperty("__class__", "Attribution");
        attribution.add("sources", sources);
        attribution.add("first_acquired", JsonNull.INSTANCE);
        return attribution;
    }

    private JsonObject specMetadata(String key) {
        JsonObject source = specs.getAsJsonObject(key);
        JsonObject json = new JsonObject();
        json.addProperty("__class__", "SpecMetadata");
        json.addProperty("key", key);
        json.addProperty("name", str(source, "name"));
        json.addProperty("datatype", str(source, "datatype"));
        if (source.has("unit")) {
            JsonObject unit = source.getAsJsonObject("unit").deepCopy();
            unit.addProperty("__class__", "UnitOfMeasurement");
            json.add("unit", unit);
        } else {
            json.add("unit", JsonNull.INSTANCE);
        }
        return json;
    }

    private String datatype(String key) {
        return str(specs.getAsJsonObject(key), "datatype");
    }

    private JsonObject specValue(String key, JsonElement value, String companyUid) {
        JsonObject json = new JsonObject();
        json.addProperty("__class__", "SpecValue");
        JsonArray values = new JsonArray();
        values.add(value.deepCopy());
        json.add("value", values);
        json.addProperty("display_value", displayValue(key, value));
        // Ranges are never reported: min and max stay null and value holds the single catalogue
        // value.
        json.add("min_value", JsonNull.INSTANCE);
        json.add("max_value", JsonNull.INSTANCE);
        json.add("metadata", specMetadata(key));
        json.add("attribution", attribution(companyUid));
        return json;
    }

    /** "10 kΩ" for resistance 10000; strings as they are. */
    private String displayValue(String key, JsonElement value) {
        if (!value.getAsJsonPrimitive().isNumber()) return value.getAsString();
        JsonObject unit = specs.getAsJsonObject(key).getAsJsonObject("unit");
        double v = value.getAsDouble();
        if (unit == null) return plain(v);
        String symbol = str(unit, "symbol");
        if (symbol.equals("B")) {
            int exp = 0;
            while (v >= 1024 && exp < 3) {
                v /= 1024;
                exp++;
            }
            return plain(v) + " " + new String[]{"", "K", "M", "G"}[exp] + symbol;
        }
        String[] prefixes = {"p", "n", "\u03bc", "m", "", "k", "M", "G"};
        int exp = v == 0 ? 0 : (int) Math.floor(Math.log10(Math.abs(v)) / 3 + 1e-9);
        exp = Math.max(-4, Math.min(3, exp));
        return plain(v / Math.pow(1000, exp)) + " " + prefixes[exp + 4] + symbol;
    }

    private static String plain(double v) {
        return new BigDecimal(v).round(new MathContext(4)).stripTrailingZeros().toPlainString();
    }

    private static double round(double v) {
        return new BigDecimal(v).round(new MathContext(6)).doubleValue();
    }

    // ----- v2 lookup

    private JsonArray v2GetMulti(Map<String, List<String>> query) throws Refusal {
        String uids = first(query, "uids");
        if (uids == null || !uids.startsWith("[") || !uids.endsWith("]")) {
            throw new Refusal(400, "uids must be a JSON list of part uids");
        }
        JsonArray result = new JsonArray();
        for (String uid : uids.substring(1, uids.length() - 1).split(",")) {
            uid = uid.trim().replace("\"", "");
            for (JsonObject part : parts) {
                if (!part.get("uid_v2").getAsString().equals(uid)) continue;
                JsonObject json = new JsonObject();
                json.add("uid", part.get("uid_v2"));
                json.addProperty("uid_v3", str(part, "uid"));
                result.add(json);
            }
        }
        return result;
    }

    // ----- helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) array.add(new JsonPrimitive(v));
        return array;
    }
}
