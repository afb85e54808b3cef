/*
 * Hosts the website blocking fragment through the base activity's showFragment.
 */
package com.bratavio.platform.websecurity.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.websecurity.ui.blockwebsites.BlockWebsitesFragment2;

public class ScrPcSettings extends BaseActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the fragment manager restores the fragment itself, so adding it again would
    // duplicate it.
    if (savedInstanceState == null) {
      showFragment(new BlockWebsitesFragment2(), null, false, null);
    }
  }
}
