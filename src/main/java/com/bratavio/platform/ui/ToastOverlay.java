/*
 * Shows a Toast's view through an OverlayWindow instead of the system toast queue. The factory
 * methods build a toast with ToastUtils, then copy its duration, gravity, offsets, margins and
 * view into a new ToastOverlay. show turns those values into window layout params, hands the view
 * to the overlay as content, and schedules a ReleaseRunnable after the toast's duration. cancel
 * posts a dismiss to the overlay.
 */
package com.bratavio.platform.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.ToastUtils;

public class ToastOverlay extends Toast {

	public static Toast makeOverlay(Context context, int resId, int duration) {
		return makeOverlay(context, context.getText(resId), duration);
	}

	public static Toast makeOverlay(Context context, CharSequence text, int duration) {
		return new ToastOverlay(context, ToastUtils.makeToast(text, duration));
	}

	public static Toast makeOverlayCompat(Context context, int resId, int duration) {
		return makeOverlayCompat(context, context.getText(resId), duration);
	}

	public static Toast makeOverlayCompat(Context context, CharSequence text, int duration) {
		return new ToastOverlay(context, ToastUtils.makeCustomToast(text, duration));
	}

	/**
	 * Each toast has one overlay, created in the constructor with posted, not synchronous,
	 * initialisation.
	 */
	private OverlayWindow overlay;

	public ToastOverlay(Context context) {
		super(context);
		overlay = new OverlayWindow(context);
	}

	public ToastOverlay(Context context, Toast toast) {
		this(context);
		setDuration(toast.getDuration());
		setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset());
		setMargin(toast.getHorizontalMargin(), toast.getVerticalMargin());
		setView(toast.getView());
	}

	@Override
	public void show() {
		// A toast with no view throws at setLayoutParams; that exception and any other is only
		// logged, not rethrown.
		try {
			View view = getView();
			view.setLayoutParams(createLayoutParams());
			overlay.setContentView(view);

			Runnable r = new ReleaseRunnable(overlay);
			long duration = toDurationMillis(getDuration());
			// The release runs on the main looper, matching the thread the overlay uses for its
			// own window changes.
			Handler handler = new Handler(overlay.getMainLooper());
			handler.postDelayed(r, duration);
		} catch (Exception e) {
			LogHelper.log("GENERAL", 5,
					"Crash in ToastOverlay -> show()" + e.getMessage());
		}
	}

	/**
	 * LENGTH_SHORT maps to 2000 ms and LENGTH_LONG to 3500 ms, and any other value is taken as
	 * milliseconds, so 5000 stays 5000. Because the two constants hold small values, those values
	 * cannot mean literal milliseconds.
	 */
	private long toDurationMillis(int toastDuration) {
		long duration = 0;
		switch (toastDuration) {
		case LENGTH_SHORT:
			duration = 2000;
			break;
		case LENGTH_LONG:
			duration = 3500;
			break;
		default:
			duration = toastDuration;
			break;
		}
		return duration;
	}

	@Override
	public void cancel() {
		overlay.postDismiss();
	}

	/**
	 * Mirrors the toast's gravity, offsets and margins, and makes the window neither focusable nor
	 * touchable. FILL gravity on an axis sets that axis's weight to 1; for example,
	 * FILL_HORIZONTAL | BOTTOM gives a horizontalWeight of 1 and leaves verticalWeight unset.
	 */
	private LayoutParams createLayoutParams() {
		int gravity = getGravity();
		LayoutParams lp = new LayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.windowAnimations = android.R.style.Animation_Toast;
		lp.type = LayoutParams.TYPE_SYSTEM_ERROR;
		lp.gravity = gravity;
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
			lp.horizontalWeight = 1.0f;
		}
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
			lp.verticalWeight = 1.0f;
		}
		lp.x = getXOffset();
		lp.y = getYOffset();
		lp.verticalMargin = getVerticalMargin();
		lp.horizontalMargin = getHorizontalMargin();
		return lp;
	}
}
