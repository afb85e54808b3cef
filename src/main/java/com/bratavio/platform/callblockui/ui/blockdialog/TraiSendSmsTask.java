/*
 * Sends an SMS in the background while a non-cancelable wait dialog is shown. The text is a
 * TraiReportDialog's title and the number comes from the msg_trai_register_number string. The SIM
 * slot is the first one with a non-blank IMSI. The integer send status is mapped to a success or
 * failure text, stored in TraiReportDialog.statusText, and shown through
 * TraiReportDialog.showStatusDialog after the wait dialog and the report dialog are dismissed.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.AsyncTask;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsPair;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.utils.ResourceUtils;

import java.lang.ref.WeakReference;

class TraiSendSmsTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Held weakly so the task does not keep a closed dialog alive; each use either checks for a
     * cleared reference or catches the resulting exception.
     */
    final WeakReference<TraiReportDialog> dialogRef;
    private WaitDialog progressDialog;
    private final String message;

    public TraiSendSmsTask(TraiReportDialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);
        // The text is captured at construction, so later changes to the dialog's title do not
        // change the sent message.
        this.message = dialog.title;
    }

    @Override
    protected void onPreExecute() {
        if (dialogRef.get() != null) {
            showProgressDialog();
        }
    }

    @Override
    protected Integer doInBackground(Void... v) {
        String message = this.message;
        String number = ResourceUtils.getString(StringRes.msg_trai_register_number);

        // Slot zero is kept when both IMSIs are blank or when reading them throws
        // SecurityException.
        int simSlot = TelephonyInfo.SLOT_ZERO;
        try {
            if (!StringUtils.isBlank(TelephonyInfo.getInstance(ApplicationManager.getAppContext())
                    .getImsi1())) {
                simSlot = TelephonyInfo.SLOT_ZERO;
            } else if (!StringUtils.isBlank(TelephonyInfo.getInstance(ApplicationManager.getAppContext())
                    .getImsi2())) {
                simSlot = TelephonyInfo.SLOT_ONE;
            }
        } catch (SecurityException e) {
            LogHelper.logException("CALL_BLOCKER", 5, "Error :" , e);
        }

        LogHelper.log("CALL_BLOCKER", 1, "TRAI: Sending message: "+ message+" from sim: "+ simSlot);
        int status = QhSmsManager.getInstance(ApplicationManager.getAppContext()).sendMessage(
                new SmsPair(number, message), 20000L, simSlot);
        LogHelper.log("CALL_BLOCKER", 1, "TRAI: Sent message status:" + status);

        return status;

    }

    @Override
    protected void onPostExecute(Integer sendStatus) {
        // Runs on the UI thread, so the dialogs can be touched here.
        handleSendResult(sendStatus);

    }

    protected void handleSendResult(Integer sendStatus) {

        // Status 4 is reported as sent; every other status is reported as a failure.
        switch (sendStatus) {
            case 0:
            case 7:
            case 8:
                TraiReportDialog.statusText = ResourceUtils.getString(StringRes.msg_trai_sms_sent_failed);
                break;
            case 4:
                TraiReportDialog.statusText = ResourceUtils.getString(StringRes.msg_trai_sms_sent_success);
                break;
            default:
                TraiReportDialog.statusText = ResourceUtils.getString(StringRes.msg_trai_sms_sent_failed);
                break;
        }

        LogHelper.log("CALL_BLOCKER", 1, "TRAI: DlgSingleSim: SendMsgTask: Status Message Text:"+TraiReportDialog.statusText);

        // The wait dialog and the report dialog are dismissed before the status dialog is shown.
        dismissProgressDialog();
        if (dialogRef.get() != null) {
            TraiReportDialog.showStatusDialog(dialogRef.get(), TraiReportDialog.statusText);
        }
    }

    private void showProgressDialog() {
        try {
            // If the dialog has already been collected, get() returns null and the
            // NullPointerException is caught, so no wait dialog appears.
            progressDialog = new WaitDialog(dialogRef.get().getActivity());
            progressDialog.setMessageText(ResourceUtils.getString(StringRes.msg_trai_progress_dialog));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (NullPointerException ne){
            LogHelper.log("CALL_BLOCKER", 5, "TRAI: NullPointerException while showing progress dialog: "+ ne);
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "TRAI: Exception while showing progress dialog: "+ e);
        }

    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null){
                progressDialog.dismiss();
                // Clearing the field makes any later dismiss call skip the wait dialog.
                progressDialog=null;
            }
            // A cleared reference throws here, and the catch below logs it.
            dialogRef.get().dismissSafely();
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "TRAI: Exception while cacneling progress dialog: "+ e);
        }
    }
}
