/*
 * Sends a registration SMS, whose text comes from a string resource, to the number held in the
 * dialog's title field from each SIM the user ticked, then reports one combined status.
 * onPreExecute runs on the UI thread: it copies the two SIM titles and both checkbox states, then
 * shows a wait dialog that cannot be cancelled. doInBackground sends one SMS per selected slot and
 * stores the summary in the static ConfirmDialog.lastStatus. onPostExecute closes the wait dialog
 * and the owning dialog, then passes the summary to showStatusDialog. The dialog is reached only
 * through a weak reference, so each step checks it for null.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsPair;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.utils.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * Do register with trai.
 */
class TraiRegisterTask extends AsyncTask<Void, Integer, String> {

    /**
     * Copied from the checkboxes in onPreExecute so that doInBackground, which runs off the UI
     * thread, never reads views. Both stay false if the dialog was already gone.
     */
    boolean sim1Selected = false;
    boolean sim2Selected = false;

    /**
     * Despite its name, this holds the SIM one title and prefixes the SIM one status line.
     * carrierName likewise holds the SIM two title.
     */
    String statusPrefix;
    String carrierName;

    private WaitDialog progressDialog;

    /**
     * Weak, so the running task does not keep the dialog reachable. get() may return null at any
     * step.
     */
    WeakReference<ConfirmDialog> fragmentRef;

