package com.bratavio.platform.license.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.ScreenManager;

/**
 * Host of the device-insurance activation flow (About -> Activate insurance, via
 * LicenseHelper.openInsuranceHome). The screens come from ScreenManager's insurance list and are
 * shown in frg_reg like the registration screens; each fragment moves on to the next itself.
 */
public class ScrInsuranceHome extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.license_main);

		// After recreation the fragment manager restores the current screen itself.
		if (savedInstanceState == null)
		{
			ScreenManager screenManager = ScreenManager.reset();
			screenManager.loadInsuranceScreens();
			String screenName = screenManager.nextScreen();
			if (screenName == null)
			{
				finish();
				return;
			}
			Fragment fragment = Fragment.instantiate(this, screenName);
			getSupportFragmentManager().beginTransaction().replace(ViewIds.frg_reg, fragment).commit();
		}
	}
}
