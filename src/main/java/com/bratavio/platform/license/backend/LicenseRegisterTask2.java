/*
 * Runs a license registration off the main thread and reports the outcome to an optional listener.
 * The LicenseManager singleton registers the given RegisterInfo. After a success, the main thread
 * runs two LicenseHelper calls. It then passes the result, the build timestamp and the manager's
 * registration error to the callback, unless clearCallback removed it.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class LicenseRegisterTask2 extends AsyncTask<RegisterInfo, Void, Boolean> {
    private ResultListener callback;
    RegisterInfo registerInfo;

    public LicenseRegisterTask2(ResultListener cb) {
        callback = cb;
    }

    /**
     * After this, onPostExecute still logs the purchase but skips the callback.
     */
    public void clearCallback() {
        callback = null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(RegisterInfo... params) {
        Boolean result = false;
        // Only the first argument is used, and calling execute with no arguments throws an index
        // exception here.
        registerInfo = params[0];
                result = LicenseManager.getInstance().register(registerInfo);
        return result;
    }

    protected void onPostExecute(Boolean result) {
        if (result) {
            LicenseHelper.placeholderAction();
            LicenseHelper.startBackgroundThread();
        }
        final RegistrationError registrationError = LicenseManager.getInstance().getRegistrationError();

        String buildTime = String.valueOf(ApplicationManager.getInstance().getBuildTimestamp());
        LogHelper.log("PREMIUM_PURCHASE",1,"Purchase done : "+buildTime);
        if (callback != null) {
            callback.onActionSelected(new TaskResult(result, buildTime, registrationError));
        }
    }
}
