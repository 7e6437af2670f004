package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for AdMob's AdRequest (com.google.android.gms:play-services-ads), which can't be had
 * in this build. The request carries its network extras; no ad server reads them here.
 */
public final class AdRequest {

    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {
        private final Bundle networkExtras = new Bundle();

        /**
         * Extras for one mediation adapter, keyed here by the adapter's class name.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.putBundle(adapterClass.getName(), networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new Bundle(networkExtras));
        }
    }

    @Override
    public String toString() {
        return "AdRequest" + networkExtras;
    }
}
