/*
 * Builds a full part record from one JSON object. The record covers identity, manufacturer and
 * brand, external links, offers, descriptions, image sets, datasheets, compliance documents,
 * reference designs, CAD models, specs, category uids, market status and an average price. Each
 * array is copied through its model class into its own list, and the list stays empty when the
 * array is absent, so callers can iterate without null checks. The accessors add fallbacks on top
 * of these lists: getDatasheetPdf prefers a PDF datasheet, getImageUrl steps down from the large
 * image to the small one, and getProductUrl turns missing links into an empty string. formatPrice
 * converts the average price through CurrencyManager, trims it to a length limit, and then
 * re-attaches the part of the symbol form that follows its first space.
 */
package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.demi.electrodroid.octopart.analytics.CurrencyManager;

public class Part {

    private String uid;
    private String mpn;
    private Manufacturer manufacturer;
    private Brand brand;
    private ExternalLinks externalLinks;
    private ArrayList<Offer> offers;
    private String shortDescription;
    private ArrayList<Description> descriptions;
    private ArrayList<ImageSet> imageSets;
    private ArrayList<Datasheet> datasheets;
    private ArrayList<ComplianceDocument> complianceDocuments;
    private ArrayList<ReferenceDesign> referenceDesigns;
    private ArrayList<CadModel> cadModels;
    private ArrayList<SpecValue> specs;
    private ArrayList<String> categoryUids;
    private String marketStatus;
    private String avgPriceCurrency;
    private double avgPrice;

    public Part(JSONObject json) throws JSONException {
        // uid and mpn are required. If either is missing, JSONException is thrown and no Part is
        // built.
        this.uid = json.getString("uid");
        this.mpn = json.getString("mpn");
        this.manufacturer = new Manufacturer(json.optJSONObject("manufacturer"));
        this.brand = new Brand(json.optJSONObject("brand"));
        String url = json.optString("octopart_url");

        this.externalLinks = new ExternalLinks(json.optJSONObject("external_links"));

        this.offers = new ArrayList<Offer>();
        JSONArray offersJson = json.optJSONArray("offers");
        if (offersJson != null) {
            for (int i = 0; i < offersJson.length(); i++) {
                // An exception from any single offer, description, datasheet or other entry
                // propagates out of this constructor, so one malformed entry rejects the whole
                // part.
                this.offers.add(new Offer(offersJson.optJSONObject(i)));
            }
        }

        // Parsed but not stored. The required keys of BrokerListings still make a malformed
        // broker_listings object throw.
        BrokerListings brokerListings = new BrokerListings(json.optJSONObject("broker_listings"));

        this.shortDescription = json.optString("short_description");

        this.descriptions = new ArrayList<Description>();
        JSONArray descriptionsJson = json.optJSONArray("descriptions");
        if (descriptionsJson != null) {
            for (int i = 0; i < descriptionsJson.length(); i++) {
                this.descriptions.add(new Description(descriptionsJson.optJSONObject(i)));
            }
        }

        this.imageSets = new ArrayList<ImageSet>();
        JSONArray imageSetsJson = json.optJSONArray("imagesets");
        if (imageSetsJson != null) {
            for (int i = 0; i < imageSetsJson.length(); i++) {
                this.imageSets.add(new ImageSet(imageSetsJson.optJSONObject(i)));
            }
        }

        this.datasheets = new ArrayList<Datasheet>();
        JSONArray datasheetsJson = json.optJSONArray("datasheets");
        if (datasheetsJson != null) {
            for (int i = 0; i < datasheetsJson.length(); i++) {
                this.datasheets.add(new Datasheet(datasheetsJson.optJSONObject(i)));
            }
        }

        this.complianceDocuments = new ArrayList<ComplianceDocument>();
        JSONArray complianceDocumentsJson = json.optJSONArray("compliance_documents");
        if (complianceDocumentsJson != null) {
            for (int i = 0; i < complianceDocumentsJson.length(); i++) {
                this.complianceDocuments.add(new ComplianceDocument(complianceDocumentsJson.optJSONObject(i)));
            }
        }

        this.referenceDesigns = new ArrayList<ReferenceDesign>();
        JSONArray referenceDesignsJson = json.optJSONArray("reference_designs");
        if (referenceDesignsJson != null) {
            for (int i = 0; i < referenceDesignsJson.length(); i++) {
                this.referenceDesigns.add(new ReferenceDesign(referenceDesignsJson.optJSONObject(i)));
            }
        }

        this.cadModels = new ArrayList<CadModel>();
        JSONArray cadModelsJson = json.optJSONArray("cad_models");
        if (cadModelsJson != null) {
            for (int i = 0; i < cadModelsJson.length(); i++) {
                this.cadModels.add(new CadModel(cadModelsJson.optJSONObject(i)));
            }
        }

        this.specs = new ArrayList<SpecValue>();
        JSONObject specsJson = json.optJSONObject("specs");
        if (specsJson != null) {
            // The specs object is keyed by spec name. The keys themselves are dropped, and each
            // value, in key-iteration order, is passed to SpecValue. getJSONObject throws if a
            // value is not an object.
            Iterator<String> keys = specsJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                this.specs.add(new SpecValue(specsJson.getJSONObject(key)));
            }
        }

