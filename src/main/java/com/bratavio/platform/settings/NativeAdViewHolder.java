/*
 * Shows a native express ad inside a settings row. bind hides the container, builds a new ad sized
 * to the width from UiHelper.getAdWidth and a height of 100, takes the ad unit id from the item's
 * value and registers this holder as listener. The container becomes visible only when onAdLoaded
 * fires.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.FrameLayout;

import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdListener;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;

class NativeAdViewHolder extends SettingViewHolder implements AdListener {

    BaseAd adLoader;
    FrameLayout adContainer;
    final SettingsListAdapter owner;

    NativeAdViewHolder(SettingsListAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        adContainer = (FrameLayout) itemView.findViewById(ViewIds.flContent);
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void setClickable(boolean clickable) {
        //not supported
    }

    @Override
    public void setEnabled(boolean enabled) {
        //not supported
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdFailed(int errorCode) {

    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdLoaded() {
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener clickListener) {
        // Hiding first keeps a recycled row from showing an earlier ad until the new one loads.
        adContainer.setVisibility(View.GONE);
        int width = UiHelper.getAdWidth(adContainer.getContext());
        AdRequestOptions adReqOptions = new AdRequestOptions(width, 100);

        adLoader = new AdBuilder()
                .setAdSizeProvider(adReqOptions)
                .setAdType(AdType.NATIVE_EXPRESS)
                .setContainer(adContainer)
                .setAdUnitId(((TextSettingItem) item).getValue())
                .build();
        // If build returns null no ad is requested and the container stays hidden.
        if (adLoader != null) {
            adLoader.setListener(this);
            adLoader.show();
        }
    }

}
