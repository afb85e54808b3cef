/*
 * Lets a text view react to touches only where they land on a clickable span. Down and up touches
 * are mapped to a character offset through the layout. A hit forwards the event to the standard
 * text view handling and consumes it. A miss returns false, so the touch goes to parent views.
 */
package com.bratavio.platform.privacyprotection.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkClickableTextView extends TextView {

  public LinkClickableTextView(Context context) {
    this(context, null);
  }

  public LinkClickableTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public LinkClickableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    if (isInEditMode()) {
    }
  }

  @Override
  public boolean onTouchEvent (MotionEvent ev) {
    CharSequence text = getText();
    TextView widget = this;

    if (text instanceof Spanned) {
        Spanned buffer = (Spanned) text;

        int action = ev.getAction();

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Touch coordinates become layout coordinates by subtracting total padding and adding
            // scroll; for example, x 50 with left padding 10 and scroll 0 gives x 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
              super.onTouchEvent(ev);
              return true;
            } else {
              // Returning false on a down event makes Android send the rest of that gesture
              // elsewhere, so an up event only arrives after a down that hit a span.
              return false;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
          // A cancel is passed on so the superclass sees the gesture end; moves and other actions
          // are neither forwarded nor consumed.
          super.onTouchEvent(ev);
        }
    }
    return false;
  }

}
