/*
 * Models one seller's offer for a part: a required sku, a product URL, the seller, an in-stock
 * quantity and prices grouped by currency. The constructor builds a Seller and a Prices object
 * from optional sub-objects. Both constructors return early on null, so an offer without those
 * sub-objects still gets both objects, only with null contents. Prices maps each currency key to
 * its ordered list of price breaks. getFormattedPrice picks one break and passes its price to
 * CurrencyManager for formatting, and getStockStatus turns the quantity into display text.
 */
package it.demi.electrodroid.octopart.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.demi.electrodroid.octopart.analytics.CurrencyManager;

public class Offer {

    private String sku;
    private String productUrl;
    private Seller seller;
    private Prices prices;
    private int inStockQuantity;

    public Offer(JSONObject json) throws JSONException {
        this.sku = json.getString("sku");
        this.productUrl = json.optString("product_url");
        String octopart_rfq_url = json.optString("octopart_rfq_url");
        this.seller = new Seller(json.optJSONObject("seller"));

        this.prices = new Prices(json.optJSONObject("prices"));

        // optInt gives 0 when the key is missing, so a missing quantity shows as "0" in
        // getStockStatus.
        this.inStockQuantity = json.optInt("in_stock_quantity");
        int on_order_quantity = json.optInt("on_order_quantity");
        int factory_lead_days = json.optInt("factory_lead_days");
        int factory_order_multiple = json.optInt("factory_order_multiple");
        int moq = json.optInt("moq");
        int order_multiple = json.optInt("order_multiple");
        String on_order_eta = json.optString("on_order_eta");
        String last_updated = json.optString("last_updated");
        String packaging = json.optString("packaging");
        boolean isAuthorized = json.optBoolean("is_authorized");

    }

    public String getStockStatus() {
        // Negative quantities are status codes
        switch (this.inStockQuantity) {
            case -1:
                return "Non-stocked";
            case -2:
                return "Yes";
            case -3:
                return "Unknown";
            case -4:
                return "RFQ";
        }

        // Any value not listed above, including 0, is shown as the plain number; for example, 250
        // gives "250".
        return String.valueOf(this.inStockQuantity);
    }

    public Prices getPrices() {
        return prices;
    }

    public String getProductUrl() {
        return this.productUrl;
    }

    public Seller getSeller() {
        return this.seller;
    }

    public String getSku() {
        return this.sku;
    }

    /**
     * One price break parsed from a two-element array [quantity, price]. Only the price is kept,
     * and optDouble gives NaN when the second element is missing or is not a number.
     */
    public class PriceBreak {
        private double price;

        public PriceBreak(JSONArray json) {
            int quantity = json.optInt(0);
            price = json.optDouble(1);
        }
    }

    public class Prices {

        /**
         * One entry per key of the prices object, each holding that key's price breaks in array
         * order.
         */
        private HashMap<String, ArrayList<PriceBreak>> pricesByCurrency;

        public Prices(JSONObject json) throws JSONException {
            if (json == null) return;

            this.pricesByCurrency = new HashMap<String, ArrayList<PriceBreak>>();

            // Every key must map to an array of arrays. getJSONArray throws otherwise, and the
            // exception escapes the Offer constructor.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                JSONArray priceBreaks = json.getJSONArray(key);
                ArrayList<PriceBreak> priceBreakList = new ArrayList<PriceBreak>();

                for (int i = 0; i < priceBreaks.length(); i++) {
                    JSONArray priceBreak = priceBreaks.getJSONArray(i);
                    priceBreakList.add(new PriceBreak(priceBreak));
                }

                this.pricesByCurrency.put(key, priceBreakList);
            }
        }

        /**
         * index selects a price break in list order. When the requested currency is absent, the
         * method falls back to the first key of the map. HashMap iteration order is unspecified,
         * so which currency that is can vary.
         */
        public String getFormattedPrice(String currency, int index) {
            ArrayList<PriceBreak> priceBreaks = this.pricesByCurrency.get(currency);
            if (priceBreaks == null) {
                Object[] currencies = this.pricesByCurrency.keySet().toArray();
                currency = (String) currencies[0];
                priceBreaks = this.pricesByCurrency.get(currency);
            }

            if ( priceBreaks == null )
                return "-";

            PriceBreak priceBreak = priceBreaks.get(index);
            // The price is formatted in the currency actually used, which after the fallback may
            // differ from the one requested.
            return CurrencyManager.getInstance().format(priceBreak.price, currency);
        }

        /**
         * Returns 0 when the offer had no prices object, because the map is then never created.
         */
        public int getCurrencyCount() {
            return this.pricesByCurrency == null ? 0: this.pricesByCurrency.size();
        }

    }


}
