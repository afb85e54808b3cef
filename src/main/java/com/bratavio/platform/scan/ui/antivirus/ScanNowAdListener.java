package com.bratavio.platform.scan.ui.antivirus;

import android.view.View;

import com.bratavio.sdk.ads.AdListener;

/**
 * Banner ad listener of the scan-now card: the ad container, hidden at first, is shown once an ad
 * has loaded and hidden again when loading fails.
 */
class ScanNowAdListener implements AdListener {
    final AvScanNowFragment fragment;

    ScanNowAdListener(AvScanNowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFailed(int errorCode) {
        if (fragment.adContainer != null) {
            fragment.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
        if (fragment.adContainer != null) {
            fragment.adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLeftApplication() {
    }
}
