package com.bratavio.platform.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bratavio.platform.charting.data.PieEntry;

import java.util.ArrayList;

/**
 * A ring chart: one slice per entry, sized by its percent, with the first slice's label and value
 * in the middle.
 */
public class PieChart extends View {

	private ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;

	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		slicePaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF424242);
	}

	public void setChartData(ArrayList<PieEntry> entries) {
		this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
		invalidate();
	}

	/** Largest size the chart takes, in pixels. */
	public void setSize(int width, int height) {
		this.maxWidth = width;
		this.maxHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.min(Math.min(getMeasuredWidth(), maxWidth), Math.min(Math.max(getMeasuredHeight(), getMeasuredWidth()), maxHeight));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0 || entries.isEmpty()) {
			return;
		}
		float ring = size / 8f;
		slicePaint.setStrokeWidth(ring);
		oval.set(ring / 2, ring / 2, size - ring / 2, size - ring / 2);
		float start = -90f;
		for (PieEntry entry : entries) {
			float sweep = Float.isNaN(entry.getPercent()) ? 0f : entry.getPercent() * 3.6f;
			slicePaint.setColor(entry.getColor());
			canvas.drawArc(oval, start, sweep, false, slicePaint);
			start += sweep;
		}
		PieEntry first = entries.get(0);
		textPaint.setTextSize(size / 12f);
		canvas.drawText(first.getValueText() == null ? "" : first.getValueText(), size / 2, size / 2, textPaint);
		textPaint.setTextSize(size / 18f);
		canvas.drawText(first.getLabel() == null ? "" : first.getLabel(), size / 2, size / 2 + size / 10f, textPaint);
	}
}
