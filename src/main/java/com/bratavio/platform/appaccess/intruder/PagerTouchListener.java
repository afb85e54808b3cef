package com.bratavio.platform.appaccess.intruder;

import android.view.MotionEvent;
import android.view.View;

/**
 * The intruder images page inside a dashboard card, which itself sits in a pager: while a finger
 * is on the image pager, the parents may not take the gesture, so swiping changes the image and
 * not the card.
 */
class PagerTouchListener implements View.OnTouchListener {
    final IntruderCardFragment fragment;

    PagerTouchListener(IntruderCardFragment fragment) {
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
