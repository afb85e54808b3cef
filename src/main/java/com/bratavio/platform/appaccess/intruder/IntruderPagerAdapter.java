/*
 * Supplies one full-page ImageView per intruder record to a ViewPager, reading the records from
 * the owner fragment's intruders field, which IntruderLoadTask replaces. Each page's view is also
 * its key object, so instantiateItem returns the view it added and destroyItem removes that same
 * view.
 */
package com.bratavio.platform.appaccess.intruder;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.intruder.ImageInfo;

import java.io.File;

class IntruderPagerAdapter extends PagerAdapter {

    final IntruderCardFragment owner;

    IntruderPagerAdapter(IntruderCardFragment intruderCardFragment) {
        this.owner = intruderCardFragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return this.owner.intruders != null ? this.owner.intruders.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object value) {
        return view == ((ImageView) value);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = null;

        if (this.owner.getContext() != null) {
            imageView = new ImageView(this.owner.getContext());
        }

        if (this.owner.intruders != null) {
            // -1 is MATCH_PARENT for both width and height.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            String fileName = ((ImageInfo) this.owner.intruders.get(position)).filePath;

            LogHelper.log("APP ACCESS", 1, "Intruder adapter : Binding intruder image  : " + fileName);

            // A missing path or file leaves the page blank, but the view is still added, so pages
            // and views stay in step.
            if (fileName != null) {
                if ((new File(fileName)).exists()) {
                    // FIT_XY stretches the image to fill the page without keeping its aspect
                    // ratio.
                    imageView.setImageDrawable(BitmapDrawable.createFromPath(fileName));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            ((ViewPager) container).addView(imageView);
        }

        return imageView;
    }
}
