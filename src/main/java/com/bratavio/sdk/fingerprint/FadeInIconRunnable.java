/*
 * Finishes the spin-in started by FingerprintHelper.animateIconIn. From alpha 0 and rotation -180,
 * the icon animates over 480 ms to rotation 0 and full opacity, and any exception is swallowed.
 */
package com.bratavio.sdk.fingerprint;

import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

final class FadeInIconRunnable implements Runnable {
    final ImageView icon;

    FadeInIconRunnable(ImageView icon) { this.icon = icon; }

    public void run() {
        try{
            icon.animate().setDuration(480).rotation(0).setInterpolator(new DecelerateInterpolator(1.3f)).alpha(1f);
        }catch(Exception ignored){}

    }
}
