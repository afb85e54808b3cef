/*
 * Applies each animated x value from animateToEdge to the window's layout params and pushes the
 * change to the WindowManager.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;

class WindowXUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final HomescreenTouchListener outer;

	WindowXUpdateListener(HomescreenTouchListener oo) {
		outer = oo;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onAnimationUpdate(ValueAnimator va) {
		outer.outer.layoutParams.x = (Integer) va.getAnimatedValue();
		try {
			outer.outer
					.getWindowManager()
					.updateViewLayout(outer.outer.rootView,
							outer.outer.layoutParams);
		} catch (IllegalArgumentException ex) {
			// If the window is no longer attached, the update throws, so the animation stops
			// rather than failing on every frame.
			va.cancel();
		} 
	}
}
