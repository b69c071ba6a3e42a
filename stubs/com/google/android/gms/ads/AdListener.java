package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK, which is not rebuilt here: ad events with empty defaults.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
