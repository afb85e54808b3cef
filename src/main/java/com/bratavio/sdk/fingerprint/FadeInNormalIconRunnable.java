/*
 * Runs IconAnimator.fadeInNormalIcon on the stored icon, as the end action after the error image
 * has turned out.
 */
package com.bratavio.sdk.fingerprint;

import android.widget.ImageView;

final class FadeInNormalIconRunnable implements Runnable {
    final ImageView icon;

    FadeInNormalIconRunnable(ImageView icon) { this.icon = icon; }

    public void run() { IconAnimator.fadeInNormalIcon(icon); }

}
