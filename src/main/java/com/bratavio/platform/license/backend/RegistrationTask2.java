/*
 * Runs LicenseManager.register for a RegisterInfo on a background thread. On the main thread it
 * bundles the Boolean outcome with the last registration error and the build timestamp into a
 * TaskResult for the listener. Calling detach before the task finishes drops the result without
 * affecting the registration itself.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class RegistrationTask2 extends AsyncTask<RegisterInfo, Void, Boolean> {

    private ResultListener listener;

    /**
     * Holds the RegisterInfo from the latest execution; it is package-visible.
     */
    RegisterInfo registerInfo;

    public RegistrationTask2(ResultListener listener) {
        this.listener = listener;
    }

    public void detach() {
        listener = null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(RegisterInfo... params) {
        registerInfo = params[0];
        return LicenseManager.getInstance().register(registerInfo);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Fetch the last error, if any
        RegistrationError error = LicenseManager.getInstance().getRegistrationError();
        // The timestamp is logged and delivered even when registration failed.
        String timeString = String.valueOf(ApplicationManager.getInstance().getBuildTimestamp());
        LogHelper.log("REGISTRATION", 1,
                "Purchase done : " + timeString);
        if (listener != null) {
            listener.onActionSelected(new TaskResult(result, timeString, error));
        }
    }
}
