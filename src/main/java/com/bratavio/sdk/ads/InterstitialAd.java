package com.bratavio.sdk.ads;

import android.content.Context;

import com.google.android.gms.ads.ijiijjliiiliijiiiliij;
import com.google.android.gms.ads.jjiiijliillliliiiliij_2;
import com.google.android.gms.ads.liliilijijijijljljlji;

/**
 * Only a Context is needed for this type; pause, resume and destroy do nothing here.
 */
class InterstitialAd extends BaseAd {
    private liliilijijijijljljlji interstitialAd;
    private jjiiijliillliliiiliij_2 adRequest;

    InterstitialAd(Context context, String adUnitID, String[] testDevices) {
        interstitialAd = new liliilijijijijljljlji(context);
        ijiijjliiiliijiiiliij adRequestBuilder = new ijiijjliiiliijiiiliij();
        if(testDevices != null) {
            for (String testDevice : testDevices) {
                adRequestBuilder.jiijijliillliliilllil(testDevice);
            }
        }
        // The request is built once, so every later load() reuses the same request and test device
        // list.
        adRequest = adRequestBuilder.ijijijljiijijliilllil();
        interstitialAd.ijijijljiijijliilllil(adUnitID);
        // eventForwarder must already be set by the time this constructor runs, or events have no
        // listener.
        interstitialAd.ijijijljiijijliilllil(eventForwarder);
        statsTracker = new AdTracker(context);
    }

    @Override
    String getAdUnitId() {
        return interstitialAd.ijijijljiijijliilllil();
    }

    @Override
    public void load() {
        try {
            // Any Error or Exception from loading is swallowed, so the caller gets no signal that
            // a load failed.
            interstitialAd.ijijijljiijijliilllil(adRequest);
        } catch (Error | Exception ignore) {
            // Errors while loading the interstitial are ignored
        }
    }

    @Override
    public void show() {
        //check if an interstitialAd has been loaded
        if (interstitialAd.jiijijliillliliilllil()) {
            interstitialAd.iillliljiijijljjiiijl();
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
