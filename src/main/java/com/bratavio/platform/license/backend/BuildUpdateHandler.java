/*
 * Handles a bus callback by checking a stored build-version flag and, when it is unset, starting
 * the update thread and reporting the shared updater as a core event.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

class BuildUpdateHandler implements Handler2 
{
	/**
	 * Created lazily and cleared in handle after the event is sent, so the next getInstance call
	 * builds a new one.
	 */
	private static OsVersionUpdater instance;
	
	public static OsVersionUpdater getInstance()
	{
		if (instance == null)
		{
			instance = new OsVersionUpdater();
		}
		
		return instance;
	}

	@Override
	public int handle(int code, Object src) 
	{
		boolean isUpdateNeeded = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(),
				"Mobsec", "PREF_BUILD_VERSION_UPDATED", false);

		if(!isUpdateNeeded)
		{
			// Build version not yet marked as updated
			LicenseValidator.startUpdateThread();
			
			ApplicationManager.getInstance().notifyCoreEvent(2, instance, 0);
			
			instance = null;
		}
		
		return 2;
	}
}
