package com.bratavio.platform.floatingwindow.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout manager that displays items in an arc and there by implements a circular recycler
 */
public class CircularLayoutManager extends RecyclerView.LayoutManager {

    /*Child views that can  be in view layout*/
    private int childCount;
    /*Maximum count of views that can be accommodated radius of movement of the list*/
    private int visibleCount;
    /*First visible item position*/
    private int firstPosition = 0;
    /*Angle of the first item*/
    private double angleOffset = Integer.MAX_VALUE;
    /*the angle each item should occupy*/
    private double itemAngle;
    /**
     * Set by the override below. getRadius reads its width, so no angle can be computed until it
     * is attached.
     */
    private RecyclerView recyclerView;
    /*to provide the offset of a view in arc*/
    private float extraPadding = 0;
    private final float itemWidth;
    private final boolean rightAligned;
    /**
     * Always 0, so every (itemAngle + itemSpacing) term reduces to itemAngle.
     */
    private final double itemSpacing = 0;
    private float halfItemWidth;

    /**
     * Creates an object of CirularLayoutManager
     *
     * @param context      Context of the caller
     * @param itemWidth    item width of the View held in RecylerView
     * @param rightAligned boolean value which tells the placement of the panel on arc whethere its in left or right
     */
    public CircularLayoutManager(Context context, float itemWidth, boolean rightAligned) {
        super();
        this.rightAligned = rightAligned;
        this.itemWidth = itemWidth;
        this.halfItemWidth = itemWidth / 2;
    }

    public void setExtraPadding(float padding) {
        extraPadding = padding;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        switch (widthMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                break;
            default:
                width = getMinimumWidth();
                break;
        }
        switch (heightMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                break;
            default:
                height = getMinimumHeight();
                break;
        }
        // keep the height at most twice the width so a half circle fits
        if (height > width << 1) {
            height = width << 1;
        } else {
            // Otherwise width is forced to exactly half the height: 300x800 becomes 300x600, and
            // 300x400 becomes 200x400.
            width = height >> 1;
        }
        setMeasuredDimension(width, height);
    }

