/*
 * Drags the floating home-screen window and snaps it to the nearer side edge. onTouch moves the
 * window by incremental raw-coordinate deltas, and on release animateToEdge saves the position and
 * slides x to an edge. Every event also feeds a GestureDetector: a single tap triggers rootView's
 * click, and a long press opens the optimization screen. The outer launchFlag follows the window's
 * side, false at the left and true at the right.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.ValueAnimator;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.floatingwindow.helper.FloatingWindowPrefs;

class HomescreenTouchListener implements GestureDetector.OnGestureListener, View.OnClickListener,
		View.OnTouchListener {

	final HomescreenDisplay outer;
	private GestureDetectorCompat gestureDetector;
	/**
	 * The last raw touch point is updated after each move, so every move applies only the change
	 * since the previous event.
	 */
	private float downX;
	private float downY;

	public HomescreenTouchListener(HomescreenDisplay oo) {
		outer = oo;
		gestureDetector = new GestureDetectorCompat(outer.getApplicationContext(),
				this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking the action ignores pointer-index bits, so multi-touch variants fall into the
		// same cases.
		switch (MotionEventCompat.getActionMasked(event)) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A cancel is treated like a release, so the window still snaps to an edge.
			animateToEdge();
			break;

		case MotionEvent.ACTION_MOVE:
			// For example, if the last x was 100 and the new raw x is 112, the window moves 12 px
			// right and 112 becomes the new base.
			int xDiff = (int) (event.getRawX() - downX);
			int yDiff = (int) (event.getRawY() - downY);
			moveBy(xDiff, yDiff);
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		}

		// Moving and snapping happen above regardless of what the detector recognises; only the
		// return value comes from it.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Allow the gestureDetector to get more move events
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent me) {
		HomescreenDisplay.log(1, "FwHomescreenDisplay: Single Tap");
		// performClick hands the tap to rootView's click listener, which is onClick here when this
		// object is registered as that listener.
		outer.rootView.performClick();
		return true;
	}

	/**
	 * Scrolls are consumed without action because dragging is already handled in onTouch.
	 */
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		HomescreenDisplay.log(1, "FwHomescreenDisplay: Long Press");
		outer.openOptimizationScreen();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * A saved coordinate of -1 means nothing has been saved yet. The default then places the
	 * window on the left edge, centred vertically: on a 1920 px screen with a 200 px window, y =
	 * 960 - 100 = 860 and x = 0. This assumes layoutParams.height is a pixel size.
	 */
	public void adjustPosition() {
		int x = FloatingWindowPrefs.getPosX(outer.getApplicationContext());
		int y = FloatingWindowPrefs.getPosY(outer.getApplicationContext());

		// adjust position if this is first time its shown on the screen
		if ((-1 == x || -1 == y)) {

			y = (outer.getResources().getDisplayMetrics().heightPixels >> 1)
					- (outer.layoutParams.height >> 1);
			x = 0;
		}
		outer.layoutParams.x = x;
		outer.layoutParams.y = y;

		// launch flag depend upon screen side
		if (x < 10) {
			outer.launchFlag = false;
		} else {
			outer.launchFlag = true;
		}
	}

	private void moveBy(int dx, int dy) {
		outer.layoutParams.x += dx;
		outer.layoutParams.y += dy;
		// layoutParams is already changed before this update. If the window is not attached, the
		// exception is only logged.
		try {
			outer.getWindowManager().updateViewLayout(outer.rootView,
					outer.layoutParams);
		} catch (IllegalArgumentException ex) {
			HomescreenDisplay.log(5,
					"FwHomescreenDisplay: Error moving window", ex);
		}
	}

	/**
	 * The snapped x and current y are saved before animating, so the stored position is the final
	 * edge position even if the animation stops early.
	 */
	private void animateToEdge() {
		int destX = getEdgeX();
		FloatingWindowPrefs.setPosX(outer.getApplicationContext(), destX);
		FloatingWindowPrefs.setPosY(outer.getApplicationContext(),
				outer.layoutParams.y);
		if (!isAtEdge()) {
			// ValueAnimator is available only from Honeycomb, so older versions jump straight to
			// the edge.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ValueAnimator va = ValueAnimator.ofInt(outer.layoutParams.x,
						destX);
				va.addUpdateListener(new WindowXUpdateListener(this));
				va.setDuration(200);
				va.start();
			} else {
				outer.layoutParams.x = destX;
				outer.getWindowManager().updateViewLayout(outer.rootView,
						outer.layoutParams);
			}
		}
	}

	/** return 0 or maxWidth */
	public int getEdgeX() {
		// The window snaps to the nearer half. With a 1080 px screen and a 150 px window, x = 400
		// gives 0 and x = 600 gives 930. The right edge is the screen width minus the window
		// width, so the window stays fully visible. This also updates launchFlag unless the window
		// is already at an edge.
		int destX = 0;
		if (isAtEdge())
			destX = outer.layoutParams.x;
		else if (outer.layoutParams.x < (getScreenWidth() >> 1)) {
			destX = 0;
			outer.launchFlag = false;
		} else {
			destX = getScreenWidth() - outer.layoutParams.width;
			outer.launchFlag = true;
		}
		return destX;
	}

	private boolean isAtEdge() {
		// Only an exact match with 0 or the right-edge x counts as being at an edge.
		return outer.layoutParams.x == 0
				|| outer.layoutParams.x == getScreenWidth()
						- outer.layoutParams.width;
	}

	private int getScreenWidth() {
		return outer.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onClick(View v) {
		// Only a non-null build info that reports server activation opens the details screen.
		// Every other case falls back to the optimization screen.
		if (ApplicationManager.getInstance().getBuildInfo() != null
				&& ApplicationManager.getInstance().getBuildInfo()
						.isActivatedOnServer()) {
			outer.launchDetailsScreen();
		} else {
			HomescreenDisplay
					.log(1,
							"FwHomescreenDisplay: "
									+ " App not activated or pirated so launching dashboard");
			outer.openOptimizationScreen();
		}
	}
}
