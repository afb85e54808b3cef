/*
 * Promotional dashboard card for uninstall protection. While its view exists it is registered with
 * the application manager under notifier 10. handle reacts to event 56 with a result code of 8 by
 * posting refreshStatus to the UI thread. The card's action turns on device admin if protection is
 * off, or shows a toast if it is already on. The config action opens global settings. Once
 * protection is on, a refresh replaces the subtext, hides the action, notifies the dashboard and
 * opens the summary.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * UI Controller class for the Uninstall Protection - Promotional card. 
 *
 */
public class UninstallProtectionCardFragment extends PromoCardFragment implements Handler2 {

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Registered here and removed in onDestroyView, so the registration lasts as long as the
    	// card's view.
    	ApplicationManager.getInstance().addNotifier(10, this, 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
		super.onDestroyView();
		ApplicationManager.getInstance().removeNotifier(10, this, 0);
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(StringIds.lbl_uninstall_protection_heading));
        setSubText(getString(StringIds.lbl_uninstall_protection_promotional_card_subtext));
    	setStateLevel(3);
        setActionVisible(true);
        setActionText(StringIds.btn_title_uninstall_protection_promo_card_action);
    }
    
	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
		// No Card Animation for Promotional cards
	}
	
	@Override
	public void shareCard() {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.sendEvent("General Settings",
				"Card Operations",
				ResourceUtils.getString(StringIds.gs_analytics_uninstall_protection_promo_card_action), null);
		
		// Device admin is requested only while protection is off. Otherwise the toast is the only
		// effect.
		if (!GeneralSettings.isUninstallProtectionEnabled()) {
			SettingsUtils.setDeviceAdminActive(true);
		} else {
			UiUtils.makeToast(StringIds.toast_message_uninst_prote_already_enabled, 0);
		}
	}
	
	@Override
	public void openConfig() {
		LogHelper.log("SETTINGS", 3, "Config clicked from Uninstall Protection Promotional card.");
		startActivity(SettingsHelper.createGlobalSettingsIntent());
	}

	@Override
	public int getCardId() {
		return 1;
	}

	@Override
	public int getAnimationCategory() {
		return 6;
	}
	
	@Override
	public String getAnalyticsName() {
		return "General Settings" + getString(StringIds.google_analytics_uninstall_protection_promo_card);
	}
	
	@Override
    public int handle(int qhEvent, Object resultPayload) {
    	LogHelper.log("SETTINGS", 1, "Uninstall Protection Promotional card::eventNotify():qhEvent: " + qhEvent);
    	// Any other event, a null payload or a code other than 8 returns 3; only a refresh that
    	// has been posted returns 2.
    	if (56 == qhEvent) {
    		final ResultPayload rPayload = (ResultPayload) resultPayload;
    		if ((null == rPayload) || (8 != rPayload.getCode())) {
    			return 3;
    		}
			
			// The refresh changes views, so it is posted to the UI thread rather than run directly
			// in this callback.
			getHostActivity().runOnUiThread(new UninstallCardRefreshRunnable(this));
			
    		return 2;
    	}
    	return 3;
    }
	
	final void refreshStatus() {
		// Does nothing while protection is still off, so the card keeps its promotional text and
		// action.
		if(GeneralSettings.isUninstallProtectionEnabled()) {
			setSubText(StringIds.lbl_uninstall_protection_promotional_card_updated_subtext);
	    	setActionVisible(false);
	    	notifyDashboardClosed();
	    	openSummary();
		}
	}
}
