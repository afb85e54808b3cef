/*
 * Collects ad settings through chained setters and turns them into one of three ad kinds in build.
 * When the settings don't fit the chosen type, build returns null instead of throwing.
 */
package com.bratavio.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;

public class AdBuilder {
    public String adUnitId;
    public AdType adType;
    public AdRequestOptions adSizeProvider;
    public ViewGroup container;
    /**
     * Has no setter and is assigned directly; when left null, the ad classes add no test devices.
     */
    public String[] testDeviceIds;
    public Context context;

    public AdBuilder setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdBuilder setAdType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public AdBuilder setAdSizeProvider(AdRequestOptions adSizeProvider) {
        this.adSizeProvider = adSizeProvider;
        return this;
    }

    public AdBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public AdBuilder setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public BaseAd build() {
        BaseAd ad = null;

        // Interstitials need only a context, while banner and native express need a size provider
        // and a container but ignore context. Example: BANNER with a container but no size
        // provider fails here, so build returns null, as does any type the switch does not match.
        if (adUnitId != null && !adUnitId.isEmpty() && adType != null &&
                (adType == AdType.INTERSTITIAL || (adSizeProvider != null && container != null)) &&
                (!(adType == AdType.INTERSTITIAL) || context != null)) {
            switch (adType) {
                case INTERSTITIAL:
                    ad = new InterstitialAd(context, adUnitId, testDeviceIds);
                    break;
                case BANNER:
                    ad = new BannerAd(container, adUnitId, adSizeProvider, testDeviceIds);
                    break;
                case NATIVE_EXPRESS:
                    ad = new NativeExpressAd(container, adUnitId, adSizeProvider, testDeviceIds);
                    break;
            }
        }

        return ad;
    }
}
