package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.view.View;

import com.bratavio.sdk.ads.AdListener;

class DetailsLoadCallback implements AdListener  {

	final ForceStopHelper holder;

	DetailsLoadCallback(ForceStopHelper oo) {
		holder = oo;
	}

	@Override
	public void onAdLoaded() {
		// The ad container is shown only after an ad loads. The other callbacks leave it as
		// is.
		holder.host.contentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdFailed(int errorCode) {
	}
}
