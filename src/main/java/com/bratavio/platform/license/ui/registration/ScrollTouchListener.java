/*
 * Touch listener that, on each touch, lets the parent of the owning fragment's contacts list
 * intercept touch events again, and never consumes the event itself.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener
  implements View.OnTouchListener
{
  final GetFreeExtensionFragment owner;

  ScrollTouchListener(GetFreeExtensionFragment fragment)
  {
    this.owner = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    this.owner.contactsRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
    return false;
  }
}
