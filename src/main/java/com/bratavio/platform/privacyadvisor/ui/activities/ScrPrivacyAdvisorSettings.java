/*
 * Activity that shows the privacy advisor screen. On a fresh start, with no saved state, it
 * creates a PrivacyAdvisorFragment and passes it to showFragment.
 */
package com.bratavio.platform.privacyadvisor.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyadvisor.ui.applist.PrivacyAdvisorFragment;

public class ScrPrivacyAdvisorSettings  extends BaseActionBarActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null)
    {
      PrivacyAdvisorFragment fragment = new PrivacyAdvisorFragment();
      showFragment(fragment, null, false, null);
    }
  }
}
