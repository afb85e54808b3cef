package com.bratavio.platform.settings.ui.contactus;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.utils.UiUtils;

/**
 * Uses the no-argument Handler constructor, so it must be created on a thread with a Looper, and
 * its messages run on that thread.
 */
class ForgotPinHandler extends Handler {
    final ForgotPinFragment fragment;

    ForgotPinHandler(ForgotPinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is ignored.
        if (msg != null) {
            LogHelper.log("SETTINGS", 1, "FrgForgotPin :loginHandler : handleMessage : " + msg.what);
            // Codes 1 to 3 are handled. Any other code is logged and dropped.
            switch (msg.what) {
                case 1:
                    Intent intent = SettingsHelper.createSettingsFragmentIntent(this.fragment.getContext());
                    // 1002 is returned as the request code to this fragment's onActivityResult.
                    this.fragment.startActivityForResult(intent, 1002);
                    return;
                case 2:
                    UiUtils.showSuccessToast(StringIds.gs_gmail_auth_error_msg_invalid_user, 0);
                    return;
                case 3:
                    UiUtils.showSuccessToast(StringIds.gs_gmail_auth_error_msg_invalid_account, 0);
                    return;
                default:
                    return;
            }
        }
    }
}
