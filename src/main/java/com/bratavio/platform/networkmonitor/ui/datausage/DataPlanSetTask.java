/*
 * Saves a data plan in the background from values held on a DataPlanFragment, then closes that
 * fragment's activity. onPreExecute shows a wait dialog the user cannot dismiss. doInBackground
 * passes the fragment's plan fields to DataPlanHelper.refreshDataPlan, and onPostExecute dismisses
 * the dialog and finishes the activity. The fragment is held only through a WeakReference, and
 * each step catches and logs its own exceptions, so a failed save still closes the screen.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.os.AsyncTask;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;

import java.lang.ref.WeakReference;

class DataPlanSetTask extends AsyncTask<Void, Void, Void> {

    /**
     * Weak, so the running task does not keep the fragment reachable; each step has to cope with
     * get() returning null.
     */
    private WeakReference<DataPlanFragment> fragmentRef;
    /**
     * Stays null if the fragment was already gone in onPreExecute or creating the dialog threw;
     * the dismiss in onPostExecute then throws, and that exception is caught.
     */
    private WaitDialog progressDialog;

    public DataPlanSetTask(DataPlanFragment fragment){
        fragmentRef = new WeakReference<>(fragment);
    }
    @Override
    protected void onPreExecute() {
        if(fragmentRef.get() != null) {
            try {
                progressDialog = new WaitDialog(fragmentRef.get().getActivity());
                // Neither back nor touches outside can close the dialog, so it stays up until
                // onPostExecute.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessageResource(NetworkMonitorStrings.msg_please_wait);
                progressDialog.show();
            } catch (Exception e) {
                LogHelper.logException("NETWORK_MONITOR", Log.WARN, "FrgDUSetDataPlan: error showing progress dialog after click on data plan set", e);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Each argument calls get() again; if the fragment has been collected, the resulting
            // NullPointerException is caught below and logged, and no plan is saved.
            DataPlanHelper.getInstance().refreshDataPlan(fragmentRef.get().imsi,
                    fragmentRef.get().billDay,
                    fragmentRef.get().dataAmount,
                    fragmentRef.get().dataUnit,
                    fragmentRef.get().alreadyUsedAmount,
                    fragmentRef.get().alreadyUsedUnit,
                    fragmentRef.get().dailyLimitNotify,
                    fragmentRef.get().planOverNotify,
                    fragmentRef.get().startDate,
                    fragmentRef.get().endDate,
                    fragmentRef.get().planType,
                    fragmentRef.get().networkType,
                    true);
        } catch (Exception e) {
            LogHelper.logWithTrace("NETWORK_MONITOR", Log.WARN, "FrgDUSetDataPlan: error in doInBackground after click on data plan set", e, true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            LogHelper.logException("NETWORK_MONITOR", Log.WARN, "FrgDUSetDataPlan: error dismissing progress dialog after click on data plan set", e);
        }

        try {
            // Finishes the host activity even when the save failed, because doInBackground logs
            // its errors and does not rethrow them.
            if(fragmentRef.get() != null) {
                fragmentRef.get().getActivity().finish();
            }
        } catch (Exception e) {
            LogHelper.logException("NETWORK_MONITOR", Log.WARN, "FrgDUSetDataPlan: error finishing activity after click on data plan set", e);
        }
    }
}
