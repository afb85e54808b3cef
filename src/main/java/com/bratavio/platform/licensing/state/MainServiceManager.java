/*
 * Starts and stops per-index services held by an EventGateway, deciding each one from a
 * SettingsCache flag, the gateway's licensed and premium arrays, an optional availability check
 * and network state. onConnected runs first-run and upgrade callbacks, initializes enabled
 * services, applies the current license state and then registers the instance with
 * ApplicationManager. Events 65 and 106, and cancel(), later re-run that evaluation. Services are
 * started only in notifyResult and stopped only in handleState, which keep the running array in
 * step with onStart/onStop. setStatus and cancelWithCode save the on/off choice in SettingsCache
 * before starting or stopping the service.
 */
package com.bratavio.platform.licensing.state;

import com.bratavio.java.ExtendedTransactionListener;
import com.bratavio.java.AvailabilityChecker;
import com.bratavio.java.CommandHandler;
import com.bratavio.java.StatusListener;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventGateway;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.settings2.FeatureNames;
import com.bratavio.platform.settings.SettingsCache;
import com.bratavio.platform.utils.AppInfo;

public class MainServiceManager implements Handler2, CommandHandler {
   
   /**
    * Supplies the flag arrays and the listener for each index. It may be null after construction;
    * only setServiceState and notifyResult replace a null value with ApplicationManager's policy
    * handler.
    */
   private EventGateway services;
   
   /**
    * True once initializeServices has called onStarted for that index; deinitializeServices clears
    * it after onFailed.
    */
   private boolean[] initialized;
   /**
    * The actual started state: set just before onStart in notifyResult and cleared just before
    * onStop in handleState.
    */
   private boolean[] running;
   /**
    * Last licensed and premium arrays applied by updateLicensedServices/updatePremiumServices,
    * kept to decide whether a non-forced update has anything new.
    */
   private boolean[] licensedServices;
   private boolean[] premiumServices;

   public MainServiceManager(EventGateway services){
      LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: ****MainServiceManager = SET INFO");
      if(services == null){
      LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: ****MainServiceManager = INFO NULL INITI");
   }
      this.services = services;
      // All four arrays share this length, and a service constant is used directly as the index
      // into each of them.
      int count = FeatureNames.getFeatureCount();
      initialized = new boolean[count];
      running = new boolean[count];
      licensedServices = new boolean[count];
      premiumServices = new boolean[count]; 
   }
     
@Override
   public void onConnected(){
	   LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: ****MainServiceManager = onAppStart");

	   // First-run and upgrade callbacks run before any service gets onStarted or onStart.
	   doFirstRunServices();
	   doUpgradeServices();	  
	  
      // initialize all supported services
      initializeServices();
      // update services as per settings
      updateServices(false);
      
      ApplicationManager appManager = ApplicationManager.getInstance();
      // Registration happens only after the first evaluation, so later notifications work on
      // already initialized state.
      appManager.addNotifier(6, this, 1000);
   }
     
   @Override
   public void onDisconnected(){   
   }

	private synchronized void doFirstRunServices() {
		LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: *********doFirstRunServices");

		// Unlike the other loops, this one does not check the flag value: every index whose
		// listener is a TransactionListener gets onFinished.
		if (AppInfo.isFilesCopyNeeded()) {
			boolean[] flagArray = services.getFlagArray();
			for (int i = 0; i < flagArray.length; i++) {
				boolean enabled = flagArray[i];
				EventListener eventListener = services.getFlag(i);
				if (eventListener != null) {
					if (eventListener instanceof TransactionListener) {
						TransactionListener listener = (TransactionListener) eventListener;
						listener.onFinished();
					}
				}
			}
		}
	}

