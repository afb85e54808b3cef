package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the details screen has faded out (finish), the screen is destroyed, which also tells the
 * bubble that the details are closed.
 */
class ShowAnimationListener extends AnimatorListenerAdapter {
	final DetailsPresenter owner;

	ShowAnimationListener(DetailsPresenter owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.screen.destroy();
	}
}
