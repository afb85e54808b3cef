/*
 * Shows a dialog overlay where the user types a Wi-Fi network name, picks a security type from a
 * spinner and, for secured types, a password, then hands them as a LabeledEntry to
 * WifiConfigManager. configure(int) sets the theme and layout, shows the overlay, titles it, and
 * posts a CleanUpRunnable for this overlay to the main thread. bindViews wires each view, and
 * SecurityItemSelectedListener shows or hides the password row as the spinner changes. After a
 * successful add it opens a DlgFrgInternetNotAvailOverlay with the same config type and schedules
 * its status refresh. release dismisses that follow-up overlay and this one.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.overlay.BaseOverlayActivity;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class ConfigureWifiOverlay extends BaseOverlayActivity
		implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText ssidField;
	EditText passwordField;
	TextView passwordLabel;
	private Spinner securitySpinner;
	private Button cancelButton;
	private Button submitButton;

	/**
	 * Stored by configure and passed unchanged to the follow-up overlay after a successful add.
	 */
	private int configType;
	/**
	 * These match spinner positions: 0 open, 1 WEP, 2 WPA, as both securityName and
	 * SecurityItemSelectedListener read them.
	 */
	private final int SECURITY_NONE = 0;
	private final int SECURITY_WEP = 1;
	private final int SECURITY_WPA = 2;

	/**
	 * Delay of 6000 ms handed to postStatusRefresh on the follow-up overlay.
	 */
	private long timeoutMillis = 6 * 1000;

	/**
	 * Null until a submit succeeds; kept so release can dismiss it.
	 */
	DlgFrgInternetNotAvailOverlay countdown;

	public ConfigureWifiOverlay() {
		super(ApplicationManager.getInstance().getContext());
	}

	public void configure(int configType) {
		this.configType = configType;

		setTheme(R.style.QhTheme_Dialog);
		setContentView(R.layout.dlg_frg_at_configure_wifi_overlay);
		postShow();
		setDialogTitle(getString(R.string.at_title_configure_wifi_dlg));

		postToMain(new CleanUpRunnable(this));

	}

	/**
	 * The password label and field start hidden to match the open option at position 0; the
	 * listener registered last shows them for WEP or WPA.
	 */
	final void bindViews() {
		securitySpinner = (Spinner) findViewById(R.id.spSecurityOption);
		ArrayAdapter<String> securityAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_item,
				ResourceUtils
						.getStringArray(R.array.array_configure_wifi_security_optionn));
		securityAdapter
				.setDropDownViewResource(R.layout.dropdown_item_single_text);
		securitySpinner.setAdapter(securityAdapter);

		ssidField = (EditText) findViewById(R.id.etNetworkSSId);
		ssidField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		ssidField.setOnEditorActionListener(this);
		ssidField.requestFocus();

		passwordField = (EditText) findViewById(R.id.etWifiPassword);
		passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordField.setOnEditorActionListener(this);

		cancelButton = (Button) findViewById(R.id.btnCancelPw);
		cancelButton.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		submitButton.setText(getString(R.string.btn_connect));

		passwordLabel = (TextView) findViewById(R.id.tvWifiPassword);
		passwordLabel.setVisibility(View.GONE);
		passwordField.setVisibility(View.GONE);

		securitySpinner
				.setOnItemSelectedListener(new SecurityItemSelectedListener(
						this));
	}

	/**
	 * Turns a spinner position into the security name stored in LabeledEntry, e.g. position 2
	 * gives "WPA_WPA2_PSK"; any other position gives an empty string.
	 */
	public String securityName(int securityOption) {
		String secName = "";
		switch (securityOption) {
		case SECURITY_NONE:
			secName = "NONE";
			break;
		case SECURITY_WPA:
			secName = "WPA_WPA2_PSK";
			break;

		case SECURITY_WEP:
			secName = "WEP";
			break;
		default:
			break;
		}
        return secName;
	}

	/**
	 * Validation failures and a failed add return early and leave the overlay open for correction;
	 * success, cancel and caught exceptions all reach dismissDialog at the end.
	 */
	@Override
	public void onClick(View v) {
		boolean wifiCongfigured = false;

		int id = v.getId();
		if (id == R.id.btnSubmit) {
			try {
			    String networkSSID = ssidField.getText().toString();
			    String password = passwordField.getText().toString();
			    int securityOption = securitySpinner.getSelectedItemPosition();
                String securityName = securityName(securityOption);
                
                LogHelper.log("AT", 1, "DlgFrgConfigureWifiOverlay networkSSID: " + networkSSID + " securityOption: " + securityName);
                
                // A blank network name shows a toast and returns before any add is tried.
                if (StringUtils.isBlank(networkSSID)) {
                    UiUtils.showSuccessToast(
                            getString(R.string.at_configure_wifi_error_msg_id_empty), Toast.LENGTH_SHORT);
                    return;
                }
                // Only non-open types need a password; at position 0 the password text, even from
                // the hidden field, is passed through unchecked.
                if (securityOption != 0) { // NOT Open
                    if (StringUtils.isBlank(password)) {
                        UiUtils.showSuccessToast(getString(R.string.at_configure_wifi_error_msg_password_empty),
                                Toast.LENGTH_SHORT);
                        return;
                    }        
                }
				LabeledEntry wifiInfo = 
				        new LabeledEntry(networkSSID, securityName, password);

				WifiConfigManager helper = WifiConfigManager.getInstance();
				// A false result shows the failure toast and returns, so the overlay stays up.
				wifiCongfigured = helper.addWifiNetwork(ConfigureWifiOverlay.this, wifiInfo);
				
				if (wifiCongfigured) {
					UiUtils.showSuccessToast(
							getString(R.string.at_configure_wifi_success_msg), Toast.LENGTH_SHORT);
					
					// The follow-up overlay is set up with the same configType, and its refresh
					// runs after timeoutMillis; control then falls through to dismissDialog.
					countdown = new DlgFrgInternetNotAvailOverlay(); 
	                countdown.setupDialog(configType);

	                countdown.postStatusRefresh(timeoutMillis);

				} else {
					UiUtils.showSuccessToast(
							getString(R.string.at_configure_wifi_failed_msg), Toast.LENGTH_SHORT);
					return;
				}
				
				if (!wifiCongfigured) {
					UiUtils.showSuccessToast(
							getString(R.string.at_configure_wifi_failed_msg), Toast.LENGTH_SHORT);
					return;
				}
			} catch (Exception expn) {
				LogHelper.log("AT", 1, "DlgFrgConfigureWifiOverlay configure failed: " + expn);
				UiUtils.showSuccessToast(
						getString(R.string.at_configure_wifi_failed_msg), Toast.LENGTH_SHORT);
			}
		} else if (id == R.id.btnCancelPw) {
		}

		dismissDialog();
	}

    public void dismissDialog() {
        postDismiss();
    }
	
	/**
	 * Dismisses the follow-up overlay if a submit created one, and posts a dismiss for this
	 * overlay only while it is showing.
	 */
	public void release() {
		if (null != countdown) {
			countdown.dismissOverlay();
		}
		if (isShowing()) {
			postDismiss();
		}
	}

	/**
	 * Done or Enter on the password field hides the keyboard and clicks submit; Next on the SSID
	 * field moves focus to the spinner. Enter on the SSID field is consumed with no action, and
	 * any other action returns false for default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		if ((actionId == EditorInfo.IME_ACTION_DONE)
				|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			// The view is looked up again by its id and compared by reference with the field
			// lookup to tell which field sent the action.
			EditText editText = (EditText) findViewById(v.getId());
			if (editText == (EditText) findViewById(R.id.etWifiPassword)) {
				com.bratavio.lib.feedback.UiUtils.hideKeyboard(ApplicationManager.getAppContext(),
						ssidField);
				submitButton.performClick();
			}

			handled = true;
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (((EditText) findViewById(v.getId())) == ((EditText) findViewById(R.id.etNetworkSSId))) {
				Context context = ApplicationManager.getAppContext();
				com.bratavio.lib.feedback.UiUtils.hideKeyboard(context, ssidField);
				securitySpinner.requestFocus();
			} else if (((Spinner) findViewById(v.getId())) == ((Spinner) findViewById(R.id.spSecurityOption))) {
				Context context = ApplicationManager.getAppContext();
				com.bratavio.lib.feedback.UiUtils.showKeyboard(context, passwordField);
				passwordField.requestFocus();
			}
			handled = true;
		}
		return handled;
	}
}
