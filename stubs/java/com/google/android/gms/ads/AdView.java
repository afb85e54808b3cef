/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK banner view), which no registry
 * serves; all behaviour is in BaseAdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
