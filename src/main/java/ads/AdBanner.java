/*
 * Shows a banner ad inside a container view of an activity, and swaps in a fallback view built on
 * the device when the ad fails to load or the device is offline. The constructor finds the
 * container, sizes the banner and creates the AdView. The host then calls refresh to attach and
 * load the ad, pause and destroy to pass lifecycle events to the AdView, and removeAds to take the
 * ad down. The ad view and the fallback share the container and are told apart by their view ids.
 * Subclasses fill the fallback's text and icon and handle clicks on it.
 */
package ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources2.ColorRes;
import app.resources2.IdRes;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class AdBanner {

    /**
     * Chooses which ad unit id AdUnitIds returns for the one package that reads it; see
     * getAdUnitId.
     */
    private int adIndex = 0;

    /**
     * Wall-clock time in ms of the last load recorded while no fallback was showing. It starts at
     * 0, which recentlyLoaded treats as long past, so the first refresh sends a request.
     */
    private long lastLoadTime = 0;

    protected Activity activity;
    private AdView adView;
    private AdSize adSize;
    /**
     * Height of the fallback in dp. chooseAdSize sets it and SizeCheckTask may raise it later.
     */
    private int adHeight;
    private LinearLayout container;

    /**
     * Example: a load recorded at t ms counts as recent until t + 60000 ms. A banner that has
     * never loaded has lastLoadTime 0, so its window ended 60000 ms after the epoch.
     */
    private boolean recentlyLoaded() {
        // Don't reload the ad within a minute of the last recorded load
        return System.currentTimeMillis() < (lastLoadTime + DateUtils.MINUTE_IN_MILLIS);
    }

    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // A load that arrives while the fallback is shown only removes the fallback. The load
            // time is recorded only when no fallback was present.
            View fallback = container.findViewById(IdRes.ID_AD_ALT);
            if (fallback != null)
                container.removeView(fallback);
            else
                lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // AdMob failed to load, show alternative ad
            showFallback();
        }

        // Closed, left-application and opened events need no handling here.
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }
    };

    /**
     * containerId must name a view in the activity's current layout. Otherwise container is null, and
     * refresh and removeAds do nothing.
     */
    public AdBanner(Activity ctx, int containerId, int index) {
        init(ctx, containerId, index);
    }

    /**
     * chooseAdSize must run before setup, because createAdView reads adSize.
     */
    private void init(Activity context, int containerId, int index) {
        activity = context;
        container = context.findViewById(containerId);
        adIndex = index;

        chooseAdSize();
        setup();
    }

    /**
     * removeAds uses this when the ad view is not attached to the container, so a detached banner
     * is also hidden and disabled.
     */
    private void hideAdView() {
        adView.setVisibility(View.GONE);
        adView.setEnabled(false);
    }

    private void setup() {
        createAdView();
    }

    /**
     * The unit id depends on the package name and adIndex. The view id lets loadAdRequest,
     * showFallback and removeAds find this view in the container.
     */
    private void createAdView() {
        adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(AdUnitIds.getAdUnitId(activity.getPackageName(), adIndex));
        adView.setId(IdRes.ID_AD);
        adView.setAdListener(listener);
    }

    /**
     * Heights are in dp and only size the fallback layout. Example: a width of 500 gives 60, and a
     * package name ending in "pro" raises it to 70; SizeCheckTask may then add 15 more.
     */
    private void chooseAdSize() {
        adSize = AdSize.SMART_BANNER;
        adHeight = 52;

        int screenWidth = AdUtils.getScreenWidth(activity);
        if (screenWidth >= 728) {
            adHeight = 90;
        } else if (screenWidth >= 468) {
            adHeight = 60;
        }

        if (activity.getPackageName().endsWith("pro"))
            adHeight += 10;
        new SizeCheckTask().execute();
    }

    /**
     * Runs AdDetector.isAdTest off the main thread, because it may resolve a host name over the
     * network. When the answer is true, the fallback height grows by 15. Only a fallback built
     * after onPostExecute sees the change.
     */
    private class SizeCheckTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... params) {
            return AdDetector.isAdTest(activity);
        }

        protected void onPostExecute(Boolean isTest) {
            if (isTest)
                adHeight += 15;
        }
    }

    /**
     * Has three outcomes. If a fallback is shown, it only removes it, and the next call loads. If
     * no ad view is attached, it attaches one and loads. If one is attached, it reloads only when
     * the last recorded load is more than a minute old.
     */
    private void loadAdRequest() {
        View alt = container.findViewById(IdRes.ID_AD_ALT);
        if (alt != null) {
            container.removeView(alt);
            return;
        }

        if (container.findViewById(IdRes.ID_AD) == null) {
            container.addView(adView);
        } else if (recentlyLoaded()) {
            return;
        }

        // Unless the user has turned on the "Personalized_Ads" preference (default false), the
        // request carries npa=1, which asks AdMob for non-personalised ads.
        SharedPreferences dprefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        Bundle extras = new Bundle();
        if (!dprefs.getBoolean("Personalized_Ads", false))
            extras.putString("npa", "1");

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest r = builder.build();
        adView.loadAd(r);
    }

    /**
     * Replaces the ad view with the fallback. It returns early when a fallback is already present,
     * so repeated failures or offline refreshes do not stack copies.
     */
    private void showFallback() {
        View adv = container.findViewById(IdRes.ID_AD);
        if (adv != null)
            container.removeView(adv);

        if (container.findViewById(IdRes.ID_AD_ALT) != null)
            return;

        // A LinearLayout is horizontal by default, so the icon and the text sit side by side.
        LinearLayout root = new LinearLayout(activity);
        root.setId(IdRes.ID_AD_ALT);
        root.setBackgroundColor(ContextCompat.getColor(activity, ColorRes.app_ad_color_bg));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AdUtils.dpToPx(activity, adHeight)
        );
        root.setLayoutParams(params);
        // Example: adHeight 60 gives (60 - 48) / 2 = 6 dp, which centres the 48 dp icon
        // vertically. Odd differences round down, so 75 gives 13. The left padding is five times
        // this value.
        int lhpd = AdUtils.dpToPx(activity, (adHeight - 48) / 2); // icon size: 48dp
        root.setPadding(5*lhpd, lhpd, lhpd, lhpd);

        ImageView icon = new ImageView(activity);
        int isz = AdUtils.dpToPx(activity, 48);
        ViewGroup.LayoutParams iparams = new ViewGroup.LayoutParams(isz, isz);
        icon.setLayoutParams(iparams);
        root.addView(icon);

        TextView info = new TextView(activity);
        info.setGravity(Gravity.CENTER);
        int infpd = AdUtils.dpToPx(activity, 10);
        info.setPadding(2*infpd, infpd, infpd, infpd);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        info.setTextColor(ContextCompat.getColor(activity, ColorRes.app_ad_color));
        root.addView(info);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFallbackClick();
            }
        });

        // The subclass fills the text and icon before the view is attached to the container.
        bindFallback(info, icon);
        container.addView(root);
    }

    public void destroy() {
        if (adView != null)
            adView.destroy();
    }

    /**
     * Does one thing per call, in this order: removes the fallback; otherwise removes the attached
     * ad view; otherwise hides the detached ad view.
     */
    public void removeAds() {
        if (container == null)
            return;

        View alt = container.findViewById(IdRes.ID_AD_ALT);
        if (alt != null) {
            container.removeView(alt);
            return;
        }

        View adview = container.findViewById(IdRes.ID_AD);
        if (adview != null) {
            container.removeView(adview);
            return;
        }

        hideAdView();
    }

    public void pause() {
        if (adView != null)
            adView.pause();
    }

    /**
     * An offline device gets the fallback and no request is sent. Otherwise loadAdRequest decides
     * whether to attach, reload or only clear the fallback.
     */
    public void refresh() {
        if (container == null)
            return;

        if (!AdUtils.isOnline(activity)) {
            showFallback();
            return;
        }

        // Make sure the ad is not already placed somewhere
        loadAdRequest();
    }

    /**
     * showFallback calls this each time it builds a new fallback.
     */
    protected abstract void bindFallback(TextView tv, ImageView img);
    /**
     * Called when the fallback view is clicked.
     */
    protected abstract void onFallbackClick();
}
