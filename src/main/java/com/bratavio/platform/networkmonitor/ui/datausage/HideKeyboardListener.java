/*
 * Hides the soft keyboard for a DataPlanFragment when a touch ends (ACTION_UP), using the
 * activity's currently focused view.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.view.MotionEvent;
import android.view.View;

import com.bratavio.lib.feedback.UiUtils;

class HideKeyboardListener implements View.OnTouchListener {

	final DataPlanFragment owner;

	HideKeyboardListener(DataPlanFragment parentRef) {
		this.owner = parentRef;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			UiUtils.hideKeyboard(owner.getActivity(), owner.getActivity().getCurrentFocus());
		}
		// Returning false leaves the event unconsumed, so the touched view still handles its own
		// clicks and scrolling.
		return false;
	}

}
