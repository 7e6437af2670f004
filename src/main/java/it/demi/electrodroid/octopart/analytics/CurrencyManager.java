/*
 * Keeps one process-wide currency converter. init reads the chosen currency (default USD) and the
 * cached exchange rates from the default shared preferences. It fetches fresh rates asynchronously
 * when the cache is missing, has another base, is empty or is over a day old. Rates are requested
 * with the chosen currency as base, and a successful fetch replaces the cache and enables
 * conversion. formatConverted then divides a foreign amount by its rate and marks the result with
 * "*". It shows the amount unconverted when conversion is off or the currency has no rate.
 */
package it.demi.electrodroid.octopart.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.google.gson.Gson;

import it.demi.electrodroid.octopart.api.CurrencyRates;
import it.demi.electrodroid.octopart.api.CurrencyService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helper class for currency conversions.
 * Prices can be shown converted to the currency chosen by the user.
 */
public class CurrencyManager {
    /**
     * Created lazily by getInstance. init must run before anything reads prefs or the chosen
     * currency.
     */
    private static CurrencyManager instance;
    private SharedPreferences prefs;
    private String currency;
    private CurrencyRates rates;

    /**
     * True only while rates hold a non-empty map based on the chosen currency. It gates conversion
     * in formatConverted, and saveRates requires it.
     */
    private boolean initialized=false;

    private String formatAmount(double amount, String currency, boolean addCurrencySymbol){
        return formatAmountSuffixed(amount, currency, addCurrencySymbol, "");
    }

    private String formatAmountSuffixed(final double amount, final String currency, boolean addCurrencySymbol, String symbolSuffix){
        // Zero and positive infinity yield an empty string; infinity arises, for example, from
        // dividing a positive amount by a zero rate.
        if (amount == 0.0 || amount == Double.POSITIVE_INFINITY) return "";

        String result;
        try{
            // Rounds half-up to three decimals and then prints the double, so 1.23456 becomes
            // "1.235" and 2.5 stays "2.5". The symbol is the default locale's one for the code,
            // followed by the suffix.
            result=new BigDecimal(amount).setScale(3, RoundingMode.HALF_UP).doubleValue()+(addCurrencySymbol ?" "+Currency.getInstance(currency).getSymbol()+symbolSuffix : "");
        }catch(NumberFormatException e){
            return "";
        }
        return result;
    }

    public static CurrencyManager getInstance(){
        if (instance==null){
            instance=new CurrencyManager();
        }
        return instance;
    }

    private void loadPreferences(){
        currency=prefs.getString("currency", "USD");
        // The cached rates are stored as JSON. The "{}" default parses to a CurrencyRates with no
        // fields set, which init then treats as unusable.
        String exchange=prefs.getString("exchange_rate_last", "{}");
        rates=new Gson().fromJson(exchange, CurrencyRates.class);
    }

    /**
     * Check if the rates weren't updated for the last 24h (86400 seconds)
     * @return false if they were updated less than 24 hours ago
     */
    private boolean isRatesStale(){
        if (rates==null) return true;
        long now=System.currentTimeMillis();
        // getLastUpdated is in seconds, so it is scaled to milliseconds. For example, lastUpdated
        // 1,000,000 s becomes 1,000,000,000 ms, and the rates turn stale once now exceeds
        // 1,086,400,000 ms.
        return now>(DateUtils.DAY_IN_MILLIS+(rates.getLastUpdated() * 1000L));
    }

    private void saveRates(){
        if (!initialized) throw new RuntimeException("NOT INITIALIZED");
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("exchange_rate_last", new Gson().toJson(rates));
        editor.apply();
    }

    private void fetchRates() {
        Retrofit.Builder builder=new Retrofit.Builder();
        // A system property can override the base URL. Retrofit requires the base URL to end with
        // a slash.
        builder.baseUrl(System.getProperty("exchangerate.api.url", "https://api.exchangerate-api.com/v4/"));
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit=builder.build();
        CurrencyService service=retrofit.create(CurrencyService.class);
        // Rates are requested with the chosen currency as base, which matches the base check in
        // init.
        Call<CurrencyRates> rateCall=service.getLatestRates(currency);
        rateCall.enqueue(new Callback<CurrencyRates>() {
            @Override
            public void onResponse(Call<CurrencyRates> call, Response<CurrencyRates> response) {
                // Unsuccessful responses and failures leave rates and initialized unchanged, so
                // the previous state stays in effect.
                if (!response.isSuccessful()) return;
                rates=response.body();
                // initialized must be set before saveRates, which throws otherwise.
                initialized=true;
                saveRates();
            }

            @Override
            public void onFailure(Call<CurrencyRates> call, Throwable t) {

            }
        });
    }

    public String format(double amount, String currency){
        return formatConverted(amount, currency, true);
    }

    public String formatConverted(double amount, String currency, boolean addCurrencySymbol) {
        // Without usable rates, or for an amount already in the chosen currency, the amount is
        // shown in its own currency with no "*".
        if (!initialized || currency.equals(this.currency)) return formatAmount(amount, currency, addCurrencySymbol);

        Double rate =  rates.getRates().get(currency);

        // A currency missing from the map is shown unconverted.
        if (rate == null) return formatAmount(amount, currency, addCurrencySymbol);

        // Rates are per one unit of the chosen currency, so dividing converts into it. With EUR
        // chosen and USD at 1.1, 11 USD becomes "10.0 €*".
        return formatAmountSuffixed(amount/rate, this.currency, addCurrencySymbol, "*");
    }

    public String getCurrency(){
        return currency;
    }

    public String getCurrencySymbol() {
        // Before init sets a currency, the dollar sign is returned.
        if (currency == null) return "$";
        return Currency.getInstance(currency).getSymbol();
    }

    public void init(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        loadPreferences();
        // Cached rates count only if their base matches the chosen currency and the map is
        // non-empty; otherwise rates loaded earlier for another currency stop counting too.
        initialized = (rates!=null) && (currency.equals(rates.getBaseCurrency())) && (rates.getRates()!=null) && (!rates.getRates().isEmpty());
        // A fetch also runs when valid rates are older than a day. Until that fetch succeeds, the
        // stale rates still convert.
        if (!(initialized)||(isRatesStale())){
            fetchRates();
        }
    }

    public void setCurrency(String currencyCode) {
        if (currencyCode==null) return;
        if (currencyCode.equals(currency)) return;
        currency=currencyCode;
        // The loaded rates are based on the old currency, so conversion waits for the new ones.
        initialized=false;
        fetchRates();
    }
}
