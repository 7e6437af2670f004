package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's AdView (com.google.android.gms:play-services-ads), which can't be had in
 * this build. No ad server exists: loadAd always fails, posting onAdFailedToLoad with the
 * network error code to the listener on the main thread, so the app shows its own fallback.
 * The view itself stays empty.
 */
public class AdView extends FrameLayout {

    /** AdMob's AdRequest.ERROR_CODE_NETWORK_ERROR. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Unlike AdMob's AdView, which throws IllegalStateException when size or unit ID is unset,
     * this never checks them; both setters ignore their values.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null)
                    adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /**
     * A failure still pending is dropped.
     */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void pause() {
    }
}