	private synchronized void doUpgradeServices() {
		ApplicationManager appmanager = ApplicationManager.getInstance();

		// If upgrade is required, notify services
		if (AppInfo.isVersionUpgraded()) {
			int serviceConstant = 0;
			int oldVersion = AppInfo.getSavedVersionCode();

			int version = AppInfo.getVersionCode();

			boolean[] flagArray = services.getFlagArray();
			for (int i = 0; i < flagArray.length; i++) {
				boolean enabled = flagArray[i];
				// Only enabled indexes get onUpdate; the saved version comes first and the current
				// version second.
				if (enabled) {
					EventListener eventListener = services.getFlag(i);
					if (eventListener != null) {
						if (eventListener instanceof com.bratavio.java.UpdateListener) {
							UpdateListener updateListener = (UpdateListener) eventListener;
							serviceConstant = i;
							LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: doUpgradeServices:ServiceConstant = " + serviceConstant);
							updateListener.onUpdate(oldVersion, version);
						}
					}
				}
			}
		}
	}

	private synchronized void initializeServices() {
		ApplicationManager appmanager = ApplicationManager.getInstance();
		// When build info is not visible, nothing is initialized here. Services can still be
		// started later through notifyResult.
		if (appmanager.getBuildInfo().isVisible()) {
			boolean[] flagArray = services.getFlagArray();
			for (int i = 0; i < flagArray.length; i++) {
				boolean enabled = flagArray[i];
				if (enabled) {
					// The initialized check limits onStarted to once per index. Listeners that are
					// not TransactionListeners are never marked, so they are checked again on each
					// call without effect.
					if (!initialized[i]) {
						EventListener eventListener = services.getFlag(i);
						if (eventListener != null) {
							if (eventListener instanceof TransactionListener) {
								TransactionListener listener = (TransactionListener) eventListener;
								listener.onStarted();
								initialized[i] = true;
							}
						}
					}
				}
			}
		}
	}
	
	private synchronized void deinitializeServices() {
	    ApplicationManager appmanager = ApplicationManager.getInstance();
	    	    // The mirror image of initializeServices: it acts only when build info is not
	    	    // visible, and only on indexes it or initializeServices marked as initialized.
	    	    if (!appmanager.getBuildInfo().isVisible()) 
	    	    {	    	    	
	    	        boolean[] flagArray = services.getFlagArray();
	    	        for (int i = 0; i < flagArray.length; i++) 
	    	        {
	    	            boolean enabled = flagArray[i];
	    	            if (enabled) 
	    	            {
		    	                if (initialized[i]) 
		    	                {
		    	                    EventListener eventListener = services.getFlag(i);
		    	                    if (eventListener != null) 
		    	                    {
		    	                        if (eventListener instanceof TransactionListener) 
		    	                        {
		    	                           TransactionListener listener = (TransactionListener) eventListener;
		    	                            listener.onFailed();
		    	                            initialized[i] = false;
		    	                        }
		    	                    }
		    	                }
		    	            
	    	            }
	    	     }	    	     
	    	        // The cache is reset only in the not-visible branch, after every initialized
	    	        // service has had onFailed.
	    	        SettingsCache cache = SettingsCache.getInstance();
	    	        cache.reset();
	    	    }
	    	}
	
	
	
   /**
    * Updates premium services when the premium service flag is on,
    * otherwise updates licensed services only.
    * @param force update even if the services are unchanged
    */
   private synchronized void updateServices(boolean force){
	   
	   // Find licensed services, must for premium service support
	   // Find premium services, if premium service support flag is on
	    if (FeatureFlags.isAdvanceFdn()) {
			// The premium path needs both the licensed and premium flags for an index before it
			// starts that service. The other path needs only the licensed flag.
			updatePremiumServices(force);
	    }
		else
		{
			updateLicensedServices(force);
		  
		}
	}
   
