/*
 * Loads the app list in the background. On a worker thread it queries permission records for the
 * level passed as the first argument, skips apps that are no longer installed, and publishes each
 * remaining app as an AppUsageInfo with a risk label. onProgressUpdate hands each published item
 * to the fragment's addItem on the UI thread. onPostExecute then asks the owner to refreshList.
 * The fragment is held weakly, so once it has been collected nothing is queried, added or
 * refreshed.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.os.AsyncTask;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.sdk.privacy.AppPermissionRecord;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

class AppLoadTask extends AsyncTask<Integer, AppUsageInfo, Void>
{
  final AppListFragment owner;
  /**
   * Weak so that a running load does not keep a closed fragment alive; owner is a strong
   * reference.
   */
  private WeakReference<AppListFragment> fragmentRef;

  public AppLoadTask(AppListFragment paramAppListFragment, AppListFragment paramFragment)
  {
    this.owner = paramAppListFragment;
    this.fragmentRef = new WeakReference(paramFragment);
  }

  @Override
  protected Void doInBackground(Integer[] params)
  {
    return loadApps(params);
  }

  @Override
  protected void onPostExecute(Void param)
  {
    onLoadFinished(param);
  }

  @Override
  protected void onPreExecute()
  {
    if (this.fragmentRef.get() != null);
  }

  @Override
  protected void onProgressUpdate(AppUsageInfo[] params)
  {
    showProgress(params);
  }

  protected Void loadApps(Integer[] params)
  {
    AppListFragment localFragment = this.fragmentRef.get();
    if (localFragment != null)
    {
      // The level comes from the first execute argument, so at least one Integer must be passed.
      List localList = localFragment.queryApps(params[0]);

      if ((localList != null) && (!localList.isEmpty()))
      {
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          AppPermissionRecord localAppPermissionRecord = (AppPermissionRecord)localIterator.next();
          String pkg = localAppPermissionRecord.getPkgName();

          if (AppUtils.isAppInstalled(this.owner.getContext(), pkg))
          {
            String appName = localAppPermissionRecord.getAppName();
            String riskLabel;
            // A risk count of 3 gives the high label and 2 gives medium. Any other value, such as
            // 0 or 4, gives low.
            switch (localAppPermissionRecord.getRiskCnt())
            {
              case 3:
                riskLabel = this.owner.getString(AnalyticsRanges.lbl_high_risk_app);
                break;
              case 2:
                riskLabel = this.owner.getString(AnalyticsRanges.lbl_medium_risk_app);
                break;
              default:
                riskLabel = this.owner.getString(AnalyticsRanges.lbl_low_risk_app);
            }

            publishProgress(new AppUsageInfo(this.owner, appName, pkg, riskLabel));
          }
        }
      }

    }

    return null;
  }

  protected void showProgress(AppUsageInfo[] params)
  {
    // Each publishProgress call carries one item, so only params[0] is added.
    if (this.fragmentRef.get() != null)
      this.fragmentRef.get().addItem(params[0]);
  }

  protected void onLoadFinished(Void aVoid)
  {
    AppListFragment localFragment = this.fragmentRef.get();
    // The weak reference decides whether to refresh, but refreshList is called on owner.
    if (localFragment != null)
      this.owner.refreshList();
  }
}
