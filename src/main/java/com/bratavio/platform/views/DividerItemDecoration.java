/*
 * Reserves and paints a strip below list items in a RecyclerView. In simple mode every child gets
 * the same plain divider. In advanced mode the adapter must implement DividerAdapter.
 * getItemOffsets and onDraw then apply the same per-position rules, reading defaultOn on the
 * current item and enabled on the next one. That is how they choose between the taller header
 * divider, the plain divider and nothing. The offsets reserve the space and onDraw paints into it,
 * so the two methods must keep choosing the same way.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratavio.platform.ui.ColorResources;
import com.bratavio.platform.ui.DimensionResources;
import com.bratavio.platform.ui.DrawableIds;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final int dividerHeight;
    private final Drawable divider;

    /**
     * Fixed at construction; when false the adapter is never consulted and the header fields are
     * never loaded.
     */
    private final boolean advancedMode;
    /**
     * These stay 0 and null outside advanced mode, which holds only because drawHeaderDivider is
     * reached solely from the advanced branch of onDraw.
     */
    private int headerDividerHeight = 0;
    private Drawable headerDivider = null;
    private Paint backgroundPaint;

    /**
     * Set to true once a header divider has been chosen for some item; read again when the last
     * item is reached.
     */
    private boolean headerDividerPending;


    public DividerItemDecoration(Context context, boolean isAdvancedMode) {
        this.context = context;
        this.advancedMode = isAdvancedMode;

        // getDimension returns float pixels; adding 0.5 before truncating rounds to the nearest
        // pixel, e.g. 1.6 becomes 2.1 and then 2.
        dividerHeight = (int) (this.context.getResources().getDimension(DimensionResources.list_item_divider_height) + 0.5f);
        divider = this.context.getResources().getDrawable(DrawableIds.list_item_divider);

        // Only advanced mode loads the header divider resources.
        if (this.advancedMode) {
            headerDividerHeight = (int) (this.context.getResources().getDimension(DimensionResources.list_header_divider_height) + 0.5f);
            headerDivider = this.context.getResources().getDrawable(DrawableIds.list_header_divider);


            //Set backgroundPaint
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(this.context.getResources().getColor(ColorResources.activity_background_color));
        }

        headerDividerPending = false;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Simple mode: a fixed bottom offset for every child, with no adapter lookup.
        if (!advancedMode) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            RecyclerView.Adapter adapter = parent.getAdapter();

            // With no adapter attached, outRect is left as passed in.
            if (null != adapter) {
                if (adapter instanceof DividerAdapter) {
                    DividerAdapter dividerAdapter = (DividerAdapter) adapter;

                    // A view being removed or not yet bound reports NO_POSITION and gets no offset
                    // here.
                    int position = parent.getChildAdapterPosition(view);
                    if (RecyclerView.NO_POSITION != position) {
                        // Items whose defaultOn is false get no offset set and, in onDraw, nothing
                        // drawn.
                        if (dividerAdapter.getItem(position).defaultOn) {
                            if ((position + 1) < adapter.getItemCount()) {
                                // Example: item 3 has defaultOn and item 4 is enabled, so item 3
                                // reserves headerDividerHeight below itself instead of
                                // dividerHeight.
                                if (dividerAdapter.getItem(position + 1).enabled) {
                                    headerDividerPending = true;
                                    outRect.set(0, 0, 0, headerDividerHeight);
                                } else {
                                    outRect.set(0, 0, 0, dividerHeight);
                                }
                            } else {
                                if (headerDividerPending) {
                                    outRect.set(0, 0, 0, dividerHeight);
                                } else {
                                    outRect.set(0, 0, 0, dividerHeight);
                                }
                            }
                        }
                    }
                } else {
                    // Thrown during the layout pass, so a wrong adapter type fails as soon as an
                    // item is measured.
                    throw new RuntimeException("If you are using advanced mode in DividerItemDecoration, " +
                            "then RecyclerView adapter must implement IDividerAdapter interface.");
                }
            }
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the full width of the RecyclerView.
        int left = 0;
        int right = parent.getWidth();

        int childCount = parent.getChildCount();

        if (!advancedMode) {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                // The strip starts at the child's bottom edge, where getItemOffsets reserved
                // dividerHeight.
                int top = child.getBottom();
                int bottom = top + dividerHeight;

                drawDivider(c, left, top, right, bottom);
            }
        } else {
            RecyclerView.Adapter adapter = parent.getAdapter();

            if (null != adapter) {
                if (adapter instanceof DividerAdapter) {
                    DividerAdapter dividerAdapter = (DividerAdapter) adapter;

                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);

                        // dividers are drawn in the space reserved below each item by getItemOffsets
                        int top = child.getBottom();

                        // Unlike getItemOffsets, this uses the layout position, and it then checks
                        // that position against the current item count before calling getItem.
                        int itemPosition = parent.getChildLayoutPosition(child);
                        if (itemPosition != RecyclerView.NO_POSITION) {
                            if (itemPosition < adapter.getItemCount()) {
                                if (dividerAdapter.getItem(itemPosition).defaultOn) {
                                    // Same decision as getItemOffsets, so the painted height
                                    // matches the reserved height.
                                    if ((itemPosition + 1) < adapter.getItemCount()) {
                                        if (dividerAdapter.getItem(itemPosition + 1).enabled) {
                                            headerDividerPending = true;
                                            drawHeaderDivider(c, left, top, right, top + headerDividerHeight);
                                        } else {
                                            drawDivider(c, left, top, right, top + dividerHeight);
                                        }
                                    } else {
                                        if (headerDividerPending) {
                                            int bottom = top + headerDividerHeight;

                                            drawDivider(c, left, top, right, top + dividerHeight);
                                        } else {
                                            drawDivider(c, left, top, right, top + dividerHeight);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    throw new RuntimeException("If you are using advanced mode in DividerItemDecoration, " +
                            "then RecyclerView adapter must implement IDividerAdapter interface.");
                }
            }
        }
    }


    /**
     * One Drawable instance is reused for every child, so its bounds must be set before each draw.
     */
    private void drawDivider(Canvas c, int left, int top, int right, int bottom) {
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }


    private void drawHeaderDivider(Canvas c, int left, int top, int right, int bottom) {
        headerDivider.setBounds(left, top, right, bottom);
        headerDivider.draw(c);
    }
}
