/*
 * Dashboard card that prompts the user to turn on browsing and phishing protection and shows a
 * result state once it is on. onResume chooses between the prompt and the result from the stored
 * setting. The card action (shareCard) either launches a permission wizard for the accessibility
 * permissions on Marshmallow and later, or goes straight to enableProtection. The wizard's answer
 * returns through onActivityResult with request code 102, which enables protection only if every
 * status is true. enableProtection checks policy 8, then the engine state, and only then stores
 * the setting and switches to the result view.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import com.bratavio.platform.websecurity.CallRecord;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.controller.WebSecurityController;
import com.bratavio.platform.websecurity.controller.WebSecurityEngineHelper;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;

import java.util.ArrayList;

public class BrowsingProtectionCard extends PromoCardFragment{
	@Override
	public String getAnalyticsName() {
		return "Block Websites"
				+ ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_browsing_protection_card);
	}
	
	@Override
	public int getCardId() {
		return 11;
	}

	@Override
	public int getAnimationCategory() {
		return 6;
	}

	@Override
	public void onAnimationCompleted(CardAnimationView view) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setTitle(ResourceUtils.getString(WebSecurityStrings.lbl_pc_block_websites_heading));
		this.setStateLevel(3);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The setting is re-read on every resume. When it is off, the action text and button are
		// shown again.
		if (WebSecuritySettingsController.isBrowsingAndPhishingProtection()){
			showResultScreen();
		} else {
			this.setActionDesc(ResourceUtils.getString(WebSecurityStrings.lbl_bp_card_action_text));
			this.setActionVisible(true);
			this.setActionText(ResourceUtils.getString(WebSecurityStrings.lbl_pc_block_websites_title));
		}
	}

	@Override
	public void shareCard() {
		LogHelper.log("WEB SECURITY", 1,
				"Enable Browsing and Phishing Protection from card");

		// Ask for the missing permissions first, otherwise enable protection right away
		if (DeviceInfo.isMarshmallowOrLater()
				&& !PermissionUtil.hasAllPermissions(CallRecord.accessibilityPermissions)) {
			// The returned boolean is not used here. When the wizard is launched, enabling
			// continues later in onActivityResult case 102.
			startPermissionRequest();
		} else {
			enableProtection();
		}
	}

	@Override
	public void openConfig() {
		LogHelper.log("WEB SECURITY", 1,
				"Config clicked from Browsing and Phishing Protection card");

		/** CHECK ACCESSIBILITY permission */
		if (DeviceInfo.isMarshmallowOrLater()
				&& !PermissionUtil.hasAllPermissions(CallRecord.accessibilityPermissions)) {
			// When permissions are missing, the config action only clears the stored permission
			// state and opens no screen.
			PermissionUtil.clearPermissionState();

		}else if(!ApplicationManager.getInstance().getPolicyHandler().isEnabled(8)){
            String message=LicenseHelper.getStatusMessage();

            if(!StringUtils.isEmpty(message)){
                UiUtils.makeToast(message, Toast.LENGTH_SHORT);
            }
        }else {
            // Reached only when permissions are present and policy 8 is on.
            ScanUtil.showAVSettings(false);
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 100: {
                // -1 is Activity.RESULT_OK. Protection is enabled here only when
                // startPermissionRequest finds nothing denied. Otherwise the wizard is launched
                // and case 102 continues the flow.
                if (-1 == resultCode && startPermissionRequest()) {
                    enableProtection();
                }
                break;
            }

            // A single false status clears the state and returns without enabling. A null intent
            // leaves protection off; a null status array counts as all granted.
            case 102: {
                LogHelper.log("WEB SECURITY", 1,
                        " REQUEST_CODE_PERMISSION");
                if (data != null) {
                    // Get status of permissions passed
                    boolean[] originalRequestedPermissionsState = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);

                    if (originalRequestedPermissionsState != null) {
                        for (boolean status : originalRequestedPermissionsState) {
                            if (!status) {
                                PermissionUtil.clearPermissionState();
                                return;
                            }
                        }
                    }
                    enableProtection();
                }
                break;
            }

        }
    }

	public void enableProtection(){
        // Same license gate as openConfig. When the policy is off, no setting is written and the
        // card keeps its prompt.
        if (!ApplicationManager.getInstance().getPolicyHandler().isEnabled(8)) {
            String message = LicenseHelper.getStatusMessage();

            if (!StringUtils.isEmpty(message)) {
                UiUtils.makeToast(message, Toast.LENGTH_SHORT);
            }
        }
        else if (!WebSecurityEngineHelper.isEnabled()){
			LogHelper.log("WEB SECURITY", 1,
					"FRG PC bowsing card is isEngineActivated false");
			// When the engine is not enabled, the service is switched off, the failure toast is
			// shown and the service is switched on again. The protection setting is left
			// unchanged, so the card still shows its action.
			WebSecurityController.setWebSecurityServiceEnabled(false);
			UiUtils.makeToast(WebSecurityStrings.lbl_pc_websec_init_failed, Toast.LENGTH_LONG);
			WebSecurityController.setWebSecurityServiceEnabled(true);
		} else {
			LogHelper.log("WEB SECURITY", 1,
					"FRG PC bowsing card is isEngineActivated true");
			// This is written before the result screen, so the next onResume, which re-reads it,
			// keeps the result view.
			WebSecuritySettingsController.setBrowsingAndPhishingProtection(true);
			LogHelper.log("WEB SECURITY",1, "FrgPcBrowsingProtectionCard showResultScreen");
			showResultScreen();
            openSummary();
			// The first string is used as a format with the second as its argument, then a space
			// and the third string are appended. A format "A %s" with argument "B" and suffix "C"
			// gives "A B C".
			String label = String.format(
					ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_enabled),
					ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_bp)) + " "
					+ ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_card);
			GoogleAnalyticsTracker.getInstance().sendEvent("Block Websites",
					"Setting Changed", label, null);
		}
	}

    /**
     * Returns true when the denied list is null or empty. Otherwise it starts the wizard with the
     * denied permissions bundled under EXTRA_FRAGMENT_ARGS for request code 102, and returns
     * false.
     */
    private boolean startPermissionRequest() {
        // Check for pending permissions that are needed
        ArrayList<String> deniedList = PermissionUtil.getDeniedPermissions(getActivity(),
                CallRecord.accessibilityPermissions);
        if (deniedList != null && deniedList.size() > 0) {
            // Start permission wizard activity
            Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedList);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            startActivityForResult(intent, 102);
            return false;
        } else {
            return true;
        }
    }
	/**
	 * Only changes the card's UI; the setting itself is written by enableProtection.
	 */
	private void showResultScreen() {
		this.setActionDesc(ResourceUtils.getString(WebSecurityStrings.lbl_bp_card_result_action_text));
		this.setActionVisible(false);
	}
}
