package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the stand-in servers (parts API, exchange-rate API, update API) on 127.0.0.1 and points
 * the app at them through the system properties read where each URL is written:
 * octopart.api.url, octopart.api.v2.url, exchangerate.api.url and update.api.url. close() stops
 * them and restores the properties. The licensing stand-in is a binder, registered separately
 * with LicensingStandIn.register.
 *
 * <pre>
 * try (StandIns standIns = StandIns.start()) { ... }
 * </pre>
 */
public final class StandIns implements AutoCloseable {

    public final PartsApiServer parts;
    public final ExchangeRateServer rates;
    public final UpdateApiServer update;

    private final Map<String, String> previous = new LinkedHashMap<>();

    private StandIns() throws IOException {
        parts = new PartsApiServer();
        rates = new ExchangeRateServer();
        update = new UpdateApiServer();
        set("octopart.api.url", parts.v3Url());
        set("octopart.api.v2.url", parts.v2GetMultiUrl());
        set("exchangerate.api.url", rates.url());
        set("update.api.url", update.url());
    }

    public static StandIns start() throws IOException {
        return new StandIns();
    }

    private void set(String key, String value) {
        previous.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    @Override
    public void close() {
        parts.stop();
        rates.stop();
        update.stop();
        for (Map.Entry<String, String> e : previous.entrySet()) {
            if (e.getValue() == null) System.clearProperty(e.getKey());
            else System.setProperty(e.getKey(), e.getValue());
        }
    }

    /**
     * True when no stand-in is answering a request and none has started or ended one for the
     * given time.
     */
    public static boolean quietFor(long millis) {
        return HttpStandIn.requestsInFlight() == 0
                && System.currentTimeMillis() - HttpStandIn.lastActivity() >= millis;
    }
}
