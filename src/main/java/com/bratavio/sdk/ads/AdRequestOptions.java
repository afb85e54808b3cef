/*
 * Wraps a Google Mobile Ads AdSize built from a width and height for ad classes here.
 */
package com.bratavio.sdk.ads;

public class AdRequestOptions
{
    private com.google.android.gms.ads.AdSize adSize;

    public AdRequestOptions(int width, int height)
    {
        adSize = new com.google.android.gms.ads.AdSize(width, height);
    }

    com.google.android.gms.ads.AdSize getAdSize()
    {
        return adSize;
    }
}