    /**
     * Read SIM titles and selections, then show progress dialog.
     */
    @Override
    protected void onPreExecute() {
        
        if (fragmentRef.get() != null) {
            statusPrefix = ConfirmDialog.getSimOneTitle();
            carrierName = ConfirmDialog.getSimTwoTitle();

            sim1Selected = fragmentRef.get().simOneCheck.isChecked();
            sim2Selected = fragmentRef.get().simTwoCheck.isChecked();

            showProgressDialog();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        
        String message = ResourceUtils.getString(StringRes.msg_trai_register_number);
        ConfirmDialog fragment = fragmentRef.get();
        // With no dialog, no SMS is sent and the previous lastStatus is returned unchanged.
        if (fragment == null)
            return ConfirmDialog.lastStatus;
        String number = fragment.title;
        // simCount decides which summary form is built below. With no SIM selected it stays 0,
        // neither summary branch runs, and lastStatus keeps its earlier value.
        int simCount = 0;       // number of selected sims
        int successCount = 0;   // count of successfully sent sms
        int failCount = 0;      // count of failed sms sent

        if (sim1Selected)
            simCount += 1;
        if (sim2Selected)
            simCount += 1;

        String temp_status = "";    // status line for sim-1
        String temp_status1 = "";   // status line for sim-2

        if (sim1Selected) {

            // The progress value 1 or 2 marks which slot is sending. onProgressUpdate shows the
            // same text for both.
            publishProgress(1);

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: Sending message: " + number + " from sim: " + 0);

            // Blocks this background thread for up to the 20000 ms timeout passed here. Only a
            // returned status of 4 counts as success; any other value counts as failure.
            int status = QhSmsManager.getInstance(ApplicationManager.getAppContext())
                    .sendMessage(new SmsPair(message, number), 20000L,
                            TelephonyInfo.SLOT_ZERO);

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: Sent message status:" + status);

            if (status == 4) {

                temp_status = statusPrefix + ": " +
                        ResourceUtils.getString(StringRes.msg_trai_sms_sent_success_sim);

                successCount += 1;

            } else {

                temp_status = statusPrefix + ": " +
                        ResourceUtils.getString(StringRes.msg_trai_sms_sent_fail_sim);

                failCount += 1;
            }

            // Each per-SIM line ends in a newline so the two lines stack when they are joined for
            // a mixed result.
            temp_status += "\n";
        }

        if (sim2Selected) {

            publishProgress(2);

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: Sending message: " + number + " from sim: " + 1);

            // Same send as above, but from slot one and labelled with the SIM two title.
            int status = QhSmsManager.getInstance(ApplicationManager.getAppContext())
                    .sendMessage(new SmsPair(message, number), 20000L,
                            TelephonyInfo.SLOT_ONE);

            LogHelper.log("CALL_BLOCKER", 1,
                    "TRAI: Sent message status:" + status);

            if (status == 4) {

                successCount += 1;

                temp_status1 = carrierName + ": " + ResourceUtils
                        .getString(StringRes.msg_trai_sms_sent_success_sim);

            } else {

                failCount += 1;

                temp_status1 = carrierName + ": " + ResourceUtils
                        .getString(StringRes.msg_trai_sms_sent_fail_sim);
            }

            temp_status1 += "\n";
        }

        // In case of single sim, status message for that particular sim.

        if (simCount == 1) {

            // With one SIM, exactly one counter is 1, so the generic success or failure text is
            // used instead of a per-SIM line.
            if (successCount == 1)
                ConfirmDialog.lastStatus = ResourceUtils.getString(StringRes.msg_trai_sms_sent_success);

            else if (failCount == 1) {

                ConfirmDialog.lastStatus = ResourceUtils.getString(StringRes.msg_trai_sms_sent_failed);
            }
        }

        // In case of dual sim

        if (simCount == 2) {

            // Mixed example: SIM one succeeds and SIM two fails, so lastStatus becomes "<SIM one
            // title>: <sent text>\n<SIM two title>: <failed text>\n" followed by the info text.
            if (failCount == 2) {

                ConfirmDialog.lastStatus = ResourceUtils.getString(StringRes.msg_trai_sms_sent_failed);

            } else if (successCount == 2) {

                ConfirmDialog.lastStatus = ResourceUtils.getString(StringRes.msg_trai_sms_sent_success);

            } else {

                // Show sim1 and sim2 status as well.
                ConfirmDialog.lastStatus = temp_status + temp_status1
                        + ResourceUtils.getString(StringRes.msg_trai_sms_sent_success_info);
            }
        }

        // Written to the static field as well as returned, so a later run that finds no dialog
        // returns this same text.
        return ConfirmDialog.lastStatus;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        
        // The wait dialog may be null if showing it failed; together with the null dialog
        // reference, either check skips the update.
        if (fragmentRef.get() != null && progressDialog != null) {

            if (progress[0] == 1) {
                progressDialog
                        .setMessage(ResourceUtils.getString(StringRes.msg_trai_progress_dialog));

            } else if (progress[0] == 2) {
                progressDialog
                        .setMessage(ResourceUtils.getString(StringRes.msg_trai_progress_dialog));
            }
        }
    }

    /**
     * Update registration status.
     */
    @Override
    protected void onPostExecute(String result) {
        
        // Closes the wait dialog and the owning dialog before the status dialog is requested.
        dismissProgressDialog();
        
        LogHelper.log("CALL_BLOCKER", 1,
                "TRAI: result status :" + result);

        if (fragmentRef.get() != null) {
            fragmentRef.get().showStatusDialog(result);
        }
    }

    /**
     * Show waiting dialog.
     */
    private void showProgressDialog() {
        
        try {
            // If the dialog reference is null, an exception follows and is caught below. Failures
            // are only logged, and the task carries on.
            progressDialog = new WaitDialog(fragmentRef.get().getActivity());
            progressDialog
                    .setMessageText(ResourceUtils.getString(StringRes.msg_trai_progress_dialog));
            // Not cancellable by back or by an outside touch, so it stays until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        } catch (NullPointerException np) {

            LogHelper.log("CALL_BLOCKER", 5,
                    "TRAI: error in display dialog " + np);

        } catch (Exception e) {

            LogHelper.log("CALL_BLOCKER", 5,
                    "TRAI: error in display dialog " + e);
        }
    }

    /**
     * Dismiss progress dialog and the owning dialog.
     */
    private void dismissProgressDialog() {
        
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so that onProgressUpdate and any repeat call see no dialog.
                progressDialog = null;
            }
            // If the dialog has been collected, get() returns null, and the resulting exception is
            // caught and logged.
            fragmentRef.get().dismissSafely();

        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5,
                    "TRAI: cancel progress dialog: "
                            + e);
        }
    }

    public TraiRegisterTask(ConfirmDialog fragment) {
        
        fragmentRef = new WeakReference<ConfirmDialog>(fragment);
    }
}
