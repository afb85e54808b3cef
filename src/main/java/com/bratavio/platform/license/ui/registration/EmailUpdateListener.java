/*
 * Handles the result of an email update, possibly with a first-name change, for
 * UserDetailsFragment. It records success or failure in the fragment's updateInProgress field as 2
 * or 3, and shows a matching progress-dialog message and toast. It then decides whether a
 * mobile-number update must follow. Unless the mobile number is unchanged and the stored
 * verification status equals 3, it starts that update, or toasts a failure and closes the dialog
 * when permissions are missing. Otherwise it refreshes the save button and closes the dialog.
 */
package com.bratavio.platform.license.ui.registration;

import static com.bratavio.platform.license.StringResources.toast_msg_email_id_update_fail;
import static com.bratavio.platform.license.StringResources.toast_msg_email_id_update_success;
import static com.bratavio.platform.license.StringResources.toast_msg_mobile_no_update_fail;
import static com.bratavio.platform.license.StringResources.toast_msg_user_details_update_fail;
import static com.bratavio.platform.license.StringResources.toast_msg_user_details_update_success;

import android.widget.Toast;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;

class EmailUpdateListener implements ResultListener {
    final UserDetailsFragment fragment;

    EmailUpdateListener(UserDetailsFragment userdetailsfragment) {
        this.fragment = userdetailsfragment;
    }

    @Override
    public void onActionSelected(TaskResult res) {
        boolean status = res.isSuccess();
        boolean doUpdate = false;
        LogHelper.log("SETTINGS", 1, (new StringBuilder()).append("Update email id status: ").append(status).toString());

        int msg;
        if (status) {
            this.fragment.updateInProgress = 2;
            // Copying the new values over the originals makes them the saved baseline after a
            // successful update.
            this.fragment.originalEmailId = this.fragment.newEmailId;
            this.fragment.originalFirstName = this.fragment.newFirstName;

            if (this.fragment.firstNameChanged) {
                msg = toast_msg_user_details_update_success;
                // After a first-name change succeeds, the field is locked and
                // PREF_USERNAME_UPDATED is stored in secure preferences.
                this.fragment.firstNameInput.setEnabled(false);
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_USERNAME_UPDATED",
                        Boolean.valueOf(true));
            } else {
                msg = toast_msg_email_id_update_success;
            }
            this.fragment.updateProgressDialog(msg);
            UiUtils.showSuccessToast(msg, 0);
        } else {
            this.fragment.updateInProgress = 3;

            if (this.fragment.firstNameChanged) {
                msg = toast_msg_user_details_update_fail;
            } else {
                msg = toast_msg_email_id_update_fail;
            }
            this.fragment.updateProgressDialog(msg);
            // The failure path also goes through showSuccessToast, but passes the fail message id.
            UiUtils.showSuccessToast(msg, 0);

        }

        // When no status has been stored, -1 comes back, which never equals 3, so a mobile update
        // is attempted.
        int status2 = SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS",
                Integer.valueOf(-1)).intValue();

        boolean isVerified = 3 == status2;
        if (!this.fragment.mobileChanged && isVerified) {
            doUpdate = false;
        } else {
            doUpdate = true;
        }

        if (doUpdate) {
            if (!this.fragment.permissionsGranted) {
                UiUtils.makeToast(toast_msg_mobile_no_update_fail, Toast.LENGTH_SHORT);
                this.fragment.dismissProgressDialog();
            } else {
                // The progress dialog stays open here, since the mobile update carries on from
                // this point.
                this.fragment.startMobileUpdate(this.fragment.newMobileNo);
            }
        } else {
            this.fragment.updateSaveButton();

            this.fragment.dismissProgressDialog();
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult taskresult) {
    }
}
