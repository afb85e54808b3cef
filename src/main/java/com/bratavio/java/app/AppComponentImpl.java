/*
 * Owns one MasterDatabaseHelper that backs both getStatus and getSettings, and handles bus events
 * once connected. On event 65 it compares the state carried by the event with the app's current
 * build state. If the event's state can activate while the current one cannot, it rebuilds the
 * master database, clears the secure preferences and returns 2. Otherwise it returns 3.
 */
package com.bratavio.java.app;

import android.content.Context;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.database.MasterDatabaseHelper;

public class AppComponentImpl extends AppComponent implements Handler2 {

	private MasterDatabaseHelper platformStatus = new MasterDatabaseHelper();
	
	public AppComponentImpl() {
		super();
	}

	@Override
	public void onConnected() {
		// Registers this component on bus 6 (priority 999) for the licence state event 65.
		ApplicationManager.getInstance().addNotifier(6, this, 999);
	}

	@Override
	public void onDisconnected() {
	}
	
    @Override
    public void onResult(int targetEvent, int returnValue) {
    }

    @Override
    public DatabaseHelper getStatus() {
        return platformStatus;
    }
    
    @Override
    public DatabaseWrapper getSettings() {
        // Settings come from the same helper as the status, so both share one master database.
        return this.platformStatus.getDbManager();
    }
    
    
	private void resetDatabase() {
	    LogHelper.log("QH_DATABASE", 1, "Deactivated resetting master database");
        Context context = ApplicationManager.getInstance().getContext();
        // The database is deleted and then initialised again with the same context, in that order.
        this.platformStatus.deleteMasterDatabase(context);
        this.platformStatus.initMasterDatabase(context);
	}

	@Override
	public int handle(int event, Object eventSourceObject) {
    	switch (event) {

    		case 65: {
				// The payload is cast without a check, so a payload of another type throws
				// ClassCastException out of handle, and EventBus.dispatch catches and logs it.
				EventSource applicationState = (EventSource)eventSourceObject;
				EventSource buildState = ApplicationManager.getInstance().getBuildInfo();
				if ((applicationState.canActivate() == true) && (buildState.canActivate() == false)) {
					resetDatabase();
					SecurePrefs.clear(ApplicationManager.getAppContext(), "Mobsec");
					// EventBus.dispatch stops only on 1 or 5, so returning 2 still lets later
					// handlers see event 65.
					return 2;
				}
    			break;
    		}
    				
        }
        return 3;		
	}
	
}
