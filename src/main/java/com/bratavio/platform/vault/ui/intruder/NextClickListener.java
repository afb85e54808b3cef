/*
 * Each click on the bound view moves the host's pager forward one page with a smooth scroll.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.view.View;

class NextClickListener implements View.OnClickListener{
	final IntruderCardFragment host;
	
	
	
    NextClickListener(IntruderCardFragment host) {
        this.host=host;
    }
    
    @Override
    public void onClick(View view) {
		    int currentItem = host.viewPager.getCurrentItem();
		    host.viewPager.setCurrentItem(currentItem + 1, true);
    }
    
    
};
