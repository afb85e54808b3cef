/*
 * Closes the host's activity when run, and does nothing when getActivity() returns null.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class FinishRunnable
  implements Runnable
{
  final AppDetailsHost owner;

  FinishRunnable(AppDetailsHost paramAppDetailsHost)
  {
    this.owner = paramAppDetailsHost;
  }

  @Override
  public void run()
  {
    if (this.owner.getActivity() != null)
      this.owner.getActivity().finish();
  }
}
