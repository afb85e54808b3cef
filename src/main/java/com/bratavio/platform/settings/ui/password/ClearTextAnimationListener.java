package com.bratavio.platform.settings.ui.password;

import android.view.animation.Animation;

/**
 * Class to clear the Edit text field after animation stops on it.
 */
class ClearTextAnimationListener implements Animation.AnimationListener {

    /**
     * Reference to outer {@link EnterPasswordFragment} class.
     */
    final EnterPasswordFragment fragment;

    /** Constructor of {@link ClearTextAnimationListener}.
     * @param  enterPasswordFragment  {@link EnterPasswordFragment}.
     */
    ClearTextAnimationListener(EnterPasswordFragment enterPasswordFragment) {
        fragment = enterPasswordFragment;
    }

    @Override
    final public void onAnimationStart(Animation animation) {

    }

    @Override
    final public void onAnimationEnd(Animation animation) {
        // The field is assigned in onCreateView, so it may not exist yet when the animation ends.
        if (null != fragment.passwordField) {
            // Clearing only after the shake ends keeps the wrong entry visible while it shakes.
            fragment.passwordField.setText("");
        }
    }

    @Override
    final public void onAnimationRepeat(Animation animation) {

    }

}
