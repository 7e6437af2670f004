/*
 * Maps the theme preference string to an AppCompat night mode and applies it process-wide. A null
 * value leaves the current mode unchanged.
 */
package it.demi.electrodroid.octopart.analytics;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeUtils {

    public static void applyTheme(String theme){
        if (theme == null) return;

        int mode;
        if (theme.equals("light")) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (theme.equals("dark")) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            // Any value other than "light" or "dark" follows the system on Android 9+, follows
            // battery saver on 5.0–8.1, and stays light below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
            } else {
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            }
        }

        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
