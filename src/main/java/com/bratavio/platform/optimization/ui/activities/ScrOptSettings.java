/*
 * Shows the optimization settings screen by hosting the settings fragment in the base action-bar
 * activity.
 */
package com.bratavio.platform.optimization.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.optimization.ui.cards.OptimizationSettingsFragment;

/**
 * This activity shows the Optimization settings screen.
 */
public class ScrOptSettings extends BaseActionBarActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Only on first creation; when recreated with saved state, the fragment is not shown again
    // here.
    if (savedInstanceState == null)
    {
      showFragment(new OptimizationSettingsFragment(), null, false, null);
    }

  }
}
