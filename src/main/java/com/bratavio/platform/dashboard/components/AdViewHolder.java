/*
 * Shows an ad row in the dashboard list. `bind` sizes a native-express ad to the screen width and
 * builds it into the row's container, using the entry's label as the ad unit id. The container
 * stays hidden until the ad reports it has loaded.
 */
package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.dashboard.DashboardLabelEntry;
import com.bratavio.platform.ui.DimensionResources;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdListener;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;

class AdViewHolder extends BaseViewHolder implements AdListener
{
	final MenuAdapter adapter;
	BaseAd adView;
	FrameLayout adContainer;

	AdViewHolder(MenuAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		adContainer = (FrameLayout) itemView.findViewById(ViewIds.flContent);
	}

	@Override
	public void bind(DashboardEntry entry)
	{
		// Reads the full display size in pixels, so the ad width follows the screen rather than
		// this row's measured width.
		Display display = ((WindowManager) adContainer.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		int margin = itemView.getContext().
                getResources().getDimensionPixelSize(DimensionResources.menu_card_side_margin);
		// Only one margin value is subtracted. For example, a 1080 px display with a 32 px margin
		// gives 1048 px.
		int width = point.x - margin;
		// Hidden first so a row whose ad never loads takes no space; onAdLoaded is the only place
		// it becomes visible again.
		adContainer.setVisibility(View.GONE);
		int dpWidth = (int) UiUtils.pxToDp(width, adContainer.getContext());

		// The width goes to AdRequestOptions in dp, via UiUtils.pxToDp, alongside the fixed 140.
		// The entry must be a DashboardLabelEntry, or the cast throws ClassCastException.
		adView = new AdBuilder()
		.setAdSizeProvider(new AdRequestOptions(dpWidth, 140))
		.setAdType(AdType.NATIVE_EXPRESS)
		.setContainer(adContainer)
		.setAdUnitId(((DashboardLabelEntry) entry).getLabel()).build();

		// If the builder returns null, no listener is set and the container stays gone.
		if (adView != null)
		{
			adView.setListener(this);
			adView.show();
		}
	}

	@Override
	public void onAdOpened()
	{

	}

	@Override
	public void onAdFailed(int errorCode)
	{
	}

	@Override
	public void onAdImpression()
	{

	}

	@Override
	public void onAdLoaded()
	{
		adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdClosed()
	{

	}

	@Override
	public void onAdLeftApplication()
	{
	}
}
