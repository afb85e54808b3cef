/*
 * Shows a password dialog over a blocked device and works in one of two modes: mode 1 checks the
 * entered password to unblock, and mode 2 asks for a new password twice. initDialog picks mode 2
 * when the KEY_RESET_PASSWORD flag in the "Mobsec" prefs is set and then hands bindViews to
 * SetupViewsRunnable, which wires the fields for the current mode. Submit clicks and the editor's
 * Done/Enter action go to checkPassword in mode 1 or submitNewPassword in mode 2. Their successful
 * paths end in unblockDevice, which applies the admin-tool block rules before unregistering the
 * card receiver and dismissing. A one-time password entered in mode 1 switches to mode 2, and
 * bindViews runs again to rebuild the fields.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntiTheftStyles;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.ColorRes;
import com.bratavio.platform.antitheft.IntegerRes;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.receivers.AntitheftCardEventReceiver;
import com.bratavio.platform.overlay.BaseOverlayActivity;
import com.bratavio.platform.utils.ErrorCode;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.UiUtils;

public class PasswordOverlay extends BaseOverlayActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Stays null until registerCardReceiver runs, which is why unblockDevice and closeOverlay
	 * check for null before unregistering.
	 */
	private AntitheftCardEventReceiver cardEventReceiver;
	// 1: check the current password, 2: set a new password
	private int passwordMode = 1;
	private Button btnSubmit;
	/**
	 * The forgot-password link, which is clickable only in mode 1 and hidden in mode 2.
	 */
	private TextView createPassword;

    private Button btnCancel;

    /**
     * Points to a different view in each mode: the view with id etConfirmPassword in mode 1, and
     * the view with id etEnterPassword in mode 2.
     */
    EditText etEnterPassword;

    /**
     * Bound only in mode 2, so it is null until bindViews has run with passwordMode 2;
     * submitNewPassword and the IME Next action read it.
     */
    private EditText etConfirmPassword;

    /**
     * Set only when the forgot link is clicked; cleanUp releases its helpers when it is non-null.
     */
    ForgotPinOptionsOverlay mForgotDialogFragmen;

	public PasswordOverlay() {
		super(ApplicationManager.getInstance().getContext());
	}

	/**
	 * The order is theme, then content view, then postShow, then the mode. The mode is reset to 1
	 * before the flag is read, so a switch to mode 2 made earlier in checkPassword does not carry
	 * into a new call unless the flag is set.
	 */
	public void initDialog() {
		this.setTheme(AntiTheftStyles.QhTheme_Dialog);
		setContentView(AntiTheftLayouts.dlg_frg_enter_password);
		postShow();
		passwordMode = 1;
		Boolean isResetPassword = SecurePrefs.getBooleanWithoutDecrypt(
                ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD", false);
		if (isResetPassword.booleanValue()) {
			passwordMode = 2;
		}
		LogHelper.log("AT", 3,
				"DlgFrgenterPW : password type " + passwordMode);
		// bindViews reads passwordMode, so the mode has to be settled before SetupViewsRunnable is
		// posted here.
		postToMain(new SetupViewsRunnable(PasswordOverlay.this));
	}

	/**
	 * Also called directly by checkPassword after it sets passwordMode to 2, and calling it again
	 * rebinds the fields for the new mode. A mode other than 1 or 2 leaves etEnterPassword
	 * unassigned before the shared steps at the end.
	 */
	final void bindViews(){
		btnCancel = (Button) findViewById(AntitheftViewIds.btnCancelPw);
		btnCancel.setOnClickListener(this);

		btnSubmit = (Button) findViewById(AntitheftViewIds.btnSubmit);
		btnSubmit.setOnClickListener(this);

		createPassword = (TextView) findViewById(AntitheftViewIds.linkForgotPassword);

		if (passwordMode == 1) {
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality", getString(AntiTheftStrings.ga_at_enter_password_overlay), null);
			// In mode 1 the only visible field is the view with id etConfirmPassword, because the
			// view with id etEnterPassword is hidden a few lines below.
			etEnterPassword = (EditText) findViewById(AntitheftViewIds.etConfirmPassword);
			etEnterPassword.setText("");
			etEnterPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

			btnSubmit.setText(getString(AntiTheftStrings.phone_btn_settings_unlock));
			setDialogTitle(getString(AntiTheftStrings.phone_title_settings_unblock_device));
			etEnterPassword.setHint(AntiTheftStrings.hint_enter_password);

			createPassword.setOnClickListener(this);
			createPassword.setTextColor(getResources().getColor(
					ColorRes.link));
			findViewById(AntitheftViewIds.etEnterPassword).setVisibility(View.GONE);
		} else if (passwordMode == 2) {
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Functionality", getString(AntiTheftStrings.ga_at_reset_password_overlay), null);
			createPassword.setVisibility(View.GONE);

			// Mode 2 shows both fields: the first uses Next to move focus to the confirm field,
			// and the second uses Done to submit.
			etEnterPassword = (EditText) findViewById(AntitheftViewIds.etEnterPassword);
			etEnterPassword.setText("");
			etEnterPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);

			btnSubmit.setText(getString(AntiTheftStrings.phone_btn_settings_submit));
			setDialogTitle(getString(AntiTheftStrings.phone_title_settings_reset_pwd));
			etEnterPassword.setHint(AntiTheftStrings.hint_confirm_enter_password);
			findViewById(AntitheftViewIds.etEnterPassword).setVisibility(View.VISIBLE);

			etConfirmPassword = (EditText) findViewById(AntitheftViewIds.etConfirmPassword);
			etConfirmPassword.setHint(AntiTheftStrings.hint_confirm_password);
			etConfirmPassword.setText("");
			etConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etConfirmPassword.setOnEditorActionListener(this);
			etConfirmPassword.clearFocus();
			// Input filters are added only in mode 2, so the field in mode 1 accepts unfiltered
			// input.
			UiUtils.addInputFilter(etEnterPassword);
			UiUtils.addInputFilter(etConfirmPassword);
		}

		// Shared by both modes: the field is cleared, given the editor listener and focus, and the
		// keyboard task runs 100 ms later.
		etEnterPassword.setText("");
		etEnterPassword.setOnEditorActionListener(this);
        etEnterPassword.requestFocus();
		etEnterPassword.postDelayed(new ShowKeyboardTask(PasswordOverlay.this), 100L);
	}

	/**
	 * Validates each field, then checks that the two match; with "1234" and "1235", both
	 * validations pass and the NO_MATCH check throws. A value that passes is then compared with
	 * the current PIN and is stored only if it differs, and the device is unblocked after that.
	 */
	private void submitNewPassword() {
		String pattern = etEnterPassword.getText().toString().trim();
		String confirm = etConfirmPassword.getText().toString().trim();

		try {
			InputValidator.validatePasscode(pattern, false);
			InputValidator.validatePasscode(confirm, true);
			InputValidator.validatePasswordMatch(pattern, confirm);
		} catch (ErrorCodeException e) {
			if (ErrorCode.PASSWORD.equals(e.getErrorInfo())) {
				UiUtils.showSuccessToast(e.getMessage(), Toast.LENGTH_SHORT);
				return;
			} else if (ErrorCode.CONFIRM_PASSWORD.equals(e.getErrorInfo())) {
				UiUtils.showSuccessToast(e.getMessage(), Toast.LENGTH_SHORT);
				return;
			} else if (ErrorCode.NO_MATCH.equals(e.getErrorInfo())) {
				UiUtils.showSuccessToast(e.getMessage(), Toast.LENGTH_SHORT);
				return;
			}
			// Error codes other than the three above return without any toast.
			return;
		}

		// A value that matchesPin already accepts is refused, so the new password must differ from
		// it.
		if (SettingsFacade.matchesPin(pattern)) {
			UiUtils.showSuccessResToast(AntiTheftStrings.at_msg_already_used_pin, Toast.LENGTH_SHORT);
		} else {
			// The password is saved before unblockDevice runs, so it stays changed even if
			// unblockDevice returns early because of the admin-tool block.
			SettingsFacade.setPassword(pattern);

            GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", ApplicationManager.getInstance().getContext().getString(AntiTheftStrings.ga_settings_event_password_reset), null);

			unblockDevice();
		}
	}

	/**
	 * When KEY_ADMIN_TOOL_BLOCK is set, the unblock goes ahead only if the reset flag is set or
	 * the block source is not the SMS channel, and only if no trusted friend was found; in that
	 * case it clears the block flag. Each refused path shows a toast and returns before the
	 * receiver is unregistered or the overlay dismissed.
	 */
	private void unblockDevice() {

		Boolean isAdminToolEnabled = SecurePrefs.getBooleanWithoutDecrypt(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false);
		Boolean resetPassword = SecurePrefs.getBooleanWithoutDecrypt(ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD", false);

		LogHelper.log("AT", 1, "DlgFrgenterPW : unblockDevice()" + " : adminToolBlock " + isAdminToolEnabled + ": resetPassword :" + resetPassword);
		if (isAdminToolEnabled.booleanValue()) {
            String msgSource = AntiTheftDeviceBlocker.getSource();
			LogHelper.log("AT", 1, "DlgFrgenterPW : unblockDevice() : msgSource " + msgSource);
			if (resetPassword || !TransferRequest.SMS_CHANNEL.equals(msgSource)) {
				if (AntitheftController.trustedFriendFound) {
                    UiUtils.showSuccessResToast(AntiTheftStrings.phone_msg_settings_invalid_pwd_toast, Toast.LENGTH_LONG);
					return;
				}
				SecurePrefs.putBooleanWithoutEncrypt(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false);
			} else {
				UiUtils.showSuccessResToast(AntiTheftStrings.phone_msg_settings_invalid_pwd_toast, Toast.LENGTH_LONG);
				etEnterPassword.setText("");
				return;
			}
		}
		LogHelper.log("AT", 3, "DlgFrgenterPW : unblockDevice ");
		if (cardEventReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).unregisterReceiver(cardEventReceiver);
		}
		// dismissUnblockedOverlay does its work only when the reset flag is clear, while cleanUp
		// runs on every path that reaches this point.
		dismissUnblockedOverlay();
		cleanUp();
	}

	/**
	 * Has three outcomes: a one-time password switches to new-password mode, a PIN match unblocks,
	 * and anything else counts as a wrong attempt.
	 */
	private void checkPassword() {
        String pass = etEnterPassword.getText().toString().trim();
		// matchesOneTimePassword is tested first, so a value both calls accept switches to new-password mode
		// instead of unblocking. Blank input always counts as wrong.
		if (!StringUtils.isBlank(pass) && SettingsFacade.matchesOneTimePassword(pass)) {
			passwordMode = 2;
			bindViews();
		} else if (!StringUtils.isBlank(pass) && SettingsFacade.matchesPin(pass)) {
			unblockDevice();
            // unblockDevice may have refused the unblock and left the admin block flag set, so the
            // counters are reset only when that flag is now clear.
            if (!SecurePrefs.getBooleanWithoutDecrypt(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false)) {
                AntitheftSettings.getInstance().setWrongPasswordAttempts(0);
                new AntitheftController();
                if (AntitheftSettings.getInstance().isPhoneBlocked()) {
                    AntitheftSettings.getInstance().setPhoneBlocked(false);
                }
            }
		} else {
            UiUtils.showSuccessResToast(AntiTheftStrings.msg_invalid_password, Toast.LENGTH_LONG);
			etEnterPassword.setText("");
            // Adds one to the stored wrong-attempt count, for example 2 becomes 3.
            // UnblockDeviceTask is then posted to the field's queue, so it runs after this click
            // has been handled.
            AntitheftSettings.getInstance().setWrongPasswordAttempts(AntitheftSettings.getInstance().getWrongPasswordAttempts() + 1);
			etEnterPassword.post(new UnblockDeviceTask(PasswordOverlay.this));
		}
	}

	/**
	 * Creates a new receiver for a single action and replaces the field, so only the latest
	 * receiver is the one that unblockDevice or closeOverlay unregister.
	 */
	final void registerCardReceiver(String receiverAction) {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(receiverAction);
        cardEventReceiver = new AntitheftCardEventReceiver();
        LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).registerReceiver(cardEventReceiver, intentFilter);
	}

    /**
     * Returns the configured integer resource wrong_password_attempts, not the running count kept
     * in AntitheftSettings.
     */
    final int getWrongPasswordAttempts() {
		return ApplicationManager.getInstance().getContext().getResources().getInteger(IntegerRes.wrong_password_attempts);
	}

	/**
	 * Dispatches on view id, and Submit goes to checkPassword or submitNewPassword depending on
	 * passwordMode. The forgot link shows ForgotPinOptionsOverlay before closing this overlay, and
	 * keeps a reference so cleanUp can release its helpers.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == AntitheftViewIds.btnSubmit) {
            if (passwordMode == 1) {
                checkPassword();
            } else if (passwordMode == 2) {
                submitNewPassword();
            }
		} else if (i == AntitheftViewIds.btnCancelPw) {
            closeOverlay();
		} else if (i == AntitheftViewIds.linkForgotPassword) {
            GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", ApplicationManager.getInstance().getContext().getString(AntiTheftStrings.ga_settings_event_link_to_forget_password), null);
			mForgotDialogFragmen = new ForgotPinOptionsOverlay();
            mForgotDialogFragmen.showForgotPinOptions();
            closeOverlay();
		}
	}

	/**
	 * Shows the unblocked toast and stops AntiTheftDeviceBlocker only when KEY_RESET_PASSWORD is
	 * clear.
	 */
	private void dismissUnblockedOverlay() {
		Boolean resetPassword = SecurePrefs.getBooleanWithoutDecrypt(ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD", false);
		if (!resetPassword) {
			LogHelper.log("AT", 3, "DlgFrgenterPW : DissmissOverlay");
			UiUtils.showSuccessResToast(AntiTheftStrings.phone_msg_settings_at_phone_unblocked, Toast.LENGTH_SHORT);
            AntiTheftDeviceBlocker.getInstance().onStop();
		}
	}

	/**
	 * Hides the keyboard, unregisters any card receiver, and then requests dismissal: postDismiss
	 * is called once unconditionally and again if isShowing still reports true.
	 */
	public void closeOverlay() {
        com.bratavio.lib.feedback.UiUtils.hideKeyboard(PasswordOverlay.this, etEnterPassword);
        if (cardEventReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).unregisterReceiver(cardEventReceiver);
        }
        postDismiss();
		if (isShowing()) {
            postDismiss();
		}
	}

    /**
     * Used after a successful unblock: hides the keyboard, releases the forgot-PIN overlay's
     * helpers if one was opened, and dismisses if still showing.
     */
    public void cleanUp() {
        com.bratavio.lib.feedback.UiUtils.hideKeyboard(PasswordOverlay.this, etEnterPassword);
		if (mForgotDialogFragmen != null) {
			mForgotDialogFragmen.releaseHelpers();
		}
		if (isShowing()) {
			postDismiss();
		}
	}

	/**
	 * Done, or a key event with the Enter key code, submits through btnSubmit's click path and
	 * consumes the action. Next only moves focus and returns false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;

		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			btnSubmit.performClick();
			consumed = true;

		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			// Next is set only in mode 2, and that is the only mode in which etConfirmPassword is
			// bound.
			etConfirmPassword.requestFocus();
		}
		return consumed;
	}
}
