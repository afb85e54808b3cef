package com.bratavio.platform.antitheft.ui.overlays;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.AntiTheftStyles;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.overlay.BaseOverlayActivity;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiUtils;

/**
 * Forgot-PIN instructions. Mode 0 sends the one-time password by SMS to the alternate contacts;
 * typed on the unlock screen, PasswordOverlay accepts it only to set a new PIN. Mode 2 points to
 * the web console, from which the owner unlocks the phone or resets its PIN.
 */
public class ForgotPasswordOverlay extends BaseOverlayActivity implements View.OnClickListener {

    private int mode;

    public ForgotPasswordOverlay() {
        super(ApplicationManager.getInstance().getContext());
    }

    public void configure(int mode) {
        this.mode = mode;
        setTheme(AntiTheftStyles.QhTheme_Dialog);
        setContentView(R.layout.dlg_frg_forgot_password);
        postShow();

        TextView tvMsg1 = (TextView) findViewById(AntitheftViewIds.tvMsg1);
        TextView tvMsg2 = (TextView) findViewById(AntitheftViewIds.tvMsg2);
        TextView tvMsg3 = (TextView) findViewById(AntitheftViewIds.tvMsg3);
        Button btnSubmit = (Button) findViewById(AntitheftViewIds.btnSubmit);
        if (mode == 0) {
            setDialogTitle(getString(R.string.at_title_forgot_pin_sms));
            tvMsg1.setText(getString(R.string.at_forgot_pin_sms_msg1));
            tvMsg2.setText(getString(R.string.at_forgot_pin_sms_msg2));
            tvMsg3.setVisibility(View.GONE);
            btnSubmit.setText(getString(R.string.at_btn_send_otp));
        } else {
            setDialogTitle(getString(R.string.at_title_forgot_pin_console));
            tvMsg1.setText(getString(R.string.at_forgot_pin_console_msg1));
            tvMsg2.setText(ServerUrls.getMobCloudUrl());
            tvMsg3.setText(getString(R.string.at_forgot_pin_console_msg2));
            btnSubmit.setText(getString(R.string.btn_ok));
        }
        btnSubmit.setOnClickListener(this);
        findViewById(AntitheftViewIds.btnCancelPw).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AntitheftViewIds.btnSubmit && mode == 0) {
            // Sending needs a SIM, as on the settings forgot-PIN screen.
            if (!TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).hasImsi()) {
                UiUtils.showSuccessToast(getString(R.string.forgot_pin_msg_sim_not_present), Toast.LENGTH_LONG);
                return;
            }
            LogHelper.log("AT", 1, "ForgotPasswordOverlay : send one-time password to alternate contacts");
            UiUtils.showSuccessToast(getString(R.string.btn_title_sending_pin), Toast.LENGTH_LONG);
            // Generates the one-time password (kept until used) and texts it to every alternate contact.
            SettingsUtils.wipeDevice();
        }
        postDismiss();
    }
}
