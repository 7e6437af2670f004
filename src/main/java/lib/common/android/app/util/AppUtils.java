/*
 * Static helpers read the package's version name and open pages through ACTION_VIEW intents,
 * catching the exception that a missing handler raises. openMarketPage tries the store scheme
 * first and passes the web address to openUrl, which does nothing if no browser exists either.
 */
package lib.common.android.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Version name and the store and web links the screens open.
 */
public class AppUtils {

    /**
     * The running package's versionName, or "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the store page of id. The id may carry more query parameters after it, such as
     * "&referrer=...". Without a store app the same page opens on the web.
     */
    public static void openMarketPage(Context context, String id) {
        try {
            // The id is appended as is, so extra text such as "&referrer=..." becomes further
            // query parameters of the store link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + id);
        }
    }

    /**
     * Nothing happens when no app can open the link.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }
}
