/*
 * Handles login results for a GmailAuthOverlay. Code 1 asks the owner to unblock the device, and
 * codes 2 and 3 show toasts for an invalid user and an invalid account. A null message is ignored,
 * and any other code is logged and then ignored.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.utils.UiUtils;

/**
 * Its no-argument Handler constructor ties it to the Looper of the thread that creates it.
 */
class LoginHandler extends Handler {
        final GmailAuthOverlay owner;

        LoginHandler(GmailAuthOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                LogHelper.log("AT", 1, "DlgFrgEnterPassOverlay :loginHandler : handleMessage : " + msg.what);

                if (msg.what == 1) {
                    owner.unblockDevice();
                } else if (msg.what == 2) {
                    UiUtils.showSuccessToast(owner.getString(AntiTheftStrings.at_gmail_auth_error_msg_invalid_user),
                            Toast.LENGTH_SHORT);
                } else if (msg.what == 3) {
                    UiUtils.showSuccessToast(owner.getString(AntiTheftStrings.at_gmail_auth_error_msg_invalid_account),
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }
