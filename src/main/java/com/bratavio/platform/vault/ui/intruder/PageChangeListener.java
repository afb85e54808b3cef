/*
 * Keeps the intruder card's controls in step with the pager. Once a swipe settles, it records the
 * shown index in the host. It hides the previous or next button at either end of the list. It
 * shows that image's formatted timestamp together with the card's subtext.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.vault.VaultStrings;

class PageChangeListener implements  ViewPager.OnPageChangeListener {
	PageChangeListener(IntruderCardFragment host) {
		this.host=host;
	}
	final IntruderCardFragment host;
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			host.imageIndex = host.viewPager.getCurrentItem();
	
			if (host.imageIndex == 0) {
				host.prevButton.setVisibility(View.INVISIBLE);
				// With a single image this size check fails, so index 0 hides prev and leaves next
				// as it was.
				if(host.intruderImages!=null && host.intruderImages.size()>1)
				host.nextButton.setVisibility(View.VISIBLE);
				
			} else if (host.intruderImages!=null && host.imageIndex == host.intruderImages.size()-1) {
				host.prevButton.setVisibility(View.VISIBLE);
				host.nextButton.setVisibility(View.INVISIBLE);
			} else {
				host.prevButton.setVisibility(View.VISIBLE);
				host.nextButton.setVisibility(View.VISIBLE);
			}
	
			String text = DateTimeUtils.formatMillis(host.intruderImages.get(host.imageIndex).timestamp);

			host.dateText.setText(text);

			host.stateText.setText(host.getString(VaultStrings.lbl_vault_intruder_card_subtext));
		}
	}
	
	@Override
	public void onPageScrolled(int i, float v, int i2) {}


	@Override
	public void onPageSelected(int i) {}



}
