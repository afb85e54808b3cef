/*
 * Wraps a single static WSWebSec engine. initEngine must run before loadEngine, which initializes
 * the engine from BlockWebsiteManager settings and the excluded sites in DatabaseHelper, then
 * starts a category-fetching thread. Every other method first checks for a null engine; in that
 * case it logs and does nothing, or returns null or false. Setter failures are reported through
 * checkResult.
 */
package com.bratavio.sdk.webblock;

import com.bratavio.lib.apps.text.StringHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.websec.WSActionId;
import com.bratavio.websec.WSCategory;
import com.bratavio.websec.WSError;
import com.bratavio.websec.WSWebSec;

class WebSecurityEngineHelper {

	private static WSWebSec engine = null;
	
	public static void initEngine() {
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : initEngine()");
		
		 engine = new WSWebSec(BlockWebsiteManager.getContext());

	}
	public static void loadEngine() {
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : loadEngine()");
		if (engine != null) {
			String settingsPath = readEngineSetting();
			settingsPath = StorageFile.combinePath(settingsPath, "");
		
			boolean enableBrowsing = BlockWebsiteManager.getBrowsingProtection();
			// Phishing protection is not configured separately here; it follows the browsing
			// protection setting.
			boolean enablePhishing = enableBrowsing;
			boolean blockCategory = BlockWebsiteManager.getParentalControlEnabled();
			boolean blockTracking = false;
			String[] selectBlock = {};
			// The same excluded-site list is pushed again by updateExcludedWebsites whenever it
			// changes.
			String[] excludedSites = DatabaseHelper.getInstance().getSites(true);
			
			String businesscenter = BlockWebsiteManager.getAlternateServerBinPath();
			String businessUrl = BlockWebsiteManager.getAlternateServerPath();
			
			boolean isRooted = BlockWebsiteManager.getTimerValue();

			WSError error = new WSError();
			boolean value = false;
			int retryCount = 0;
			// Readiness is decided by isEngineReady, not by the init call's return value, which is
			// only logged. Example: attempt 1 fails, the thread sleeps 30 s, attempt 2 fails, it
			// sleeps again, and retryCount reaches 2 and ends the loop. The worst case is two init
			// calls and 60 s of blocking on the caller's thread.
			do {
				// setting parameters while initializing the engine
				value = engine.WSInitWebSecurity(settingsPath, enableBrowsing,
						enablePhishing, blockCategory, blockTracking, selectBlock,
						excludedSites, error,isRooted,businesscenter,businessUrl);
			
				LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : loadEngine() : Engine load res: " + value);
				retryCount++;
				if (isEngineReady()) {
					break;
				}
				try {
					Thread.sleep(30000);
				} catch (InterruptedException exp) {
					LogHelper.logException("WEB BlockSites",  5,"WebSecurityEngineHelper : loadEngine() : ", exp);
				}

			} while (retryCount < 2);
			
			// The category fetch runs on its own named thread whether or not the engine became
			// ready.
			Thread getCategories = new Thread(new CategoryFetcher(),
					"WebSecurityCategoriesHandlerThread");
			getCategories.start();
		} else {
		
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : loadEngine() : engine null");
		}

	}
	public static void deInitEngine() {
		try {
		
			if (engine != null) {
				LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : deInitEngine() : deinit WS engine");
				engine.WSDeInitWebSecurity();
				
			}
		} catch (Exception e) {
			LogHelper.logException("WEB BlockSites",  5,"WebSecurityEngineHelper : deInitEngine()", e);
		}
		
	}

	/**
	 * The engine counts as ready only when both initialization and isWeCatInit report complete. A
	 * missing engine or any exception yields false.
	 */
	private static boolean isEngineReady() {
		try {
			
			if (engine != null) {
				LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : deInitEngine() : deinit WS engine = " + engine.IsInitializationComplete());
				return (engine.IsInitializationComplete() && engine
						.isWeCatInit());
			}
		} catch (Exception e) {
			LogHelper.logException("WEB BlockSites",  5,"WebSecurityEngineHelper : deInitEngine()", e);
		}
		
		return false;
	}
	
	
	public static WSWebSec getEngine(){
		return engine;
	}
	
