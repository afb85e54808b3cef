package com.bratavio.sdk.intruder;

import android.view.KeyEvent;
import android.view.View;

/**
 * Hands the key events of every view in the overlay to the window's key callbacks.
 */
final class KeyDispatchListener implements View.OnKeyListener {

	private final OverlayWindow window;

	KeyDispatchListener(OverlayWindow window) {
		this.window = window;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return event.dispatch(window, null, window);
	}
}