   private void updateLicensedServices(boolean force){
      
      boolean[] licensedFlags;
      ApplicationManager appManager = ApplicationManager.getInstance();
      
      if(appManager.getBuildInfo().isVisible()){
         licensedFlags = services.getHasFlagArray();
      }
      else{
         // A fresh all-false array makes every index unlicensed, so the loop below stops every
         // service whose running entry is true.
         licensedFlags = new boolean[FeatureNames.getFeatureCount()];
      }
      
      // Passing force=true skips the comparison with the stored array, so every index is evaluated
      // again.
      if (force || !licensedServices.equals(licensedFlags)) {
    	  
         licensedServices = licensedFlags;

         for (int i = 0; i < licensedFlags.length; i++) {
            // Starting checks isRunning, which combines the saved setting with the permission
            // check. Stopping checks running[], which is the real started state. Example:
            // licensed=true and setting on, so notifyResult runs. licensed=false and
            // running[i]=true, so handleState runs.
            if (licensedFlags[i] && isRunning(i)) {
            	LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: **** Start:ServiceConstant = " + i);
               // notifyResult ignores services that are already running, so calling it again for
               // the same index does nothing.
               notifyResult(i);
            } else if (!licensedFlags[i] && running[i]) {
            	LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: **** Stop:ServiceConstant = " + i);
               handleState(i);
            }
         }
      }
   }
   
   private void updatePremiumServices(boolean force){
      LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: ------> doUpdateServicePremium");
      ApplicationManager appManager = ApplicationManager.getInstance();

	  boolean licensed = appManager.getBuildInfo().isVisible();
      boolean[] licensedFlags;
      boolean[] premiumFlags;
      
      if (licensed) {
		 		 	  
		// Both arrays come from the gateway only when build info is visible. Otherwise each is all
		// false, which stops every running service.
		licensedFlags = services.getHasFlagArray();
      } 
      else 
      {
         licensedFlags = new boolean[FeatureNames.getFeatureCount()];
      }
      
      if (licensed) 
      {
   		 
    	  
    	  premiumFlags = services.getEnabledArray();		
          
      } 
      else 
      {
         premiumFlags = new boolean[FeatureNames.getFeatureCount()];
      }
      
      // On a length mismatch nothing is stored or started or stopped. The previous snapshot stays
      // in place.
      if (premiumFlags.length != licensedFlags.length) 
      {
            LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: License Services not equal to premium service");                              
      }
      else 
      {
			// if services were changed forcefully or were different from old
			// licensed and premium both
			if (force || !licensedServices.equals(licensedFlags)
					|| !premiumServices.equals(premiumFlags)) {

				licensedServices = licensedFlags;
				premiumServices = premiumFlags;
				for (int i = 0; i < licensedFlags.length; i++) {
					LogHelper.log("SERVICE_MANAGER", 1,"MainServiceManager: ** For service constant: " + i);
					LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: licensedServices  = " + licensedFlags[i]);
					LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: premiumServices = " + premiumFlags[i]);
					LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: premium service = " + isRunning(i));
					// Example: licensed=true, premium=false, running[i]=true. The start branch
					// fails and the stop branch matches, so handleState stops the service.
					if (licensedFlags[i] && premiumFlags[i] && isRunning(i)) {
						LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: **** Start:ServiceConstant = " + i);
						notifyResult(i);
					} else if ((!licensedFlags[i] || !premiumFlags[i]) && running[i]) {
						LogHelper.log("SERVICE_MANAGER", 1,  "MainServiceManager: **** Stop:ServiceConstant = " + i);
						handleState(i);
					}
				}
			}
			else
			{
				LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: Licensed services and premium services are same as old.");
			}

		}

	}

   @Override
   public boolean isRunning(int serviceConstant){
      // The saved flag is the base answer. A null listener fails the instanceof test, so only the
      // flag is returned.
      boolean running = SettingsCache.getInstance().getFlag(serviceConstant);
      EventListener eventListener = services.getFlag(serviceConstant);
      if (eventListener instanceof AvailabilityChecker) {
         // checking permission for running
		  boolean isPermissionGranted = ((AvailabilityChecker) eventListener).isAvailable();
		  LogHelper.log("SERVICE_MANAGER", 3, "Permission granted for " + serviceConstant + " : " +isPermissionGranted);	
		  // An AvailabilityChecker can veto a service that is switched on: flag true and
		  // isAvailable false gives false.
		  running = running && isPermissionGranted;
         return running;
      }
      
      return running;
   }
   
