/*
 * Builds one store search query and tries it first as a market URI, then as a web URL when no
 * activity handles market links.
 */
package common.shared.app.lib.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lib.common.android.app.util.AppUtils;

/**
 * Store searches opened from the app.
 */
public class LinkUtils {

    /**
     * Opens the store's app search for apps that open files with this extension, for example
     * "pdf". Without a store app the search opens on the web; without a browser nothing happens.
     */
    public static void searchAppForExtension(Context context, String extension) {
        // Example: "pdf" gives search?q=pdf%20viewer&c=apps, because Uri.encode escapes the space.
        String query = "search?q=" + Uri.encode(extension + " viewer") + "&c=apps";
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            // The web fallback reuses the same query after the store's web path.
            AppUtils.openUrl(context, "https://play.google.com/store/" + query);
        }
    }
}
