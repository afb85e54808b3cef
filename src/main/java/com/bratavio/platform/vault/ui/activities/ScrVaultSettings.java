/*
 * Hosts VaultFragment as the vault settings screen.
 */
package com.bratavio.platform.vault.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.vault.ui.intruder.VaultFragment;

public class ScrVaultSettings extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment comes back with the saved state, so only a fresh start
		// adds a new one.
		if(savedInstanceState == null)
			showFragment(new VaultFragment(), null, false, null);
	}

}