   @Override
   public synchronized void setStatus(int serviceConstant){
       // The setting is saved and the listener is switched on before notifyResult, so the start
       // sees the new state.
       SettingsCache.getInstance().setFlag(serviceConstant, true);
	   setServiceState(serviceConstant, true);
      notifyResult(serviceConstant);
   }
   
   @Override
   public void cancelWithCode(int serviceConstant){
      // Here the service is stopped through handleState before onTimeout. This is the reverse of
      // setStatus.
      SettingsCache.getInstance().setFlag(serviceConstant, false);
      handleState(serviceConstant);
      setServiceState(serviceConstant, false);
   }
   
   private synchronized void setServiceState(int serviceConstant, boolean state){
      // Falls back to the application's policy handler when the constructor received null.
      if(services == null){
         LogHelper.log("SERVICE_MANAGER",1,  "MainServiceManager: enableDisableService()::Setting serviceInfo as it is null.");
         ApplicationManager appManager = ApplicationManager.getInstance();
         services = appManager.getPolicyHandler();
      }
      if(!services.hasFlag(serviceConstant)){
         LogHelper.log("SERVICE_MANAGER",1,  "MainServiceManager: enableDisableService()::service not available. serviceConstant: " + serviceConstant);
      } else {
         EventListener eventListener = services.getFlag(serviceConstant);
         if (eventListener == null) {
            LogHelper.log("SERVICE_MANAGER", 1, "MainServiceManager: MainServiceManager:enableDisableService()::Service null:" + serviceConstant);
         } else {
            // Only ExtendedTransactionListener instances are switched: state=true calls onRetry
            // and false calls onTimeout. Other listener types are left alone.
            if (eventListener instanceof ExtendedTransactionListener) {

                  LogHelper.log("SERVICE_MANAGER", 1,  "MainServiceManager: "
                     + "enableDisableService()::Set Service:" +
                     "service instanceof IService3:serviceConstant "+serviceConstant+", state: "+state);
                  // switch the service on or off according to state
                  ExtendedTransactionListener listener = (ExtendedTransactionListener) eventListener;
                  if(state) {
                     listener.onRetry();
                  } else {
                     listener.onTimeout();
                  }
               }

         }
      }
   }

   @Override
   public synchronized void notifyResult(int serviceConstant){
      
      if (services == null) {
         LogHelper.log("SERVICE_MANAGER", 1,
            "MainServiceManager: **** SEtting SERINFO  = ");
         ApplicationManager appManager = ApplicationManager.getInstance();
         services = appManager.getPolicyHandler();
      }
      // Checks run in order: present and not already running, then isEnabled, then network, then a
      // non-null listener. Only the first failing check is logged.
      if (!services.hasFlag(serviceConstant) || running[serviceConstant]) {
         LogHelper.log("SERVICE_MANAGER", 1,
            "MainServiceManager: service is not available or already running : "
               + serviceConstant);
      } else if (!services.isEnabled(serviceConstant)) 
      {
         LogHelper.log("SERVICE_MANAGER", 1,
            "MainServiceManager: service is not licensed : " + serviceConstant);
      } 
      else if (requiresNetwork(serviceConstant)
         && !NetworkUtils.isConnected(ApplicationManager.getAppContext()))
      {
         // Only constants 13 and 16 need network (see requiresNetwork). Without a connection, the
         // service stays stopped and running is not set.
         LogHelper.log("SERVICE_MANAGER", 1,
            "MainServiceManager: Service requires network but no network: "
               + serviceConstant);
      } 
      else 
      {
                     
    	 
    	 EventListener eventListener = services.getFlag(serviceConstant);
         if (eventListener == null) {
            LogHelper.log("MAIN", 1,
               "MainServiceManager: Service null: " + serviceConstant);
         } 
         else 
         {
                       
        	// A service not yet initialized gets onStarted just before onStart. This happens, for
        	// example, when initializeServices was skipped because build info was not visible.
        	if (!initialized[serviceConstant] && eventListener instanceof TransactionListener) 
            {
                LogHelper.log("MAIN", 1, "MainServiceManager: Initializing Service:" + serviceConstant);
                TransactionListener listener = (TransactionListener) eventListener;
                listener.onStarted();              
            }

            LogHelper.log("MAIN", 1,
               "MainServiceManager: Starting service:" + serviceConstant);
            // running is set before onStart, so an onStart that calls back into this object sees
            // the service as running.
            running[serviceConstant] = true;
            eventListener.onStart();
         }
      }
   }
   
