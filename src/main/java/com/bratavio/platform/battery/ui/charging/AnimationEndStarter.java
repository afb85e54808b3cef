/*
 * Listener that hands one view from one animation to the next: when the observed animation ends,
 * nextAnimation is started on the same view, giving sequential playback without timers.
 */
package com.bratavio.platform.battery.ui.charging;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndStarter implements Animation.AnimationListener {
    final BatteryChargingOverlay overlay;
    final Animation nextAnimation;
    final View view;

    AnimationEndStarter(BatteryChargingOverlay batteryChargingOverlay, View view, Animation animation) {
        this.overlay = batteryChargingOverlay;
        this.view = view;
        this.nextAnimation = animation;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // startAnimation replaces whatever animation the view is running, so the next step begins
        // cleanly.
        this.view.startAnimation(this.nextAnimation);
    }

    /**
     * Nothing happens on repeat or start; chaining only happens at the end.
     */
    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }
}
