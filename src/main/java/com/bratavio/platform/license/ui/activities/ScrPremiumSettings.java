/*
 * Action-bar screen whose creation only runs the base class setup and adds no behaviour of its
 * own.
 */
package com.bratavio.platform.license.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;

public class ScrPremiumSettings extends BaseActionBarActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

}
