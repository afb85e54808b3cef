package com.bratavio.platform.charting.legend;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bratavio.platform.charting.data.BarData;
import com.bratavio.platform.charting.data.BarEntry;
import com.bratavio.platform.charting.data.BarDataSet;
import com.bratavio.platform.charting.interfaces.BarDataProvider;
import com.bratavio.platform.charting.utils.ChartAnimator;
import com.bratavio.platform.charting.utils.Transformer;
import com.bratavio.platform.charting.utils.ViewPortHandler;

/**
 * Draws the bars of a bar chart: one slot per x index (per data set, with the group space between
 * groups), each bar as wide as its slot less the data set's bar space.
 */
public class BarChartRenderer {

	private final BarDataProvider chart;
	private final ChartAnimator animator;
	private final ViewPortHandler viewPortHandler;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bar = new RectF();

	public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		this.chart = chart;
		this.animator = animator;
		this.viewPortHandler = viewPortHandler;
		barPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setColor(0x22000000);
	}

	public void drawData(Canvas canvas) {
		BarData data = chart.getBarData();
		if (data == null) {
			return;
		}
		Transformer transformer = chart.getTransformer();
		int setCount = data.getDataSetCount();
		float groupSpace = data.getGroupSpace();
		for (int s = 0; s < setCount; s++) {
			BarDataSet set = data.getDataSetByIndex(s);
			float half = (1f - set.getBarSpace()) / 2f;
			for (BarEntry entry : set.getEntries()) {
				int index = entry.getXIndex();
				float x = index * setCount + s + groupSpace * index + groupSpace / 2f;
				float left = transformer.xToPixel(x - half);
				float right = transformer.xToPixel(x + half);
				if (right < viewPortHandler.contentLeft() || left > viewPortHandler.contentRight()) {
					continue;
				}
				if (chart.isDrawBarShadow()) {
					bar.set(left, viewPortHandler.contentTop(), right, viewPortHandler.contentBottom());
					canvas.drawRect(bar, shadowPaint);
				}
				float top = transformer.yToPixel(Math.max(0f, entry.getVal()) * animator.getPhaseY());
				bar.set(left, top, right, viewPortHandler.contentBottom());
				int color = set.getColor(index);
				if (index == chart.getHighlightedIndex()) {
					color = (color & 0x00FFFFFF) | 0xB0000000;
				}
				barPaint.setColor(color);
				canvas.drawRect(bar, barPaint);
			}
		}
	}
}
