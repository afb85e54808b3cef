/*
 * On each touch of the view this listener is attached to, tells the parent of the owner's contacts
 * list not to intercept touch events. Returning false lets the touch continue to normal handling.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.MotionEvent;
import android.view.View;

class ParentTouchListener implements View.OnTouchListener {
    final GetFreeExtensionFragment owner;

    ParentTouchListener(GetFreeExtensionFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.contactsRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
