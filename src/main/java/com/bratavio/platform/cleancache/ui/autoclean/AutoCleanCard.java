/*
 * Dashboard card that shows storage use and offers auto cleaning. Refresh, resume and view
 * creation each read the storage percent, map it to a state level and write the subtext;
 * setStateLevel also updates the state label. When shareCard runs with the SD card permission
 * missing, it resets stored times, starts a background clean whose listener uses id 202, and opens
 * the summary. Cleaning under that same id is cancelled in onDestroyView.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.platform.cleancache.scheduler.alarm.AlarmScheduler;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.cleancache.CleanCacheApi;

public class AutoCleanCard extends PromoCardFragment {

	/**
	 * CardResetTask hands this listener to CleanCacheApi under id 202, so clean results for that
	 * id reach this card.
	 */
	CleanDoneCallback presenter = new CleanDoneCallback(this);

	private final int cleanTaskId = 202;

	public AutoCleanCard() {
	}

	@Override
	public void refresh() {
		super.refresh();
		int mem = StorageCardHelper.getStoragePercent();
		// Goes through the override so that the state label always matches the level.
		setStateLevel(StorageCardHelper.getStorageState(mem));
		setSubText(getFormattedString(CleanCacheStrings.storage_left, mem + "%"));
	}

	@Override
	public void setStateLevel(int state) {

		super.setStateLevel(state);

		setStateText(StorageCardHelper.getStateLabelRes(state));

	}

	@Override
	public void onResume() {
		super.onResume();
		int state = StorageCardHelper.getStorageState(StorageCardHelper.getStoragePercent());
		setStateLevel(state);
		// When cleaning is due, the card becomes dismissable and opens the summary. This happens
		// even if showAutoCleanResult returns early because the card was dismissed or auto clean
		// is off.
		if (CleanCacheHelper.isCleanCacheDue()) {
			showAutoCleanResult();
			setDismissable(true);
			openSummary();
		} else {
			setDismissable(false);
			showEnabledState();
		}
	}

	public void showEnabledState() {
		setActionVisible(true);
		setActionText(CleanCacheStrings.btn_set_auto_clean);
		setActionDesc(CleanCacheStrings.auton_clean_card_msg);
		int mem = StorageCardHelper.getStoragePercent();
		setSubText(getFormattedString(CleanCacheStrings.storage_left, mem + "%"));
		setStateLevel(StorageCardHelper.getStorageState(mem));
	}

	public void showAutoCleanResult() {
		// Leaves the view untouched when the card was dismissed or auto clean is disabled.
		if(CleanCacheHelper.isCleanCardDismissed() || !CleanCacheHelper.isAutoCleanEnabled()) return;
		setActionVisible(false);
		setTitle(StorageCardHelper.getStorageTitleRes());
		setActionDesc(CleanCacheStrings.auton_clean_card_msg_after_click);

		int mem = StorageCardHelper.getStoragePercent();
		setSubText(getFormattedString(CleanCacheStrings.storage_left, mem + "%"));
		setStateLevel(StorageCardHelper.getStorageState(mem));
	}

	@Override
	public void shareCard() {
		// With the permission present, only the permission state is cleared; the reset-and-clean
		// path runs only while it is missing.
		if(!CleanCacheHelper.isSdCardPermissionMissing()){
			PermissionUtil.clearPermissionState();
		} else{
			CleanCacheHelper.reconfigureAutoClean(true);
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly");
			// one week in milliseconds
			CleanCacheApi.setLastCleanTime(ApplicationManager.getAppContext(), 604800000L);
			this.stopAnimation();
			// Listener registration and cleaning run on a new thread, so they may still be in
			// progress when the alarm is cancelled and the summary opens.
			new Thread(new CardResetTask(this)).start();
			LogHelper.log("SCAN_CACHE", 1, "cancelling alarm for auto card after two days");
			AlarmScheduler.cancelAlarm(500, 176);
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card");
			openSummary();
		}
	}

	@Override
	public void openConfig() {
		if(!CleanCacheHelper.isSdCardPermissionMissing()){
			PermissionUtil.clearPermissionState();
		} else
			getContext().sendBroadcast(new Intent("com.bratavio.platform.ACTION_STORAGE"));
	}

	@Override
	public int getCardId() {
		return 21;
	}

	@Override
	public int getAnimationCategory() {
		return 3;
	}

	@Override
	public String getAnalyticsName() {
		// Joined with no separator between the prefix and the resource string.
		return "Clean Cache" + getString(CleanCacheStrings.ga_auto_clean_cache_card);
	}

	@Override
	public void onViewCreated(View root, Bundle extras) {
		setTitle(StorageCardHelper.getStorageTitleRes());
		setActionDesc(CleanCacheStrings.auton_clean_card_msg);
		setActionText(CleanCacheStrings.btn_set_auto_clean);
		int mem = StorageCardHelper.getStoragePercent();
		setStateLevel(StorageCardHelper.getStorageState(mem));
		setSubText(getFormattedString(CleanCacheStrings.storage_left, mem + "%"));
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels cleaning under the id that CardResetTask used when it registered the presenter.
		CleanCacheApi.cancelCleaning(202);
	}


}
