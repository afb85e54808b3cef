/*
 * Relays Google Mobile Ads listener callbacks for one ad to its owner. Each callback first runs
 * the superclass handler. If the owner has a stats tracker, it then records the event under the
 * owner's ad unit id. Finally, if a listener is set, it passes the event on. Both owner fields are
 * read at call time, so a listener set after creation still receives later events.
 */
package com.bratavio.sdk.ads;

class AdEventForwarder extends com.google.android.gms.ads.AdListener {

    /**
     * Read on every callback; the tracker and the listener it holds may each be null.
     */
    final BaseAd owner;

    AdEventForwarder(BaseAd owner) {
        this.owner = owner;
    }

    // ad closed
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (owner.statsTracker != null) {
            owner.statsTracker.recordClosed(owner.getAdUnitId());
        }
        if (owner.listener != null) {
            owner.listener.onAdClosed();
        }
    }

    // ad failed to load
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if (owner.statsTracker != null) {
            owner.statsTracker.recordFailedLoad(owner.getAdUnitId());
        }
        if (owner.listener != null) {
            // The tracker keeps only a failure count, while the listener also receives the error
            // code.
            owner.listener.onAdFailed(errorCode);
        }
    }

    // user left the application through the ad
    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        if (owner.statsTracker != null) {
            owner.statsTracker.recordLeftApp(owner.getAdUnitId());
        }
        if (owner.listener != null) {
            owner.listener.onAdLeftApplication();
        }
    }

    // ad loaded
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (owner.statsTracker != null) {
            owner.statsTracker.recordLoaded(owner.getAdUnitId());
        }
        if (owner.listener != null) {
            owner.listener.onAdLoaded();
        }
    }

    // ad opened
    @Override
    public void onAdOpened() {
        super.onAdOpened();
        if (owner.statsTracker != null) {
            owner.statsTracker.recordOpened(owner.getAdUnitId());
        }
        if (owner.listener != null) {
            owner.listener.onAdOpened();
        }
    }
}
