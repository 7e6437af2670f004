/*
 * Retrofit interface that fetches the latest exchange rates for one base currency.
 */
package it.demi.electrodroid.octopart.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ExchangeRateApi {
    /**
     * The argument fills the path, so "EUR" requests latest/EUR.
     */
    @GET("latest/{currency}")
    Call<CurrencyRates> getRates(@Path("currency") String baseCurrency);
}
