/*
 * Checks CurrencyManager.format against a fixed rate table with USD as the user's currency. It
 * covers rounding, empty text, the star on converted values, and switching currency before new
 * rates exist.
 */
package it.demi.electrodroid.octopart.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's currency is USD, with fresh cached rates based on it, so init fetches nothing. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyFormatTest {

    private final CurrencyManager manager = CurrencyManager.getInstance();

    @Before
    public void initWithCachedRates() {
        Application app = RuntimeEnvironment.getApplication();
        // Seconds since the epoch, like time_last_updated, so the cached table counts as fresh.
        long now = System.currentTimeMillis() / 1000;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("currency", "USD")
                .putString("exchange_rate_last", "{\"base\":\"USD\",\"time_last_updated\":" + now
                        + ",\"rates\":{\"USD\":1,\"EUR\":0.8,\"JPY\":0}}")
                .commit();
        manager.init(app);
    }

    @Test
    public void zeroAndInfinityGiveEmptyText() {
        // A zero amount gives empty text rather than 0.0 $.
        assertEquals("", manager.format(0, "USD"));
        // a zero rate divides to infinity
        assertEquals("", manager.format(5, "JPY"));
    }

    @Test
    public void roundsToThreePlaces() {
        assertEquals("1.235 $", manager.format(1.23456, "USD"));
    }

    @Test
    public void onlyConvertedValuesCarryStar() {
        // 8 EUR divided by the EUR rate 0.8 is 10.0 USD, marked with a star; USD needs no
        // conversion and carries none.
        assertEquals("10.0 $*", manager.format(8, "EUR"));
        assertEquals("8.0 $", manager.format(8, "USD"));
    }

    @Test
    public void newCurrencyConvertsNothingUntilItsRatesArrive() {
        // The property is cleared in finally so later tests use the default address.
        System.setProperty("exchangerate.api.url", "http://127.0.0.1:9/"); // no rates come
        try {
            manager.setCurrency("EUR");
            // With EUR chosen but no EUR rates yet, a USD price shows as it is, in $ and without a
            // star.
            assertEquals("8.0 $", manager.format(8, "USD"));
        } finally {
            System.clearProperty("exchangerate.api.url");
        }
    }
}
