package com.bratavio.platform.appaccess.intruder;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

/**
 * The intruder images page inside a dashboard card (app lock and vault intruder cards), which
 * itself sits in a pager: while a finger is on the image pager, the parents may not take the
 * gesture, so swiping changes the image and not the card.
 */
public class PagerTouchListener implements View.OnTouchListener {
    final Fragment fragment;

    public PagerTouchListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getParent() != null) {
            int action = event.getActionMasked();
            view.getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        // The pager still handles the event itself.
        return false;
    }
}
