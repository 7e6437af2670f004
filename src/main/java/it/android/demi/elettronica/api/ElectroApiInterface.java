/*
 * Retrofit GET calls: an update check that sends versions, variant and language as query
 * parameters, and a plugin list fetched with or without a p_list flag.
 */
package it.android.demi.elettronica.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ElectroApiInterface {
    @GET("info_electrodroid.php")
    Call<UpdateCheck> checkUpdate (@Query("cv") int currentVersion, @Query("sv") int sdkVersion, @Query("v") String variant, @Query("l") String lang);
    @GET("p_list.php")
    Call<Plugins> getPlugins();
    @GET("p_list.php")
    Call<Plugins> getPlugins(@Query("p_list") int isPlugin);
}
