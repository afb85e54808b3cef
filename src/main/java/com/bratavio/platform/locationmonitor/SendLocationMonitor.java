package com.bratavio.platform.locationmonitor;

import com.bratavio.java.bus.DelayedEventScheduler;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

public class SendLocationMonitor implements Handler2 {


    static SendLocationMonitor instance;

    private SendLocationMonitor() {
    }

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static SendLocationMonitor getInstance() {
        if (instance == null) {
            instance = new SendLocationMonitor();
        }
        return instance;
    }

    public void register(){
    	LogHelper.log("ACTIVATION", 1, "registerSendLocationMonitor : registered ");
    	// 86,400,000 ms = 24 × 60 × 60 × 1000, which is one day.
    	DelayedEventScheduler.getInstance().registerWithDelay(this, 0, 86400000L);
    }
    
    public void unregister(){
    	LogHelper.log("ACTIVATION", 1, "registerSendLocationMonitor : unregistered ");
    	// Passes the same id and delay that register uses.
    	DelayedEventScheduler.getInstance().unregisterWithDelay(this, 0, 86400000L);
    }

    @Override
    public int handle(int aSourceId, Object aData) {
    	// Only source 10 sets the flag; every call returns 0.
    	if(aSourceId == 10){
    		LogHelper.log("ACTIVATION", 1, "registerSendLocationMonitor : flag changed ");
    		SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_ONE_DAY_ALLOWED", true);
    	}
        return 0;
    }
}
