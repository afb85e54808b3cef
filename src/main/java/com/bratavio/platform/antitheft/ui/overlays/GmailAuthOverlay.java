package com.bratavio.platform.antitheft.ui.overlays;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.AntiTheftStyles;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.overlay.BaseOverlayActivity;
import com.bratavio.platform.settings.backend.SettingsUtils;

import java.util.ArrayList;

/**
 * Forgot-PIN by Google account: the owner picks an account of the phone and types its password.
 * Stand-in: Google sign-in is not part of this build, so every attempt is refused (LoginHandler
 * message 2, or 3 when the phone has no Google account) and the phone stays blocked.
 */
public class GmailAuthOverlay extends BaseOverlayActivity implements View.OnClickListener {

    private LoginHandler loginHandler;
    private Spinner spGoogleAuth;
    private EditText etGoogleAuthPassword;

    public GmailAuthOverlay() {
        super(ApplicationManager.getInstance().getContext());
    }

    public void show() {
        loginHandler = new LoginHandler(this);
        setTheme(AntiTheftStyles.QhTheme_Dialog);
        setContentView(R.layout.dlg_frg_gmail_auth);
        postShow();
        setDialogTitle(getString(R.string.at_title_google_auth_dlg));

        ArrayList<String> accountNames = SettingsUtils.getAccountNames(ApplicationManager.getAppContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, accountNames);
        adapter.setDropDownViewResource(R.layout.dropdown_item_single_text);
        spGoogleAuth = (Spinner) findViewById(AntitheftViewIds.spGoogleAuth);
        spGoogleAuth.setAdapter(adapter);
        etGoogleAuthPassword = (EditText) findViewById(AntitheftViewIds.etGoogleAuthPassword);

        Button btnSubmit = (Button) findViewById(AntitheftViewIds.btnSubmit);
        btnSubmit.setOnClickListener(this);
        findViewById(AntitheftViewIds.btnCancelPw).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AntitheftViewIds.btnSubmit) {
            LogHelper.log("AT", 1, "GmailAuthOverlay : Google sign-in is not available, refused");
            loginHandler.sendEmptyMessage(spGoogleAuth.getSelectedItem() == null ? 3 : 2);
            etGoogleAuthPassword.setText("");
        } else {
            dismissOverlay();
        }
    }

    /**
     * Message 1 (a confirmed sign-in) never comes from this stand-in. Should it come, the phone is
     * still not unblocked here: the owner is handed back to the PIN overlay.
     */
    void unblockDevice() {
        dismissOverlay();
        new PasswordOverlay().initDialog();
    }
}
