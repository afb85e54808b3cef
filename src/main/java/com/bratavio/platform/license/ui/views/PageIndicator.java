/*
 * Draws a row of page dots: one unselected icon for each page and the selected icon in the slot of
 * the current page. The view measures itself as the unselected icon's width times the page count
 * by the icon's height. setPageCount and setCurrentPage only store a value and invalidate, so the
 * change shows on the next draw. Both images are decoded from resources on every measure and draw
 * and recycled right after.
 */
package com.bratavio.platform.license.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bratavio.platform.license.DrawableResources;

public class PageIndicator extends LinearLayout {
   /**
    * 0 lays icons out along x; any other value stacks them along y.
    */
   private int orientation = 0;
   private int currentPage;
   private int pageCount;

   public PageIndicator(Context context) {
      super(context);
      // Cleared so the layout takes part in drawing and the dots appear.
      this.setWillNotDraw(false);
   }

   public PageIndicator(Context context, AttributeSet attrs) {
      super(context, attrs);
      // In the layout editor the flag is left at its default.
      if(!this.isInEditMode()) {
         this.setWillNotDraw(false);
      }

   }

   public void setPageCount(int pageCount) {
      this.pageCount = pageCount;
      this.invalidate();
   }

   public void setCurrentPage(int currentPage) {
      this.currentPage = currentPage;
      this.invalidate();
   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), DrawableResources.ic_indicator_not_selected);
      int desiredWidth = bitmap.getWidth() * this.pageCount;
      int desiredHeight = bitmap.getHeight();
      bitmap.recycle();
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      // 1073741824 is MeasureSpec.EXACTLY and -2147483648 is AT_MOST. Exact sizes are kept,
      // AT_MOST clamps to the desired size and UNSPECIFIED takes the desired size. Example: a 20
      // px icon and 5 pages want 100 px, so under AT_MOST 80 the width becomes 80.
      if(widthMode != 1073741824) {
         if(widthMode == -2147483648) {
            width = Math.min(desiredWidth, width);
         } else {
            width = desiredWidth;
         }
      }

      if(heightMode != 1073741824) {
         if(heightMode == -2147483648) {
            height = Math.min(desiredHeight, height);
         } else {
            height = desiredHeight;
         }
      }

      this.setMeasuredDimension(width, height);
   }

   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      int count = this.pageCount;
      // With no pages nothing is drawn, not even the selected icon.
      if(count != 0) {
         Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), DrawableResources.ic_indicator_not_selected);
         int width = bitmap.getWidth();

         for(int page = 0; page < count; ++page) {
            float y;
            float x;
            if(this.orientation == 0) {
               x = (float)(width * page);
               // Icons sit a quarter of the view height from the edge, using integer division.
               y = (float)(this.getHeight() / 4);
            } else {
               y = (float)(width * page);
               x = (float)(this.getHeight() / 4);
            }

            // The current slot is skipped so the selected icon drawn next is not layered over an
            // unselected one.
            if(page != this.currentPage) {
               canvas.drawBitmap(bitmap, x, y, null);
            }
         }

         bitmap.recycle();
         Bitmap selected = BitmapFactory.decodeResource(this.getResources(), DrawableResources.ic_indicator_selected);
         float selectedX;
         float selectedY;
         if(this.orientation == 0) {
            // Placed by the selected icon's own width, so it lines up with the other slots only
            // when both images share a width.
            selectedX = (float)(selected.getWidth() * this.currentPage);
            selectedY = (float)(this.getHeight() / 4);
         } else {
            selectedY = (float)(selected.getWidth() * this.currentPage);
            selectedX = (float)(this.getHeight() / 4);
         }

         canvas.drawBitmap(selected, selectedX, selectedY, null);
         selected.recycle();
      }

   }
}
