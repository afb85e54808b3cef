/*
 * Wraps a Google Mobile Ads interstitial, setting up a single request and listener once in the
 * constructor. load sends that stored request, and show displays the ad only after it has finished
 * loading, so callers must call load first and later show.
 */
package com.bratavio.sdk.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

class InterstitialAd extends BaseAd {
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private AdRequest adRequest;

    InterstitialAd(Context context, String adUnitID, String[] testDevices) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if(testDevices != null) {
            for (String testDevice : testDevices) {
                adRequestBuilder.addTestDevice(testDevice);
            }
        }
        // The request is built once here and reused by every load call.
        adRequest = adRequestBuilder.build();
        interstitialAd.setAdUnitId(adUnitID);
        interstitialAd.setAdListener(eventForwarder);
        statsTracker = new AdTracker(context);
    }

    @Override
    String getAdUnitId() {
        return interstitialAd.getAdUnitId();
    }

    @Override
    public void load() {
        try {
            interstitialAd.loadAd(adRequest);
        } catch (Error | Exception ignore) {
            // Errors while loading the interstitial are ignored
        }
    }

    @Override
    public void show() {
        //check if an interstitialAd has been loaded
        if (interstitialAd.isLoaded()) {
            // Skipped silently while loading is unfinished or has failed, so calling show before
            // load does nothing.
            interstitialAd.show();
        }
    }

    @Override
    public void pause() {
        // no use on interstitial
    }

    @Override
    public void resume() {
        // no use on interstitial
    }

    @Override
    public void destroy() {
        // no use on interstitial
    }
}
