/*
 * Draws page dots for a bound ViewPager inside a horizontal scroll view. It registers itself as
 * the pager's page listener, redraws on every page event, then passes each event on to an optional
 * second listener. `setViewPager` must be called with a pager that has an adapter before
 * `setCurrentItem`. Each draw decodes two bitmaps and paints the unselected dot for every page
 * except the current one. The selected dot is then painted at the current page's slot.
 */
package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.bratavio.platform.ui.DrawableIds;

public class DashboardPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener
{
	private int scrollState;
	private int orientation;
	private ViewPager viewPager;
	private int currentPage;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public DashboardPageIndicator(Context context)
	{
		super(context);
	}

	public DashboardPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (isInEditMode())
		{
			return;
		}
	}

	/**
	 * A null pager is ignored and leaves any earlier binding in place. The pager's adapter must
	 * already be set, or IllegalStateException is thrown.
	 */
	public void setViewPager(ViewPager viewPager)
	{
		if (viewPager != null)
		{
			if (viewPager.getAdapter() == null)
			{
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}

			this.viewPager = viewPager;
			this.viewPager.setOnPageChangeListener(this);
			invalidate();
		}
	}

	/**
	 * Moves the bound pager and records the page directly, so the dot updates even before the
	 * pager reports a selection.
	 */
	public void setCurrentItem(int item)
	{
		if (viewPager == null)
		{
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		this.currentPage = item;
		invalidate();
	}

	/**
	 * This listener is called after the indicator has redrawn, for scroll, selection and
	 * scroll-state events alike.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.pageChangeListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		invalidate();
		if (pageChangeListener != null)
		{
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		this.currentPage = position;
		invalidate();
		if (pageChangeListener != null)
		{
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		this.scrollState = state;
		invalidate();
		if (pageChangeListener != null)
		{
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (viewPager != null)
		{
			// The page count is read from the adapter on every draw. With zero pages nothing is
			// drawn.
			int count = viewPager.getAdapter().getCount();
			if (count != 0)
			{
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_indicator_not_selected);
				// The spacing equals the dot width, so dots sit edge to edge. For example, with 24
				// px dots, page 3 starts at x = 72.
				int spacing = bitmap.getWidth();
				for (int i = 0; i < count; i++)
				{
					float canvasLeft = 0;
					float canvasTop = 0;
					// orientation 0 lays the indicators out horizontally
					if (orientation == 0)
					{
						canvasLeft = spacing * i;
						// Integer division, so a 50 px tall view gives a top of 12.
						canvasTop = getHeight() / 4;
					}
					else
					{
						canvasTop = spacing * i;
						canvasLeft = getHeight() / 4;
					}
					// The current page is skipped here so the selected bitmap drawn below is the
					// only dot in that slot.
					if (i != currentPage)
					{
						canvas.drawBitmap(bitmap, canvasLeft, canvasTop, null);
					}
				}

				// Each decoded bitmap is recycled right after use, since both are decoded again on
				// the next draw.
				bitmap.recycle();

				bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_indicator_selected);
				float canvasLeft = 0;
				float canvasTop = 0;
				// The spacing is recomputed from the selected bitmap, so its position depends on
				// that bitmap's own width.
				spacing = bitmap.getWidth();
				if (orientation == 0)
				{
					canvasLeft = spacing * currentPage;
					canvasTop = getHeight() / 4;
				}
				else
				{
					canvasTop = spacing * currentPage;
					canvasLeft = getHeight() / 4;
				}
				canvas.drawBitmap(bitmap, canvasLeft, canvasTop, null);

				bitmap.recycle();
			}
		}
	}
}
