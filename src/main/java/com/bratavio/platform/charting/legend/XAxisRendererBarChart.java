package com.bratavio.platform.charting.legend;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.TypedValue;

import com.bratavio.platform.charting.components.LimitLine;
import com.bratavio.platform.charting.components.XAxis;
import com.bratavio.platform.charting.components.XAxisPosition;
import com.bratavio.platform.charting.components.YAxis;
import com.bratavio.platform.charting.data.BarData;
import com.bratavio.platform.charting.interfaces.BarDataProvider;
import com.bratavio.platform.charting.utils.Transformer;
import com.bratavio.platform.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the x labels of a bar chart under (or over) the bars, every n-th label so that about
 * labelCount of them show, and the limit lines of the left axis.
 */
public class XAxisRendererBarChart {

	private final ViewPortHandler viewPortHandler;
	private final XAxis xAxis;
	private final Transformer transformer;
	private final BarDataProvider chart;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XAxisRendererBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer, BarDataProvider chart) {
		this.viewPortHandler = viewPortHandler;
		this.xAxis = xAxis;
		this.transformer = transformer;
		this.chart = chart;
		labelPaint.setColor(0xFF616161);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0xFFE53935);
	}

	public void renderAxisLabels(Canvas canvas, float density) {
		BarData data = chart.getBarData();
		if (data == null || !xAxis.isEnabled()) {
			return;
		}
		labelPaint.setTextSize(xAxis.getTextSize() * density);
		List<String> labels = data.getXVals();
		int setCount = Math.max(1, data.getDataSetCount());
		int step = Math.max(1, (int) Math.ceil(labels.size() / (double) xAxis.getLabelCount()));
		float y = xAxis.getPosition() == XAxisPosition.BOTTOM
				? viewPortHandler.contentBottom() + labelPaint.getTextSize() * 1.2f
				: viewPortHandler.contentTop() - labelPaint.getTextSize() * 0.4f;
		for (int i = 0; i < labels.size(); i += step) {
			float x = i * setCount + (setCount - 1) / 2f + data.getGroupSpace() * i + data.getGroupSpace() / 2f;
			canvas.drawText(labels.get(i) == null ? "" : labels.get(i), transformer.xToPixel(x), y, labelPaint);
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			canvas.drawLine(viewPortHandler.contentLeft(), viewPortHandler.contentBottom(),
					viewPortHandler.contentRight(), viewPortHandler.contentBottom(), labelPaint);
		}
	}

	public void renderLimitLines(Canvas canvas, YAxis axis) {
		for (LimitLine line : axis.getLimitLines()) {
			linePaint.setStrokeWidth(line.getLineWidth());
			float[] dash = line.getDash();
			linePaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] { dash[0], dash[1] }, dash[2]));
			float y = transformer.yToPixel(line.getLimit());
			canvas.drawLine(viewPortHandler.contentLeft(), y, viewPortHandler.contentRight(), y, linePaint);
		}
	}

	static float dp(float value, android.content.res.Resources res) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res.getDisplayMetrics());
	}
}
