/*
 * When run, calls PrivacyAdvisor.isAllowed with the host's packageName and trusted fields and
 * ignores the returned value.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import com.bratavio.sdk.privacy.PrivacyAdvisor;

class RefreshRunnable
  implements Runnable
{
  final AppDetailsHost owner;

  RefreshRunnable(AppDetailsHost paramAppDetailsHost)
  {
    this.owner = paramAppDetailsHost;
  }

  @Override
  public void run()
  {
    PrivacyAdvisor.isAllowed(this.owner.packageName, this.owner.trusted);
  }
}
