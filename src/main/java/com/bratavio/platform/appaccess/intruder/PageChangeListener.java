/*
 * Keeps the intruder photo pager's arrows and caption in step with the page shown. It writes
 * straight into fields of the owning IntruderCardFragment. It stores the current index, toggles
 * the left and right buttons, and sends the photo's capture time and app details to the date view
 * and showIntruderInfoText.
 */
package com.bratavio.platform.appaccess.intruder;

import android.support.v4.view.ViewPager;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.sdk.intruder.ImageInfo;

/**
 * Pager callbacks for the intruder card; only onPageScrollStateChanged does work, and only when its argument is 0.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    final IntruderCardFragment fragment;

    PageChangeListener(IntruderCardFragment intrudercardfragment)
    {
        fragment = intrudercardfragment;
    }

    @Override
    public void onPageScrolled(int i, float f, int j)
    {
    }

    @Override
    public void onPageSelected(int i)
    {
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
        // Once the pager has settled, update the arrows and the info for the shown image
        if(i == 0)
        {
            fragment.currentIndex = fragment.pager.getCurrentItem();
            if(fragment.currentIndex == 0)
            {
                // Visibility 4 is INVISIBLE and 0 is VISIBLE. On the first page the right arrow is
                // shown only with two or more images; with one image it keeps its earlier state.
                // Example: with 3 images, index 2 takes the last-page branch, which shows the left
                // arrow and hides the right.
                fragment.leftButton.setVisibility(4);
                if(fragment.intruders != null && fragment.intruders.size() > 1)
                    fragment.rightButton.setVisibility(0);
            } else
            if(fragment.intruders != null && fragment.currentIndex == -1 + fragment.intruders.size())
            {
                fragment.leftButton.setVisibility(0);
                fragment.rightButton.setVisibility(4);
            } else
            {
                fragment.leftButton.setVisibility(0);
                fragment.rightButton.setVisibility(0);
            }
            // The pattern gives day, short month name, year, then 12-hour time with an AM/PM
            // marker.
            String formattedDate = DateTimeUtils.formatMillisWithPattern(((ImageInfo)fragment.intruders.get(fragment.currentIndex)).timestamp, "dd MMM yyyy, hh:mm a");
            String appName = ((ImageInfo)fragment.intruders.get(fragment.currentIndex)).appName;
            String packageName = ((ImageInfo)fragment.intruders.get(fragment.currentIndex)).appPackageName;
            if(fragment.dateView != null)
                fragment.dateView.setText(formattedDate);
            // The package name is passed before the app name.
            fragment.showIntruderInfoText(packageName, appName);
        }
    }
}
