/*
 * Static helpers with no shared state. The size helpers read the display density, hasPackage asks
 * the package manager, and isOnline asks the connectivity service.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Screen, package and network helpers shared by the ad code and the screens.
 */
public class AdUtils {

    /**
     * Width of the activity's display in dp. Example: 1080 px at density 3 gives 360.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Truncates toward zero. For example, 1080 px at density 2.625 gives 411.43, which is
        // returned as 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // Example: 48 dp at density 2.625 gives 126 px, and 25 dp at density 1.5 gives 37.5, which
        // rounds to 38.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean hasPackage(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the name resolves matters, and a
            // missing package shows up as NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
