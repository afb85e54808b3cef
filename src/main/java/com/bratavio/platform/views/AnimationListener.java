package com.bratavio.platform.views;

/**
 * Told when a CardAnimationView finishes its animation (see setAnimationCompletedListener).
 */
public interface AnimationListener {

    void onAnimationCompleted(CardAnimationView view);
}
