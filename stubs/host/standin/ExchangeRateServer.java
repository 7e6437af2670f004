/*
 * Loads the rate table once in the constructor and rebuilds every answer from it, so repeated
 * requests for one base give the same rates within a day.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the exchange-rate API that CurrencyManager calls under
 * https://api.exchangerate-api.com/v4/: GET /v4/latest/CUR answers base, date, time_last_updated
 * and rates, the table of stubs/host/data/rates.json rebased to CUR (each rate divided by CUR's
 * rate, six significant digits). The table counts as republished every day at 00:00 UTC, so date
 * and time_last_updated are today's. A currency missing from the table gets 404 with an error
 * object.
 */
public class ExchangeRateServer extends HttpStandIn {

    private final JsonObject table;

    public ExchangeRateServer() throws IOException {
        table = readJson("rates.json").getAsJsonObject().getAsJsonObject("rates");
    }

    /** Base of the API, ending in "/". */
    public String url() {
        return address() + "/v4/";
    }

    @Override
    Answer answer(String path, Map<String, List<String>> query) throws Refusal {
        if (!path.startsWith("/v4/latest/")) throw new Refusal(404, "Not found: " + path);
        String base = path.substring("/v4/latest/".length()).toUpperCase(Locale.ROOT);
        if (!table.has(base)) throw new Refusal(404, "unsupported-code");

        double baseRate = table.get(base).getAsDouble();
        JsonObject rates = new JsonObject();
        for (String code : table.keySet()) {
            double rate = table.get(code).getAsDouble() / baseRate;
            rates.addProperty(code, new BigDecimal(rate).round(new MathContext(6)).doubleValue());
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonObject json = new JsonObject();
        json.addProperty("provider", "stand-in exchange-rate table");
        json.addProperty("base", base);
        json.addProperty("date", today.toString());
        json.addProperty("time_last_updated", today.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        json.add("rates", rates);
        return Answer.json(200, json);
    }

    @Override
    Answer refusal(Refusal refusal) {
        JsonObject error = new JsonObject();
        error.addProperty("result", "error");
        error.addProperty("error-type", refusal.getMessage());
        return Answer.json(refusal.status, error);
    }
}
