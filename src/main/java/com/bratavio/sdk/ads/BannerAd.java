/*
 * Shows a banner through a Google Mobile Ads AdView placed inside a container the caller supplies.
 * The constructor builds the request, sets the unit id and optional size, and adds the view to the
 * container. It also wires in the shared event forwarder and a stats tracker. show then sends the
 * request and makes the view visible, and the lifecycle methods pass through to the AdView.
 */
package com.bratavio.sdk.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;

class BannerAd extends BaseAd
{
    private com.google.android.gms.ads.AdView adView;
    private AdRequest adRequest;
    private ViewGroup container;
    private int originalVisibility;

    BannerAd(ViewGroup container, String unitId, AdRequestOptions options, String[] testDevices)
    {
        this.adView = new com.google.android.gms.ads.AdView(container.getContext());

        AdRequest.Builder builder = new AdRequest.Builder();
        // A null array means no devices are registered for test ads.
        if (testDevices != null)
        {
            for (String device : testDevices)
            {
                builder.addTestDevice(device);
            }
        }
        this.adRequest = builder.build();
        this.adView.setAdUnitId(unitId);

        com.google.android.gms.ads.AdSize size = options.getAdSize();
        if (size != null)
        {
            this.adView.setAdSize(size);
        }
        this.container = container;
        this.container.removeView(adView);
        this.container.addView(adView);

        originalVisibility = this.container.getVisibility();

        this.adView.setAdListener(eventForwarder);
        this.statsTracker = new AdTracker(container.getContext());
    }

    @Override
    String getAdUnitId()
    {
        return adView.getAdUnitId();
    }

    /**
     * Does nothing; the request is sent only by show, and each show call sends it again.
     */
    @Override
    public void load()
    {
    }

    @Override
    public void show()
    {
        adView.loadAd(adRequest);

        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause()
    {
        if (adView != null)
        {
            adView.pause();
        }
    }

    @Override
    public void resume()
    {
        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void destroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
    }
}
