/*
 * Builds and drives the anti-theft settings list: a master toggle (item 11), a phone tracker
 * toggle that mirrors the GPS provider, a remote-management link and rows for SIM, airplane,
 * block-screen, contact and remote-command options. Clicks on any row except the master toggle are
 * ignored while the service is off. Turning the service on runs a setup chain through
 * onActivityResult: a PIN screen, then a contact screen, then a permission wizard. Only a
 * completed chain calls setAntiTheftEnabled2(true). The fields configureOption and
 * cameraPermissionIndex carry state between launching a screen and handling its result.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.GpsUtils;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.settings.CompoundButtonHolder;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SpannableTextItem;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

/**
 * Each row is created in onCreate2 with a numeric id, and onSettingItemClick switches on the same
 * numbers.
 */
public class AntiTheftSettingsFragment extends SettingsFragment {
	/**
	 * This one controller instance supplies the service state that decides the subtitle, which
	 * rows are enabled, and how a click is handled.
	 */
	com.bratavio.platform.antitheft.backend.AntitheftController antiTheftBackend = new com.bratavio.platform.antitheft.backend.AntitheftController();
	/**
	 * The three request codes are distinct so onActivityResult can tell the wizard, PIN and
	 * contact results apart.
	 */
	private final int REQUEST_CODE_PERMISSIONS = 100;
	private final int REQUEST_CODE_CONFIGURE_PIN = 101;
	private final int REQUEST_CODE_CONFIGURE_CONTACT = 102;
	/**
	 * Read once when the fragment instance is created. Item 3 is built with it, and its click
	 * branch checks it.
	 */
	boolean frontCameraAvailable = DeviceInfo.hasFrontCamera(com.bratavio.platform.ApplicationManager.getAppContext());
	private Toast alertToast;
	private Toast frontCameraToast;
	/**
	 * Which setup path startAtConfigurationFlow2 took: 0 means PIN and contacts both exist, 1
	 * means PIN only, 2 means contacts only, 3 means neither. onActivityResult reads it to decide
	 * whether the PIN step is followed by the contact step.
	 */
	private int configureOption = -1;
	/**
	 * Position of CAMERA in the last denied list sent to the wizard, or -1 when CAMERA was not in
	 * it. The result handler reads the returned status array by the same positions.
	 */
	private int cameraPermissionIndex = -1;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs after super so the host activity exists when its titles are set.
		refreshSummary();
	}
	
	/**
	 * The subtitle is "off" whenever the service is disabled, whatever the GPS state. Otherwise it
	 * shows the tracker state from the GPS provider. The host must be a BaseActionBarActivity, or
	 * the cast fails.
	 */
	private void refreshSummary() {
		String summary;
		if (!new com.bratavio.platform.antitheft.backend.AntitheftController().isServiceEnabled()) {
			summary = getString(com.bratavio.platform.antitheft.AntiTheftStrings.str_off);
		} else {
			summary = GpsUtils.isGpsProviderEnabled(com.bratavio.platform.ApplicationManager.getAppContext()) ? getString(com.bratavio.platform.antitheft.AntiTheftStrings.phone_tracker_state_on)
					: getString(com.bratavio.platform.antitheft.AntiTheftStrings.phone_tracker_state_off);
		}
		((BaseActionBarActivity) getActivity()).setTitles(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_title), summary, null);
	}
	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		
		// Master anti-theft toggle. It is the only row the click guard lets through while the
		// service is off.
		addItem(new ToggleSettingItem(11, ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_antitheft),
				ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_subtitle_antitheft), antiTheftBackend.isServiceEnabled()));
		
		boolean checked;
		// With the service on, the tracker row follows the live GPS state and stores it in the
		// static AntitheftHelper.protectionActive. With it off, the last stored value is shown
		// instead, so the row keeps its state across the off period.
		if (antiTheftBackend.isServiceEnabled()) {
			checked = GpsUtils.isGpsProviderEnabled(com.bratavio.platform.ApplicationManager.getAppContext());
			AntitheftHelper.protectionActive = checked;
		} else {
			checked = AntitheftHelper.protectionActive;
		}
		
		SettingsItem phoneTracker = new ToggleSettingItem(0,
				ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_phone_tracker), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_subtitle_phone_tracker), checked);
		phoneTracker.enabled = true;
		addItem(phoneTracker);
		// The subtitle is the full remote-management URL, colored as a link from index 0 to its
		// length.
		addItem(new SpannableTextItem(1,
				ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_rdm),
				buildLinkText(ServerUrls.getMobCloudUrl(), 0, ServerUrls.getMobCloudUrl().length())));
		addItem(new TextItem(3, ResourceUtils
				.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_view_intruder), frontCameraAvailable));
		addItem(new ToggleItem(4, ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_block_on_airplane), AntitheftSettings.getInstance().isAirplaneBlock()));
		addItem(new ToggleItem(5, ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_block_on_sim_chng), AntitheftSettings.getInstance().isBlockOnSimChangeEnabled()));
		addItem(new ToggleItem(6, ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_noyify_on_sim_chng), AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled()));
		addItem(new TextItem(7, ResourceUtils
				.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_customize_block_screen)));
		addItem(new StringSettingItem(8, ResourceUtils
				.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_add_alternate), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_subtitle_add_alternate)));
		addItem(new TextItem(9, ResourceUtils
				.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_trusted_sim)));
		addItem(new StringSettingItem(10, ResourceUtils
				.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_title_remote_actions), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_setting_subtitle_remote_actions)));
		
		// Notify-on-SIM-change (6) only makes sense when block-on-SIM-change (5) is on, so it
		// starts disabled otherwise.
		if (!AntitheftSettings.getInstance().isBlockOnSimChangeEnabled()) {
			setItemEnabled(6, false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshSummary();
		// The GPS state may have changed in the system location screen, so the tracker row is
		// re-read on every return.
		if (antiTheftBackend.isServiceEnabled()) {
			refreshPhoneTrackerSetting();
		}
		
		// setAllSettingsChecked also enables item 6. The next line must come after it to disable 6
		// again when block-on-SIM-change is off.
		setAllSettingsChecked(antiTheftBackend.isServiceEnabled());
		setItemEnabled(6, antiTheftBackend.isServiceEnabled() && AntitheftSettings.getInstance().isBlockOnSimChangeEnabled());
		// One full refresh after all the per-item changes above.
		adapter.notifyDataSetChanged();
		// Sends an event with a fresh settings entry to the application manager on each resume.
		com.bratavio.platform.ApplicationManager.getInstance().notifyEvent(39, AntitheftUtil.createSettingsEntry(), 98);
	}
	
	private void refreshPhoneTrackerSetting() {
		// Assumes onCreate2 has already added item 0 as a ToggleSettingItem. The cast or the field
		// write fails otherwise.
		ToggleSettingItem ptItem = (ToggleSettingItem) adapter.findItemById(0);
		ptItem.checked2 = GpsUtils.isGpsProviderEnabled(com.bratavio.platform.ApplicationManager.getAppContext());
		adapter.notifyItemChanged(0);
	}
	
	private void refreshAntiTheftSetting() {
		// Copies the backend's current enabled state into the master toggle's item.
		ToggleSettingItem ptItem = (ToggleSettingItem) adapter.findItemById(11);
		ptItem.checked2 = antiTheftBackend.isServiceEnabled();
		adapter.notifyItemChanged(0);
	}
	
	/**
	 * Enables or disables items 0 to 10 together. Item 11 is left out so the master toggle always
	 * stays usable.
	 */
	private void setAllSettingsChecked(boolean checked) {
		setItemEnabled(0, checked);
		setItemEnabled(1, checked);
		setItemEnabled(3, checked);
		setItemEnabled(4, checked);
		setItemEnabled(5, checked);
		setItemEnabled(6, checked);
		setItemEnabled(7, checked);
		setItemEnabled(8, checked);
		setItemEnabled(9, checked);
		setItemEnabled(10, checked);
	}
	
	private void notifyMainScreen() {
		// The event is sent only if airplane mode is on at the moment of the click.
		if (SystemSettingsHelper.isAirplaneModeOn(com.bratavio.platform.ApplicationManager.getAppContext())) {
			com.bratavio.platform.ApplicationManager.getInstance().notifyEvent(1, (Object) null, 21);
		}
	}
	
	/**
	 * Colors characters from start up to end (exclusive) with the link color. Example: for a
	 * 20-character URL, buildLinkText(url, 0, 20) colors the whole string.
	 */
	private SpannableString buildLinkText(String str, int start, int end) {
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.bratavio.platform.antitheft.ColorRes.link)), start, end, 0);
		return spannableString;
	}
	
	private void openLocationSettings() {
		// Started without waiting for a result. The new GPS state is picked up by onResume when
		// the user comes back.
		Intent intent3 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent3);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not stay on screen after the fragment is
		// gone.
		if (alertToast != null) {
			alertToast.cancel();
		}
		if (frontCameraToast != null) {
			frontCameraToast.cancel();
		}
	}
	
	private boolean hasTrustedContacts() {
		// True when the contact registry holds at least one contact.
		return !new ContactNumberRegistry().getContacts().isEmpty();
	}
	
	private void startAtConfigurationFlow2(Context context) {
		// Picks the first missing step. If the lock is set but there are no contacts, only the
		// contact screen runs. If there is no lock, the PIN screen runs first, and
		// onActivityResult chains the contact screen when option 3 was chosen.
		if (SettingsFacade.isLockEnabled() && hasTrustedContacts()) {
			LogHelper.log("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() -> already configured");
			configureOption = 0;
		} else if (SettingsFacade.isLockEnabled() && !hasTrustedContacts()) {
			configureOption = 1;
			LogHelper.log("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() -> Pin set but contact not set");
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult under REQUEST_CODE_CONFIGURE_CONTACT.
			Intent intent2 = new Intent(context, BaseActionBarActivity.class);
			intent2.putExtra("EXTRA_FRAGMENT_NAME", AddAlternateContactFragment.class.getName());
			startActivityForResult(intent2, REQUEST_CODE_CONFIGURE_CONTACT);
		} else if (!SettingsFacade.isLockEnabled() && hasTrustedContacts()) {
			configureOption = 2;
			LogHelper.log("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() ->  Pin not set but contact set");
			// The PIN screen intent comes from SettingsFacade. Its result is routed by
			// REQUEST_CODE_CONFIGURE_PIN.
			Intent intent = SettingsFacade.createSettingsScreenIntent(getActivity());
			startActivityForResult(intent, REQUEST_CODE_CONFIGURE_PIN);
		} else if (!SettingsFacade.isLockEnabled() && !hasTrustedContacts()) {
			configureOption = 3;
			LogHelper.log("AT", 1, "FrgAtSettings -> startAtConfigurationFlow() -> Pin & contact not set");
			Intent intent = SettingsFacade.createSettingsScreenIntent(getActivity());
			startActivityForResult(intent, REQUEST_CODE_CONFIGURE_PIN);
		}
	}
	
	/**
	 * Returns true only when a wizard was launched for a non-empty denied list, and the caller
	 * must then wait for onActivityResult. It returns false when the list is null or empty,
	 * meaning nothing needs asking.
	 */
	private boolean requestCameraPermission() {
		// Only the still-denied subset of the required permissions is requested. When all are
		// granted, the wizard is skipped.
		ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), AntitheftHelper.getRequiredPermissions());
		if (deniedPermissions != null && (deniedPermissions == null || !deniedPermissions.isEmpty())) {
			if (deniedPermissions.contains(Manifest.permission.CAMERA)) {
				// indexOf gives the first position of CAMERA. Example: denied list [LOCATION,
				// CAMERA] gives index 1.
				cameraPermissionIndex = deniedPermissions.indexOf(Manifest.permission.CAMERA);
			} else {
				cameraPermissionIndex = -1;
			}
			
			Intent intent3 = PermissionUtil.createPermissionWizardIntent(getContext());
			Bundle extras2 = new Bundle();
			// The denied list goes to the wizard as fragment arguments under the key it reads.
			extras2.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
			intent3.putExtra("EXTRA_FRAGMENT_ARGS", extras2);
			startActivityForResult(intent3, REQUEST_CODE_PERMISSIONS);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A wizard result with no intent or no status array is dropped, and anti-theft stays off.
		if (REQUEST_CODE_PERMISSIONS == requestCode && intent != null) {
			LogHelper.log("AT", 1, "FrgAtSettings -> onActivityResult() :REQUEST_CODE_PERMISSIONS");
			boolean[] values = intent.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
			if (values != null) {
				boolean allGranted = true;
				// Example: the denied list was [LOCATION, CAMERA], so the index is 1. Statuses
				// [true, false] add the promo card at i = 1, clear allGranted and break. Statuses
				// [false, true] clear allGranted at i = 0 and do not break, because 0 < 1.
				for (int i = 0; i < values.length; i++) {
					// The loop does not stop at a refusal before the CAMERA index is reached, so
					// the promo card is added whenever CAMERA is refused, wherever it sits in the
					// list.
					if ((i == cameraPermissionIndex) && !values[i]) {
						GalleryIntruderUtil.addIntruderPromoCard();
					}
					
					if (!values[i]) {
						allGranted = false;
						if (i >= cameraPermissionIndex) {
							break;
						}
					}
				}
				
				// Full success: enable the service, schedule the tracker card alarm only once, and
				// mark setup as done so later refusals keep the contacts.
				if (allGranted) {
					setAntiTheftEnabled2(true);
					if (!AntitheftController.isPhoneTrackerCardProcessed()) {
						antiTheftBackend.scheduleOneWeekPhoneTrackerCardAlarm();
					}
					
					AntitheftController.setAntitheftConfigured(true);
				} else {
					// A refusal during first-time setup undoes the setup by clearing the stored
					// permission state and every trusted contact. After setup was already done,
					// only the permission state is cleared.
					if (!AntitheftController.isAntitheftConfigured()) {
						PermissionUtil.clearPermissionState();
						ContactNumberRegistry contactNumberRegistry = new ContactNumberRegistry();
						contactNumberRegistry.clearAll();
					} else if (!allGranted) {
						PermissionUtil.clearPermissionState();
					}
					
				}
			}
		} else if (REQUEST_CODE_CONFIGURE_PIN == requestCode) {
			LogHelper.log("AT", 1, "FrgAtSettings -> onActivityResult() :REQUEST_CODE_CONFIGURE_PIN :configureOption " + configureOption);
			// Option 3 means contacts are still missing, so a confirmed PIN leads straight to the
			// contact screen. SINGLE_TOP keeps a repeat launch from stacking another copy. A
			// non-OK result ends the chain with anti-theft still off.
			if (resultCode == Activity.RESULT_OK && configureOption == 3) {
				Intent intent2 = new Intent(getActivity(), BaseActionBarActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent2.putExtra("EXTRA_FRAGMENT_NAME", AddAlternateContactFragment.class.getName());
				startActivityForResult(intent2, REQUEST_CODE_CONFIGURE_CONTACT);
			} else if (resultCode == Activity.RESULT_OK && configureOption != 3) {
				// Before Lollipop, no permission wizard is run and the service is enabled at once.
				// From Lollipop on, it is enabled here only when requestCameraPermission finds
				// nothing to ask. Otherwise the wizard result finishes the job.
				if (!DeviceInfo.isLollipopOrLater()) {
					setAntiTheftEnabled2(true);
					AntitheftController.setAntitheftConfigured(true);
					if (!AntitheftController.isPhoneTrackerCardProcessed()) {
						antiTheftBackend.scheduleOneWeekPhoneTrackerCardAlarm();
					}
				} else if (!requestCameraPermission()) {
					setAntiTheftEnabled2(true);
					if (!AntitheftController.isPhoneTrackerCardProcessed()) {
						antiTheftBackend.scheduleOneWeekPhoneTrackerCardAlarm();
					}
					AntitheftController.setAntitheftConfigured(true);
				}
				
			}
		} else if (REQUEST_CODE_CONFIGURE_CONTACT == requestCode) {
			LogHelper.log("AT", 1, "FrgAtSettings -> onActivityResult() :REQUEST_CODE_CONFIGURE_CONTACT : resultCode " + resultCode);
			// The last step of every setup path that needs contacts. On OK, it finishes the same
			// way as the PIN branch.
			if (resultCode == Activity.RESULT_OK) {
				if (!DeviceInfo.isLollipopOrLater()) {
					setAntiTheftEnabled2(true);
					AntitheftController.setAntitheftConfigured(true);
					if (!AntitheftController.isPhoneTrackerCardProcessed()) {
						antiTheftBackend.scheduleOneWeekPhoneTrackerCardAlarm();
					}
				} else if (!requestCameraPermission()) {
					setAntiTheftEnabled2(true);
					if (!AntitheftController.isPhoneTrackerCardProcessed()) {
						antiTheftBackend.scheduleOneWeekPhoneTrackerCardAlarm();
					}
					AntitheftController.setAntitheftConfigured(true);
				}
				
			}
		}
	}
	
	private void setAntiTheftEnabled2(boolean enabled) {
		// After the call, the backend is asked for its state again. The branches follow the state
		// it reports, not the argument, so the UI matches what the backend actually holds.
		antiTheftBackend.setAntitheftEnabled(enabled);
		LogHelper.log("AT", 1, "Set Antitheft : " + antiTheftBackend.isServiceEnabled());
		if (!antiTheftBackend.isServiceEnabled()) {
			// On disable, the current GPS state is saved to the static flag. onCreate2 then shows
			// it on the tracker row while the service stays off.
			AntitheftHelper.protectionActive = GpsUtils.isGpsProviderEnabled(com.bratavio.platform.ApplicationManager.getAppContext());
			String action = String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_toggle_anti_theft),
					ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_disabled));
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", action, null);
		} else {
			refreshPhoneTrackerSetting();
			String action = String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_toggle_anti_theft),
					ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_enabled));
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", action, null);
		}
		
		// Row enablement, the master toggle and the subtitle are refreshed last, so they reflect
		// the state that was just logged.
		setAllSettingsChecked(antiTheftBackend.isServiceEnabled());
		refreshAntiTheftSetting();
		refreshSummary();
	}
	
	@Override
	public String getAnalyticsName() {
		// The screen name is "Anti-theft:" followed by the localized summary screen string.
		return "Anti-theft:" + ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_antitheft_summury_screen);
	}
	
	@Override
	public void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem settingItem, SettingViewHolder holder) {
		
		// Only the anti-theft toggle itself responds while anti-theft is off
		if (settingItem.getViewType() != 11 && !antiTheftBackend.isServiceEnabled()) {
			return;
		}
		
		// The numbers match the ids the items were given in onCreate2.
		switch (settingItem.getViewType()) {
		case 11: {
			// Turning on without a PIN or contacts starts the setup chain, and the toggle is not
			// flipped here. If a PIN and contacts exist but the wizard is launched, flipping waits
			// for the wizard result. Only when neither applies does control reach the flip below.
			if (!antiTheftBackend.isServiceEnabled()) {
				if (!SettingsFacade.isLockEnabled() || !hasTrustedContacts()) {
					startAtConfigurationFlow2(getActivity());
					break;
				} else if (DeviceInfo.isLollipopOrLater() && requestCameraPermission()) {
					break;
				}
			}
			
			// The check box and its item are flipped from the box's current state, and the service
			// is toggled from the backend state. When the service is on, this path disables it.
			SettingCheckBoxViewHolder settingCheckBoxViewHolder = (SettingCheckBoxViewHolder) holder;
			boolean checked = settingCheckBoxViewHolder.checkBox.isChecked();
			((ToggleSettingItem) settingItem).checked2 = !checked;
			((SettingCheckBoxViewHolder) holder).checkBox.setChecked(!checked);
			setAntiTheftEnabled2(!antiTheftBackend.isServiceEnabled());
			break;
		}
		case 4: {
			((ToggleItem) settingItem).flagged = !AntitheftSettings.getInstance().isAirplaneBlock();
			((CompoundButtonHolder) holder).checkBox.setChecked(!AntitheftSettings.getInstance().isAirplaneBlock());
			AntitheftSettings settings = AntitheftSettings.getInstance();
			settings.setAirplaneBlock(!settings.isAirplaneBlock(), 0);
			// When airplane blocking becomes on, this service schedules a check. When it becomes
			// off, the check is cancelled.
			AntitheftService antitheftService = (AntitheftService) com.bratavio.platform.ApplicationManager.getInstance().getPolicyHandler().getFlag(3);
			String action;
			if (settings.isAirplaneBlock()) {
				antitheftService.scheduleCheck();
				action = String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_lock_on_airplane_mode_toggled),
						ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_enabled));
			} else {
				antitheftService.cancelCheck();
				action = String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_lock_on_airplane_mode_toggled),
						ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_disabled));
			}
			
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", action, null);
			// Runs after the analytics event, whichever way the setting went.
			notifyMainScreen();
			break;
		}
		case 5: {
			((ToggleItem) settingItem).flagged = !AntitheftSettings.getInstance().isBlockOnSimChangeEnabled();
			((CompoundButtonHolder) holder).checkBox.setChecked(!AntitheftSettings.getInstance().isBlockOnSimChangeEnabled());
			AntitheftSettings.getInstance().setBlockOnSimChangeEnabled(!AntitheftSettings.getInstance().isBlockOnSimChangeEnabled());
			// Keeps item 6 enabled only while block-on-SIM-change is on. Only row 6 is redrawn.
			setItemEnabled(6, AntitheftSettings.getInstance().isBlockOnSimChangeEnabled());
			adapter.notifyItemChanged(6);
			if (AntitheftSettings.getInstance().isBlockOnSimChangeEnabled()) {
				// Only when turning on, addSim is called on a new TrustedSimController, and its
				// result is written to the log.
				LogHelper.log("AT", 3, "FrgAtSettings -> onCheckedChanged() -> adding sims to trusted list : " + new TrustedSimController(getActivity()).addSim());
			}
			
			String action = AntitheftSettings.getInstance().isBlockOnSimChangeEnabled()
					? String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_lock_on_sim_change_toggled), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_enabled))
					: String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_lock_on_sim_change_toggled), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_disabled));
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", action, null);
			break;
		}
		case 6: {
			// When block-on-SIM-change is off, nothing is flipped. The event below is still sent
			// with the unchanged value.
			if (AntitheftSettings.getInstance().isBlockOnSimChangeEnabled()) {
				((ToggleItem) settingItem).flagged = !AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled();
				((CompoundButtonHolder) holder).checkBox.setChecked(!AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled());
				AntitheftSettings.getInstance().setNotifyOnSimChangeEnabled(!AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled());
			}
			
			String action = AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled()
					? String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_notify_on_sim_change_toggled), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_enabled))
					: String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_notify_on_sim_change_toggled), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_disabled));
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", action, null);
			break;
		}
		case 10: {
			// Launched from the activity, so the result goes to the activity and not to
			// onActivityResult here. The same holds for items 3, 7, 8 and 9.
			Intent intent6 = new Intent(getActivity(), BaseActionBarActivity.class);
			intent6.putExtra("EXTRA_FRAGMENT_NAME", RemoteCommandsFragment.class.getName());
			intent6.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
			getActivity().startActivityForResult(intent6, 1);
			break;
		}
		case 0: {
			// The location screen is only launched here. The GPS state read next is the one in
			// effect at launch, and onResume re-reads it when the user returns.
			openLocationSettings();
			boolean gpsState = GpsUtils.isGpsProviderEnabled(com.bratavio.platform.ApplicationManager.getAppContext());
			((ToggleSettingItem) settingItem).checked2 = gpsState;
			((SettingCheckBoxViewHolder) holder).checkBox.setChecked(gpsState);
			String action = gpsState ? String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_toggle_phone_tracker), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_enabled))
					: String.format(ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_toggle_phone_tracker), ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_event_disabled));
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", action, null);
			break;
		}
		case 1: {
			// Without a connection, the error dialog is shown if the factory returns one. The URL
			// is opened only when online.
			boolean connected = NetworkUtils.isConnected(com.bratavio.platform.ApplicationManager.getAppContext());
			if (!connected) {
				BaseDialogFragment dialog = NetworkErrorDialogFactory.createNoNetworkDialog();
				if (dialog != null) {
					showDialog(dialog, "Internet Error Dialog");
				}
			} else {
				String url = ServerUrls.getMobCloudUrl();
				int title = com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_rdm_link;
				UiHelper.openUrl(getActivity(), url, com.bratavio.platform.antitheft.AntiTheftStrings.at_rdm_link_title, title, "Anti-theft", true);
				break;
			}
			break;
		}
		case 3: {
			// Any toast from an earlier tap is cancelled first, so repeated taps replace it rather
			// than pile up.
			if (!frontCameraAvailable) {
				if (frontCameraToast != null) {
					frontCameraToast.cancel();
				}
				
				frontCameraToast = UiUtils.makeToast(com.bratavio.platform.antitheft.AntiTheftStrings.msg_front_camera_not_available, Toast.LENGTH_SHORT);
			} else {
				LogHelper.log("AT", 3, "View Intruder Image");
				// The gallery opens only if a gallery intent is returned. The extras ask for
				// password protection and the anti-theft folder and title.
				Intent intent = GalleryIntruderUtil.getIntruderGalleryIntent();
				if (intent != null) {
					intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
					intent.putExtra("keyFolder", ".Anti-Theft");
					intent.putExtra("keyScreenTitle", ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.at_title_antitheft));
					getActivity().startActivityForResult(intent, 1);
					GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality",
							ResourceUtils.getString(com.bratavio.platform.antitheft.AntiTheftStrings.ga_at_intruder_image_view), null);
				}
				
				// The notification with id 5001 is cancelled whether or not the gallery opened.
				NotificationHelper.cancelNotification(com.bratavio.platform.ApplicationManager.getInstance().getContext(),
						5001);
			}
			
			break;
		}
		case 8: {
			// Opens the contact screen from the activity, so unlike the setup chain its result
			// does not come back to this fragment.
			Intent intent3 = new Intent(getActivity(), BaseActionBarActivity.class);
			intent3.putExtra("EXTRA_FRAGMENT_NAME", AddAlternateContactFragment.class.getName());
			intent3.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
			getActivity().startActivityForResult(intent3, 1);
			break;
		}
		case 9: {
			// Opens the trusted SIM list, password protected, with its result sent to the
			// activity.
			Intent intent2 = new Intent(getActivity(), BaseActionBarActivity.class);
			intent2.putExtra("EXTRA_FRAGMENT_NAME", TrustedSimListFragment.class.getName());
			intent2.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
			getActivity().startActivityForResult(intent2, 1);
			break;
		}
		case 7: {
			// Opens the block-screen customization, password protected, with its result sent to
			// the activity.
			Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
			intent.putExtra("EXTRA_FRAGMENT_NAME", CustomizeBlockScreenFragment.class.getName());
			intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
			getActivity().startActivityForResult(intent, 1);
			break;
		}
		default: {
			break;
		}
		}
	}

}
