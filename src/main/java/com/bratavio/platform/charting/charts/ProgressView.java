/*
 * Builds a two-part progress bar with a header, an optional secondary header and a legend. The
 * legend has a color swatch, a percentage label and a value label for each part. Styled attributes
 * are read only in the two-argument constructor, before initViews inflates the layout and pushes
 * those fields into the child views. After that, setProgressValues fills the bar and labels,
 * setColors tints both drawable layers and swatches, and animateProgress replays the fill using
 * the stored primary percentage.
 */
package com.bratavio.platform.charting.charts;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.platform.charting.ChartLayout;
import com.bratavio.platform.charting.ChartStrings;
import com.bratavio.platform.charting.ColorResources;
import com.bratavio.platform.charting.IdResources;
import com.bratavio.platform.charting.ChartStyleable;

public class ProgressView extends RelativeLayout {

	private TextView headerView, primaryValueView, secondaryValueView,
			primaryProgressView, secondaryProgressView, secondaryHeaderView;

	/**
	 * Colors used both as tints for the progress drawable layers and as swatch backgrounds;
	 * setColors keeps them in sync.
	 */
	int primaryColor, secondaryColor;

	private ImageView primaryImage, secondaryImage;

	private ProgressBar progressBar;

	/**
	 * Copies of the last values passed to setProgressValues or the header setters, kept so the
	 * getters can return them.
	 */
	private String headerText, secondaryHeaderText, strPrimaryValue,
			strSecondaryValue, primaryText, secondaryText;

	/**
	 * Share of the bar, in percent, filled by the primary layer; the secondary share is always
	 * derived as 100 minus this value.
	 */
	private int primaryProgress;

	private String headerTextStyle = "normal", secondaryHeaderTextStyle = "normal", legendTextStyle = "normal";
	
