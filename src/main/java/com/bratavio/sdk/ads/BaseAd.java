/*
 * Holds what every ad shares: an event forwarder created with the ad itself, plus a stats tracker
 * and listener that stay null until assigned.
 */
package com.bratavio.sdk.ads;

public abstract class BaseAd
{
    com.google.android.gms.ads.AdListener eventForwarder = new AdEventForwarder(this);
    AdTracker statsTracker;
    AdListener listener;

    abstract String getAdUnitId();

    public abstract void load();

    public abstract void destroy();

    public abstract void pause();

    public abstract void resume();

    public abstract void show();

    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }
}
