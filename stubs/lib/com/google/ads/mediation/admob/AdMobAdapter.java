package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's AdMobAdapter (com.google.android.gms:play-services-ads), which can't be
 * had in this build. The app only names the class, as the key for its network extras.
 */
public final class AdMobAdapter {
}
