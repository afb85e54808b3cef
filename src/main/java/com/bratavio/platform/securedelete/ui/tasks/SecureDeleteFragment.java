/*
 * Drives a wipe screen with five checkable categories: contacts, calendar, messages, SD card and
 * SIM data. A delete click walks a fixed chain: confirmation dialog, then password prompt, then
 * permission wizard, then default-SMS-app request, then performDeletion. Each step that launches
 * an activity resumes in onActivityResult under request code 3, 5 or 4. performDeletion turns the
 * checked boxes into a flag set, stores it in selection and starts the shared SecureDeleter with
 * this fragment as listener. Listener callbacks are posted to the UI thread through weak-reference
 * runnables, which update per-category rows and the final header. onResume reattaches to any run
 * the deleter already holds.
 */
package com.bratavio.platform.securedelete.ui.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.securedelete.DrawableRes;
import com.bratavio.platform.securedelete.LayoutRes;
import com.bratavio.platform.securedelete.ResourceIds;
import com.bratavio.platform.securedelete.WipeMessages;
import com.bratavio.platform.securedelete.ui.dialogs.ConfirmDeleteFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.securedelete.DeleteOptions;
import com.bratavio.sdk.securedelete.SecureDeleteConfigBuilder;
import com.bratavio.sdk.securedelete.SecureDeleteListener;
import com.bratavio.sdk.securedelete.SecureDeleteStatus;
import com.bratavio.sdk.securedelete.SecureDeleter;
import com.bratavio.sdk.securedelete.WipeResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as click listener for rows and buttons, as button listener for its own dialogs, and as the
 * SecureDeleter listener while a run is attached.
 */
public class SecureDeleteFragment extends BaseFragment implements View.OnClickListener, ButtonListener, SecureDeleteListener {

	private View rootView;
	private SecureDeleter deleteManager;
	/**
	 * Flag set of the categories being wiped: 1 contacts, 2 calendar, 4 messages, 8 SD card, 16
	 * SIM data, as mapped in performDeletion. Built there, or taken back from the deleter's config
	 * in onResume; null until one of those runs.
	 */
	private DeleteOptions selection;
	
	/**
	 * No-data result dialog, opened with tag "dialog"; its OK button reaches onPositiveClick and
	 * closes the screen.
	 */
	BaseDialogFragment dialog = null;
	/**
	 * Confirmation dialog opened with tag "dialogConfirmation"; cleared once its OK button has
	 * started the password step.
	 */
	BaseDialogFragment confirmDialog = null;
	
	private Button deleteButton;
	private Button doneButton ;
	private Button cancelButton ;
	
	private CheckBox cbContacts, cbCalendar, cbMessages, cbSdCard, cbSimData;
	private LinearLayout viewContacts, viewMessages, viewCalendar, viewSdCard, viewSimData;
	private ProgressBar pbContacts, pbCalendar, pbMessages, pbSdCard, pbSimData;
	private ImageView ivContactStatus, ivCalendarStatus, ivMessagesStatus, ivSdCardStatus, ivSimDataStatus;
	private TextView dataHeader, warningText, contactsNoData, calendarNoData, messagesNoData, sdCardNoData,
			simDataNoData;
	/**
	 * Set in updateItemStatus whenever a category reports result 4 (no data). showDeletionResult
	 * compares the count with the number of selected flags to decide whether the whole run found
	 * nothing.
	 */
	private boolean hasNoDataItem = false;
	private int noDataCount = 0;
	/**
	 * Set when a run finishes while the fragment is paused, so the no-data dialog is shown from
	 * updateDeletionProgress on resume instead of while in the background.
	 */
	private boolean pendingNoDataDialog = false;
	private boolean paused = false;

	private DefaultSmsAppHelper defaultSmsHelper = new DefaultSmsAppHelper();

