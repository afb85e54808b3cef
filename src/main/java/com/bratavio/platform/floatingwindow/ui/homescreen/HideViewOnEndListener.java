/*
 * Animator listener that, at the end, hides the presenter's switchesList with GONE and puts it on
 * a software layer.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewOnEndListener extends AnimatorListenerAdapter {
	final DetailsPresenter outer;

	HideViewOnEndListener(DetailsPresenter oo) {
		outer = oo;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		outer.switchesList.setVisibility(View.GONE);
		outer.switchesList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
