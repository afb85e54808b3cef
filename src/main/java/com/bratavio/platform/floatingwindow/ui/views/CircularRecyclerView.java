/*
 * Shows adapter items on a ring around the centre of its left or right edge. It reads item width,
 * extra padding and alignment from its styled attributes and uses them to build the arc layout
 * manager and, on request, a matching arc background. Touches that begin outside the ring band are
 * refused, and a disabled view swallows all touches. Each size change recomputes the inner touch
 * radius and makes the manager recompute its item angle and visible count.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bratavio.platform.floatingwindow.AppResources;
import com.bratavio.platform.floatingwindow.helper.SwitchStateReader;

/**
 * An View object that displays items in an arc
 */
public class CircularRecyclerView extends RecyclerView {

    private final float itemWidth;
    private final float extraPadding;
    private final boolean rightAligned;
    private final CircularLayoutManager layoutManager;
    private float radius;

    public CircularRecyclerView(Context context) {
        this(context, null);
    }

    public CircularRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHasFixedSize(true);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        TypedArray styled = context.obtainStyledAttributes(attrs, AppResources.CircularRecyclerView);

        // Missing attributes fall back to zero width, zero padding and left alignment.
        extraPadding = styled.getDimension(AppResources.CircularRecyclerView_extra_padding, 0);
        itemWidth = styled.getDimension(AppResources.CircularRecyclerView_item_width, 0);
        rightAligned = styled.getBoolean(AppResources.CircularRecyclerView_right_aligned, false);

        styled.recycle();

        layoutManager = new CircularLayoutManager(context, itemWidth, rightAligned);
        layoutManager.setExtraPadding(extraPadding);

        setLayoutManager(layoutManager);

    }


    public void setArcColors(int startColor, int middleColor, int endColor) {
        ArcDrawable arc = new ArcDrawable(rightAligned, itemWidth, extraPadding, startColor, middleColor, endColor);
        SwitchStateReader.setViewBackground(this, arc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // ignore touches that start outside the arc band
                if (!isInsideArc((int) event.getX(), (int) event.getY())) {
                    // Returning false on the down event means the view receives none of the rest
                    // of that gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Intercepting everything while disabled keeps item views from reacting, and
            // onTouchEvent then consumes the events.
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    private boolean isInsideArc(int x, int y) {
        // This is the squared distance, compared with squared bounds so no square root is needed.
        // With width 200, item 40 and padding 10 the radius is 140, so a touch passes only between
        // 140 and 200 pixels from the centre.
        float distanceToCenter = (x - getCenterX()) * (x - getCenterX()) + (y - getCenterY()) * (y - getCenterY());

        float diameter = getWidth();
        if (distanceToCenter > diameter * diameter) {
            // too far from the center to be inside the arc
            return false;
        }

        if (distanceToCenter < radius * radius) {
            // too close to the center to be inside the arc
            return false;
        }

        return true;
    }

    private int getCenterX() {
        return rightAligned ? getWidth() : 0;
    }

    private int getCenterY() {
        return getHeight() >> 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is the inner edge of the band, twice the padding plus one item width inside the
        // outer edge, which lies at the view width.
        radius = w - extraPadding - itemWidth - extraPadding;

        layoutManager.recalculateLayout();
    }
}
