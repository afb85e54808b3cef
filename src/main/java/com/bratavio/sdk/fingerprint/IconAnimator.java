/*
 * Swaps a fingerprint ImageView between its normal and error images in two steps. First the
 * current image turns to 180 degrees while fading to 0.02 alpha over 320 ms. Then an end action
 * sets the other image at -180 degrees and turns it back to 0 at full opacity. Below Jelly Bean
 * the image is simply replaced without animation.
 */
package com.bratavio.sdk.fingerprint;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

class IconAnimator{
    static final int normalIcon = FingerprintDrawables.ic_fp_40px;
    static final int errorIcon = FingerprintDrawables.ic_fingerprint_error;

    /**
     * Called from FingerprintHelper.showError for failed, error and help results.
     */
    public static void showErrorIcon(ImageView icon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            icon.setImageResource(errorIcon);
        } else {
            animateNormalOut(icon, new FadeInErrorIconRunnable(icon));
        }
    }

    /**
     * Called from HideErrorRunnable once the error display times out.
     */
    public static void showNormalIcon(ImageView icon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            icon.setImageResource(normalIcon);
        } else {
            animateErrorOut(icon, new FadeInNormalIconRunnable(icon));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void animateNormalOut(ImageView icon, Runnable withEndAction) {
        icon.setImageResource(normalIcon);
        // Cancelling stops any turn still running, so a quick second swap starts from the rotation
        // and alpha reset below.
        icon.animate().cancel();
        icon.setRotation(0);
        icon.setAlpha(1f);
        icon.animate().setDuration(320).rotation(180).alpha(0.02f).setInterpolator(
                new AccelerateInterpolator()).withEndAction(withEndAction);
    }

    static void fadeInErrorIcon(ImageView icon) {
        icon.setImageResource(errorIcon);
        icon.animate().cancel();
        // Starting at -180 continues the half turn begun by the out animation, so the whole swap
        // reads as one full spin.
        icon.setRotation(-180);
        icon.setAlpha(0.02f);
        icon.animate().setDuration(320).rotation(0).setInterpolator(
                new DecelerateInterpolator()).alpha(1f);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void animateErrorOut(ImageView icon, Runnable withEndAction) {
        icon.setImageResource(errorIcon);
        icon.animate().cancel();
        icon.setRotation(0);
        icon.setAlpha(1f);
        icon.animate().setDuration(320).rotation(180).alpha(0.02f).setInterpolator(
                new AccelerateInterpolator()).withEndAction(withEndAction);
    }

    static void fadeInNormalIcon(ImageView icon) {
        icon.setImageResource(normalIcon);
        icon.animate().cancel();
        icon.setRotation(-180);
        icon.setAlpha(0.02f);
        icon.animate().setDuration(320).rotation(0).setInterpolator(
                new DecelerateInterpolator()).alpha(1f);
    }
}
