package com.bratavio.platform.activities;

import android.app.Activity;
import android.os.Bundle;

import com.bratavio.platform.Main;

/**
 * The launcher. It runs the first-run set-up in {@link InitializationTask}, which always hands on
 * to ScrLauncher and finishes this screen.
 */
public class ScrInitialization extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new InitializationTask(this).execute();
	}

	/** Saves the root status, as Main does on the starts after the first. */
	public void checkRootStatus() {
		((Main) getApplication()).checkRootStatus();
	}
}
