package com.bratavio.platform.antitheft.ui.overlays;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.AntiTheftStyles;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.overlay.BaseOverlayActivity;
import com.bratavio.platform.utils.ServerUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * Forgot-PIN overlay opened from the PasswordOverlay link on the block screen. It lists the ways
 * back in (OverlayMenuAdapter opens the chosen one); none of them unblocks the phone by itself:
 * the one-time password and a PIN reset from the web console still go through PasswordOverlay's
 * checks.
 */
public class ForgotPinOptionsOverlay extends BaseOverlayActivity {

    /** One-time password (option 0) or web console (option 2) overlay. */
    ForgotPasswordOverlay resetDialog;
    /** Google account overlay (option 1). */
    GmailAuthOverlay optionsHelper;
    /** No-internet overlay shown before options 1 and 2 when the phone is offline. */
    DlgFrgInternetNotAvailOverlay emailHelper;

    public ForgotPinOptionsOverlay() {
        super(ApplicationManager.getInstance().getContext());
    }

    public void showForgotPinOptions() {
        setTheme(AntiTheftStyles.QhTheme_Dialog);
        setContentView(R.layout.dlg_frg_forgot_pin_options);
        postShow();
        setDialogTitle(getString(R.string.at_title_forgot_pin_options));
        postToMain(new DialogDismissRunnable(this));
    }

    /**
     * Option 0 is offered only when alternate contacts are set, option 2 only when a web console
     * address is configured; the Google account option is always offered.
     */
    final void setupOptionsList() {
        TextView tvInfo = (TextView) findViewById(AntitheftViewIds.tvInfo);
        tvInfo.setText(getString(R.string.at_forgot_pin_options_info));

        ArrayList<OverlayEntry> items = new ArrayList<OverlayEntry>();
        List<IContact> contacts = new ContactNumberRegistry().getContacts();
        if (contacts != null && contacts.size() > 0) {
            items.add(new OverlayEntry(getString(R.string.at_forgot_pin_option_sms), 0));
        }
        items.add(new OverlayEntry(getString(R.string.at_forgot_pin_option_google), 1));
        if (!StringUtils.isBlank(ServerUrls.getMobCloudUrl())) {
            items.add(new OverlayEntry(getString(R.string.at_forgot_pin_option_console), 2));
        }
        LogHelper.log("AT", 3, "ForgotPinOptionsOverlay : options " + items.size());

        RecyclerView rvOptions = (RecyclerView) findViewById(AntitheftViewIds.rvOptions);
        rvOptions.setLayoutManager(new LinearLayoutManager(this));
        rvOptions.setAdapter(new OverlayMenuAdapter(this, items));
    }

    /** Rebuilds the list after an option was chosen (contacts or connectivity may have changed). */
    void refreshOptions() {
        postToMain(new DialogDismissRunnable(this));
    }

    /** Closes every overlay opened from here, then this one. */
    public void releaseHelpers() {
        if (resetDialog != null) {
            resetDialog.dismissOverlay();
        }
        if (optionsHelper != null) {
            optionsHelper.dismissOverlay();
        }
        if (emailHelper != null) {
            emailHelper.release();
        }
        if (isShowing()) {
            postDismiss();
        }
    }
}
