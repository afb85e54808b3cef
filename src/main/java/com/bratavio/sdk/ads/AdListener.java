package com.bratavio.sdk.ads;

/**
 * Called by AdEventForwarder after the matching count is stored.
 */
public interface AdListener {

    public abstract void onAdFailed(int errorCode);

    public abstract void onAdClosed();

    public abstract void onAdOpened();

    public abstract void onAdLoaded();

    public abstract void onAdLeftApplication();

    /**
     * Most screens' listeners also take an impression callback; the forwarder sends none, so it
     * does nothing unless a listener needs it.
     */
    public default void onAdImpression() {
    }
}
