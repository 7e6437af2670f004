/*
 * Splits a URI's raw query on "&" and "=" and stores each URL-decoded key in the caller's map,
 * with its decoded value or null.
 */
package licensing;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Scanner;

public class QueryParser {
    /**
     * The URI must have a query, since getRawQuery returns null otherwise. Example:
     * "a=1&b&c=x%20y" maps a to "1", b to null and c to "x y". "a=" also gives null because split
     * drops the trailing empty string, and a later duplicate key overwrites an earlier one.
     */
    public static void parseQuery(URI uri, Map<String, String> query) {
        Scanner scanner = new Scanner(uri.getRawQuery());
        scanner.useDelimiter("&");
        try {
            while (scanner.hasNext()) {
                String value = null;
                String[] parts = scanner.next().split("=");
                if (parts.length == 1) {
                    value = null;
                } else if (parts.length == 2) {
                    value = URLDecoder.decode(parts[1], "UTF-8");
                } else {
                    throw new IllegalArgumentException("query parameter invalid");
                }
                query.put(URLDecoder.decode(parts[0], "UTF-8"), value);
            }
            return;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            return;
        }
    }
}
