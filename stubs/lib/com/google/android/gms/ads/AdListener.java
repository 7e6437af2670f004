package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (com.google.android.gms:play-services-ads), which can't be
 * had in this build (Google Play services, no ad server here). Every callback is empty, as in
 * the real class.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
