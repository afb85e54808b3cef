/*
 * Ad listener that makes the given bottom-bar container visible once an ad loads. Every other ad
 * callback does nothing, including failure, so after a failed load the container keeps whatever
 * visibility it already had.
 */
package com.bratavio.sdk.appaccess;

import android.view.View;
import android.widget.FrameLayout;
import com.bratavio.sdk.ads.AdListener;

class ViewShowAnimationListener implements AdListener
{
    final LockScreenView overlay;
    final FrameLayout  container;


    ViewShowAnimationListener(LockScreenView overlay, FrameLayout bottomBar)
    {
        this.overlay = overlay;
        this.container = bottomBar;
    }

    @Override
    public void onAdLoaded()
    {
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailed(int errorCode)
    {

    }

    public void onAdImpression()
    {

    }

    @Override
    public void onAdLeftApplication()
    {

    }

    @Override
    public void onAdOpened()
    {

    }

    @Override
    public void onAdClosed()
    {
    }

}
