/*
 * Builds the broadcast PendingIntents behind the quick-settings notification's optimize,
 * clean-cache and scan actions. All three target QuickSettingsNotificationReceiver and differ only
 * in their action string. The class also forwards notification updates to
 * FeatureNotificationManager, but only when feature 31 is supported.
 */
package com.bratavio.platform.alerts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.quicksettings.notification.FeatureNotificationManager;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;

public class QuickSettingsNotificationUtil {

	public static PendingIntent getOptimizePendingIntent(Context context) {
		Intent optimizeQuickIntent = new Intent(context, QuickSettingsNotificationReceiver.class);
		optimizeQuickIntent.setAction("quick.settings.action.OPTIMISE");
		// All three intents use request code 0 and FLAG_UPDATE_CURRENT. Because their actions
		// differ, Android keeps them as separate PendingIntents instead of one updating another.
		PendingIntent pendingOptIntent = PendingIntent.getBroadcast(context, 0, optimizeQuickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingOptIntent;
	}

	public static PendingIntent getCleanCachePendingIntent(Context context) {
		Intent cleanCacheQuickIntent = new Intent(context, QuickSettingsNotificationReceiver.class);
		cleanCacheQuickIntent.setAction("quick.settings.action.CLEAN_CACHE");
		PendingIntent pendingCleanIntent = PendingIntent.getBroadcast(context, 0, cleanCacheQuickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingCleanIntent;
	}

	public static PendingIntent getScanPendingIntent(Context context) {
		Intent scanQuickIntent = new Intent(context, QuickSettingsNotificationReceiver.class);
		scanQuickIntent.setAction("quick.settings.action.SCAN");
		PendingIntent pendingScanIntent = PendingIntent.getBroadcast(context, 0, scanQuickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingScanIntent;
	}

	public static void postNotification(String memTxt) {
		// When feature 31 is not supported, the call does nothing and memTxt is dropped.
		if(ApplicationManager.getInstance().isFeatureSupported(31)){
			FeatureNotificationManager.getInstance().updateBatteryView(memTxt, true);
		}
	}

	public static String getNotificationTag() {
		// The tag is whatever battery text BatteryCard currently returns, so it changes whenever
		// that text changes.
		String batteryInfoText = BatteryCard.getBatteryInfoText2();

		return batteryInfoText;
	}

	public static void dismissNotification(int vddFeatureId) {
		// Nothing is removed here directly; the feature id is passed to updateCardCountView, and
		// only when feature 31 is supported.
		if(ApplicationManager.getInstance().isFeatureSupported(31)){
			FeatureNotificationManager.getInstance().updateCardCountView(vddFeatureId);
		}
	}
}
