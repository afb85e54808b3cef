package com.bratavio.platform.settings.ui.contactus;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bratavio.platform.crashlog.LogManager;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Copies log files off the UI thread behind a modal progress dialog, then calls sendLogs.
 */
class SendLogsTask extends AsyncTask {
    final ContactUsFragment owner;

    SendLogsTask(ContactUsFragment contactUsFragment) {
        this.owner = contactUsFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.owner.progressDialog = new ProgressDialog(this.owner.getActivity());
        this.owner.progressDialog.setMessage(ResourceUtils.getString(StringIds.phone_msg_send_log_generate));
        // Not cancelable, so only onPostExecute removes the dialog.
        this.owner.progressDialog.setCancelable(false);
        this.owner.progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        LogManager.getInstance().copyLogFiles();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        this.owner.dismissProgressDialog();
        // Runs only after copyLogFiles has returned, so sendLogs sees the copied files.
        this.owner.sendLogs();
    }
}
