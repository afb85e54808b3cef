/*
 * Serves the block-websites dashboard feature: it builds the card, picks the card's launch target
 * and relays settings messages to WebSecurityPushHelper. The card's on/off label comes from the
 * parental-control setting and, on Marshmallow and later, from the accessibility-service
 * permission check. When feature code 8 is supported and the premium test passes, the card is
 * locked and its intent opens the premium screen instead of ScrPcSettings.
 * isWebSecurityUnavailable decides whether incoming settings messages are processed.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;
import android.util.Log;

import com.bratavio.java.event.EventSource;
import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.websecurity.CallRecord;
import com.bratavio.platform.websecurity.R;
import com.bratavio.platform.websecurity.push.settings.WebSecurityPushHelper;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.platform.websecurity.ui.activities.ScrPcSettings;

public class WebSecurityUtil {
	public static void initialize() {
		
	}

	private static Intent getSubMenuLaunchIntent2() {
		LogHelper.log("WEB SECURITY", Log.DEBUG, "WebSecurityUtil : getSubMenuLaunchIntent()"
					+ " : isPremiumFeature: " + FeatureFlags.isSupportedCode(8)
					+ " isPremiumPurchased: " + ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()
					+ " isPremiumExpired: " + ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver());

		final Intent intent;
		// The negated pair means hasPremiumLapsed is false or isPremiumOrTrialOver is true. This
		// is the same test that locks the card in getWebSecurityDashboardCard, so a card locked
		// there gets the premium intent.
		if (FeatureFlags.isSupportedCode(8) && !(ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()
					&& !ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver())) {
			LogHelper.log("WEB SECURITY", 1, "WebSecurityUtil : getSubMenuLaunchIntent"
						+ "() : Block Websites is Premium feature, show Go Premium screen");
			intent = PremiumDialogHelper.premiumIntent();
		} else {
			intent = new Intent(ApplicationManager.getInstance().getContext(),
					ScrPcSettings.class);

			intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		return intent;
	}

	public static JsonMessage getWebSecuritySettingsMessage2() {
		LogHelper.log("WEB SECURITY", 1, "WebSecurityUtil :  getWebSecuritySettingsMessage()");
		return WebSecurityPushHelper.getWebSecuritySettings();
	}

	public static String processWebSecuritySettingsMessage2(String jsonMessage) {
		LogHelper.log("WEB SECURITY", 1, "WebSecurityUtil :  processWebSecuritySettingsMessage()");
		// Returns null without touching the message when isWebSecurityUnavailable reports false;
		// only a true result lets the message through to the push helper.
		if(!isWebSecurityUnavailable()) {
			return null;
		}

		return WebSecurityPushHelper.processSettingsMessage(jsonMessage);
	}

	public static boolean hasAccessibilityPermission() {
		// Before Marshmallow the answer is always true; from Marshmallow on it depends on
		// PermissionUtil granting ACCESSIBILITY_SERVICE.
		if(DeviceInfo.isMarshmallowOrLater()) {
			if(PermissionUtil.hasAllPermissions(new String[] {"ACCESSIBILITY_SERVICE"})) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public static Object getWebSecurityDashboardCard() {
		// Exactly one label gets set while the other stays -1, except when the Marshmallow check
		// returns null or an empty array, where both stay -1. For example, parental control on
		// with a false first check result gives the off label and leaves onLabel at -1.
		int onLabel = -1;
		int offLabel;
		
		if (WebSecuritySettingsController.isParentalControl()) {
			if(DeviceInfo.isMarshmallowOrLater()) {
				boolean[] status2 = PermissionUtil.checkPermissions(ApplicationManager.getAppContext(), "ACCESSIBILITY_SERVICE");
				if (status2 != null && status2.length > 0) {
					if (!status2[0]) {
						offLabel = R.string.lbl_sub_menu_block_websites_off;
					} else {
						onLabel = R.string.lbl_sub_menu_block_websites_on;
						offLabel = -1;
					}
				} else {
					offLabel = -1;
				}
			} else {
				onLabel = R.string.lbl_sub_menu_block_websites_on;
				offLabel = -1;
			}
		} else {
			offLabel = R.string.lbl_sub_menu_block_websites_off;
			onLabel = -1;
		}
		
		DashboardActionEntry card = DashboardEntry.createAction(20, R.string.lbl_sub_menu_block_websites, 3,
				offLabel, onLabel, null, getSubMenuLaunchIntent2(), true);
		// Locking marks the card checked and disables it, under the same premium test that
		// getSubMenuLaunchIntent2 uses to choose the premium screen.
		if (FeatureFlags.isSupportedCode(8)) {
			if (!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed() 
					|| ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()) {
				card.setChecked(true);
				card.setEnabled(false); //These cards should not be clickable when card is marked with locked icon 
			}
		}

		// On Marshmallow and later the card also carries CallRecord.accessibilityPermissions as
		// its legacy labels.
		if(DeviceInfo.isMarshmallowOrLater()) {
			card.setLegacyLabels(CallRecord.accessibilityPermissions);
		}

		return card;
	}
	
	public static boolean isBlockWebsitesEnabled() {
		return WebSecuritySettingsController.isBrowsingAndPhishingProtection();
	}
	
	public static void setBlockWebsitesEnabled(boolean enable) {
		WebSecuritySettingsController.setBrowsingAndPhishingProtection(enable);
	}


	public static boolean isWebSecurityUnavailable() {
		// Starts false and is only ever set to true, so null build info returns false.
		boolean status = false;
		final EventSource buildMap = ApplicationManager.getInstance().getBuildInfo();

		if (buildMap != null) {
			// The two tests split on isAdvanceFdn, so at most one can apply. Without it, not being
			// activated on the server is enough. With it, code 8 must be supported and premium
			// must be lapsed, not over and not a trial.
			if (!FeatureFlags.isAdvanceFdn() && !buildMap.isActivatedOnServer()) {//if not licensed user and also not advance fdn
				status = true;
			}

			if (FeatureFlags.isAdvanceFdn() && FeatureFlags.isSupportedCode(8)
						&& buildMap.hasPremiumLapsed() && !buildMap.isPremiumOrTrialOver() && !buildMap.isTrial()) {
				status = true;
			}
		}
		return status;
	}
}
