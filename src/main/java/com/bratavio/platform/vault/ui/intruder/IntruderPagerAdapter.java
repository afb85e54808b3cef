/*
 * Supplies the pages of the intruder image pager, one full-size ImageView for each entry in the
 * host fragment's intruderImages list. The list is read on every call, so the page count follows
 * it. The view itself is the page key: isViewFromObject compares identity, and destroyItem removes
 * that same view. An image is loaded from its entry's file path only when the file exists.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;

class IntruderPagerAdapter extends PagerAdapter {
	final IntruderCardFragment host;
	
	IntruderPagerAdapter(IntruderCardFragment host) {
		this.host=host;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager shows nothing until the host fills it.
		return host.intruderImages!=null?host.intruderImages.size():0;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == ((ImageView) obj);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		((ViewPager) container).removeView((ImageView) object);
	
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		ImageView imageView = null;
		// Uses the host activity as the view's context, and the container's context when the
		// fragment is detached.
		if(host.getActivity()!=null)
		imageView = new ImageView(host.getActivity()) ;
		else
		imageView = new ImageView(container.getContext()) ;
		if(host.intruderImages!=null){
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
	
			String imgFilePath = host.intruderImages.get(position).filePath;
			LogHelper.log("VAULT", 1,
					"FrgVaultIntruderCard : Intruder adapter : Binding intruder image  : "
					+ imgFilePath);
	
			if (imgFilePath != null) {
				File file = new File(imgFilePath);
				if (file.exists()) {
	
					imageView.setImageDrawable(BitmapDrawable.createFromPath(imgFilePath));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
	
				
			}
			((ViewPager) container).addView(imageView);
		}
		return imageView;
	
	}
	
}