	private static String readEngineSetting() {

		return StorageUtils.getInternalFilePath(
				BlockWebsiteManager.getContext(), "engine");
	}

	/**
	 * This re-reads the excluded sites from the database, the same source loadEngine uses, and
	 * replaces the engine's list.
	 */
	public static void updateExcludedWebsites() {

		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : updateExcludedWebsites()");
	
		if (engine == null) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : updateExcludedWebsites() : engine null");
			
		} else {
			boolean res = engine.WSSetExcludeWebsites(DatabaseHelper
					.getInstance().getSites(true));
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : updateExcludedWebsites() value=" + res);
			
			checkResult(res, "Could not update excluded web sites list");
		}
	
	}

	public static void setEnableBrowsingProtection(boolean isEnabled) {
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : setEnableBrowsingProtection()");
		
		if (engine == null) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : setEnableBrowsingProtection() : engine null");
		
		} else {
			boolean res = engine.WSSetBrowsingProtection(isEnabled);
			checkResult(res, "Could not set browsing protection "
					+ isEnabled);
		}
		
	}

	public static void setEnablePhishingProtection(boolean isEnabled) {
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : setEnablePhishingProtection()");
		
		if (engine == null) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : setEnablePhishingProtection() : engine null");
		
		} else {
			boolean res = engine.WSSetPhishingProtection(isEnabled);
			checkResult(res, "Could not set phishing protection "
					+ isEnabled);
		}
	
	}

	public static void setEnableParentalControl(boolean isEnabled) {
	
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : setEnableParentalControl()");
		
		if (engine == null) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : setEnableParentalControl() : engine null");
			
		} else {
			boolean res = engine.WSSetRestrictCategory(isEnabled);
			checkResult(res, "Could not set web sites categories "
					+ isEnabled);
		}
	
	}

	/**
	 * forceRefresh is passed through unchanged. Callers must handle null when no engine exists.
	 */
	public static WSCategory[] getCategories(boolean forceRefresh) {
	
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : getCategories()");
		
		WSCategory[] wsCategories;
		if (engine == null) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : getCategories() : engine null");
		
			wsCategories = null;
		} else {
			wsCategories = engine.WSGetCategories(forceRefresh);
		}
		return wsCategories;
	}

	/**
	 * A false result covers both a missing engine and the engine rejecting the change, so callers
	 * cannot tell them apart.
	 */
	public static boolean setCategory(int cat, boolean isSet) {
	
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : setCategory() : categoryId: " + cat
				+ " isSelected: " + isSet);
		
		boolean value;
		if (engine == null) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : setCategory() : engine null");
			
			value = false;
		} else {
			value = engine.WSSetCategory(cat, isSet);
		}
	
		return value;
	}

	public static void addToWhiteList(String url) {
		
		LogHelper.log("WEB BlockSites",  3,"WebSecurityEngineHelper : addToWhiteList()");
		
		// A blank URL is ignored and logged the same way as a missing engine.
		if (engine == null	|| StringHelper.isBlank(url)) {
			LogHelper.log("WEB BlockSites",  1,"WebSecurityEngineHelper : addToWhiteList() : engine null");
			
		} else {
			checkResult(engine.WSWhiteListURL(url),
					"Could not add to white list " + url);
		}
		
	}

	/**
	 * Only failures are logged, at level 5. Successful results leave no trace.
	 */
	private static void checkResult(boolean val, String msg) {
		if (!val)
			LogHelper.log("WEB BlockSites",  5,msg);
	}
	
	/**
	 * This runs the engine operation for action id 0 and does nothing when no engine exists.
	 */
	public static void executeDefaultOperation(){
		if(engine!=null){
			WSActionId activeUrl_ActionId = new WSActionId();
			activeUrl_ActionId.wsActionId=0;
			engine.executeOperation(activeUrl_ActionId);
		}
	}
}
