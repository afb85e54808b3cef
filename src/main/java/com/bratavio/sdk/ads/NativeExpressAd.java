/*
 * Places a Google native express ad view into a caller-supplied container, where it stays hidden
 * until show. show both requests the ad and makes the view visible, and load does nothing, so show
 * is the only way to fetch an ad. pause, resume and destroy pass straight to the view.
 */
package com.bratavio.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

class NativeExpressAd extends BaseAd {
    private NativeExpressAdView adView;
    private AdRequest adRequest;
    private ViewGroup container;
    private int originalVisibility;

    NativeExpressAd(ViewGroup container, String adUnitID, AdRequestOptions adSizeProvider, String[] testDevices) {
        adView = new NativeExpressAdView(container.getContext());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if(testDevices != null) {
            for (String testDevice : testDevices) {
                adRequestBuilder.addTestDevice(testDevice);
            }
        }
        adRequest = adRequestBuilder.build();
        adView.setAdUnitId(adUnitID);
        // A null size from the provider leaves the view without a size set.
        com.google.android.gms.ads.AdSize adSize = adSizeProvider.getAdSize();
        if (adSize != null) {
            adView.setAdSize(adSize);
        }
        this.container = container;
        this.container.removeView(adView);
        this.container.addView(adView);
        this.originalVisibility = this.container.getVisibility();
        // GONE keeps the empty view from taking layout space until show loads the ad.
        this.adView.setVisibility(View.GONE);
        adView.setAdListener(eventForwarder);
        statsTracker = new AdTracker(container.getContext());
    }

    @Override
    String getAdUnitId() {
        return adView.getAdUnitId();
    }

    @Override
    public void load() {
        // no use on Native Adview
    }

    @Override
    public void show() {
        // Each call sends a fresh request with the stored options and reveals the view at once,
        // before the ad has arrived.
        adView.loadAd(adRequest);
        this.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
