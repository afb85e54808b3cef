/*
 * Hosts the battery settings fragment in an action-bar activity, adding it only when there is no
 * saved state, that is, on first creation.
 */
package com.bratavio.platform.battery.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.battery.ui.batterysettings.BatterySettingsFragment;

public class ScrBatterySettings extends BaseActionBarActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			showFragment(new BatterySettingsFragment(), null, false, null);
		}
	}

}
