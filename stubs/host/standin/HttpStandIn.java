/*
 * Serves GET requests on a loopback port through a small thread pool: serve hands the decoded path
 * and parsed query to the subclass's answer, turns a Refusal or a runtime exception into the
 * subclass's refusal answer, and writes status, content type and body. A counter and a timestamp
 * shared by every server track requests across all of them, so a host can poll requestsInFlight
 * and lastActivity to tell when loading has settled.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Common part of the stand-in servers (not a stand-in itself): a com.sun.net.httpserver server on
 * 127.0.0.1 at a free port, GET requests only, query parsing, JSON answers, and the data folder
 * (stubs/host/data, or the folder named by the system property standin.data). It also counts the
 * requests in flight so a host can wait until the app's loads have finished. With the system
 * property standin.log=true each request is written to stderr with its status.
 */
abstract class HttpStandIn {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final AtomicInteger inFlight = new AtomicInteger();
    private static volatile long lastActivity = System.currentTimeMillis();

    private final HttpServer server;
    private final ExecutorService executor;

    /** An answer: status, content type and body. */
    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(int status, JsonElement json) {
            return new Answer(status, "application/json; charset=utf-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request the server refuses; it becomes an answer with this status and message. */
    static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    HttpStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Base address without a trailing slash, e.g. http://127.0.0.1:40123. */
    String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers one GET request; path is the decoded path, query the decoded parameters. */
    abstract Answer answer(String path, Map<String, List<String>> query) throws Refusal, IOException;

    /** The answer to a refused request. */
    abstract Answer refusal(Refusal refusal);

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        try {
            Answer answer;
            try {
                if (!exchange.getRequestMethod().equals("GET")) {
                    throw new Refusal(405, "Method not allowed");
                }
                answer = answer(exchange.getRequestURI().getPath(), parseQuery(exchange.getRequestURI().getRawQuery()));
            } catch (Refusal refusal) {
                answer = refusal(refusal);
            } catch (RuntimeException e) {
                answer = refusal(new Refusal(500, "Internal error: " + e));
            }
            if (Boolean.getBoolean("standin.log")) {
                System.err.println("[" + getClass().getSimpleName() + "] " + answer.status + " " + exchange.getRequestURI());
            }
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.sendResponseHeaders(answer.status, answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } finally {
            exchange.close();
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    /** "a=1&b[]=x&b[]=y" gives {a=[1], b[]=[x, y]}; '+' and %xx are decoded. */
    static Map<String, List<String>> parseQuery(String rawQuery) throws Refusal {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                key = URLDecoder.decode(key, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                throw new Refusal(400, "Malformed query parameter: " + pair);
            }
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static List<String> all(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? new ArrayList<>() : values;
    }

    static int intParam(Map<String, List<String>> query, String key, int fallback) throws Refusal {
        String value = first(query, key);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Parameter " + key + " must be an integer: " + value);
        }
    }

    /** The data folder: the system property standin.data, else stubs/host/data. */
    static Path dataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs/host/data"));
    }

    static JsonElement readJson(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir().resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** Number of requests being answered now, over all stand-ins. */
    static int requestsInFlight() {
        return inFlight.get();
    }

    /** Time (System.currentTimeMillis) a request last started or ended, over all stand-ins. */
    static long lastActivity() {
        return lastActivity;
    }
}
