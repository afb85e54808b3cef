package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * When the running-apps list has faded out, hides it and moves it back to software rendering.
 */
class HideAnimationEndListener extends AnimatorListenerAdapter {
	final DetailsPresenter outer;

	HideAnimationEndListener(DetailsPresenter oo) {
		outer = oo;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (outer.appsList != null) {
			outer.appsList.setVisibility(View.GONE);
			outer.appsList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
