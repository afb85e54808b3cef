/*
 * Lets the user view and edit their name, email, mobile number and country, then send the changes
 * as a registration request, a mobile verification service start, or both. onCreateView binds the
 * views and makes this fragment their text, editor and click listener. onViewCreated fills the
 * country list, then pre-fills the fields and records the original values that updateSaveButton
 * compares against. A Save click validates the input and checks the network, SIM and permissions,
 * sometimes detouring through a permission wizard that re-enters via onActivityResult;
 * proceedWithUpdate then picks which update to start. A stored PREF_MOB_VER_STATUS of 3 is read
 * throughout as "mobile verified".
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.country.CountryLookup;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.RegistrationTask;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for text changes, editor actions, clicks and bus messages, so
 * all four callback paths share the fields below.
 */
public class UserDetailsFragment
		extends
			BaseFragment
		implements
			TextWatcher,
			View.OnClickListener,
			TextView.OnEditorActionListener,
			Handler2 {
	/**
	 * Delay in milliseconds before the wait task runs after a mobile update service starts;
	 * schedule(task, delay) runs it once, not repeatedly.
	 */
	private static final int TIMER_PERIOD = 10000;
	private Spinner countrySpinner;
	private Button saveButton;
	EditText firstNameInput;
	private EditText emailInput;
	private EditText mobileNumberInput;
	EditText countryCodeInput;

	/**
	 * Originals start empty, so when no value is stored, any text typed into that field counts as
	 * a change.
	 */
	String originalFirstName = "";
	private String originalMobileNo = "";
	String originalEmailId = "";
	private String originalCountryCode = "";
	/**
	 * Snapshots of the field text, taken in updateSaveButton and again on Save; the update methods
	 * send these values, so they must be refreshed before an update starts.
	 */
	String newFirstName, newEmailId, newMobileNo;
	/**
	 * Replaced in loadUserDetails by the stored code or the India code, and again in onClick from
	 * the spinner's current item.
	 */
	String countryCode = "91";
	boolean mobileChanged = false;
	boolean firstNameChanged = false;
	private boolean emailChanged = false;
	// 0: none, 1: in progress, 2: success, 3: failed
	private int mobileUpdateStatus = 0;
	/**
	 * Set to 1 by startEmailUpdate so onClick refuses a second Save; onPause resets it to 0.
	 */
	int updateInProgress = 0;
	/**
	 * Starts true so proceedWithUpdate allows a mobile update when no permission wizard was shown;
	 * onActivityResult overwrites it after the wizard returns.
	 */
	boolean permissionsGranted = true;

	private WaitDialog progressDialog;
	/**
	 * Non-null while waiting for a mobile update outcome; handleUpdateResult uses null versus
	 * non-null to pick its branch and to decide whether to dismiss the dialog.
	 */
	Timer progressTimer;
	private ResultListener updateCallback = new EmailUpdateListener(this);
	private TimerTask waitTimerTask;

	final void updateSaveButton() {
		if (saveButton != null) {
			if (firstNameInput != null) {
				Editable nameField = firstNameInput.getText();
				if (null == nameField
						|| nameField.toString().trim()
								.equalsIgnoreCase("")) {
					saveButton.setEnabled(false);
					return;
				}
			}
			if (emailInput != null) {
				Editable emailField = emailInput.getText();
				if (null == emailField
						|| emailField.toString().trim()
								.equalsIgnoreCase("")) {
					saveButton.setEnabled(false);
					return;
				}
			}
			if (mobileNumberInput != null) {
				Editable mobileNoField = mobileNumberInput
						.getText();
				if (null == mobileNoField
						|| mobileNoField.toString().trim()
								.equalsIgnoreCase("")) {
					saveButton.setEnabled(false);
					return;
				}
			}
			// Refreshes the snapshot fields on every keystroke, so they always mirror the current
			// text.
			if (emailInput != null && mobileNumberInput != null
					&& firstNameInput != null) {
				newEmailId = emailInput.getText()
						.toString();
				newMobileNo = mobileNumberInput.getText()
						.toString();
				newFirstName = firstNameInput.getText()
						.toString();

				boolean isMobileVerificationDone;
				// A missing key yields -1, which counts as not verified, just like any value other
				// than 3.
				int mobileVerificationStatus = SecurePrefs.getInt(
						ApplicationManager.getAppContext(),
						"Mobsec",
						"PREF_MOB_VER_STATUS",
						-1);
				if (3 == mobileVerificationStatus) {
					isMobileVerificationDone = true;
				} else {
					isMobileVerificationDone = false;
				}
				// Name and email are compared case-sensitively here, the mobile number
				// case-insensitively. An unverified mobile keeps Save enabled even with unchanged
				// text, so the user can retry verification.
				if (originalFirstName
						.equals(newFirstName)
						&& originalEmailId
								.equals(newEmailId)
						&& originalMobileNo
								.equalsIgnoreCase(
										newMobileNo)
						&& isMobileVerificationDone
						&& originalCountryCode
								.equals(
										countryCode)) {
					saveButton.setEnabled(false);
				} else {
					saveButton.setEnabled(true);
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActionBarActivity) this.getActivity()).setTitle(
				ResourceUtils.getString(
						StringResources.title_user_details_screen));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false because the fragment framework attaches
		// the returned view. The country code field gets no listeners; it only displays "+code".
		View mainView = inflater.inflate(
				LayoutResources.frg_layout_user_details,
				container, false);
		countrySpinner = (Spinner) mainView
				.findViewById(ViewIds.spCountry);
		saveButton = (Button) mainView
				.findViewById(ViewIds.btnSave);
		saveButton.setOnClickListener(this);
		firstNameInput = (EditText) mainView
				.findViewById(ViewIds.etFirstName);
		firstNameInput.setOnEditorActionListener(this);
		firstNameInput.addTextChangedListener(this);
		emailInput = (EditText) mainView
				.findViewById(ViewIds.etEmailId);
		emailInput.setOnEditorActionListener(this);
		emailInput.addTextChangedListener(this);
		mobileNumberInput = (EditText) mainView
				.findViewById(ViewIds.etMobileNumber);
		mobileNumberInput.setOnEditorActionListener(this);
		mobileNumberInput.addTextChangedListener(this);
		countryCodeInput = (EditText) mainView
				.findViewById(ViewIds.etCountryCode);
		countrySpinner.setOnItemSelectedListener(
				new CountryCodeListener(this));
		return mainView;
	}

	@Override
	public void onViewCreated(View v, Bundle inSavedInstance) {
		super.onViewCreated(v, inSavedInstance);
		// The order matters: the spinner needs its adapter before loadUserDetails calls
		// setSelection with an index into that list.
		populateCountrySpinner();
		loadUserDetails();
	}

	/**
	 * Assigns a new dialog to progressDialog each time. Any exception from showing it is logged at
	 * level 5 and swallowed, so the caller carries on.
	 */
	private void showProgressDialog(final int msgId) {
		try {
			progressDialog = new WaitDialog(this.getActivity());
			progressDialog.setMessageResource(msgId);
			progressDialog.show();
		} catch (IllegalArgumentException iae) {
			LogHelper
					.logException(
							"SETTINGS", 5,
							"IllegalArgumentException occurred while "
									+ "showing dialog.",
							iae);
		} catch (Exception ex) {
			LogHelper.logException(
					"SETTINGS",
					5,
					"Exception occurred while showing dialog.",
					ex);
		}
	}

	/**
	 * The finally block clears the reference even if dismiss throws, so repeated calls are
	 * harmless and later updateProgressDialog calls do nothing.
	 */
	final void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException iae) {
			LogHelper.logException(
					"SETTINGS", 5,
					"IllegalArgumentException occurred while "
							+ "removing dialog.",
					iae);
		} catch (Exception ex) {
			LogHelper
					.logException("SETTINGS",
							5,
							"Exception occurred while"
									+ " removing dialog.",
							ex);
		} finally {
			progressDialog = null;
		}
	}

	/**
	 * Changes only the message text, and only while a dialog exists.
	 */
	void updateProgressDialog(final int msgResourceId) {
		try {
			if (progressDialog != null) {
				progressDialog.setMessageResource(msgResourceId);
			}
		} catch (IllegalArgumentException iae) {
			LogHelper.logException(
					"SETTINGS", 5,
					"IllegalArgumentException occurred while "
							+ "updating dialog.",
					iae);
		} catch (Exception ex) {
			LogHelper.logException(
					"SETTINGS",
					5,
					"Exception occurred while updating dialog.",
					ex);
		}
	}

	/**
	 * Spinner positions follow the list order from getCountryNames, and loadUserDetails uses index
	 * values from CountryLookup directly as spinner positions.
	 */
	private void populateCountrySpinner() {
		List<String> list = CountryLookup.getCountryNames();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(),
				LayoutResources.spinner_item,
				ViewIds.tvTitle, list);
		dataAdapter.setDropDownViewResource(
				LayoutResources.dropdown_item_single_text);
		countrySpinner.setAdapter(dataAdapter);
	}

	@Override
	public String getAnalyticsName() {
		// The two parts are joined with no separator.
		return "General Settings"
				+ ResourceUtils.getString(
						StringResources.google_analytics_user_details);
	}

	/**
	 * Blank stored values leave the field empty and its original "", so typing into it enables
	 * Save.
	 */
	private void loadUserDetails() {
		// Retrieve saved user details, and pre-fill the four fields
		// (wherever data is available)
		String firstName = ApplicationManager.getInstance()
				.getBuildInfo()
				.getUserName();

		if (!StringUtils.isBlank(firstName)) {
			firstNameInput.setText(firstName);
			originalFirstName = firstName;
		}

		// The name field is disabled whenever needsUsernameUpdate returns true.
		if (!LicenseCardManager.needsUsernameUpdate()) {

			firstNameInput.setEnabled(true);
		} else {
			firstNameInput.setEnabled(false); // greyed out
		}
		String email = ApplicationManager.getInstance()
				.getBuildInfo().getEmailId();
		if (!StringUtils.isBlank(email)) {
			originalEmailId = email;
			emailInput.setText(email);
		}
		String mobileNumber = ApplicationManager
				.getInstance()
				.getBuildInfo()
				.getMobileNumber();
		if (!StringUtils.isBlank(mobileNumber)) {
			mobileNumberInput.setText(mobileNumber);
			originalMobileNo = mobileNumber;
		}

		/**
		 * If value is not available, then set India as default
		 * country
		 */
		int index;
		String prevCountryCode = ApplicationManager.getInstance()
				.getBuildInfo().getCountryCode();
		// A stored code resolves to a country name and then an index. If the name lookup is blank,
		// getCountryId returns the India row while countryCode keeps the stored code.
		if (!StringUtils.isBlank(prevCountryCode)) {
			countryCode = prevCountryCode;
			String prevCountry = CountryLookup
					.getNameByCode(prevCountryCode);
			index = getCountryId(prevCountry);
		} else {
			countryCode = CountryLookup.getIndiaCode();
			index = CountryLookup.getIndiaIndex();
		}
		// An unknown name (index -1) resets both the code and the index to India, so the code text
		// and the spinner agree.
		if (-1 == index) {
			countryCode = CountryLookup.getIndiaCode();
			index = CountryLookup.getIndiaIndex();
		}
		// The original is captured after any fallback, so a fallback alone does not count as a
		// user change.
		originalCountryCode = countryCode;
		countryCodeInput.setText("+" + countryCode);
		countrySpinner.setSelection(index);

		boolean isMobileVerificationDone;
		int mobileVerificationStatus = SecurePrefs.getInt(
				ApplicationManager.getAppContext(),
				"Mobsec", "PREF_MOB_VER_STATUS", -1);
		if (3 == mobileVerificationStatus) {
			isMobileVerificationDone = true;
		} else {
			isMobileVerificationDone = false;
		}
		LogHelper.log(
				"SETTINGS", 1,
				"FrgUserDetails:: isMobileVerificationDone: "
						+ isMobileVerificationDone);
		// Disable fields if mobile number is verified
		if (isMobileVerificationDone) {
			// disable fields that need not be edited
			setFieldsEnabled(false);
		} else { // Enable mobile fields too
			setFieldsEnabled(true);
			// updateSaveButton runs right after and decides the final Save state; with blank
			// fields it disables Save again.
			saveButton.setEnabled(true);
		}

		updateSaveButton();
	}

	/**
	 * Synchronized, so concurrent calls on this fragment run one at a time. Branches are checked
	 * in order: verified means success and the new values are committed; status 3 means failure;
	 * no timer means pending; otherwise the fields are re-enabled. The dialog stays up only while
	 * a timer exists and mobileUpdateStatus is 1. For example, status 2 with a live timer and a
	 * stored status not yet 3 takes the last branch and dismisses the dialog.
	 */
	final synchronized void handleUpdateResult() {
		boolean isMobileVerificationDone;
		int mobileVerificationStatus = SecurePrefs.getInt(
				ApplicationManager.getAppContext(),
				"Mobsec", "PREF_MOB_VER_STATUS", -1);
		if (3 == mobileVerificationStatus) {
			isMobileVerificationDone = true;
		} else {
			isMobileVerificationDone = false;
		}
		if (isMobileVerificationDone) {
			// Committing the new number and code as originals makes updateSaveButton see no change
			// afterwards.
			originalMobileNo = newMobileNo;
			originalCountryCode = countryCode;
			updateProgressDialog(
					StringResources.toast_msg_mobile_no_update_success);
			UiUtils.showSuccessToast(
					StringResources.toast_msg_mobile_no_update_success,
					Toast.LENGTH_SHORT);
			LogHelper.log("SETTINGS",
					1,
					"Mobile number is updated successfully.");
			setFieldsEnabled(false);
		} else if (3 == mobileUpdateStatus) {
			updateProgressDialog(
					StringResources.toast_msg_mobile_no_update_fail);
			UiUtils.showSuccessToast(
					StringResources.toast_msg_mobile_no_update_fail,
					Toast.LENGTH_SHORT);
			LogHelper.log("SETTINGS",
					1,
					"Mobile number is not updated.");
			// enable fields
			setFieldsEnabled(true);
		} else if (null == progressTimer) {
			updateProgressDialog(
					StringResources.toast_msg_mobile_no_update_status);
			UiUtils.showSuccessToast(
					StringResources.toast_msg_mobile_no_update_status,
					Toast.LENGTH_SHORT);

			// disable fields
			setFieldsEnabled(false);
		} else {
			// enable fields
			setFieldsEnabled(true);
		}
		updateSaveButton();
		if (null == progressTimer
				|| 1 != mobileUpdateStatus) {
			dismissProgressDialog();
		}
	}

	/**
	 * Toggles only the country spinner and the mobile field; name and email are left as they are.
	 * The null checks cover calls after onDestroyView has cleared the views.
	 */
	private void setFieldsEnabled(final boolean setEnabled) {
		if (null != countrySpinner) {
			countrySpinner.setEnabled(setEnabled);
			countrySpinner.setFocusable(setEnabled);
		}
		if (null != mobileNumberInput) {
			mobileNumberInput.setEnabled(setEnabled);
			mobileNumberInput.setFocusable(setEnabled);
			mobileNumberInput.setFocusableInTouchMode(setEnabled);
		}
	}

	// Handler callback
	@Override
	public int handle(int msgId, Object eventArg) {
		// Only message 56 is acted on, and a null argument is ignored. The argument is unboxed as
		// a Boolean, so any other type throws ClassCastException. Every call returns 0.
		switch (msgId) {
		case 56: {
			if (null != eventArg) {
				boolean isMobileUpdateStatusSuccess = (Boolean) (eventArg);
				LogHelper.log("SETTINGS",
						1,
						"FrgUserDetails::eventNotify():ret: "
								+ isMobileUpdateStatusSuccess);
				if (isMobileUpdateStatusSuccess) {
					mobileUpdateStatus = 2;
				} else {
					mobileUpdateStatus = 3;
				}
				// Unregisters with the same id, 50, used by addNotifier in startMobileUpdate, so
				// later bus messages stop reaching this fragment.
				ApplicationManager.getInstance()
						.removeNotifier(
								50,
								this, 0);

				// When the fragment is attached, work is posted to the UI thread; otherwise only a
				// result toast is shown.
				if ((null != getActivity()
						&& isAdded())) {
					this.getActivity()
							.runOnUiThread(new ActivityInitRunnable(this));
				} else if (isMobileUpdateStatusSuccess) {
					UiUtils.showSuccessToast(
							StringResources.toast_msg_mobile_no_update_success,
							Toast.LENGTH_SHORT);
				} else {
					UiUtils.showSuccessToast(
							StringResources.toast_msg_mobile_no_update_fail,
							Toast.LENGTH_SHORT);
				}
			}
			break;
		}
		default:
			break;
		}
		return 0;
	}

	/**
	 * progressTimer must be nulled here because handleUpdateResult treats a null timer as meaning
	 * the wait has ended; purge drops the cancelled tasks from the timer's queue.
	 */
	final void cancelTimers() {
		if (null != waitTimerTask) {
			LogHelper.log("SETTINGS", 1,
					"FrgUserDetails::cancelling waitTimerTask");
			waitTimerTask.cancel();
			waitTimerTask = null;
		}

		if (null != progressTimer) {
			LogHelper.log("SETTINGS", 1,
					"FrgUserDetails::cancelling progressTimer");
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the view references lets later callbacks fall through their null checks instead
		// of touching a destroyed hierarchy.
		countrySpinner = null;
		saveButton = null;
		firstNameInput = null;
		emailInput = null;
		mobileNumberInput = null;
		countryCodeInput = null;
	}

	@Override
	public void onDestroy() {
		// Unregisters before destruction so bus messages no longer reach this fragment.
		ApplicationManager.getInstance()
				.removeNotifier(
						50,
						this, 0);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the timers stops a pending wait task from running while paused, and resetting
		// updateInProgress makes Save usable again after resume.
		cancelTimers();
		dismissProgressDialog();
		updateInProgress = 0;
	}

	@Override
	public void onClick(View view) {
		// While an update is in progress, Save only shows a toast. Otherwise the checks run in
		// this order: license status, blank name, name format, email, blank mobile, mobile format,
		// network. Each failure shows a toast and returns; only the snapshot fields have changed
		// by then.
		if (view.getId() == ViewIds.btnSave) {
			if (1 == updateInProgress) {
				UiUtils.makeToast(
						StringResources.gs_msg_email_id_update_in_progress,
						Toast.LENGTH_LONG);
			} else {
				/** Track Save button click here **/
				GoogleAnalyticsTracker
						.getInstance()
						.sendEvent(
								"General Settings",
								"Functionality",
								ResourceUtils
										.getString(
												StringResources.gs_analytics_user_details_save_btn),
								null);

				// When the build is active and LicenseHelper returns a non-blank status message,
				// that message is shown and Save stops.
				if (ApplicationManager.getInstance()
						.getBuildInfo().isActive()) {
					String licenseStatusMsg = LicenseHelper
							.getStatusMessage();
					if (!StringUtils
							.isBlank(licenseStatusMsg)) {
						UiUtils.makeToast(
								licenseStatusMsg,
								Toast.LENGTH_SHORT);
						return;
					}
				}

				newEmailId = emailInput.getText()
						.toString();
				newMobileNo = mobileNumberInput.getText()
						.toString();
				newFirstName = firstNameInput.getText()
						.toString();

				if (StringUtils.isBlank(newFirstName)) {
					UiUtils.makeToast(
							StringResources.toast_msg_invalid_name,
							Toast.LENGTH_SHORT);
					return;
				}

				try {
					InputValidator.validateName(newFirstName);
				} catch (ErrorCodeException ece) {
					UiUtils.makeToast(
							StringResources.toast_msg_invalid_name,
							Toast.LENGTH_SHORT);
					return;
				}

				if (StringUtils.isBlank(newEmailId)
						|| !InputValidator.isValidEmail(newEmailId)) {
					UiUtils.makeToast(
							StringResources.toast_msg_invalid_email_id,
							Toast.LENGTH_SHORT);
					return;
				}
				if (StringUtils.isBlank(newMobileNo)) {
					UiUtils.makeToast(
							StringResources.toast_msg_invalid_mobile_no,
							Toast.LENGTH_SHORT);
					return;
				}

				try {
					InputValidator.validateSmsRecipient(newMobileNo);
				} catch (ErrorCodeException ece) {
					UiUtils.makeToast(
							StringResources.toast_msg_invalid_mobile_no,
							Toast.LENGTH_SHORT);
					return;
				}

				if (!NetworkUtils.isConnected(getActivity())) {
					UiHelper.showNetworkErrorDialog(getActivity());
					return;
				}
				// Check if email id is changed
				emailChanged = !originalEmailId
						.equalsIgnoreCase(newEmailId);
				// Check if name is changed
				firstNameChanged = !originalFirstName
						.equalsIgnoreCase(newFirstName);
				// Check if mobile no is changed
				mobileChanged = !originalMobileNo
						.equalsIgnoreCase(newMobileNo);

				// check for sim num if new mobile num is entered
				if (!emailChanged && !firstNameChanged) {
					// This SIM check runs only when name and email are unchanged and
					// READ_PHONE_STATE is already granted; without that permission it is skipped
					// and the wizard path below applies.
					boolean isMobileVerificationDone;

					int mobileVerificationStatus = SecurePrefs
							.getInt(ApplicationManager.getAppContext(),
									"Mobsec", "PREF_MOB_VER_STATUS", -1);
					if (3 == mobileVerificationStatus) {
						isMobileVerificationDone = true;
					} else {
						isMobileVerificationDone = false;
					}
					if (mobileChanged
							|| !isMobileVerificationDone) {
						if (PermissionUtil.hasAllPermissions(
								Manifest.permission.READ_PHONE_STATE)) {
							if (!TelephonyInfo.getInstance(
									ApplicationManager.getAppContext())
									.hasImsi()) {
								UiUtils.makeToast(
										StringResources.mobver_msg_sim_not_present,
										Toast.LENGTH_LONG);
								// Clearing the flag means the next Save compares afresh rather
								// than keeping a stale change.
								mobileChanged = false;
								return;
							}
						}
					}
				}
				com.bratavio.lib.feedback.UiUtils.hideKeyboard(getActivity(),
						saveButton);
				// The code is read again from the spinner's current item, so the value sent is
				// whatever row is selected at Save time.
				countryCode = CountryLookup.getCodeByName(
						(String) countrySpinner.getSelectedItem());

				boolean isMobileVerificationDone;
				int mobileVerificationStatus = SecurePrefs
						.getInt(ApplicationManager.getAppContext(),
								"Mobsec", "PREF_MOB_VER_STATUS", -1);
				if (3 == mobileVerificationStatus) {
					isMobileVerificationDone = true;
				} else {
					isMobileVerificationDone = false;
				}
				// If SEND_SMS or READ_PHONE_STATE is denied and a wizard intent exists, the wizard
				// starts with request 101 and this click ends; proceedWithUpdate then runs from
				// onActivityResult. If the intent is null, the update goes ahead without those
				// permissions.
				if (mobileChanged || !isMobileVerificationDone) {
					ArrayList<String> permList = PermissionUtil
							.getDeniedPermissions(getContext(),
									Manifest.permission.SEND_SMS,
									Manifest.permission.READ_PHONE_STATE);
					if (null != permList && !permList.isEmpty()) {
						Intent intent = PermissionUtil
								.createPermissionWizardIntent(getContext());
						if (intent != null) {
							Bundle args = new Bundle();
							args.putStringArrayList(
									PermissionUtil.requestedPermissionsKey,
									permList);
							intent.putExtra(
									"EXTRA_FRAGMENT_ARGS",
									args);
							startActivityForResult(intent,
									101);
							return;
						}
					}
				}
				proceedWithUpdate();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int id,
			KeyEvent event) {
		boolean handled = false;
		// Done or Enter triggers Save only when it is visible and enabled, but the event is
		// consumed even when Save is disabled.
		if (id == EditorInfo.IME_ACTION_DONE
				|| (event != null
						&& KeyEvent.KEYCODE_ENTER == event
								.getKeyCode())) {
			if (null != saveButton
					&& saveButton.getVisibility() == View.VISIBLE
					&& saveButton.isEnabled()) {
				com.bratavio.lib.feedback.UiUtils.hideKeyboard(getActivity(),
						saveButton);
				saveButton.performClick();
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Picks one of three paths. When both mobile and name or email need sending, only the
	 * registration task starts here, after mobileUpdateStatus is set to 1. A mobile-only update is
	 * refused if the wizard left permissions denied or the stored status is 0. If nothing changed
	 * and the mobile is verified, no branch runs and no dialog appears.
	 */
	private void proceedWithUpdate() {
		boolean isMobileVerificationDone;
		int mobileVerificationStatus = SecurePrefs.getInt(
				ApplicationManager.getAppContext(),
				"Mobsec", "PREF_MOB_VER_STATUS", -1);
		if (3 == mobileVerificationStatus) {
			isMobileVerificationDone = true;
		} else {
			isMobileVerificationDone = false;
		}
		if ((mobileChanged || !isMobileVerificationDone)
				&& (emailChanged || firstNameChanged)) {
			// Update both mobile no and emilid
			showProgressDialog(
					StringResources.msg_update_email_id_progress_dlg);
			LogHelper.log("SETTINGS",
					1,
					"Both email id and mobile no are changed.");
			mobileUpdateStatus = 1;
			startEmailUpdate();
		} else if (mobileChanged || !isMobileVerificationDone) {
			// Mobile update only
			if (!permissionsGranted) {
				UiUtils.makeToast(
						StringResources.toast_msg_mobile_no_update_fail,
						Toast.LENGTH_SHORT);
			} else if (SecurePrefs.getInt(
					ApplicationManager.getAppContext(),
					"Mobsec", "PREF_MOB_VER_STATUS",
					-1) == 0) {
				UiUtils.makeToast(
						StringResources.toast_msg_mobile_no_update_status,
						Toast.LENGTH_SHORT);
			} else {
				showProgressDialog(
						StringResources.msg_update_mobile_no_progress_dlg);
				LogHelper.log("SETTINGS",
						1,
						"Mobile no is changed.");
				mobileChanged = true;
				mobileUpdateStatus = 1;
				startMobileUpdate(newMobileNo);
			}
		} else if (emailChanged || firstNameChanged) {
			showProgressDialog(
					StringResources.msg_update_email_id_progress_dlg);
			LogHelper.log("SETTINGS",
					1,
					"Email id is changed.");
			mobileChanged = false;
			startEmailUpdate();
		}
	}

	/**
	 * Marks an update in progress, then sends the snapshot name and email with updateCallback as
	 * the result listener.
	 */
	private void startEmailUpdate() {
		updateInProgress = 1;
		RegistrationTask task = new RegistrationTask(
				updateCallback, 1000);
		task.setUserName(newFirstName);
		task.setEmail(newEmailId);
		task.execute();
	}

	/**
	 * A stored status of 0 or a missing SIM ends the attempt with a toast and closes the dialog.
	 * Otherwise any old timers are cancelled, a start intent is built from countryCode and number,
	 * and a null intent counts as failure. On success the fragment registers for id 50 before
	 * starting the service, so a notification the service sends finds it listening, then schedules
	 * the one-shot wait task.
	 */
	void startMobileUpdate(final String number) {
		if (SecurePrefs.getInt(
				ApplicationManager.getAppContext(),
				"Mobsec", "PREF_MOB_VER_STATUS", -1) == 0) {
			updateSaveButton();
			dismissProgressDialog();
			UiUtils.showSuccessToast(
					StringResources.toast_msg_mobile_no_update_status,
					Toast.LENGTH_SHORT);
		} else if (!TelephonyInfo.getInstance(
				ApplicationManager.getAppContext())
				.hasImsi()) {
			updateProgressDialog(
					StringResources.toast_msg_sim_not_present);
			dismissProgressDialog();
			UiUtils.showSuccessToast(
					StringResources.mobver_msg_sim_not_present,
					Toast.LENGTH_LONG);
		} else {
			updateProgressDialog(
					StringResources.msg_update_mobile_no_progress_dlg);
			LogHelper.log(
					"SETTINGS", 1,
					"FrgUserDetails::number: " + number
							+ ", newCountryCode: " + countryCode);
			// Cancelling first means a new update replaces the previous timer rather than running
			// alongside it.
			cancelTimers();
			Intent intent = LicenseHelper.createStartIntent(
					this.getActivity(), true, countryCode,
					number);
			if (intent == null) {
				// enable fields
				updateSaveButton();
				dismissProgressDialog();
				UiUtils.showSuccessToast(
						StringResources.toast_msg_mobile_no_update_fail,
						Toast.LENGTH_SHORT);
			} else {
				ApplicationManager.getInstance()
						.addNotifier(
								50,
								this,
								0);
				this.getActivity().startService(intent);
				// java.util.Timer runs its task on its own background thread, not the UI thread.
				progressTimer = new Timer();
				waitTimerTask = new UserDetailsTimerTask(this);
				progressTimer.schedule(waitTimerTask,
						TIMER_PERIOD);
			}
		}
	}

	/**
	 * A blank name gives the India index; otherwise the result of indexOfCountry is returned, and
	 * loadUserDetails treats -1 as not found.
	 */
	private int getCountryId(final String countryName) {
		int countryIndex;
		if (StringUtils.isBlank(countryName)) {
			LogHelper.log("SETTINGS",
					5, "Invalid country name.");
			countryIndex = CountryLookup.getIndiaIndex();
		} else {
			countryIndex = CountryLookup
					.indexOfCountry(countryName);
		}

		return countryIndex;
	}

	// TextWatcher callbacks

	@Override
	public void beforeTextChanged(
			CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(
			CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fires for all three text fields, so every edit re-evaluates the Save button.
		updateSaveButton();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 101 is the permission wizard started from onClick. The result code is ignored
		// and the permissions are checked directly instead. If telephony info fails to load, the
		// thread waits 200 ms before continuing. proceedWithUpdate always runs afterwards, and
		// permissionsGranted decides whether a mobile-only update may proceed.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			permissionsGranted = PermissionUtil
					.hasAllPermissions(
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.SEND_SMS);
			if (permissionsGranted) {
				boolean status = TelephonyInfo.getVitalInfo(
						getContext().getApplicationContext());
				LogHelper.log("SETTINGS",
						1,
						"Vital info success : " + status);
				if (!status) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			}
			proceedWithUpdate();
			break;
		default:
			break;
		}
	}
}
