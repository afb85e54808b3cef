/*
 * Screen for setting or changing the password, driven by an event source read from the fragment
 * arguments (default 2). Source 2 shows and requires the old password, and sources 1 and 3 hide
 * it; source 3 also gets the set-password title. One shared text watcher is added to each visible
 * field. The save button and the keyboard Done or Enter key both lead to save. It validates all
 * fields and on success marks the password as entered, returns RESULT_OK to the host activity and
 * finishes it.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.settings.LayoutIds;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.utils.ErrorCode;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class ChangePasswordFragment extends BaseFragment
implements View.OnClickListener, TextView.OnEditorActionListener {

	private TextView oldPasswordLabel;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button saveButton;
	private TextView oldPasswordError;
	private TextView newPasswordError;
	private TextView confirmPasswordError;
	/**
	 * Selects the screen's mode. It stays 2 when there are no arguments or the key is absent, and
	 * only 2 makes the old password mandatory in the save-button check and in validation.
	 */
	private int eventSource = 2;
	/**
	 * The same watcher instance is added to every visible field, so all edits are reported through
	 * one object.
	 */
	private TextWatcher textWatcher =  new PasswordTextWatcher(this);

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		final Bundle bundle = getFragmentArguments();
		if (bundle != null) {
			eventSource = bundle.getInt("KEY_EVENT_SOURCE", 2);
		}
		LogHelper.log("SETTINGS", 1, "eventSource: " + eventSource);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String title = null;
		if (eventSource == 3) {
			title = ResourceUtils.getString(StringIds.title_set_password_screen);
		} else {
			title = ResourceUtils.getString(StringIds.title_change_password_screen);
		}
		((BaseActionBarActivity) getHostActivity()).setTitle(title);
		View rootView = inflater.inflate(LayoutIds.frg_layout_change_password, container,
				false);
		oldPasswordLabel = (TextView) rootView.findViewById(ViewIds.tvOldPassword);
		oldPasswordEdit = (EditText) rootView.findViewById(ViewIds.etEnterOldPassword);
		newPasswordEdit = (EditText) rootView.findViewById(ViewIds.etEnterNewPassword);
		confirmPasswordEdit = (EditText) rootView.findViewById(ViewIds.etConfirmedNewPassword);
		saveButton = (Button) rootView.findViewById(ViewIds.btnSave);
		oldPasswordError = (TextView)rootView.findViewById(ViewIds.tvOldPwdError);
		newPasswordError = (TextView)rootView.findViewById(ViewIds.tvNewPwdError);
		confirmPasswordError = (TextView)rootView.findViewById(ViewIds.tvConfirmedPwdError);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	private void initViews() {
		saveButton.setOnClickListener(this);
		newPasswordEdit.setOnEditorActionListener(this);
		confirmPasswordEdit.setOnEditorActionListener(this);
		// Event sources 1 and 3 set a new password without asking for the old one
		if ((1 != eventSource)
				&& (3 != eventSource)) {
			// Any source other than 1 and 3, including the default 2, shows the old password row
			// and puts focus there first.
			oldPasswordLabel.setVisibility(View.VISIBLE);
			oldPasswordEdit.setVisibility(View.VISIBLE);
			oldPasswordEdit.setOnEditorActionListener(this);
			oldPasswordEdit.requestFocus();
			oldPasswordEdit.addTextChangedListener(textWatcher);
		} else {
			// Hide "Old PIN" line
			oldPasswordLabel.setVisibility(View.GONE);
			oldPasswordEdit.setVisibility(View.GONE);
			newPasswordEdit.requestFocus();
		}
		newPasswordEdit.addTextChangedListener(textWatcher);
		UiUtils.addInputFilter(newPasswordEdit);
		confirmPasswordEdit.addTextChangedListener(textWatcher);
		UiUtils.addInputFilter(confirmPasswordEdit);
		// Asks for the soft keyboard to be shown when the window gets focus, so typing can start
		// in the focused field at once.
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Enables save only when every required field has text. An empty field hides its own error
	 * label, and the first empty field found ends the check with save disabled.
	 */
	final void updateSaveButtonState() {
		Editable editable;
		if (2 == eventSource) {
			editable = oldPasswordEdit.getText();
			// Unlike the two checks below, this one does not trim, so an old password made only of
			// spaces counts as entered.
			if (null == editable || editable.toString().equalsIgnoreCase("")) {
				oldPasswordError.setVisibility(View.GONE);
				saveButton.setEnabled(false);
				//If previous password is enabled and entered password as blank then
				//return without checking further, as previous password is mandatory
				return;
			}
		}
		editable = newPasswordEdit.getText();
		if (null == editable || editable.toString().trim().equalsIgnoreCase("")) {
			newPasswordError.setVisibility(View.GONE);
			saveButton.setEnabled(false);
			return;
		}
		editable = confirmPasswordEdit.getText();
		if (null == editable || editable.toString().trim().equalsIgnoreCase("")) {
			confirmPasswordError.setVisibility(View.GONE);
			saveButton.setEnabled(false);
			return;
		}
		saveButton.setEnabled(true);
	}

	@Override
	public String getAnalyticsName() {
		String locationInfo = "General Settings";
		locationInfo += ResourceUtils.getString(StringIds.google_analytics_change_password);
		return locationInfo;
	}

	/**
	 * Validates the values entered to change passcode.
	 * 
	 * @return true if correctly entered, false if wrong
	 */
	private boolean validateInputs() {		
		String inputPasscode = null;
		String storedPasscode = null;
		//clear errors
		oldPasswordError.setVisibility(View.GONE);
		newPasswordError.setVisibility(View.GONE);
		confirmPasswordError.setVisibility(View.GONE);

		// Trimmed before every check, so leading and trailing spaces never count as part of the
		// new password.
		inputPasscode = newPasswordEdit.getText().toString().trim();
		try {			
			// For source 2 this value is replaced below by the typed old password. The final
			// duplicate check then compares the new password with what was typed. For other
			// sources it compares with the stored password.
			storedPasscode = SettingsUtils.getPassword();
			//Check old passcode, if required
			if (2 == eventSource) {
				storedPasscode = oldPasswordEdit.getText().toString();

				// The old text is trimmed only for this match; storedPasscode keeps the untrimmed
				// text.
				if (!SettingsUtils.matchesStoredPin(storedPasscode.trim())) {
					// "old pin" doesn't match with stored PIN
					oldPasswordError.setVisibility(View.VISIBLE);
					oldPasswordError.setText(StringIds.error_message_invalid_old_password);
					oldPasswordEdit.requestFocus();
					return false;
				}
			}
			//validate input password
			InputValidator.validatePasscode(inputPasscode, false);
			newPasswordError.setVisibility(View.GONE);
			//validate confirmation password
			String confirmPassword = confirmPasswordEdit.getText().toString().trim();
			InputValidator.validatePasscode(confirmPassword, true);
			confirmPasswordError.setVisibility(View.GONE);

			InputValidator.validatePasswordMatch(inputPasscode, confirmPassword);
			confirmPasswordError.setVisibility(View.GONE);
			//don't allow to change to old password
			if (inputPasscode.equals(storedPasscode)) {
				// new PIN is same as existing one
				newPasswordError.setVisibility(View.VISIBLE);
				// Example: stored 1234, old field 1234, and new and confirm both 1234. All
				// validators pass, but the method stops here with the already-used message.
				newPasswordError.setText(StringIds.gs_msg_already_used_pin);
				newPasswordEdit.requestFocus();
				return false;				
			}
		}catch (ErrorCodeException e) {
			// The error code decides which label shows the message and which field gets focus.
			// PASSWORD goes to the new field, and CONFIRM_PASSWORD and NO_MATCH go to the
			// confirmation field. Any other code returns false with no message shown.
			if (ErrorCode.PASSWORD.equals(e.getErrorInfo())) {
				newPasswordError.setVisibility(View.VISIBLE);
				newPasswordError.setText(e.getMessage());
				newPasswordEdit.requestFocus();
				return false;
			} 
			if (ErrorCode.CONFIRM_PASSWORD.equals(e.getErrorInfo())) {
				confirmPasswordError.setVisibility(View.VISIBLE);
				confirmPasswordError.setText(e.getMessage());
				confirmPasswordEdit.requestFocus();
				return false;
			}
			if (ErrorCode.NO_MATCH.equals(e.getErrorInfo())) {
				confirmPasswordError.setVisibility(View.VISIBLE);
				confirmPasswordError.setText(e.getMessage());
				confirmPasswordEdit.requestFocus();
			}
			return false;
		}
		// Reached only after every check has passed, and it gets the trimmed new password.
		SettingsUtils.clearOtpIfMatches(inputPasscode);
		return true;
	}

	@Override
	public void onClick(View v) {
		save();
	}

	private void save() {
		// The save-click event is sent before validation, so failed attempts are logged too.
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.sendEvent("General Settings",
				"Functionality",
				ResourceUtils.getString(StringIds.gs_analytics_change_pwd_save_btn_click), null);

		com.bratavio.lib.feedback.UiUtils.hideKeyboard(getHostActivity(), saveButton);
		final boolean isValid = validateInputs();
		LogHelper.log("SETTINGS", 1, "isValid: " + isValid);
		if (isValid) {
			// RESULT_OK lets the caller tell a completed save apart from the RESULT_CANCELED set
			// on back press. Only source 2 shows the saved toast.
			SettingsFacade.setPasswordEntered(true);
			getHostActivity().setResult(Activity.RESULT_OK);
			if (2 == eventSource) {
				UiUtils.makeToast(StringIds.toast_message_new_password_save, 1);
			}
			getHostActivity().finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// Done or Enter saves only when the save button is visible and enabled, the same gate as a
		// tap on it. The key is reported as handled even when the save is skipped.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (null != event && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
			if (null != saveButton && saveButton.getVisibility() == View.VISIBLE
					&& saveButton.isEnabled()) {
				save();
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references once the view is gone. The null check on saveButton in
		// onEditorAction covers this state.
		oldPasswordLabel = null;
		oldPasswordEdit = null;
		newPasswordEdit = null;
		confirmPasswordEdit = null;
		saveButton = null;
		oldPasswordError = null;
		newPasswordError = null;
		confirmPasswordError = null;
	}

	@Override
	public boolean onBackPressed() {
		// Marks the result as cancelled before the default back handling runs.
		getHostActivity().setResult(Activity.RESULT_CANCELED);
		return super.onBackPressed();
	}
}
