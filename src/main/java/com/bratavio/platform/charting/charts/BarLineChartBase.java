package com.bratavio.platform.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bratavio.platform.charting.components.Legend;
import com.bratavio.platform.charting.components.BarDescriptions;
import com.bratavio.platform.charting.components.XAxis;
import com.bratavio.platform.charting.components.YAxis;
import com.bratavio.platform.charting.data.BarData;
import com.bratavio.platform.charting.highlight.Highlight;
import com.bratavio.platform.charting.legend.XAxisRendererBarChart;
import com.bratavio.platform.charting.legend.BarChartRenderer;
import com.bratavio.platform.charting.utils.ChartAnimator;
import com.bratavio.platform.charting.utils.Transformer;
import com.bratavio.platform.charting.utils.ViewPortHandler;

/**
 * Base of the bar chart: holds the data, axes and renderers, works out the value range and draws
 * the bars, x labels and limit lines on the view's canvas. A tap highlights the bar under it when
 * highlighting is on.
 */
public abstract class BarLineChartBase<T extends BarData> extends View {

	/** the data shown */
	protected T data;
	/** true while no data is set */
	protected boolean dataNotSet = true;

	/** bar renderer */
	protected BarChartRenderer renderer;
	/** x-axis renderer */
	protected XAxisRendererBarChart xAxisRenderer;

	/** lowest x value shown */
	protected float xChartMin = 0f;
	/** highest x value shown */
	protected float xChartMax = 0f;
	/** x range of the data */
	protected float deltaX = 1f;

	protected float yMax = 0f;

	protected XAxis xAxis;
	protected YAxis axisLeft;
	protected YAxis axisRight;
	protected Legend legend;
	protected BarDescriptions descriptionText;
	protected String description = "";

	protected ChartAnimator animator;
	protected ViewPortHandler viewPortHandler;
	/** maps values to pixels */
	protected Transformer leftAxisTransformer;

	protected boolean defaultZoomEnabled;
	protected float initialZoomLevel = 1f;

	private int maxVisibleValueCount = 100;
	private boolean pinchZoom;
	private boolean highlightEnabled = true;
	private boolean scaleEnabled = true;
	private boolean doubleTapToZoom = true;
	private int highlightedIndex = -1;

	private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarLineChartBase(Context context) {
		super(context);
		initialize();
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize() {
		animator = new ChartAnimator();
		viewPortHandler = new ViewPortHandler();
		leftAxisTransformer = new Transformer(viewPortHandler);
		xAxis = new XAxis();
		axisLeft = new YAxis();
		axisRight = new YAxis();
		legend = new Legend();
		noDataPaint.setColor(0xFF757575);
		noDataPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Works out the x range (one slot per x value) and the highest y value. */
	protected void calcMinMax() {
		deltaX = Math.max(0, data.getXValCount() - 1);
		yMax = data.getYMax();
		for (com.bratavio.platform.charting.components.LimitLine line : axisLeft.getLimitLines()) {
			yMax = Math.max(yMax, line.getLimit());
		}
		xChartMax = xChartMin + deltaX;
	}

	public abstract Highlight getHighlightByTouchPoint(float x, float y);

	public void setData(T data) {
		this.data = data;
		dataNotSet = data == null;
		highlightedIndex = -1;
		if (data != null) {
			calcMinMax();
		}
		invalidate();
	}

	public T getData() {
		return data;
	}

	public Transformer getTransformer() {
		return leftAxisTransformer;
	}

	public float getYChartMax() {
		return yMax;
	}

	public int getHighlightedIndex() {
		return highlightedIndex;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMaxVisibleValueCount(int count) {
		this.maxVisibleValueCount = count;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		this.highlightEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		this.doubleTapToZoom = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!highlightEnabled || dataNotSet) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
			highlightedIndex = h == null ? -1 : h.getXIndex();
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		if (dataNotSet || data == null) {
			noDataPaint.setTextSize(14 * density);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, noDataPaint);
			return;
		}
		float labelSpace = (xAxis.getTextSize() + 8) * density;
		viewPortHandler.setChartDimens(getWidth(), getHeight(), getPaddingLeft() + 4 * density,
				getPaddingTop() + 8 * density, getPaddingRight() + 4 * density, getPaddingBottom() + labelSpace);
		leftAxisTransformer.prepareMatrix(xChartMin, xChartMax, yMax * 1.1f);
		renderer.drawData(canvas);
		xAxisRenderer.renderLimitLines(canvas, axisLeft);
		xAxisRenderer.renderAxisLabels(canvas, density);
	}
}
