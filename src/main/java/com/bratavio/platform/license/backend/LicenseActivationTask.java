/*
 * Runs license registration on a background thread and passes the outcome to a listener on the UI
 * thread. The constructor fixes the action code and creates a result object tagged with the
 * calling activity. doInBackground builds register info, chooses online or offline registration,
 * and returns whether it succeeded. onPostExecute fills the result from the license manager's
 * status code and notifies the listener, unless detachListener has cleared it.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.utils.Callback;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class LicenseActivationTask extends AsyncTask implements Callback {
   
  private ResultListener listener;
  private int action;
  private TaskResult result = null;
  private LicenseManager licenseManager;

  public LicenseActivationTask(ResultListener listener,
      int action,
      int callingActivity) {
    licenseManager = LicenseManager.getInstance();
    this.action = action;
    result = new TaskResult(callingActivity);
    this.listener = listener;
  }

  @Override
  public void detachListener() {
    this.listener = null;
  }
  
  @Override
  protected Object doInBackground(Object[] arg0) {
    return registerInBackground((Void [])arg0);
  }

  @Override
  protected void onPostExecute(Object status) {
    applyResult((Boolean)status);
  }
 
   protected Boolean registerInBackground(Void... params) {
    boolean regResult = false;
    // Scheme 108 is used when FeatureFlags.isFdnGpe() is true; otherwise 101.
    int enc_scheme = (FeatureFlags.isFdnGpe()) ? 108 : 101;
    
    RegisterInfo regInfo = licenseManager.createRegisterInfo(enc_scheme);
    regInfo.iActivationMethod = action; 

    // Registers online only when the device is connected and isNeitherSupported holds; if either
    // check fails, registerOffline is used.
    if(NetworkUtils.isConnected(ApplicationManager.getAppContext()) && FeatureFlags.isNeitherSupported()) {
      regResult = licenseManager.register(regInfo);
    } else {
      regResult = licenseManager.registerOffline();
    }
    return regResult;
  }

  protected void applyResult(Boolean result_) {
    // Actions 1 and 2 both copy the success flag and status code, and action 2 also adds the build
    // timestamp as a string. Any other action leaves the result unfilled but still notifies the
    // listener.
    switch(action) {
      case 1:
        result.setSuccess(result_.booleanValue());
        result.setCode(licenseManager.getStatusCode());
        break;
      case 2:
        result.setSuccess(result_.booleanValue());
        result.setCode(licenseManager.getStatusCode());
        result.setData(
            String.valueOf(ApplicationManager.getInstance().getBuildTimestamp()));
        break;
      default:
        break;
    }
    // The listener is null after detachListener, so a detached caller receives nothing.
    if (listener != null) {
      listener.onActionSelected(result);
    }
  }

}
