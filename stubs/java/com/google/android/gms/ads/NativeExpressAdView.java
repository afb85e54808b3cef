/*
 * Stand-in for com.google.android.gms.ads.NativeExpressAdView (Google Mobile Ads SDK), which no registry
 * serves; all behaviour is in BaseAdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
