/*
 * Runs IconAnimator.fadeInErrorIcon on the stored icon, so it can be used as an animation end
 * action.
 */
package com.bratavio.sdk.fingerprint;

import android.widget.ImageView;

final class FadeInErrorIconRunnable implements Runnable {
    final ImageView icon;

    FadeInErrorIconRunnable(ImageView icon) { this.icon = icon; }

    public void run() { IconAnimator.fadeInErrorIcon(icon); }
}
