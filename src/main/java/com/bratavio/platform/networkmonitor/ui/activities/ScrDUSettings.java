/*
 * Screen that hosts the network tracker settings fragment, which the plan aborted card opens.
 */
package com.bratavio.platform.networkmonitor.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.networkmonitor.ui.datausage.NetworkTrackerSettingsFragment;

public class ScrDUSettings extends BaseActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Recreated activities keep their restored fragment, and adding it again would duplicate
		// it.
		if(savedInstanceState==null){
			showFragment(new NetworkTrackerSettingsFragment(), null, false, null);
		}
	}

}
