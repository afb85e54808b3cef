/*
 * Hosts the anti-theft settings fragment inside an action-bar activity.
 */
package com.bratavio.platform.antitheft.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.ui.antitheftsettings.AntiTheftSettingsFragment;

public class ScrAntitheftUiActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, so adding it again would stack a duplicate.
		if(savedInstanceState == null){
				showFragment(new AntiTheftSettingsFragment(), null, false, null);				
		
		}
	}
}
