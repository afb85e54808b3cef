/*
 * Refreshes the license status on a background thread and reports the outcome to a listener.
 * doInBackground hands off to updateLicenseStatus, which asks LicenseManager to refresh, logs the
 * outcome and sets LicenseManager2's auth token from the build info's master key. onPostExecute
 * then passes the Boolean to notifyResult on the UI thread.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.Callback;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

public class LicenseUpdateTask extends AsyncTask implements Callback
{
  ResultListener listener;
  
  public LicenseUpdateTask(ResultListener listener)
  {
    this.listener = listener;
  }
  
  protected Boolean updateLicenseStatus(Void... params)
  {
    boolean status = LicenseManager.getInstance().refreshLicenseStatus();
    
    LogHelper.log("REGISTRATION", 1, "updateLicenseWithStatus : " + status);
    
    // The token is set after every refresh, whether it succeeded or not.
    LicenseManager2.getInstance().setAuthToken(ApplicationManager.getInstance().getBuildInfo().getMasterKey());
    
    return Boolean.valueOf(status);
  }
  
  protected void notifyResult(Boolean result)
  {
    // detachListener may have cleared the listener while the task ran, in which case the result is
    // dropped.
    if (listener == null) {
      return;
    }
    listener.onActionSelected(new TaskResult(result.booleanValue()));
  }
  
  @Override
  public void detachListener()
  {
    listener = null;
  }
  
  @Override
  protected Object doInBackground(Object[] params)
  {
    return updateLicenseStatus((Void[])params);
  }
  
  @Override
  protected void onPostExecute(Object results)
  {
    notifyResult((Boolean)results);
  }
}
