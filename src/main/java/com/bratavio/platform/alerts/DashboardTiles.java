/*
 * Builds the app-lock dashboard card in two forms: a placeholder that shows the calculating
 * message while a DashboardMenuUpdater runs on its own thread, and a status card chosen from the
 * stored intruder count and the locked-app count. Both forms launch the same password-protected
 * LockAppFlowFragment intent from buildFragmentIntent, and both take their checked flag from
 * needsPremiumUpgrade. The class also gives the two permissions the feature needs, a check of them
 * that can clear saved permission state, and the intruder-capture preference.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessPlurals;
import com.bratavio.platform.appaccess.AppAccessPrefs;
import com.bratavio.platform.appaccess.AppAccessStrings2;
import com.bratavio.platform.appaccess.intruder.LockAppFlowFragment;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.utils.ResourceUtils;

public class DashboardTiles {
	/**
	 * generate a status card and precalculate it's real value on a new thread
	 */
	public static Object createCalculatingCard() {
		// start a new thread to do the real calculation
		DashboardMenuUpdater helper = new DashboardMenuUpdater(); 
		final Intent launchIntent =  buildFragmentIntent();
		// The card is built with the calculating message before any work starts, so the caller
		// gets something to show at once.
		DashboardActionEntry de = DashboardEntry.createAction(
				6, 
				ResourceUtils.getString(AppAccessStrings2.aa_title_capital), 
				3, 
				ResourceUtils.getString(AppAccessStrings2.msg_calculating), 
				null, 
				launchIntent,
				true,
				null);
		
		de.setChecked(needsPremiumUpgrade());
		// The thread starts only after the card is fully set up, and the method returns without
		// waiting for it; nothing here keeps or reads the helper again.
		new Thread(helper).start();
		return de;
	}

	/**
	 * get a card with the current status recorded (preferences etc)
	 */
	public static DashboardActionEntry getStatusCard() {
		final Intent fragmentIntent = buildFragmentIntent();
		
		// an instance of the status card with the current or updated information
		DashboardActionEntry statusCard;
		final String status = ResourceUtils.getString(AppAccessStrings2.aa_title_capital);
		final int intruderCount = AppAccessPrefs.getIntruderCount(ApplicationManager.getAppContext());
		final int appsCount = AppAccessController.getInstance().getLockedAppCount();
		
		// Intruder alerts take priority over the lock count. For example, 2 locked apps and 1
		// intruder gives the intruder text for 1, while 2 locked apps and 0 intruders gives the
		// app_lock text for 2. Counts of zero or below take the else branches.
		if (appsCount > 0) {
			if (intruderCount > 0) {
				//intruder alert
				statusCard = DashboardEntry.createAction(
						6, 
						status, 
						0, 
						null, 
						ResourceUtils.getFormattedQuantityString(AppAccessPlurals.menu_intruder, intruderCount, intruderCount), 
						fragmentIntent, 
						true,
						null);
			} else {
				statusCard = DashboardEntry.createAction(
						6, 
						status,
						3, 
						null, 
						ResourceUtils.getFormattedQuantityString(AppAccessPlurals.app_lock, appsCount, appsCount), 
						fragmentIntent, 
						true,
						null);
			}
		} else {
			// With no locked apps and no intruders, the off-state card uses the overload that
			// takes resource ids and shows not_configured instead of a quantity string.
			if (intruderCount > 0) {
				//intruder alert
				statusCard = DashboardEntry.createAction(
						6, 
						status, 
						0, 
						null, 
						ResourceUtils.getFormattedQuantityString(AppAccessPlurals.menu_intruder, intruderCount, intruderCount), 
						fragmentIntent, 
						true,
						null);
			} else {
				//off state
				statusCard = DashboardEntry.createAction(
						6, 
						AppAccessStrings2.aa_title_capital, 
						3, 
						AppAccessStrings2.not_configured, 
						-1, 
						null, 
						fragmentIntent, 
						true);
			}
		}
		
		statusCard.setChecked(needsPremiumUpgrade());
		return statusCard;
	}
	
	/**
	 * build a intent to launch fragment 
	 */
	private static Intent buildFragmentIntent() {
		Intent fragmentIntent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
		fragmentIntent.putExtra("EXTRA_FRAGMENT_NAME", LockAppFlowFragment.class.getName());
		fragmentIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		// NEW_TASK lets the intent be started from a non-activity context such as the application
		// context used above; SINGLE_TOP reuses the activity when it is already on top.
		fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return fragmentIntent;
	}

	/**
	 * if the user is not premium, then show the card with premium upgrade 
	 */
	private static boolean needsPremiumUpgrade() {
		boolean upgrade = false; 
		// This can only be true when feature code 34 is supported. It then holds when
		// hasPremiumLapsed is false or isPremiumOrTrialOver is true, so lapsed but not over gives
		// false.
		if (FeatureFlags.isSupportedCode(34)) {
			if (!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed() 
						|| ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()) {
				upgrade = true;
			}
		}
		return upgrade;
	}




	public static String[] getRequiredPermissions() {
		return new String[]{ "android.permission.PACKAGE_USAGE_STATS", "android.permission.SYSTEM_ALERT_WINDOW"};
	}

	public static boolean ensurePermissions(boolean clear) {
		// The clear flag only matters on failure: saved permission state is wiped before returning
		// false, and left untouched when every permission is held.
		if(PermissionUtil.hasAllPermissions(getRequiredPermissions())) {
			return true;
		} else {
			if(clear) {
				PermissionUtil.clearPermissionState();
			}
			return false;
		}
	}

	public static boolean isCaptureIntruderEnabled() {
		return AppAccessPrefs.getCaptureIntruderEnable(ApplicationManager.getAppContext());
	}
}
