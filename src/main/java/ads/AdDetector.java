/*
 * Answers one yes-or-no question by combining checks for several installed packages with a DNS
 * check on whether the ad-serving host resolves to the loopback address. isAdTest runs the checks
 * once and keeps the answer in a static field for the rest of the process. The package names are
 * stored encoded and are decoded only when checked.
 */
package ads;

import android.content.Context;

import java.net.InetAddress;

public class AdDetector {
    /**
     * Stays null until the first isAdTest call.
     */
    private static Boolean cachedResult = null;

    /**
     * Reverses the text, passes it to Codec.decode with flag 0, and turns the resulting bytes into
     * a String.
     */
    private static String decode(String encData) {
        String reversed = new StringBuilder(encData).reverse().toString();
        return new String(Codec.decode(reversed, 0));
    }

    public static boolean checkFirstPackage(Context context) {
        return AdUtils.hasPackage(context, decode("QehdXYkFmLnJ3b"));
    }

    public static boolean checkSecondPackage(Context context) {
        return AdUtils.hasPackage(context, decode("QZlJnZkFmLkl2byRmbh5ibhNmbpR3ZpJmLt92Y"));
    }

    public static boolean isAdTest(Context context) {
        if (cachedResult != null)
            return cachedResult;

        // The checks short-circuit in this order, so the network lookup runs only when none of the
        // listed packages is installed.
        cachedResult = checkSecondPackage(context) || checkFirstPackage(context) ||
                checkExtraPackages(context) || isLocalDnsHost(context, null);

        return cachedResult;
    }

    /**
     * Returns false when offline or when the lookup throws. A null or empty host means the default
     * ad host, and only an exact loopback answer counts.
     */
    public static Boolean isLocalDnsHost(Context context, String host) {
        if (!AdUtils.isOnline(context))
            return false;

        try {
            InetAddress addr;
            if (host == null || host.length() <= 0) {
                addr = InetAddress.getByName("googleads.g.doubleclick.net");
            } else {
                addr = InetAddress.getByName(host);
            }
            String address = addr.getHostAddress();
            return address.equals("127.0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkExtraPackages(Context context) {
        return AdUtils.hasPackage(context, decode("yVGajRXYwl3ajVHbu8WZklmdu9WbpRmLt92Y")) ||
                AdUtils.hasPackage(context, decode("AajRXYwl3ajFGbuMXdwxWZoNmLt92Y"));
    }
}
