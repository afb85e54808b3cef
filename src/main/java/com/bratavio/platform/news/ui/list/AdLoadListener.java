/*
 * Shows the ad container when the SDK reports a loaded ad; NewsListFragment.loadAd hides the
 * container before requesting, so the slot stays hidden unless an ad arrives.
 */
package com.bratavio.platform.news.ui.list;

import android.view.View;
import android.view.ViewGroup;

import com.bratavio.sdk.ads.AdListener;

class AdLoadListener implements AdListener {
    final ViewGroup adContainer;
    final NewsListFragment fragment;

    AdLoadListener(NewsListFragment fragment, ViewGroup adContainer) {
        this.fragment = fragment;
        this.adContainer = adContainer;
    }

    @Override
    public void onAdLoaded() {
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailed(int errorCode) {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }
}
