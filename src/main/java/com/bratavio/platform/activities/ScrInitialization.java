package com.bratavio.platform.activities;

import android.app.Activity;
import android.os.Bundle;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.Main;

/**
 * The launcher. On the first load it runs the set-up in {@link InitializationTask}, which always
 * hands on to ScrLauncher and finishes this screen.
 */
public class ScrInitialization extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the first load Main has already set up the components, so the launcher hands on at
		// once; until then the set-up runs here.
		if (SecurePrefs.getBoolean2(this, "Mobsec", "PREF_IS_FIRST_LOAD", true)) {
			new InitializationTask(this).execute();
		} else {
			new InitializationTask(this).launchLauncher(null);
		}
	}

	/** Saves the root status, as Main does on the starts after the first. */
	public void checkRootStatus() {
		((Main) getApplication()).checkRootStatus();
	}
}
