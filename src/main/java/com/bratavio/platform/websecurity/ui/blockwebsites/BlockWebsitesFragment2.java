/*
 * Builds a settings list for website blocking with four rows: a master toggle, two rows that open
 * password-protected sub-screens, and a cache reset. Turning the toggle requires the web security
 * engine to be enabled and a lock to be set; if no lock is set, the lock settings screen is opened
 * and the toggle resumes from onActivityResult. On Marshmallow or later, launchWebsiteListPicker
 * may start a permission wizard instead, and the toggle is then flipped later by
 * toggleBlockWebsites when the wizard's result arrives. Each toggle change saves the
 * parental-control flag and enables or disables the three dependent rows to match.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import com.bratavio.platform.websecurity.CallRecord;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.controller.WebSecurityEngineHelper;
import com.bratavio.platform.websecurity.controller.WebSecurityController;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;

import java.util.ArrayList;

public class BlockWebsitesFragment2 extends SettingsFragment {
	/**
	 * Row ids. onSettingItemClick compares each item's view type against these, and findItemById
	 * and setItemEnabled look rows up by them.
	 */
	private static final int SETTING_BLOCK_WEBSITES = 0;
	private static final int SETTING_BLOCK_CATEGORIES = 1;
	private static final int SETTING_EXCLUDED_WEBSITES = 2;
	private static final int SETTING_RESET_CACHE = 3;

	/**
	 * Request codes; onActivityResult handles only the lock-screen and accessibility codes, and
	 * has no case for REQ_PASSWORD.
	 */
	private static final int REQ_PASSWORD = 1;
	private static final int REQ_CUSTOM_LOCK_SCREEN = 100;
	private static final int REQ_ACCESSIBILITY_PERMISSION = 101;

	@Override
	public String getAnalyticsName() {
		// Joins a fixed prefix and a localized summary with no separator between them.
		return "Block Websites" + ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_summary);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getHostActivity().setTitle(
				ResourceUtils.getString(WebSecurityStrings.lbl_pc_block_websites_heading));
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		// The four rows must exist before any click, since the click and toggle paths look them up
		// by id.
		populateSettings();
	}

	@Override
	public void onSettingItemClick(SettingsListAdapter adapter, int position, View v, SettingsItem item,
			SettingViewHolder holder) {
		switch (item.getViewType()) {
		case SETTING_BLOCK_WEBSITES: {
			// The engine check comes first; the lock and permission checks run only once the
			// engine reports it is enabled.
			if (WebSecurityEngineHelper.isEnabled()) {
				if (SettingsFacade.isLockEnabled()) {
					// A false result means a permission wizard was started, so the toggle is left
					// unchanged here and the REQ_ACCESSIBILITY_PERMISSION result flips it later.
					boolean checked = launchWebsiteListPicker();
					if (checked) {
						final ToggleSettingItem item2 = (ToggleSettingItem) item;
						// The saved state and the visible checkbox are flipped together, so an
						// unchecked row becomes checked and the flag saved as true, and the three
						// dependent rows are enabled.
						checked = !item2.checked2;
						item2.checked2 = checked;
						((SettingCheckBoxViewHolder) holder).checkBox.setChecked(checked);
						WebSecuritySettingsController.setParentalControl(checked);
						setItemEnabled(SETTING_BLOCK_CATEGORIES, checked);
						setItemEnabled(SETTING_EXCLUDED_WEBSITES, checked);
						setItemEnabled(SETTING_RESET_CACHE, checked);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Chooses the enabled or disabled message format and fills it with the
						// same feature label for the analytics event.
						final String msg = checked ? String.format(
								ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_enabled),
								ResourceUtils.getString(WebSecurityStrings.analytics_block_websites))
								: String.format(ResourceUtils
										.getString(WebSecurityStrings.analytics_block_websites_disabled),
										ResourceUtils.getString(WebSecurityStrings.analytics_block_websites));
						// Analytics event
						AnalyticsTracker.getInstance().sendEvent("Block Websites", "Setting Changed",
								msg, null);
					}
				} else {
					// With no lock set, the lock settings screen opens; a RESULT_OK from it
					// resumes the toggle in onActivityResult.
					final Intent intent = SettingsFacade.createSettingsScreenIntent(getHostActivity());
					startActivityForResult(intent, REQ_CUSTOM_LOCK_SCREEN);
				}
			} else {
				// When the engine is not enabled, the service is switched off, the init-failed
				// message is shown, and the service is switched back on; the toggle is not
				// changed.
				WebSecurityController.setWebSecurityServiceEnabled(false);
				UiUtils.showSuccessToast(WebSecurityStrings.lbl_pc_websec_init_failed, Toast.LENGTH_LONG);
				WebSecurityController.setWebSecurityServiceEnabled(true);
			}
			break;
		}
		case SETTING_BLOCK_CATEGORIES: {
			// These rows react only while enabled, which follows the toggle through
			// setItemEnabled. Both sub-screens are started from the host activity with the same
			// REQ_PASSWORD code.
			if (item.enabled2) {
				final Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_NAME", BlockWebsitesFragment.class.getName());
				intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
				getHostActivity().startActivityForResult(intent, REQ_PASSWORD);
			}
			break;
		}
		case SETTING_EXCLUDED_WEBSITES: {
			if (item.enabled2) {
				final Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_NAME", ExcludedWebsitesFragment.class.getName());
				intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
				getHostActivity().startActivityForResult(intent, REQ_PASSWORD);
			}
			break;
		}
		case SETTING_RESET_CACHE: {
			if (item.enabled2) {
				// Analytics is sent only when the reset reports success; on failure only the
				// failure toast is shown.
				final boolean isResetCacheSuccess = WebSecurityEngineHelper.resetCache2();
				if (isResetCacheSuccess) {
					UiUtils.makeToast(WebSecurityStrings.lbl_pc_reset_cache_successful, Toast.LENGTH_SHORT);

					// Analytics event
					AnalyticsTracker.getInstance().sendEvent("Block Websites", "Functionality",
							ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_reset_cache), null);
				} else {
					UiUtils.makeToast(WebSecurityStrings.lbl_pc_reset_cache_failed, Toast.LENGTH_SHORT);
				}
			}
			break;
		}
		default:
		}
	}

	private void populateSettings() {
		// Below Marshmallow the toggle reflects the saved flag alone; on Marshmallow or later the
		// accessibility permission is also required. For example, a saved true flag with the
		// permission missing shows the toggle off, while the other rows still use the saved flag
		// alone.
		boolean enabled = !DeviceInfo.isMarshmallowOrLater() ? WebSecuritySettingsController.isParentalControl()
				: (WebSecuritySettingsController.isParentalControl() && PermissionUtil
						.hasAllPermissions(new String[] { "ACCESSIBILITY_SERVICE" }));
		addItem(new ToggleSettingItem(SETTING_BLOCK_WEBSITES,
				ResourceUtils.getString(WebSecurityStrings.lbl_pc_block_websites_title),
				ResourceUtils.getString(WebSecurityStrings.lbl_pc_block_websites_description), enabled));

		final TextItem blockCategory = new TextItem(SETTING_BLOCK_CATEGORIES, ResourceUtils
				.getString(WebSecurityStrings.lbl_pc_block_categories_description),
				WebSecuritySettingsController.isParentalControl());
		// This row is marked enabled regardless of the saved flag.
		blockCategory.enabled = true;
		addItem(blockCategory);

		addItem(new TextItem(SETTING_EXCLUDED_WEBSITES,
				ResourceUtils.getString(WebSecurityStrings.lbl_pc_excluded_websites_title),
				WebSecuritySettingsController.isParentalControl()));

		final TextItem resetItem = new TextItem(SETTING_RESET_CACHE,
				ResourceUtils.getString(WebSecurityStrings.lbl_pc_reset_cache),
				WebSecuritySettingsController.isParentalControl());
		resetItem.setSelectable(true);
		addItem(resetItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CUSTOM_LOCK_SCREEN: {
			// The toggle resumes only when the lock screen returned RESULT_OK and no permission
			// wizard had to be started.
			if (Activity.RESULT_OK == resultCode && launchWebsiteListPicker()) {
				toggleBlockWebsites();
			}
			break;
		}
		case REQ_ACCESSIBILITY_PERMISSION: {
			// The toggle flips only if no accessibility permission is still denied. A
			// single false entry clears the saved permission state and leaves the toggle
			// unchanged.
			if (data != null) {
				final boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
				if (permissionStatus != null) {
					for (boolean status : permissionStatus) {
						if (false == status) {
							PermissionUtil.clearPermissionState();
							return;
						}
					}
				}
			}
			// Even when the returned array has no denied entry, the current permissions are
			// checked again; if any are still missing, the toggle stays as it is.
			if (!PermissionUtil.hasAllPermissions(CallRecord.accessibilityPermissions)) {
				break;
			}
			toggleBlockWebsites();
			break;
		}
		default:
		}
	}

	private boolean launchWebsiteListPicker() {
		// Below Marshmallow no permission is checked and the result is always true.
		if (DeviceInfo.isMarshmallowOrLater()) {
			final ArrayList<String> permissions = PermissionUtil.getDeniedPermissions(getHostActivity(),
					CallRecord.accessibilityPermissions);
			if (permissions != null && permissions.size() > 0) {
				// Missing permissions are requested first; the toggle waits for the result
				final Intent intent = PermissionUtil.createPermissionWizardIntent(getHostContext());
				Bundle args = new Bundle();
				args.putStringArrayList(PermissionUtil.requestedPermissionsKey, permissions);
				intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
				startActivityForResult(intent, REQ_ACCESSIBILITY_PERMISSION);
				return false;
			}
		}
		return true;
	}

	private void toggleBlockWebsites() {
		// Updates only the toggle row in the adapter, saves the new state and sets the dependent
		// rows' enabled state to match; no analytics event is sent on this path.
		final ToggleSettingItem item = (ToggleSettingItem) adapter.findItemById(SETTING_BLOCK_WEBSITES);
		boolean newState = !item.checked2;
		item.checked2 = newState;
		adapter.notifyItemChanged(adapter.indexOfId(SETTING_BLOCK_WEBSITES));

		WebSecuritySettingsController.setParentalControl(newState);
		setItemEnabled(SETTING_BLOCK_CATEGORIES, newState);
		setItemEnabled(SETTING_EXCLUDED_WEBSITES, newState);
		setItemEnabled(SETTING_RESET_CACHE, newState);
	}

}
