/*
 * Registers a RegisterInfo with LicenseManager in the background, using the mode given to the
 * constructor. On the UI thread, it then wraps the Boolean result and LicenseManager's status
 * message in a TaskResult and sends it to the listener, if one is set.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class RegistrationTask3 extends AsyncTask<RegisterInfo, Void, Boolean> {

    private ResultListener listener;
    private int registrationMode;

    @Override
    protected Boolean doInBackground(RegisterInfo... params) {
        return register(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyListener(result);
    }

    public RegistrationTask3(int registerMode, ResultListener listener) {
        this.listener = listener;
        registrationMode = registerMode;
    }

    /**
     * The listener can be swapped or set to null while the task runs; notifyListener reads it only
     * when the task finishes.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Performs the actual registration of the product.
     *
     * @param params information about the license to register
     * @return true, if registration was successful; false otherwise
     */
    protected Boolean register(RegisterInfo... params) {
        boolean result;
        // Only the first argument is used; a missing or null first argument returns false without
        // calling LicenseManager.
        if ((params != null) && (params.length != 0) && (params[0] != null)) {
            result = LicenseManager.getInstance().register(
                    params[0], registrationMode);
        } else {
            LogHelper.log("REGISTRATION", 1, "No RegistrationInfo in execute");
            result = false;
        }
        return result;
    }

    protected void notifyListener(Boolean result) {
        TaskResult registrationResult = new TaskResult(result.booleanValue());

        // The status message is read after registration has finished, and it is read even when no
        // listener is set.
        registrationResult.setMessage(LicenseManager.getInstance()
                .getStatusMessage());

        if (listener != null) {
            listener.onActionSelected(registrationResult);
        }
    }


}