        this.categoryUids = new ArrayList<String>();
        JSONArray categoryUidsJson = json.optJSONArray("category_uids");
        if (categoryUidsJson != null) {
            for (int i = 0; i < categoryUidsJson.length(); i++) {
                this.categoryUids.add(categoryUidsJson.optString(i));
            }
        }

        // optString gives an empty string when market_status_v2 is absent.
        this.marketStatus = json.optString("market_status_v2");

        // avg_price_v2 is [price, currency]
        JSONArray avgPriceArray = json.optJSONArray("avg_price_v2");
        // For example, [0.42, "USD"] gives avgPrice 0.42 and avgPriceCurrency "USD". An absent or
        // empty array leaves the price at 0 and the currency empty, and formatPrice treats that as
        // no price.
        if (avgPriceArray != null && avgPriceArray.length() > 0) {
            this.avgPrice = avgPriceArray.optDouble(0);
            this.avgPriceCurrency = avgPriceArray.getString(1);
        } else {
            this.avgPrice = 0;
            this.avgPriceCurrency = "";
        }


    }

    /**
     * True only when getDatasheetPdf finds a datasheet and that datasheet has a url. UrlResource
     * leaves url null when it is built from a null object.
     */
    public boolean hasDatasheet() {
        return getDatasheetPdf() != null && getDatasheetPdf().getUrl() != null;
    }

    public Brand getBrand() {
        return this.brand;
    }

    public ArrayList<Datasheet> getDatasheets() {
        return this.datasheets;
    }

    public ExternalLinks getExternalLinks() {
        return this.externalLinks;
    }

    /**
     * Returns the first datasheet whose mime type ends with "pdf", such as "application/pdf". If
     * none matches, it falls back to the first datasheet, and it returns null only when the list
     * is empty.
     */
    public Datasheet getDatasheetPdf() {
        if (getDatasheets().size() > 0) {

            for (Datasheet d : getDatasheets())
                if (d.getMimeType().endsWith("pdf"))
                    return d;

            return getDatasheets().get(0);
        } else {
            return null;
        }

    }

    public String getSmallImageUrl() {
        if (getImageSets().size() > 0)
            return getImageSets().get(0).getSmallImage().getUrl();
        else
            return null;
    }

    /**
     * Tries the first image set's large URL, then the medium one, then the small one, and takes
     * the first that is non-null. Returns null when there are no image sets or none of the three
     * has a url.
     */
    public String getImageUrl() {

        String imageUrl = null;

        if (getImageSets().size() > 0)
            imageUrl = getImageSets().get(0).getLargeImage().getUrl();
        else
            return null;

        if (imageUrl == null)
            imageUrl = getImageSets().get(0).getMediumImage().getUrl();

        if (imageUrl == null)
            imageUrl = getImageSets().get(0).getSmallImage().getUrl();

        return imageUrl;
    }

    public ArrayList<ImageSet> getImageSets() {
        return this.imageSets;
    }

    public Manufacturer getManufacturer() {
        return this.manufacturer;
    }

    public String getMarketStatus() {
        return this.marketStatus;
    }

    public String getMpn() {
        return this.mpn;
    }

    /**
     * Maps a missing links object, a null product URL, or the literal text "null" to an empty
     * string. org.json's optString turns a JSON null into the text "null", which is why that text
     * counts as missing too.
     */
    public String getProductUrl() {
        if (getExternalLinks() == null)
            return "";

        if (getExternalLinks().getProductUrl() == null)
            return "";

        if (getExternalLinks().getProductUrl().equals("null"))
            return "";

        return getExternalLinks().getProductUrl();
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public ArrayList<SpecValue> getSpecs() {
        return this.specs;
    }

    /**
     * Uses a 100-character limit on the number text.
     */
    public String getShortPrice() {
        return this.getPriceText(100);
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Builds the text in two passes. The first pass formats without a symbol so the number can be
     * cut to length and trimmed. The second pass formats with the symbol, and everything from its
     * first space onward is appended. For example, if the plain form were "1234.5" and maxLength
     * were 5, it would be cut to "1234.", then trimmed to "1234", and then the symbol suffix would
     * be added.
     */
    public String formatPrice(int maxLength) {
        // The constructor also stores 0 for a missing price, so both cases give an empty string.
        if (avgPrice == 0)
            return "";

        String priceText = CurrencyManager.getInstance().formatConverted(avgPrice, avgPriceCurrency, false);
        //Keep text shorter
        if (maxLength < priceText.length()) {
            // substring keeps the first maxLength characters; for example, maxLength 4 turns
            // "12.345" into "12.3".
            priceText = priceText.substring(0, maxLength);
        }

        //Cut trailing dot
        if (priceText.endsWith(".")) {
            // A cut that ends at the decimal point, such as "12." from maxLength 3, becomes "12".
            priceText = priceText.substring(0, priceText.length() - 1);
        }

        // When nothing is left, for example with maxLength 0, the result is empty and has no
        // currency suffix.
        if (priceText.isEmpty()) {
            return priceText;
        }
        String withSymbol = CurrencyManager.getInstance().formatConverted(avgPrice, avgPriceCurrency, true);
        // substring from indexOf(' ') keeps the space and everything after it, so that suffix of
        // the symbol form is joined onto the trimmed number.
        return priceText + withSymbol.substring(withSymbol.indexOf(' '));
    }

    /**
     * Same as formatPrice. getShortPrice calls it with 100.
     */
    public String getPriceText(int maxLength) {
        return this.formatPrice(maxLength);
    }

}
