/*
 * Robolectric tests check CurrencyManager's exchange rates with EUR as the user's currency. A
 * start fetches rates and caches their JSON under exchange_rate_last. A cache whose
 * time_last_updated is recent is reused without a fetch, while one two days old is replaced.
 * newProcess runs before and after each test, and again mid-test, to reset state and set the
 * preferences.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;


import it.demi.electrodroid.octopart.analytics.CurrencyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Currency rates: the user's currency is EUR; rates are fetched, cached and used for USD prices. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyRatesTest {

    @Before
    @After
    public void newProcess() throws Exception {
        ScreenWait.freshStart();
        // commit writes synchronously, so the values are in place before the app reads them.
        AppRun.prefs().edit().putBoolean("aea", true).putString("currency", "EUR").commit();
    }

    @Test
    public void startFetchesAndCachesRates() throws Exception {
        try (StandIns ignored = StandIns.start()) {
            AppRun.main(null).setup();
            // settle keeps the looper running for up to 20 s until the fetched rates are cached.
            assertTrue(AppRun.settle(() -> AppRun.prefs().contains("exchange_rate_last")));
            String cached = AppRun.prefs().getString("exchange_rate_last", "");
            assertTrue(cached, cached.contains("\"base\":\"EUR\"") && cached.contains("\"time_last_updated\""));
        }
    }

    @Test
    public void freshCacheIsReusedAndStaleOneRefetched() throws Exception {
        // time_last_updated is in seconds, hence the division.
        long now = System.currentTimeMillis() / 1000;
        String fresh = "{\"base\":\"EUR\",\"time_last_updated\":" + now + ",\"rates\":{\"USD\":2.0}}";
        try (StandIns ignored = StandIns.start()) {
            AppRun.prefs().edit().putString("exchange_rate_last", fresh).commit();
            CurrencyManager.getInstance().init(RuntimeEnvironment.getApplication());
            // Leaves 1.5 s of running looper, so that a fetch, had one started, would have time to
            // change the cache.
            long until = System.currentTimeMillis() + 1500; // time for a fetch that should not happen
            AppRun.settle(() -> System.currentTimeMillis() > until);
            // Conversion divides by the rate: 10 USD / 2.0 = 5.0 €.
            assertEquals("5.0 €*", CurrencyManager.getInstance().format(10, "USD"));
            // The cache string is unchanged, so no fetch replaced it.
            assertEquals(fresh, AppRun.prefs().getString("exchange_rate_last", ""));

            newProcess();
            // Moving the timestamp back by 2 * 86400 seconds, two days, makes the cache stale.
            String stale = fresh.replace(String.valueOf(now), String.valueOf(now - 2 * 86400));
            AppRun.prefs().edit().putString("exchange_rate_last", stale).commit();
            CurrencyManager.getInstance().init(RuntimeEnvironment.getApplication());
            // A changed cache string means a fetch replaced it.
            assertTrue(AppRun.settle(() -> !stale.equals(AppRun.prefs().getString("exchange_rate_last", ""))));
            // The price now comes from the fetched rates rather than the stale 2.0.
            assertEquals("9.217 €*", CurrencyManager.getInstance().format(10, "USD"));
        }
    }
}
