/*
 * Retrofit call that fetches the latest CurrencyRates, putting the given currency code into the
 * latest/{currency} path.
 */
package it.demi.electrodroid.octopart.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CurrencyService {
    @GET("latest/{currency}")
    Call<CurrencyRates> getLatestRates(@Path("currency") String currency);
}
