/*
 * Dashboard promotion card that invites the user to update their details. Both the card's action
 * and its config launch the intent from LicenseHelper.createHomeIntent for a result. When that
 * activity returns, the card checks that the version name and the build info's email id are both
 * set; if so, it opens the summary and hides its action button.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.views.CardAnimationView;

public class UserDetailsPromoCard extends PromoCardFragment {

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        // The card's state level, title, description and action text are set only after the base
        // class has set up the view.
        super.onViewCreated(view, savedInstanceState);
        
        setStateLevel(2);
        setTitle(StringResources.title_user_details_screen);
        setActionDesc(StringResources.license_card_user_details_promo);
        setActionText(StringResources.btn_update);
    }

    @Override
    public void shareCard() {
        launchUserDetails();
    }
    
    /**
     * Nothing is launched when LicenseHelper returns a null intent; request code 1 is passed here,
     * but onActivityResult reacts to any request code.
     */
    private void launchUserDetails() {
    	Intent intent = LicenseHelper.createHomeIntent(getActivity());
    	if(intent != null) {
    		startActivityForResult(intent, 1);
    	}    	
    }

    @Override
    public void openConfig() {
        launchUserDetails(); 
    }

    @Override
    public int getCardId() {
        return 88;
    }

    public int getPriority() {
        return 6;
    }

    @Override
    public int getAnimationCategory() {
        // Animation category 0: the default (security) set of card drawables.
        return 0;
    }

    @Override
    public String getAnalyticsName() {
        return "Registration: User Details promotion card";
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animView) {
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        String regValue = ApplicationManager.getInstance().getVersionName();
        String code = ApplicationManager.getInstance().getBuildInfo().getEmailId();
        // If either value is blank, the card is left unchanged and its action stays visible.
        if(StringUtils.isBlank(regValue) || StringUtils.isBlank(code)) {
            return;
        }
        openSummary();
        setActionVisible(false);
        openSummary();
    }

}
