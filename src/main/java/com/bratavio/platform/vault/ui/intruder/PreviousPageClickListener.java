/*
 * Moves the intruder card's pager back one page, with smooth scrolling, when the previous arrow is
 * tapped.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {

	final IntruderCardFragment fragment;

	PreviousPageClickListener(final IntruderCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final int currentItem = fragment.viewPager.getCurrentItem();
		fragment.viewPager.setCurrentItem(currentItem - 1, true);
	}

}