   @Override
   public synchronized void handleState(int serviceConstant) {
	   // Nothing happens for an index that is absent or not running. A null listener leaves
	   // running true.
	   if (services.hasFlag(serviceConstant) && running[serviceConstant]) 
	   {
           EventListener eventListener = services.getFlag(serviceConstant);
           if (eventListener != null) 
           {
               LogHelper.log("MAIN", 1, "MainServiceManager: MainServiceManager:Stop service:" + serviceConstant);
               // running[] is cleared before onStop is called, so a repeated handleState for the
               // same index does nothing.
               running[serviceConstant] = false;
               eventListener.onStop();
           }
	   }
   }
   
   @Override
   public boolean isWaiting(int serviceConstant) {
      // Reports the started state from running[], not the saved setting, and reads it without
      // taking the lock.
      return running[serviceConstant];
   }
   
   @Override
   public int  handle(int eventType, Object eventData) {
      // Returns 2 for event types 65 and 106 and 3 for any other type, which is left unhandled.
      int result = 3;

      switch (eventType) {
      case 65:
      case 106:
         boolean isConnected = false;
         // Data that is not an EventSource leaves isConnected false, which takes the same path as
         // canActivate() returning false.
         if(eventData instanceof EventSource){
            isConnected = ((EventSource)eventData).canActivate();
         }
         // Initialization comes before the update, so services started by it have already had
         // onStarted. When isConnected is true, deinitialization comes after the update, so
         // services are stopped before onFailed and the cache reset.
         if(!isConnected){
            // initialize all supported services
            initializeServices();
         }
         
         updateServices(false);
         
         if(isConnected){
            deinitializeServices();
         }
         result = 2;
         break;
      }

      return result;
   }

   public boolean requiresNetwork(int serviceConstant) {
      boolean result = false;

      // Only constants 13 and 16 need network; every other index returns false.
      switch (serviceConstant) {
      case 13:
      case 16:
         result = true;
         break;
      }
      return result;
   }
   
   @Override
   public void notifyFailure(int status) {
      ApplicationManager appManager = ApplicationManager.getInstance();
      // Reads the policy handler from ApplicationManager each time rather than the services field.
      // Only enabled indexes with a StatusListener receive the status.
      EventGateway aServiceInfo = appManager.getPolicyHandler();

      boolean[] flags = aServiceInfo.getFlagArray();
      for(int i=0; i<flags.length; i++) {
         if(!flags[i]) {
            continue;
         }
         
         // give status for all the statuslisterners registered 
         // for licensed services
         EventListener listener = aServiceInfo.getFlag(i);
         if(listener == null || !(listener instanceof StatusListener)) {
            continue;
         }
         
         StatusListener statusListener = (StatusListener)listener;
         statusListener.onStatusChanged(status);
      }

   }

   @Override
   public void cancel() {
      // Forces a full re-evaluation even when the licensed and premium arrays have not changed.
      updateServices(true);
   }

   @Override
   public void onResult(int serviceConstant, int status_code) {
      ApplicationManager appManager = ApplicationManager.getInstance();
      EventGateway serviceInfo = appManager.getPolicyHandler();

      boolean[] flags = serviceInfo.getFlagArray();
      for(int i=0; i<flags.length; i++) {
         if(!flags[i]) {
            continue;
         }
         
         EventListener eventListener = serviceInfo.getFlag(i);
         
         if(eventListener == null || !(eventListener instanceof TransactionListener)) {
            continue;
         }
         
         TransactionListener listener = (TransactionListener) eventListener;
      }
   }

}
