/*
 * Builds the main Privacy Advisor settings list: a toggle (id 10), a header (id 11) and eight
 * permission rows (ids 0–7), then loads data through PermissionCountTask. Flipping the toggle
 * updates PrivacyAdvisorController, the rows' enabled state, analytics and this fragment's
 * registration for notifier 55. Tapping a row opens AppListFragment for that permission type, or
 * shows a dialog when the row is disabled. While registered, handle reloads on event 110. onCreate
 * creates the executor that loadApps uses, and onDestroy cancels the task and shuts that executor
 * down.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.privacyadvisor.DrawableRes;
import com.bratavio.platform.privacyadvisor.StringRes;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.BaseTextItem;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrivacyAdvisorFragment extends SettingsFragment implements
		Handler2 {
	/**
	 * The field is static, yet it is replaced in each onCreate and shut down in each onDestroy.
	 * Its single thread runs load tasks one after another, in the order they were submitted.
	 */
	private static ExecutorService executor;
	private PermissionCountTask loadTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		executor = Executors.newSingleThreadExecutor();
		ApplicationManager.getInstance().addNotifier(55, this, 0);
		boolean shouldEnable = PrivacyAdvisorController.isEnabled();
		if (shouldEnable) {
			ApplicationManager.getInstance().addNotifier(55, this, 0);
		}
		this.addItem(new ToggleSettingItem(
				10,
                ResourceUtils
						.getString(StringRes.lbl_privacy_advisor_title),
                ResourceUtils
						.getString(StringRes.msg_pa_feature_info),
				shouldEnable));
		this.addItem(new BaseTextItem(
				11,
                ResourceUtils
						.getString(StringRes.title_pa_permissionlist)));
		// Each row starts with the no-apps text and is enabled only when the feature is on;
		// PaUiHelper.getTitle supplies the title for each row id.
		for (int i = 0; i < 8; i++)
			this.addItem(new StringSettingItem(i, PaUiHelper
					.getTitle(i), this
					.getString(StringRes.lbl_no_apps_using_permission),
					shouldEnable));
		loadApps();
		((BaseActionBarActivity)getActivity()).addMenuItem(
    		 new ActionMenuItem(9, null, DrawableRes.ic_trust, false,
     		     new LocationRequestCallback(this)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(StringRes.lbl_privacy_advisor_heading));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void loadApps() {
		// cancel(false) does not interrupt a task that is already running. Dropping the reference
		// means only the newest task is tracked and later cancelled.
		if (this.loadTask != null) {
			this.loadTask.cancel(false);
			this.loadTask = null;
		}
		LogHelper.log("PRIVACY ADVISOR", 3,
				"PASettings - > Starting PA App List task");
		this.loadTask = new PermissionCountTask(this);
		if (Build.VERSION.SDK_INT >= 11)
			this.loadTask.executeOnExecutor(executor, new Void[0]);
		else
			this.loadTask.execute(new Void[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.loadTask != null) {
			this.loadTask.cancel(false);
			this.loadTask = null;
		}
		ApplicationManager.getInstance().removeNotifier(55, this, 0);
		// shutdownNow stops the shared single-thread executor, so a later onCreate must create a
		// new one before loadApps can run.
		executor.shutdownNow();
	}

	@Override
	public String getAnalyticsName() {
		return "Privacy Adviser"
				+ ResourceUtils
				.getString(StringRes.analytics_privacy_advisor_main_settings);
	}

	@Override
	public void onSettingItemClick(final SettingsListAdapter adapter,
			final int index, final View v, final SettingsItem item,
			final SettingViewHolder holder) 
	{
		final int viewType = item.getViewType();
		boolean shouldOpen = false;
		// For example, tapping row 3 while it is enabled sets shouldOpen and ends in
		// openPermissionList(3). Tapping it while disabled shows showDisabledDialog instead.
		switch (viewType) {
		case 10:
			// The new state is the inverse of the checkbox. It is written to the item, the
			// checkbox and the controller so that the UI and the stored setting agree.
			final SettingCheckBoxViewHolder vh = (SettingCheckBoxViewHolder) holder;
			final boolean oldValue = vh.checkBox.isChecked();
			((ToggleSettingItem) item).checked2 = !oldValue;
			vh.checkBox.setChecked(!oldValue);
			LogHelper.log("PRIVACY ADVISOR", 1,
					"PASettings -> Setting Privacy Advisor to " + !oldValue);
			PrivacyAdvisorController.setEnabled(!oldValue, 0);
			final String actionLabel = ResourceUtils
					.getString(StringRes.analytics_privacy_advisor_enabled)
					+ ResourceUtils
							.getString(StringRes.analytics_privacy_advisor_settings);
			final String disableLabel = ResourceUtils
					.getString(StringRes.analytics_privacy_advisor_disabled)
					+ ResourceUtils
							.getString(StringRes.analytics_privacy_advisor_settings);
			// Registration follows the state the controller reports after setEnabled, rather than
			// the local flag.
			if (PrivacyAdvisorController.isEnabled()) {
				ApplicationManager.getInstance().addNotifier(55, this, 0);
				AnalyticsTracker.getInstance().sendEvent(
						"Privacy Adviser", "Setting Changed", actionLabel,
						null);
			} else {
				ApplicationManager.getInstance().removeNotifier(55, this, 0);
				AnalyticsTracker.getInstance().sendEvent(
						"Privacy Adviser", "Setting Changed", disableLabel,
						null);
			}
			// The eight permission rows (ids 0–7) follow the new state; a row opens its list only
			// when enabled.
			for (int i = 0; i < 8; ++i)
				this.setItemEnabled(i, !oldValue);
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (item.enabled2)
				shouldOpen = true;
			break;
		}

		// The toggle and the header open nothing. Any view type outside 0–7 also reaches the
		// disabled dialog, because shouldOpen stays false.
		if (viewType != 11 && viewType != 10) {
			if (shouldOpen)
				this.openPermissionList(viewType);
			else
				this.showDisabledDialog();
		}
	}

	final void showDisabledDialog() {
		final BaseDialogFragment paDisableDialog = new BaseDialogFragment();
		paDisableDialog
				.setDescription(ResourceUtils
						.getString(StringRes.msg_pa_privacy_adviser_disabled));
		paDisableDialog.setPositiveButton(
				ResourceUtils.getString(StringRes.btn_ok), null);
		showDialog(
				paDisableDialog, null);
	}

	void openPermissionList(final int permissionType) {
		final Bundle args = new Bundle();
		// Permission_Type is the same key AppListAdapter2 puts into its details intent.
		args.putInt("Permission_Type", permissionType);
		Intent i = new Intent(this.getActivity(),
				(Class) BaseActionBarActivity.class);
		i.putExtra("EXTRA_FRAGMENT_NAME", AppListFragment.class
				.getName());
		i.putExtra("EXTRA_FRAGMENT_ARGS", args);
		this.startActivity(i);
	}

	@Override
	public int handle(int what, Object data) {
		// Returns 2 only when event 110 arrives while the feature is enabled and a reload has
		// started; every other case returns 3.
		int action = 3;
		switch (what) {
		case 110:
			LogHelper.log("PRIVACY ADVISOR", 3,
					"PASettings -> DB Event Received on Main Settings List");
			if (PrivacyAdvisorController.isEnabled()) {
				this.loadApps();
				action = 2;
			}
			break;
		}
		return action;
	}
}