	/**
	 * Holds lacksSimDataPermissions(), which is true only when every SIM-data permission is
	 * already granted.
	 */
	private boolean simPermissionsGranted;
	private boolean phoneStatePermissionGranted;
	/**
	 * Latest overall status, taken from the deleter in onResume or delivered through
	 * showDeletionResult.
	 */
	private SecureDeleteStatus deletionStatus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Recorded before any wizard runs, so request code 5 can tell whether READ_PHONE_STATE was
		// newly granted and only then refresh telephony info.
		phoneStatePermissionGranted = PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE});
		simPermissionsGranted = lacksSimDataPermissions();
		getActivity().setTitle(getResources().getString(WipeMessages.phone_title_secdel));

		rootView = inflater.inflate(LayoutRes.frg_secure_delete, container, false);

		bindViews();

		// Obtained through getInstance, so a run started by an earlier instance of this fragment
		// can be picked up again in onResume.
		deleteManager = SecureDeleter.getInstance(getContext());
		setHasOptionsMenu(true);

		return rootView;
	}
	
	/**
	 * Redraws only the rows whose flag is in selection, from the stored deletionStatus, and then
	 * switches the buttons once the run is done. Needs selection and deletionStatus non-null,
	 * which onResume ensures before calling it.
	 */
	private void updateDeletionProgress() {
		if(selection.hasFlag(1)) {
				updateItemStatus(pbContacts, ivContactStatus, contactsNoData, deletionStatus.contact);
		}
		if(selection.hasFlag(2)) {
				updateItemStatus(pbCalendar, ivCalendarStatus, calendarNoData, deletionStatus.calendar);
		}
		if(selection.hasFlag(4)) {
				updateItemStatus(pbMessages, ivMessagesStatus, messagesNoData, deletionStatus.messages);
		}

		if(selection.hasFlag(8)) {
				updateItemStatus(pbSdCard, ivSdCardStatus, sdCardNoData, deletionStatus.sdcard);
		}

		if(selection.hasFlag(16)) {
				updateItemStatus(pbSimData, ivSimDataStatus, simDataNoData, deletionStatus.simData);
			}
		// State 4 shows the success header and Done; state 3 shows the cancel/error header. Any
		// other state leaves the Cancel button from showDeletingState in place.
		if(deletionStatus.currentState == 4) {
			doneButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			
			// Shows a no-data dialog deferred by showDeletionResult while the fragment was paused.
			if(pendingNoDataDialog) {
				showNoDataDialog();
			}
			dataHeader.setText(WipeMessages.phone_msg_secdel_deletesuccess);
		}
		else if(deletionStatus.currentState == 3) {
			dataHeader.setText(WipeMessages.phone_msg_secdel_cancel_error);
			deleteButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Keeps the deferred no-data flag across recreation under the key "noData".
			outState.putBoolean("noData", pendingNoDataDialog);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// When ApplicationManager reports its service running, the screen is closed rather than
		// shown.
		boolean closeScreen = ApplicationManager.getInstance().isServiceRunning();
		
		if (closeScreen) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
		    	deletionStatus = deleteManager.getResult();
			// A status other than 1 means the deleter holds a run, running or finished. The screen
			// is rebuilt from the deleter's config: boxes, progress rows, listener and current
			// per-category results.
			if (deletionStatus != null
					&& deletionStatus.currentState != 1) {
				selection = deleteManager.getConfig();
				restoreSelection();
				showDeletingState();
				deleteManager.addListener(this);
				updateDeletionProgress();
			}
			
			LogHelper.log("CAT_SECURE_DELETE", 1, "onResume : "
					+ (deletionStatus.currentState == 4 ? false : true) + " : "
					+ hasNoDataItem + " : " + pendingNoDataDialog);
			
			// A finished run (state 4) keeps the Delete button hidden; otherwise its enabled state
			// follows the checkboxes.
			if(deletionStatus.currentState != 4) {
				updateDeleteButtonState();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * Re-checks only the boxes whose flags are set; it never unchecks any box, so boxes already
	 * checked stay checked.
	 */
	private void restoreSelection() {
		if (selection != null) {
			if(selection.hasFlag(1)) {
				cbContacts.setChecked(true);
			}
			if(selection.hasFlag(2)) {
				cbCalendar.setChecked(true);
			}
			if(selection.hasFlag(4)) {
				cbMessages.setChecked(true);
			}
			if(selection.hasFlag(8)) {
				cbSdCard.setChecked(true);
			}
			if(selection.hasFlag(16)) {
				cbSimData.setChecked(true);
			}
		}
	}

	/**
	 * Must run after rootView is inflated. It ends in setupViews, which sets the initial enabled
	 * states and attaches every click listener.
	 */
	private void bindViews() {
		dataHeader = (TextView) rootView.findViewById(ResourceIds.tvDataHeader);
		warningText = (TextView) rootView.findViewById(ResourceIds.tvWarning);

		deleteButton = (Button) rootView.findViewById(ResourceIds.btnDelete);
		doneButton = (Button) rootView.findViewById(ResourceIds.btnDone);
		cancelButton = (Button) rootView.findViewById(ResourceIds.btnCancel);
		
		cbContacts = (CheckBox) rootView.findViewById(ResourceIds.cbContacts);
		cbCalendar = (CheckBox) rootView.findViewById(ResourceIds.cbCalendar);
		cbMessages = (CheckBox) rootView.findViewById(ResourceIds.cbMessages);
		cbSdCard = (CheckBox) rootView.findViewById(ResourceIds.cbSdCard);
		cbSimData = (CheckBox) rootView.findViewById(ResourceIds.cbSimData);

		viewContacts = (LinearLayout) rootView.findViewById(ResourceIds.viewContacts);
		viewMessages = (LinearLayout) rootView.findViewById(ResourceIds.viewMessages);
		viewCalendar = (LinearLayout) rootView.findViewById(ResourceIds.viewCalendar);
		viewSdCard = (LinearLayout) rootView.findViewById(ResourceIds.viewSdCard);
		viewSimData = (LinearLayout) rootView.findViewById(ResourceIds.viewSimData);

		pbContacts = (ProgressBar) rootView.findViewById(ResourceIds.pbContacts);
		pbCalendar = (ProgressBar) rootView.findViewById(ResourceIds.pbCalendar);
		pbMessages = (ProgressBar) rootView.findViewById(ResourceIds.pbMessages);
		pbSdCard = (ProgressBar) rootView.findViewById(ResourceIds.pbSdCard);
		pbSimData = (ProgressBar) rootView.findViewById(ResourceIds.pbSimData);

		ivContactStatus = (ImageView) rootView.findViewById(ResourceIds.ivContactStatus);
		ivCalendarStatus = (ImageView) rootView.findViewById(ResourceIds.ivCalendarStatus);
		ivMessagesStatus = (ImageView) rootView.findViewById(ResourceIds.ivMessagesStatus);
		ivSdCardStatus = (ImageView) rootView.findViewById(ResourceIds.ivSdCardStatus);
		ivSimDataStatus = (ImageView) rootView.findViewById(ResourceIds.ivSimDataStatus);

		contactsNoData = (TextView) rootView.findViewById(ResourceIds.tvContactsNoData);
		calendarNoData = (TextView) rootView.findViewById(ResourceIds.tvCalendarNoData);
		messagesNoData = (TextView) rootView.findViewById(ResourceIds.tvMessagesNoData);
		sdCardNoData = (TextView) rootView.findViewById(ResourceIds.tvSdCardNoData);
		simDataNoData = (TextView) rootView.findViewById(ResourceIds.tvSimDataNoData);

		setupViews();
	}

	@Override
	public String getAnalyticsName() {
		// Name reported for this screen: the fixed prefix joined directly to the localized screen
		// string, with no separator.
		return "Secure Delete" + getString(WipeMessages.phone_ga_secure_delete_screen);
	}

	private boolean isContactsChecked() {
		return cbContacts.isChecked();
	}

	private boolean isMessagesChecked() {
		return cbMessages.isChecked();
	}

	private boolean isCalendarChecked() {
		return cbCalendar.isChecked();
	}

	private boolean isSdCardChecked() {
		return cbSdCard.isChecked();
	}

	private boolean isSimDataChecked() {
		return cbSimData.isChecked();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceIds.viewContacts) {
			cbContacts.toggle();
		} else if (id == ResourceIds.viewMessages) {
			cbMessages.toggle();
		} else if (id == ResourceIds.viewCalendar) {
			cbCalendar.toggle();
		} else if (id == ResourceIds.viewSdCard) {
			// On KitKat with removable storage a hint toast is shown when the SD box is about to
			// be checked, but the box is still toggled.
			if (!isSdCardChecked() && (DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()))
					&& (DeviceInfo.isKitKat())) {
				UiUtils.makeToast(WipeMessages.phone_msg_secdel_sdcard_delete_kitkat, Toast.LENGTH_SHORT);
			}
			cbSdCard.toggle();
		} else if (id == ResourceIds.viewSimData) {
			// With airplane mode on, the SIM-data box can be unchecked but not checked; trying to
			// check it only shows the toast.
			if (!isSimDataChecked()
					&& SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext())) {
				UiUtils.makeToast(WipeMessages.phone_msg_secdel_airplanemode, Toast.LENGTH_SHORT);
			} else
				cbSimData.toggle();
		} else if (id == ResourceIds.btnDelete) {
			// If SIM data is the only choice and airplane mode is on, the box is cleared and the
			// flow stops before the confirmation dialog, since nothing else would be wiped.
			if (SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext()) && isSimDataChecked()
					&& !isContactsChecked() && !isCalendarChecked() && !isSdCardChecked() && !isMessagesChecked()) {
				cbSimData.toggle();

				UiUtils.makeToast(WipeMessages.phone_msg_secdel_airplanemode, Toast.LENGTH_SHORT);
				updateDeleteButtonState();
				return;
			}
			showConfirmDialog();
		} else if (id == ResourceIds.btnDone) {
			// Done resets the deleter before closing, so the next visit starts from the idle
			// state.
			releaseManager();
			getActivity().finish();
		} else if (id == ResourceIds.btnCancel) {
			// Cancel only asks the deleter to stop. The screen changes when the deleter reports
			// back through onDeletionComplete.
			deleteManager.stop(true);
		}

		// Re-evaluates Delete after any toggle so it is enabled only while at least one box is
		// checked.
		updateDeleteButtonState();
	}

	/**
	 * Null-guarded because the deleter is only assigned in onCreateView.
	 */
	private void releaseManager() {
		if (deleteManager != null) {
			deleteManager.reset();
		}
	}

	/**
	 * A non-null prompt intent means a password must be entered first, and the flow resumes on
	 * request code 3. A null intent continues straight to the permission check.
	 */
	private void requestPassword() {
		Intent passwordIntent = SettingsFacade.getPasswordPromptIntent(getActivity());
		if (passwordIntent != null) {
			LogHelper.log("CAT_SECURE_DELETE", 3, "deleteClick : showing password prompt");
			passwordIntent.putExtra(SettingsFacade.getTitleExtraKey(), getString(WipeMessages.phone_title_secdel));
			startActivityForResult(passwordIntent, 3);
		} else {
			LogHelper.log("CAT_SECURE_DELETE", 3, "deleteClick : password already entered");
			checkPermissionsAndDelete();
		}
	}

	/**
	 * Delete is enabled exactly when at least one of the five boxes is checked.
	 */
	private void updateDeleteButtonState() {
		if (!isContactsChecked() && !isMessagesChecked() && !isCalendarChecked() && !isSdCardChecked()
				&& !isSimDataChecked()) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * The SD row is usable only while external storage is mounted. The SIM row is disabled only
	 * when READ_PHONE_STATE is granted and no IMSI is found; without that permission it stays
	 * enabled because the SIM cannot be inspected.
	 */
	public void setupViews() {
		if (StorageUtils.isExternalStorageMounted()) {
			setEnabledRecursive(viewSdCard, true);
		} else {
			setEnabledRecursive(viewSdCard, false);
		}

		if (PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
			if (TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi()) {
				setEnabledRecursive(viewSimData, true);
			} else {
				setEnabledRecursive(viewSimData, false);
			}
		} else {
			setEnabledRecursive(viewSimData, true);
		}

		// Starts disabled because no box is checked yet; onClick and onResume re-enable it.
		deleteButton.setEnabled(false);

		viewContacts.setOnClickListener(this);
		viewCalendar.setOnClickListener(this);
		viewMessages.setOnClickListener(this);
		viewSdCard.setOnClickListener(this);
		viewSimData.setOnClickListener(this);

		deleteButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	/**
	 * Disables or enables the group and every descendant, so nested checkboxes and labels look and
	 * act the same as their row.
	 */
	protected void setEnabledRecursive(ViewGroup viewGroup, boolean enable) {
		viewGroup.setEnabled(enable);
		for (int i = 0; i < viewGroup.getChildCount(); ++i) {
			viewGroup.getChildAt(i).setEnabled(enable);
			if (viewGroup.getChildAt(i) instanceof ViewGroup) {
				setEnabledRecursive((ViewGroup) viewGroup.getChildAt(i), enable);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 3 : {
				if (resultCode == Activity.RESULT_OK) {
					checkPermissionsAndDelete();
				}
				break;
			}
			case 4 : {
				LogHelper.log("CAT_SECURE_DELETE", 3,
						"DefaultSMSApp return "); //$NON-NLS-1$
				if (resultCode == Activity.RESULT_OK) {
					performDeletion();
				}
				else if (resultCode == Activity.RESULT_CANCELED) {
					// A cancelled request still counts if this app became the default SMS app
					// anyway.
					if (defaultSmsHelper.isDefaultSmsApp()) {
						performDeletion();
					}
					else {
						// Without default-SMS-app status, messages and SIM data cannot be wiped.
						// Both boxes are cleared, and the error dialog appears only when nothing
						// else is left to delete.
						defaultSmsHelper.disableSmsReceivers();
						if(isMessagesChecked()) {
							cbMessages.toggle();
						}
						if(isSimDataChecked()) {
							cbSimData.toggle();
						}
						
						LogHelper.log("CAT_SECURE_DELETE", 1,
								"isMessageChecked : " + isMessagesChecked());
						if(!isContactsChecked() && !isCalendarChecked() && !isSdCardChecked()){
							BaseDialogFragment smsErrorDialog = new BaseDialogFragment();
							smsErrorDialog.setPositiveButton(WipeMessages.btn_ok, (ButtonListener) null);
							smsErrorDialog.setTitle(WipeMessages.phone_title_secdel);
							smsErrorDialog.setDescription(WipeMessages.phone_lbl_secdel_error_sms_delete);
							openScreen(smsErrorDialog, null);
						}else {
							performDeletion();
						}
					}
				}
				break;
			}
			case 5 : {
				// Telephony info is refreshed only when READ_PHONE_STATE was missing at view
				// creation and is granted now.
				if (!phoneStatePermissionGranted) {
					if (PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
						TelephonyInfo.getVitalInfo2(getContext());
					}
				}
				// Each lacks* call returns true only when all its permissions are granted, so
				// these checks uncheck every category whose permissions are still partly denied.
				// Example: with messages and calendar checked and only calendar granted, messages
				// is unchecked and the chain continues for calendar.
				if (isMessagesChecked() && !lacksSmsPermissions()) {
					cbMessages.toggle();
				}
				if (isCalendarChecked() && !lacksCalendarPermissions()) {
					cbCalendar.toggle();
				}
				if (isContactsChecked() && !lacksContactsPermissions()) {
					cbContacts.toggle();
				}
				if (isSdCardChecked() && !lacksSdCardPermissions()) {
					cbSdCard.toggle();
				}
				if (isSimDataChecked() && !lacksSimDataPermissions()) {
					cbSimData.toggle();
				}

				// If every box ended up unchecked the stored permission state is cleared and the
				// chain stops. Otherwise it reruns the permission check with the reduced
				// selection.
				if (!isMessagesChecked() && !isCalendarChecked() && !isContactsChecked() && !isSdCardChecked()
						&& !isSimDataChecked()) {
					PermissionUtil.clearPermissionState();
				} else {
					checkPermissionsAndDelete();
				}
				break;
			}
			default :
				break;
		}
	}

	/**
	 * needsPermissions is true when nothing more is needed, so the wizard is launched only when
	 * some required permission is denied. Its denied list is passed in the fragment arguments, and
	 * the result arrives as request code 5. A null wizard intent ends the flow silently.
	 */
	private void checkPermissionsAndDelete() {
		if (!needsPermissions()) {
			Intent permissionIntent = PermissionUtil.createPermissionWizardIntent(getContext());
			if (permissionIntent != null) {
				Bundle extra = new Bundle();
				extra.putStringArrayList(PermissionUtil.requestedPermissionsKey,
						PermissionUtil.getDeniedPermissions(getContext(), getRequiredPermissions()));
				permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", extra);
				startActivityForResult(permissionIntent, 5);
			}
		} else {
			// Below API 19 no default-SMS-app switch is requested at all.
			if (Build.VERSION.SDK_INT < 19) {
				performDeletion();
			}
			else {
				// Messages takes precedence: when messages is checked the SIM-SMS branch is not
				// consulted. The default-app request is made only if SMS messages actually exist
				// and this app is not already the default.
				if (isMessagesChecked()) {
					if (SmsUtils.hasSmsMessages(ApplicationManager.getAppContext())) {
						if (!defaultSmsHelper.isDefaultSmsApp()) {
							// The current default package is stored on the helper class before the
							// switch is requested.
							DefaultSmsAppHelper.defaultSmsPackage = defaultSmsHelper.getDefaultSmsPackage();
							defaultSmsHelper.requestDefaultSmsApp(SecureDeleteFragment.this, 4);
						}
						else {
							performDeletion();
						}
					}
					else {
						performDeletion();
					}
				}
				else if (isSimDataChecked()) {
					// For SIM data alone, the test uses hasAnySms rather than hasSmsMessages
					// before asking to become the default SMS app.
					boolean hasAnySms = SmsUtils.hasAnySms(ApplicationManager.getAppContext());
					LogHelper.log("CAT_SECURE_DELETE", 1,
							"has sim sms :: " + hasAnySms);
					if (hasAnySms) {
						if (!defaultSmsHelper.isDefaultSmsApp()) {
							DefaultSmsAppHelper.defaultSmsPackage = defaultSmsHelper.getDefaultSmsPackage();
							defaultSmsHelper.requestDefaultSmsApp(SecureDeleteFragment.this, 4);
						}
						else {
							performDeletion();
						}
					}
					else {
						performDeletion();
					}
				}
				else {
					performDeletion();
				}

			}
		}
	}

	/**
	 * Final step of the chain. It drops SIM data under airplane mode, builds the flag set from the
	 * boxes, and starts the deleter only when it reports idle state 1. Any other state just shows
	 * a wipe-in-progress toast.
	 */
	private void performDeletion() {
		if (SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext()) && isSimDataChecked()) {
			cbSimData.toggle();
			UiUtils.makeToast(WipeMessages.phone_msg_secdel_airplanemode, Toast.LENGTH_LONG);
		}
		if (!isContactsChecked() && !isCalendarChecked() && !isMessagesChecked() && !isSdCardChecked()
				&& !isSimDataChecked()) {
			LogHelper.log("CAT_SECURE_DELETE", 1, "no data selected to delete ");
		} else {
		    	LogHelper.log("CAT_SECURE_DELETE", 1, "secureDeleteManager.getDeletionStatus() : " + deleteManager.getResult());
		       // The deleter is shared, so a run already in progress blocks a new one instead of
		       // replacing its config.
		       if(deleteManager.getResult().currentState == 1) {
		    	   showDeletingState();
		    	   SecureDeleteConfigBuilder builder = new SecureDeleteConfigBuilder();

		    	   if(isContactsChecked()) {
		    		   builder.addFlags(1);
		    		   // Selecting contacts also switches on the SMS observer through
		    		   // PrivacyProtectionUtil. The messages callback in onCategoryStateChanged
		    		   // switches it off.
		    		   PrivacyProtectionUtil.updateSmsObserver(true);
		    	   }
		    	   if(isMessagesChecked()) {
		    		   builder.addFlags(4);
		    	   }
		    	   if(isCalendarChecked()) {
		    		   builder.addFlags(2);
		    	   }
		    	   if(isSdCardChecked()) {
		    		   builder.addFlags(8);
		    	   }
		    	   if(isSimDataChecked()) {
		    		   builder.addFlags(16);
		    	   }
		    	   	
		    	   // Must be stored before start(), because listener callbacks, describeSelection
		    	   // and showDeletionResult all read selection.
		    	   selection = builder.build();
		    	   deleteManager.setConfig(selection);
		    	   deleteManager.addListener(this);
		    	   deleteManager.start();
		    
		    	   deleteButton.setVisibility(View.GONE);
		    	   doneButton.setVisibility(View.GONE);
		    	   cancelButton.setVisibility(View.VISIBLE);
		    	   // Event label is the localized start text plus the comma-separated names of the
		    	   // selected categories.
		    	   Analytics.getInstance().sendEvent("Secure Delete", "Functionality",
		    		   getString(WipeMessages.phone_ga_secure_delete_started) + " " + describeSelection(), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		       }
		       else {
		    	 UiUtils.makeToast(WipeMessages.msg_wipe_in_progress, Toast.LENGTH_SHORT);
		       }
		}
	}

	@Override
	public boolean handleBackPress() {
		boolean retValue;
		if (deleteManager != null) {
		    	int currentState = deleteManager.getResult().currentState;
			if (currentState == 4
					|| currentState == 3) {
				deleteManager.reset();
			}
		}
		retValue = true;
		return retValue;
	}

	/**
	 * Locks the rows and shows a spinner only on checked rows. It runs before start() and again on
	 * resume while the boxes reflect the active selection.
	 */
	private void showDeletingState() {
		viewContacts.setEnabled(false);
		viewCalendar.setEnabled(false);
		viewMessages.setEnabled(false);
		viewSimData.setEnabled(false);
		viewSdCard.setEnabled(false);

		dataHeader.setText(WipeMessages.phone_title_secdel_deleting);
		if (isContactsChecked()) {
			pbContacts.setVisibility(View.VISIBLE);
		}

		if (isCalendarChecked()) {
			pbCalendar.setVisibility(View.VISIBLE);
		}

		if (isMessagesChecked()) {
			pbMessages.setVisibility(View.VISIBLE);
		}

		if (isSdCardChecked()) {
			pbSdCard.setVisibility(View.VISIBLE);
		}

		if (isSimDataChecked()) {
			pbSimData.setVisibility(View.VISIBLE);
		}
		doneButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins the labels of the set flags in fixed order: contacts, calendar, messages, SD card,
	 * SIM. Flags 1 and 4 give the contacts label, ", ", then the messages label.
	 */
	private String describeSelection() {
		StringBuilder desc = new StringBuilder();
		if(selection.hasFlag(1)) {
			desc.append(getString(WipeMessages.phone_lbl_secdel_contacts)).append(", "); //$NON-NLS-1$
		}
		if(selection.hasFlag(2)) {
			desc.append(getString(WipeMessages.phone_lbl_secdel_calendar)).append(", "); //$NON-NLS-1$
		}
		if(selection.hasFlag(4)) {
			desc.append(getString(WipeMessages.phone_lbl_secdel_messages)).append(", "); //$NON-NLS-1$
		}
		if(selection.hasFlag(8)) {
			desc.append(getString(WipeMessages.phone_lbl_secdel_sdcard)).append(", "); //$NON-NLS-1$
		}
		if(selection.hasFlag(16)) {
			desc.append(getString(WipeMessages.phone_lbl_secdel_sim_data)).append(", "); //$NON-NLS-1$
		}
		// Drops the trailing ", ". Callers reach this only after performDeletion has added at
		// least one flag, so the text is never shorter than two characters.
		return desc.substring(0, desc.length() - 2);
	}

	/**
	 * Maps one category result to its row. Result 0 with state 2 shows the spinner, 1 a tick, 2 a
	 * cross, and 4 the no-data text. Other results leave the row unchanged.
	 */
	private void updateItemStatus(ProgressBar progressBar, ImageView statusImage, TextView nodata,
			WipeResult deletionStatus) {
		int result = deletionStatus.result;
		LogHelper.log("CAT_SECURE_DELETE", 1, "Result : " + result);
		switch(result) {
		case 0:
		    	if(deletionStatus.state == 2) {
		    		progressBar.setVisibility(View.VISIBLE);
		    		statusImage.setVisibility(View.GONE);
		    		nodata.setVisibility(View.GONE);
		    	}
			break;
		case 1:
			progressBar.setVisibility(View.GONE);
			statusImage.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			statusImage.setImageResource(DrawableRes.phone_ic_correct);
			break;
		case 2:
			progressBar.setVisibility(View.GONE);
			statusImage.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			statusImage.setImageResource(DrawableRes.ic_close_small);
			break;
		// Each no-data report increments the counter that showDeletionResult compares with the
		// number of selected flags.
		case 4:
			hasNoDataItem = true;
			noDataCount++;
			progressBar.setVisibility(View.GONE);
			statusImage.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Detaches this fragment from the shared deleter so callbacks stop once the views are
		// gone; the run itself is not stopped.
		super.onDestroyView();
		// remove the listener set previously.
		if (deleteManager != null) {
			deleteManager.removeListener(this);
		}
	}

	/**
	 * Resets the deleter before finishing so a finished run is not picked up by a later visit.
	 */
	final void closeActivity() {
		Activity activity = getActivity();
		if (activity != null) {
			deleteManager.reset();
			activity.finish();
		}
	}

	@Override
	public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog) {
		if (dialog != null) {
			if ("dialogConfirmation".equals(dialog.getTag())) {
				requestPassword();
				confirmDialog = null;
			} else
				closeActivity();
		}
		return true;
	}

	/**
	 * Counts set bits by summing pairs, then nibbles, then bytes, then halves. Flags 1, 4 and 8
	 * give 13 = 0b1101, and the result is 3. The final mask 0x3f keeps the sum, which is at most
	 * 32.
	 */
	private int bitCount(int i) {
		i -= ((i >>> 1) & 0x55555555);
		i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
		i = (i + (i >>> 4)) & 0x0f0f0f0f;
		i += (i >>> 8);
		i += (i >>> 16);
		return i & 0x3f;
	}

	@Override
	public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog) {
		return true;
	}

	@Override
	public void onCategoryStateChanged(int id,
			WipeResult result) {
		LogHelper.log("CAT_SECURE_DELETE", 1, "onDeletionComplete : Operation ID : " + id);
		if (id == 1 && selection.hasFlag(1)) {
			int observedContacts = PrivacyProtectionUtil.deleteAllPrivateContacts2();
			// "no data" turns into success when contact changes were observed
			if (result.result == 4 && observedContacts > 0) {
				result.result = 1;
			}
		} else if (id == 4 && selection.hasFlag(4)) {
			// Messages finishing also switches off the SMS observer started for contacts; a
			// positive observed count turns result 4 into 1, as for contacts.
			long observedSms = PrivacyProtectionUtil.deleteAllPrivateSms2();
			PrivacyProtectionUtil.updateSmsObserver(false);
			if (result.result == 4 && observedSms > 0L) {
				result.result = 1;
			}
		}
		// Passes the possibly upgraded result object to onOperationComplete.
		getActivity().runOnUiThread(new ConfirmDeleteStepTask(this, id, result));
	}

	/**
	 * Routes a category id, which is also its flag value, to its row. Ids whose flag is not in
	 * selection are skipped.
	 */
	final void onOperationComplete(int id, WipeResult result) {
		LogHelper.log("CAT_SECURE_DELETE", 1, "operationComplete : Operation ID : " + id);
		switch (id) {
			case 1 : {
				if (selection.hasFlag(1)) {
					updateItemStatus(pbContacts, ivContactStatus, contactsNoData, result);
				}
				break;
			}
			case 4 : {
				if(selection.hasFlag(4)) {
					updateItemStatus(pbMessages, ivMessagesStatus, messagesNoData, result);
				}
				break;
			}
			case 2 : {
				if(selection.hasFlag(2)) {
					updateItemStatus(pbCalendar, ivCalendarStatus, calendarNoData, result);
				}
				break;
			}
			case 8 : {
				if(selection.hasFlag(8)) {
					updateItemStatus(pbSdCard, ivSdCardStatus, sdCardNoData, result);
				}
				break;
			}
			case 16 : {
				if(selection.hasFlag(16)) {
					updateItemStatus(pbSimData, ivSimDataStatus, simDataNoData, result);
				}
				break;
			}
			default :
				// ignore this category. not part of our deletion.
				break;
		}
	}

	@Override
	public void onDeletionComplete(SecureDeleteStatus result) {
		getActivity().runOnUiThread(new ConfirmDeleteTask(this, result));
	}

	/**
	 * Shows the final outcome. Default-SMS receivers are disabled if this app holds that role. The
	 * screen then either reports that nothing was found or shows Done with a success, cancel or
	 * error header and an optional reboot warning.
	 */
	void showDeletionResult(SecureDeleteStatus result) {
		this.deletionStatus = result;
		if (Build.VERSION.SDK_INT >= 19 && defaultSmsHelper != null
				&& defaultSmsHelper.isDefaultSmsApp()) {
			defaultSmsHelper.disableSmsReceivers();
		}
		
		LogHelper.log("CAT_SECURE_DELETE", 1,
				"Completed : " + "contacts : " + deletionStatus.contact + "| SMS : "
						+ deletionStatus.messages + "| Calander : "
						+ deletionStatus.calendar + "| SdCard : "
						+ deletionStatus.sdcard + "| Personal Data : "
						+ deletionStatus.personalData);

		LogHelper.log("CAT_SECURE_DELETE", 1, "Final status : "
				+ result.operationSuccessful);

		// Number of categories selected. With contacts and calendar (flags 3) this is 2, so two
		// no-data reports make the whole run a no-data result.
		int selected = bitCount(selection.getFlags());

		LogHelper.log("CAT_SECURE_DELETE", 1, "noDataCount : " + hasNoDataItem + " : "
				+ selected + " : " + noDataCount);

		// Both checks matter: equal counts alone would also hold for an empty selection with no
		// reports.
		if (selected == noDataCount && hasNoDataItem) {
			dataHeader.setText(WipeMessages.phone_msg_no_data_to_delete);
			if (!paused) {
				// activity is in foreground hence we can show the dialog.
				showNoDataDialog();
			} else {
				// we cant show the dialog now, lets wait for onresume.
				pendingNoDataDialog = true;
			}

		} else {
			doneButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			
			if (deletionStatus.operationSuccessful) {
				dataHeader.setText(ResourceUtils.getString(WipeMessages.phone_msg_secdel_deletesuccess));
			} else if (deletionStatus.currentState == 3) {
				dataHeader.setText(ResourceUtils.getString(WipeMessages.phone_msg_secdel_cancel_error));
			} else {
				dataHeader.setText(ResourceUtils.getString(WipeMessages.phone_msg_secdel_deleteerror));
			}
			// When no reboot is needed the warning text is hidden altogether rather than cleared.
			if (deletionStatus.rebootRequired) {
				warningText.setText(ResourceUtils.getString(WipeMessages.phone_msg_secdel_reboot_required));
			} else {
				warningText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Skipped while the fragment is not added or the activity is gone. Dismissing it through
	 * cancel reaches ConfirmDeleteListener, and OK reaches onPositiveClick.
	 */
	private void showNoDataDialog() {
		if (isAdded()) {
			if (!isActivityGone()) {
				dialog = new BaseDialogFragment();
				dialog.setTitle(WipeMessages.phone_title_secdel);
				dialog.setDescription(WipeMessages.phone_msg_no_data_to_delete);
				dialog.setPositiveButton(WipeMessages.btn_ok, this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelListener(new ConfirmDeleteListener(this));
				openScreen(dialog, "dialog");
			}
		}
	}

	/**
	 * The "dialogConfirmation" tag is what onPositiveClick matches to start the password step.
	 */
	private void showConfirmDialog() {
		if (!isActivityGone()) {
			confirmDialog = ConfirmDeleteFactory.createFragment();
			confirmDialog.setTitle(WipeMessages.phone_title_secdel);
			confirmDialog.setPositiveButton(WipeMessages.btn_ok, this); //$NON-NLS-1$
			confirmDialog.setNegativeButton(WipeMessages.btn_cancel, this); //$NON-NLS-1$
			confirmDialog.setCanceledOnTouchOutside(false);
			openScreen(confirmDialog, "dialogConfirmation");
		}
	}

	/**
	 * True when every required permission is granted, and always true before KitKat, where no
	 * runtime check is made.
	 */
	private boolean needsPermissions() {
		return DeviceInfo.isKitKatOrLater() ? PermissionUtil.hasAllPermissions(getRequiredPermissions()) : true;
	}

	/**
	 * Collects permissions for every checked category into a set, so shared entries such as
	 * READ_PHONE_STATE and READ_SMS appear once. SIM data needs both the SMS and the contacts
	 * permissions.
	 */
	private String[] getRequiredPermissions() {
		Set<String> permissionsList = new HashSet<String>();
		if (isMessagesChecked()) {
			permissionsList.add(Manifest.permission.RECEIVE_SMS);
			permissionsList.add(Manifest.permission.SEND_SMS);
			permissionsList.add(Manifest.permission.READ_SMS);
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (isContactsChecked()) {
			permissionsList.add(Manifest.permission.READ_CONTACTS);
			permissionsList.add(Manifest.permission.WRITE_CONTACTS);
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (isCalendarChecked()) {
			permissionsList.add(Manifest.permission.READ_CALENDAR);
			permissionsList.add(Manifest.permission.WRITE_CALENDAR);
		}
		if (isSdCardChecked()) {
			permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionsList.add("L_WRITE_SD_CARD");
		}
		if (isSimDataChecked()) {
			permissionsList.add(Manifest.permission.RECEIVE_SMS);
			permissionsList.add(Manifest.permission.SEND_SMS);
			permissionsList.add(Manifest.permission.READ_SMS);
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
			permissionsList.add(Manifest.permission.READ_CONTACTS);
			permissionsList.add(Manifest.permission.WRITE_CONTACTS);
		}
		return (String[]) permissionsList.toArray(new String[permissionsList.size()]);
	}

	/**
	 * Returns true only when the denied list is non-null and empty, that is, when all four
	 * SMS-related permissions are granted. A null list gives false.
	 */
	private boolean lacksSmsPermissions() {
		ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getContext(),
				Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
				Manifest.permission.READ_PHONE_STATE);
		return missingPermissions != null ? missingPermissions.size() <= 0 : false;
	}

	private boolean lacksContactsPermissions() {
		ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getContext(),
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_PHONE_STATE);
		return missingPermissions != null ? missingPermissions.size() <= 0 : false;
	}

	private boolean lacksCalendarPermissions() {
		ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getContext(),
				Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		return missingPermissions != null ? missingPermissions.size() <= 0 : false;
	}

	private boolean lacksSdCardPermissions() {
		ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"L_WRITE_SD_CARD");
		return missingPermissions != null ? missingPermissions.size() <= 0 : false;
	}

	/**
	 * Same rule for the SIM-data group, which combines the SMS, contacts and phone-state
	 * permissions.
	 */
	private boolean lacksSimDataPermissions() {
		ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getContext(),
				Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_PHONE_STATE);
		return missingPermissions != null ? missingPermissions.size() <= 0 : false;
	}

	@Override
	public void onCategoryProgress(int categoryId, WipeResult result) {
	}




	/**
	 * Posted to the UI thread on completion. The weak reference keeps a queued task from holding
	 * the fragment alive.
	 */
	private static class ConfirmDeleteTask implements Runnable
	{
	    private final WeakReference<SecureDeleteFragment> activityRef;
	    private final SecureDeleteStatus deletionStatus;

	    public ConfirmDeleteTask(SecureDeleteFragment activity, SecureDeleteStatus deletionStatus) {
		this.activityRef = new WeakReference<SecureDeleteFragment>(activity);
		this.deletionStatus = deletionStatus;
	    }
	    
	    @Override
	    public void run() {
		SecureDeleteFragment secureDeleteFragment = this.activityRef.get();
		// Skips the update if the fragment was collected or is no longer attached to an activity,
		// since its views may be gone.
		if (secureDeleteFragment == null || (secureDeleteFragment != null && secureDeleteFragment.getActivity() == null)) {
		    return;
		}
		secureDeleteFragment.showDeletionResult(deletionStatus);
	    }
	}

	/**
	 * UI-thread counterpart for one category. It carries the id and result computed in
	 * onCategoryStateChanged and applies the same detach check before touching views.
	 */
	private static class ConfirmDeleteStepTask implements Runnable
	{
	    private final WeakReference<SecureDeleteFragment> activityRef;
	    private final WipeResult result;
	    private final int id;

	    public ConfirmDeleteStepTask(SecureDeleteFragment activity, int id, WipeResult result) {
		this.activityRef = new WeakReference<SecureDeleteFragment>(activity);
		this.id = id;
		this.result = result;
	    }
	    
	    @Override
	    public void run() {
		SecureDeleteFragment secureDeleteFragment = this.activityRef.get();
		if (secureDeleteFragment == null || (secureDeleteFragment != null && secureDeleteFragment.getActivity() == null)) {
		    return;
		}
		secureDeleteFragment.onOperationComplete(id, result);
	    }
	}

}
