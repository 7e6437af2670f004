/*
 * Fills an AdBanner's fallback slot in the given activity's container with the app's own icon and
 * message. A click on the fallback logs "ad_alt_click" to analytics and then opens the promo web
 * page.
 */
package it.demi.electrodroid.octopart.analytics;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import ads.AdBanner;
import lib.common.android.app.util.AppUtils;

import it.demi.electrodroid.octopart.R;

public class PromoAdView extends AdBanner {
    public PromoAdView(Activity activity, int containerId) {
        super(activity,containerId,0);
    }

    @Override
    protected void bindFallback(TextView message, ImageView icon) {
        icon.setImageResource(R.drawable.icon_ed);
        message.setText(R.string.get_ed);
    }

    @Override
    protected void onFallbackClick() {
        AnalyticsUtils.logEvent(activity, "ad_alt_click");
        AppUtils.openUrl(activity, "https://promo-app.example");
    }
}
