package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

/**
 * Registration task that registers the license in the background.
 *
 */

public class LicenseRegisterTask extends AsyncTask<RegisterInfo, Void, Boolean> {
  /**
   * Reference to the object calling this Task.
   */
  private ResultListener listener;
  private int resultType;

  /**
   * Constructor to initialize the reference to the calling object.
   *
   * @param listener receiver of the task result, may be null
   * @param resultCode result type passed on in the task result
   */
  public LicenseRegisterTask(ResultListener listener, int resultCode) {
    this.listener = listener;
    this.resultType = resultCode;
  }

  /**
   * Registers the license with the first given registration info.
   *
   * @param info RegisterInfo object containing the registrationInfo
   * @return true if successfully register otherwise false
   */
  @Override
  protected Boolean doInBackground(RegisterInfo... info) {
    // A null or empty argument array returns false without calling register.
    if (info == null || info.length == 0) {
      return false;
    } else {
      Boolean status = null;
      LicenseManager context = LicenseManager.getInstance();
      {
        // Only the first RegisterInfo is used; any further ones are ignored.
        RegisterInfo reg = info[0];
        // This sets the activation method on the caller's object before registering.
        reg.iActivationMethod = 2;
        status = context.register(reg);
        return status;
      }
    }
  }

  /**
   * Notifies the listener after the completion of background task.
   *
   * @param registrationSucceeded true if success.
   */
  @Override
  protected void onPostExecute(Boolean registrationSucceeded) {
    notifyResult(registrationSucceeded);
  }

  /**
   * Notifies the result of Task.
   *
   * @param result true if success otherwise false
   */
  protected void notifyResult(Boolean result) {
    LicenseManager context = LicenseManager.getInstance();
    // The error is read after the task finishes, from the shared license manager. It is attached
    // even on success, so it may be null or an error recorded earlier.
    RegistrationError error = context.getRegistrationError();
    TaskResult taskResult = new TaskResult(resultType);
    taskResult.setSuccess(result.booleanValue());
    taskResult.setStatus(error);
    // With a null listener the result is built but not delivered.
    if (listener != null) {
      listener.onActionSelected(taskResult);
    }
  }
}
