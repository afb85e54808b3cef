/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK), which no registry serves:
 * the callbacks of an ad view or interstitial; all do nothing unless overridden.
 */
package com.google.android.gms.ads;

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