	/**
	 * Attributes must be read before initViews runs, because initViews applies headerText, the
	 * colors and the style strings to the freshly inflated views.
	 */
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				ChartStyleable.ProgressView, 0, 0);
		headerText = a
				.getString(ChartStyleable.ProgressView_headerText);
		secondaryHeaderText = a
				.getString(ChartStyleable.ProgressView_secondaryHeaderText);
		primaryColor = a
				.getColor(
						ChartStyleable.ProgressView_primaryColor,
						getResources()
								.getColor(
									ColorResources.chart_light_sky_blue));
		secondaryColor = a.getColor(
				ChartStyleable.ProgressView_secondaryColor, getResources()
						.getColor(ColorResources.chart_orange));
		headerTextStyle = a.getString(ChartStyleable.ProgressView_headerTextStyle); 
		secondaryHeaderTextStyle = a.getString(ChartStyleable.ProgressView_secondaryHeaderTextStyle);
		legendTextStyle = a.getString(ChartStyleable.ProgressView_legendTextStyle);
		a.recycle();
		
		// TypedArray.getString returns null for an unset attribute, and switching on a null String
		// in applyTextStyle would throw NullPointerException, so each style falls back to
		// "normal".
		if(headerTextStyle==null)
			headerTextStyle = "normal";
		
		if(secondaryHeaderTextStyle==null)
			secondaryHeaderTextStyle = "normal";
		
		if(legendTextStyle==null)
			legendTextStyle = "normal";
		
		initViews();
	}

	public ProgressView(Context context) {
		super(context);
		initViews();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	} 
	
	/**
	 * Maps a style name to a Typeface style on the view's current font family. An unknown name
	 * leaves the typeface unchanged, while a null name throws NullPointerException because the
	 * switch is on a String.
	 */
	private void applyTextStyle(TextView textView,String attribute){
		switch (attribute) {
		case "normal":
			textView.setTypeface(null, Typeface.NORMAL);
			break;
		case "bold":
			textView.setTypeface(null, Typeface.BOLD);
			break;
		case "italic":
			textView.setTypeface(null, Typeface.ITALIC);
			break;
		case "bold_italic":
			textView.setTypeface(null, Typeface.BOLD_ITALIC);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {

		// Inflates the layout with this view as its parent, so the findViewById lookups below
		// search this view's own children.
		inflate(getContext(), ChartLayout.chart_progress_view, this);

		this.headerView = (TextView) this.findViewById(IdResources.tvTitle);

		this.secondaryHeaderView = (TextView) this
				.findViewById(IdResources.tvTitleSecondary);

		this.primaryProgressView = (TextView) this
				.findViewById(IdResources.tvPrimaryProgress);

		this.secondaryProgressView = (TextView) this
				.findViewById(IdResources.tvSecondaryProgress);

		this.primaryValueView = (TextView) this
				.findViewById(IdResources.tvPrimaryValue);

		this.secondaryValueView = (TextView) this
				.findViewById(IdResources.tvSecondaryValue);

		this.primaryImage = (ImageView) this.findViewById(IdResources.ivPrimary);

		this.secondaryImage = (ImageView) this
				.findViewById(IdResources.ivSecondary);

		this.progressBar = (ProgressBar) this.findViewById(IdResources.progress);
		
		//applying style to textview
		applyTextStyle(headerView, headerTextStyle);
		applyTextStyle(secondaryHeaderView, secondaryHeaderTextStyle);
		applyTextStyle(primaryValueView, legendTextStyle);
		applyTextStyle(secondaryValueView, legendTextStyle);
		applyTextStyle(primaryProgressView, legendTextStyle);
		applyTextStyle(secondaryProgressView, legendTextStyle);
		applyTextStyle(primaryValueView, legendTextStyle);
		
		// A null headerText, as from the one- and three-argument constructors, sets empty text.
		this.headerView.setText(headerText);

		// The secondary header is only made visible here when text was supplied; otherwise it
		// keeps whatever visibility the layout gives it.
		if (secondaryHeaderText != null) {
			this.secondaryHeaderView.setVisibility(VISIBLE);
			this.secondaryHeaderView.setText(secondaryHeaderText);
		}
		this.primaryImage.setBackgroundColor(primaryColor);
		this.secondaryImage.setBackgroundColor(secondaryColor);

		this.progressBar.setProgress(primaryProgress);

		// The secondary layer always spans the whole bar and the primary layer is drawn over it.
		// With primaryProgress 30, the primary color covers 30% and the visible secondary color
		// covers the remaining 70%.
		this.progressBar.setSecondaryProgress(100);

		this.progressBar.setMax(100);

		setColors(primaryColor, secondaryColor);
	}

	/**
	 * Assumes the progress drawable is a LayerDrawable with layers whose ids are
	 * android.R.id.progress and android.R.id.secondaryProgress. A missing layer yields null and
	 * the tint call throws.
	 */
	public void setColors(int primaryColor, int secondaryColor) {
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;

		// tint the layers of the progress drawable
		LayerDrawable drawable = (LayerDrawable) this.progressBar
				.getProgressDrawable();
		// SRC_ATOP recolors only the layer's painted pixels, keeping its shape and transparency.
		drawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(
				this.primaryColor, PorterDuff.Mode.SRC_ATOP);
		drawable.findDrawableByLayerId(android.R.id.secondaryProgress)
				.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_ATOP);

		this.primaryImage.setBackgroundColor(this.primaryColor);
		this.secondaryImage.setBackgroundColor(this.secondaryColor);
	}

	public void setHeaderTextVisibility(int visibility_type) {
		this.headerView.setVisibility(visibility_type);
	}

	public void setSecondaryHeaderTextVisibility(int visibility_type) {
		this.secondaryHeaderView.setVisibility(visibility_type);
	}

	/**
	 * Hides or shows the four legend labels and both swatches together, so the legend never
	 * appears half visible.
	 */
	public void setLegendVisibility(int visibility_type) {
		this.secondaryProgressView.setVisibility(visibility_type);
		this.primaryProgressView.setVisibility(visibility_type);
		this.secondaryValueView.setVisibility(visibility_type);
		this.primaryValueView.setVisibility(visibility_type);
		this.secondaryImage.setVisibility(visibility_type);
		this.primaryImage.setVisibility(visibility_type);
	}

	public void setHeaderTextSize(float size_sp) {
		this.headerView.setTextSize(size_sp);
	}

	public void setSecondaryHeaderTextSize(float size_sp) {
		this.secondaryHeaderView.setTextSize(size_sp);
	}
	
	//Style = "normal/bold/italic/bold_italic"
	public void setHeaderTextStyle(String style){
		applyTextStyle(headerView, style);
	}
	
	//Style = "normal/bold/italic/bold_italic"
	public void setSecondaryHeaderTextStyle(String style){
		applyTextStyle(secondaryHeaderView, style);
	}
	
	//Style = "normal/bold/italic/bold_italic"
	public void setLegendTextStyle(String style){
		applyTextStyle(primaryValueView, style);
		applyTextStyle(secondaryValueView, style);
		applyTextStyle(primaryProgressView, style);
		applyTextStyle(secondaryProgressView, style);
		applyTextStyle(primaryValueView, style);
	}

	public void setHeaderText(String titleText) {
		this.headerText = titleText;
		this.headerView.setText(headerText);
	}

	/**
	 * Always makes the secondary header visible, even when titleText is null.
	 */
	public void setSecondaryHeaderText(String titleText) {
		this.secondaryHeaderText = titleText;
		this.secondaryHeaderView.setVisibility(VISIBLE);
		this.secondaryHeaderView.setText(secondaryHeaderText);
	}

	/**
	 * Only the four legend labels are resized; the swatch images keep their size.
	 */
	public void setLegendTextSize(int size_sp) {
		this.secondaryProgressView.setTextSize(size_sp);
		this.primaryProgressView.setTextSize(size_sp);
		this.secondaryValueView.setTextSize(size_sp);
		this.primaryValueView.setTextSize(size_sp);
	}

	public void setHeaderTextColor(int textColor) {
		this.headerView.setTextColor(textColor);
	}

	public void setSecondaryHeaderTextColor(int textColor) {
		this.secondaryHeaderView.setTextColor(textColor);
	}

	/**
	 * Stores every argument for the getters, then updates the bar and labels. The bar clamps
	 * progress to 0..100, but the labels show the raw numbers, so 120 would read 120 and -20.
	 */
	public void setProgressValues(int primaryProgress,
			String strPrimaryValue, String strSecondaryValue,
			String primaryText, String secondaryText) {
		this.primaryProgress = primaryProgress;
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.strPrimaryValue = strPrimaryValue;
		this.strSecondaryValue = strSecondaryValue;
		this.progressBar.setProgress(primaryProgress); 

		this.progressBar.setSecondaryProgress(100);

		// The format resource receives the percentage as an int followed by the caption. For
		// primaryProgress 30, the primary label gets 30 and the secondary label gets 100 - 30 =
		// 70.
		this.primaryProgressView.setText(String.format(
				getResources().getString(
						ChartStrings.progress_view_value_format),
				primaryProgress, primaryText));
		this.secondaryProgressView.setText(String.format(getResources()
				.getString(ChartStrings.progress_view_value_format),
				(100 - primaryProgress), secondaryText));
		this.primaryValueView.setText(strPrimaryValue);
		this.secondaryValueView.setText(strSecondaryValue);
	}
 
	public String getPrimaryText() {
		return primaryText;
	}

	public String getSecondaryText() {
		return secondaryText;
	}
 
	public String getStrPrimaryValue() {
		return strPrimaryValue;
	}

	public String getStrSecondaryValue() {
		return strSecondaryValue;
	}

	public float getPrimaryProgress() {
		return primaryProgress;
	}

	/**
	 * Derived rather than stored, so it always matches the secondary label written by
	 * setProgressValues.
	 */
	public float getSecondaryProgress() {
		return (100 - primaryProgress);
	}

	/**
	 * Animates from 0 to the stored primaryProgress. It should be called after setProgressValues,
	 * otherwise the target is whatever was last stored, initially 0.
	 */
	@TargetApi(11)
	public void animateProgress() {
		// The animation runs only when the device API level is above 11; on other devices the bar
		// keeps its current progress without animating.
		if (android.os.Build.VERSION.SDK_INT > 11) {
			// ObjectAnimator drives the "progress" property through ProgressBar.setProgress(int),
			// moving it linearly over 2300 ms.
			ObjectAnimator progressBarAnimator = ObjectAnimator.ofInt(
					progressBar, "progress", 0, primaryProgress); 
			progressBarAnimator.setDuration(2300);
			progressBarAnimator.setInterpolator(new LinearInterpolator());
			progressBarAnimator.start();
		}
	}
}
