/*
 * Sends a country code and mobile number to LicenseManager.updateMobileNumber on a background
 * thread, then reports the outcome to a listener. On success the stored number and country code
 * are removed from the "Mobsec" preference store and PREF_MOB_VER_STATUS is set to 3. For valid
 * input, event 50 is sent with the result whether or not the update succeeded.
 * onMobileNumberUpdated builds a TaskResult tagged with requestType that carries the number and
 * the success flag.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

public class UpdateMobileNumberTask extends AsyncTask<String, Void, Boolean> {

    private ResultListener listener;
    private int requestType;
    private String countryCode;
    private String mobileNumber;


    public UpdateMobileNumberTask(ResultListener listener, int requestType) {
        this.listener = listener;
        this.requestType = requestType;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return updateMobileNumber(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onMobileNumberUpdated(result);
    }

    /**
     * Expects params[0] to be the country code and params[1] the number. With fewer than two
     * params it returns false before calling LicenseManager or sending the event.
     */
    protected Boolean updateMobileNumber(String... params) {
        Boolean result = false;
        if (params == null || params.length < 2) {
            LogHelper.log("LICENSE_MANAGER", 1,
                    "UpdateMobileNumberAsyncTask : " + "Invalid params");
            return result;
        }
        LogHelper.log("LICENSE_MANAGER", 1,
                "UpdateMobileNumberAsyncTask : " + params[0] + " : " + params[1]);
        // Stored in fields so that onMobileNumberUpdated can put the number into the TaskResult on
        // the main thread.
        countryCode = params[0];
        mobileNumber = params[1];

        result = LicenseManager.getInstance().updateMobileNumber(countryCode, mobileNumber);

        if (result) {
            LogHelper.log("LICENSE_MANAGER", 1,
                    "UpdateMobileNumberAsyncTask : done with mobile updation  ");

            // clear the stored mobile number and country code once the update succeeds
            PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOBILE_NUMBER");
            PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_COUNTRY_CODE");
            PreferenceStore.put(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", Integer.valueOf(3));
        }

        // Sent for both success and failure once the parameters pass the check above.
        ApplicationManager.getInstance().notifyEvent(50,
                result, 56);

        return result;
    }

    protected void onMobileNumberUpdated(Boolean result) {
        TaskResult taskResult = new TaskResult(requestType);
        // Null when the parameters were rejected, because the fields are never assigned in that
        // case.
        taskResult.setData(mobileNumber);
        taskResult.setSuccess(result);
        if (listener != null) {
            listener.onActionSelected(taskResult);
        }
    }
}