    /*To define the layout parameters*/
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new CircularLayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /*To define the layout parameters*/
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new CircularLayoutParams(context, attrs);
    }

    /*To define the layout parameters*/
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof RecyclerView.LayoutParams
                ? new CircularLayoutParams((RecyclerView.LayoutParams) lp)
                : lp instanceof ViewGroup.MarginLayoutParams
                ? new CircularLayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new CircularLayoutParams(lp);
    }

    /*To define the layout parameters*/
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Only CircularLayoutParams are accepted, because layoutChild casts to it to store each
        // view's angle.
        return lp instanceof CircularLayoutParams;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pixels along the arc become radians. With radius 500, dx 100 gives a sweep of -0.2.
        double sweep = offsetToAngle(dx);
        double delta = scrollByAngle(sweep, recycler, state);
        // The distance actually turned is reported, so a clamped step returns less than dx. It is 0
        // only when nothing moved.
        return delta == 0 ? 0 : delta == sweep ? dx : angleToOffset(delta);
    }

    @Override
    public void scrollToPosition(int scrollIntoPosition) {
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State recyclerViewState, int position) {
        CircularSmoothScroller smoothScrollButton = new CircularSmoothScroller(this, recyclerView.getContext());
        smoothScrollButton.setTargetPosition(position);
        startSmoothScroll(smoothScrollButton);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        int scrollOffset = getScrollOffset();

        // -1 means position 0 is not the first item, so both that and a positive offset give 1.
        if (-1 == scrollOffset || scrollOffset > 0) {
            return 1;
        } else {
            return 0;
        }

    }

    private void computeVisibleCount() {
        // This counts the items fitting in half a circle, plus two for the partly visible ones at
        // the ends. itemAngle 0.5 gives 6 + 2 = 8.
        visibleCount = (int) (Math.PI / (itemAngle + itemSpacing)) + 2;
    }


    private void updateChildCount(int count) {

        // When fewer than visibleCount items remain from firstPosition, firstPosition steps back
        // until the window is full or holds every item. With 10 items, firstPosition 7 and
        // visibleCount 5, it ends at firstPosition 5 with childCount 5.
        childCount = Math.min(count - firstPosition, visibleCount);

        if (childCount < count && childCount < visibleCount) {
            firstPosition--;
            updateChildCount(count);
        }
    }

    private void computeItemAngle() {
        // This is the angle subtended by a chord of itemWidth at the current radius. Width 100 and
        // radius 500 give 2*asin(0.1), about 0.2 rad. The radius must be at least halfItemWidth.
        itemAngle = 2 * Math.asin(halfItemWidth / getRadius());
    }

    private double offsetToAngle(int positionDiff) {
        double percentage = (double) positionDiff;
        // A positive dx yields a negative sweep, decreasing every item's angle.
        return -percentage / getRadius();
    }

    private double scrollByAngle(double sweep, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Items spanning less than half a circle are centered by the layout pass and never scroll.
        if (childCount * (itemAngle + itemSpacing) - itemSpacing < Math.PI) {
            //child count too low; do not scroll
            return 0;
        }

        double delta = sweep;

        if (sweep > 0) {
            // Prevent over scroll
            double leftoverRightSpace = angleOffset + sweep - itemAngle / 2;
            // Clamp so position 0's leading edge stops at angle 0, with its center at itemAngle/2.
            // With itemAngle 0.2, firstPosition 0, angleOffset 0.15 and sweep 0.1, delta becomes
            // -0.05 and angleOffset ends at 0.1.
            double adjusted = leftoverRightSpace / (itemAngle + itemSpacing);

            if (adjusted > firstPosition) {
                // limit the sweep so the first item does not move past its start angle
                delta = sweep - (adjusted - firstPosition)
                        * (itemAngle + itemSpacing);
            }

            if (0 == delta) {
                // already at bottom
                return 0;
            }

        } else {
            // Prevent over scroll
            int positionsAfterFirst = state.getItemCount() - 1 - firstPosition;
            // This is the last item's angle after the sweep. If its trailing edge falls short of
            // PI, delta grows by the gap so that edge stops at PI. A sweep of 0 also takes this
            // branch.
            double last = angleOffset + sweep + positionsAfterFirst * (itemAngle + itemSpacing);


            double end = last + itemAngle / 2;
            double end_angle = Math.PI - end;


            if (Math.PI - end > 0) {
                delta += end_angle;

            }

            if (0 == delta) {
                // already at top
                return 0;
            }
        }

        // The offset is applied only after clamping. Every attached child is then re-placed at its
        // new angle.
        angleOffset += delta;

        // this ensures the items are always at the right place as well after each relayout

        for (int i = 0; i < getChildCount(); i++) {


            View child = getChildAt(i);

            layoutChild(state, child, getPosition(child));

        }
        // Views are added at the leading edge while the edge view lies fully inside the bounds and
        // is not the first or last adapter item.
        while (true) {

            View child;

            if (sweep > 0) {
                child = getChildAt(0);
            } else {
                child = getChildAt(getChildCount() - 1);
            }

            int position = getPosition(child);

            if (sweep > 0) {
                if (position == 0 || !isViewVisible(child,
                        false)) {
                    break;
                }
            } else {
                //since the last loop was attached at the end
                if (state.getItemCount() - 1 == position || !isViewVisible(child,
                        false)) {
                    break;
                }
            }

            int newTopPosition = position + (sweep > 0 ? -1 : 1);
            View newTopView;

            if (sweep > 0) {
                // firstPosition and angleOffset move first, so layoutChild places the new view one
                // itemAngle before the old first view.
                firstPosition = newTopPosition;

                // the new first item sits one item angle before the current first one

                CircularLayoutParams lp = (CircularLayoutParams) child.getLayoutParams();
                angleOffset = lp.angle - 1 * (itemAngle + itemSpacing);
                newTopView = recycler.getViewForPosition(newTopPosition);
                // Index 0 for earlier items and the end for later ones keeps child order equal to
                // adapter order, which the edge lookups rely on.
                addView(newTopView, 0);
            } else {
                newTopView = recycler.getViewForPosition(newTopPosition);
                addView(newTopView, getChildCount());
            }

            layoutChild(state, newTopView, newTopPosition);

        }

        // Views with no overlap at all are recycled from the trailing edge, without dropping below
        // childCount attached views.
        if (sweep > 0) {
            while (getChildCount() != childCount) {
                View bottomView = getChildAt(getChildCount() - 1);
                if (isViewOutOfBounds(bottomView)) {
                    removeAndRecycleView(bottomView, recycler);
                } else {
                    break;
                }
            }
        } else {
            while (getChildCount() != childCount) {
                View topView = getChildAt(0);
                if (isViewOutOfBounds(topView)) {

                    int position = getPosition(topView);

                    CircularLayoutParams lp = (CircularLayoutParams) topView.getLayoutParams();
                    // Dropping the first view advances firstPosition and angleOffset, so the
                    // remaining angles are unchanged.
                    firstPosition = position + 1;

                    angleOffset = lp.angle + 1 * (itemAngle + itemSpacing);
                    removeAndRecycleView(topView, recycler);
                } else {
                    break;
                }
            }
        }
        return delta;

    }


    public void recalculateLayout() {
        // Order matters: visibleCount is derived from itemAngle.
        computeItemAngle();
        computeVisibleCount();

    }

    /**
     * <p>
     * Position a specific child in the arc
     * </p>
     *
     * @param child    The child to position
     * @param position The position in the arc
     */
    private void layoutChild(RecyclerView.State state, View child, int position) {

        /*
         * To place a view, the angle has to be the angle of the first
         * visible view plus an offset for the distance to that view
         */
        measureChildWithMargins(child, 0 ,0);

        double angleOfCurrentView = itemAngle + itemSpacing;
        // Angle = angleOffset + itemAngle per position after firstPosition. itemAngle 0.2,
        // angleOffset 0.1 and firstPosition+3 give 0.7.
        double angleOfPivotView = angleOfCurrentView * (position - firstPosition);
        angleOfCurrentView = angleOfPivotView + angleOffset;

        // calculate top as well using item row
        ((CircularLayoutParams) child.getLayoutParams()).angle = angleOfCurrentView;


        int top;
        int left;
        // Angle 0 is straight up from the vertical center, PI/2 is level with it, and PI is
        // straight down.
        top = (int) (getCenterY() - (getRadius() * Math.cos(angleOfCurrentView)));


        if (!rightAligned) {
            left = (int) (getRadius() * Math.sin(angleOfCurrentView));
        } else {
            left = getWidth() - (int) (getRadius() * Math.sin(angleOfCurrentView));
        }

        // The cast applies before halving, so an itemWidth of 101.6 shifts by 50. This centers the
        // square box on the arc point.
        left -= ((int) itemWidth / 2);
        top -= ((int) itemWidth / 2);

        // Setup the layout params for the view to be placed

        int right = left + (int) itemWidth;
        int bottom = top + (int) itemWidth;
        layoutDecorated(child, left, top, right, bottom);

    }


    private float getCenterY() {
        return getHeight() / 2.0f;
    }

    private float getRadius() {
        // Item centers run on a circle around the side edge, keeping halfItemWidth plus
        // extraPadding inside the width.
        return recyclerView.getWidth() - halfItemWidth - extraPadding;
    }

    /**
     * canCompletelyRemove true accepts any overlap with the bounds. False demands the view lie
     * wholly inside.
     */
    private boolean isViewVisible(View child, boolean canCompletelyRemove) {
        if (child.getRight() >= 0
                && child.getLeft() <= getWidth()
                && child.getBottom() >= 0
                && child.getTop() <= getHeight()) {

            if (canCompletelyRemove) {
                return  true;

            } else {
                return child.getLeft() >= 0
                        && child.getRight() <= getWidth()
                        && child.getTop() >= 0
                        && child.getBottom() <= getHeight();
            }
        }
        return false;
    }

    int getScrollOffset() {
        // Returns the pixels position 0 has turned past its start angle itemAngle/2, or -1 when
        // another item is first.
        if (0 == firstPosition) {
            double top = angleOffset;
            double pivotPoint = itemAngle / 2;
            if (top <= pivotPoint) {
                double delta = top - pivotPoint;
                return angleToOffset(delta);
            }
            return 0;
        }
        return -1;
    }

    private boolean isViewOutOfBounds(View child) {
        return !isViewVisible(child, true);
    }

    private int angleToOffset(double angle) {
        return (int) (-angle * getRadius());
    }


    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        // A range starting before firstPosition shifts it up by itemCount. 2 items at 3 with
        // firstPosition 5 give 7.
        if (positionStart < firstPosition) {
            firstPosition = firstPosition + itemCount;
        }

    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        // A range ending before firstPosition shifts it down by itemCount, clamped so
        // firstPosition never goes negative.
        if (positionStart - 1 + itemCount < firstPosition) {
            firstPosition = firstPosition - itemCount;
        }
        if (firstPosition < 0) {
            firstPosition = 0;
        }


    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler cr, RecyclerView.State cy) {
        updateChildCount(cy.getItemCount());
        detachAndScrapAttachedViews(cr);
        double totalAngle = childCount * (itemAngle + itemSpacing) - itemSpacing;
        if (totalAngle < Math.PI) {
            //whole panel doesn't cover the half of the screen
            //Lets place it to the center
            angleOffset = (Math.PI - totalAngle) / 2 + itemAngle / 2;

        } else { //whole panel covers more than 180degree so lets calculate things when scrolling
            // This also pulls the initial Integer.MAX_VALUE back to itemAngle/2 on the first pass.
            if (firstPosition == 0 && angleOffset > itemAngle / 2) {// we are on top so lets not go beyond the point where we place first item to center
                angleOffset = itemAngle / 2;
            }
            //if there is some space left at the end, shift the items to fill it
            double hangingAngle = Math.PI - (totalAngle + angleOffset - itemAngle / 2);

            if (hangingAngle > 0) {
                angleOffset = hangingAngle + angleOffset;
            }

        }
        for (int i = 0; i < childCount; i++) {
            // Child index i follows adapter order from firstPosition.
            View child = cr.getViewForPosition(firstPosition + i);
            addView(child, i);
            layoutChild(cy, child, firstPosition + i);
        }
    }
}
