/*
 * Abstract component that exposes a status helper and a settings database wrapper, and receives
 * connection callbacks.
 */
package com.bratavio.java.app;

import com.bratavio.java.ConnectionListener;
import com.bratavio.lib.database.DatabaseWrapper;

public abstract class AppComponent implements ConnectionListener {

	public abstract DatabaseHelper getStatus();
	
	public abstract DatabaseWrapper getSettings();	
	
}
