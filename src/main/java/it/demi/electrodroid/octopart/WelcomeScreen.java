/*
 * Supplies WelcomeActivity with this app's texts, icon, legal URLs and version, and answers its
 * callbacks. The buy button opens the app's store page, and tracked events go to the app's
 * analytics. The buy and rate buttons depend on MainActivity's static licensed flag.
 */
package it.demi.electrodroid.octopart;

import android.graphics.drawable.Drawable;

import app.welcome.WelcomeActivity;

import lib.common.android.app.util.AppUtils;

import it.demi.electrodroid.octopart.analytics.AnalyticsUtils;

/**
 * The app's EULA and welcome screen. The legal texts are fetched from their URLs; when that fails
 * WelcomeActivity shows the bundled raw copies.
 */
public class WelcomeScreen extends WelcomeActivity {

    @Override
    protected String getAboutText() {
        return "";
    }

    @Override
    protected String getAppTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getBuyText() {
        return getString(R.string.errore_lic_buy);
    }

    @Override
    protected String getChangelog() {
        return getString(R.string.last_changelog);
    }

    @Override
    protected String getEulaUrl() {
        return "https://www.app.example/eula";
    }

    @Override
    protected Drawable getIcon() {
        // Uses the launcher icon from the application info.
        return getApplicationInfo().loadIcon(getPackageManager());
    }

    @Override
    protected String getPrivacyUrl() {
        return "https://www.app.example/privacy";
    }

    @Override
    protected String getVersionName() {
        // The version name shown on the screen comes from the installed package.
        return AppUtils.getVersionName(this);
    }

    @Override
    protected void onBuyClicked() {
        AppUtils.openMarketPage(this, getPackageName());
    }

    // Buying is offered only while the app has no licence.
    @Override
    protected boolean showBuyButton() {
        // The flag is read at each call and not watched, so a licence answer that arrives later
        // changes only later calls.
        return !MainActivity.licensed;
    }

    @Override
    protected boolean showRateButton() {
        return !MainActivity.licensed;
    }

    @Override
    protected void trackEvent(String category, String action, String label, int value) {
        // For example ("WelcomeScreen", "Click", "eula_accept", 0) logs "eula_accept_click" with
        // source "WelcomeScreen".
        AnalyticsUtils.logEventWithParam(this, label + "_click", "source", category);
    }
}
