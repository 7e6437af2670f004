/*
 * Holds one exchange-rate response decoded by Gson: a base currency, a date string, a last-update
 * value and a map from currency code to rate, all exposed through read-only getters.
 */
package it.demi.electrodroid.octopart.api;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CurrencyRates {

    @SerializedName("base")
    private String baseCurrency;

    @SerializedName("date")
    private String date;

    @SerializedName("time_last_updated")
    private Integer lastUpdated;

    @SerializedName("rates")
    private HashMap<String, Double> rates;

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public HashMap<String, Double> getRates() {
        return rates;
    }

    public Integer getLastUpdated() {
        return lastUpdated;
    }
}
