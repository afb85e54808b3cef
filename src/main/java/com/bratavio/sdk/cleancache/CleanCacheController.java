/*
 * Measures and cleans app caches for installed apps through one shared controller, and keeps
 * auto-clean and history settings in SecurePrefs under the "Mobsec" store. A size pass calls the
 * package manager's getPackageSizeInfo by reflection for each app while a timer runs, and
 * registered SizeRequest entries are each told the internal plus external total once and then
 * dropped. A clean asks the package manager to free storage by reflection, deletes each app's
 * external cache entries and, if the setting is on, clears browser history. It then polls until
 * cleanFinished is set, records the time and tells the CleanRequest entries.
 * calculateAndCleanCache starts a size pass, registers a listener and waits on lock, which
 * cleanCache releases with notifyAll at its end.
 */
package com.bratavio.sdk.cleancache;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

class CleanCacheController {
	/**
	 * Holds the one-shot SizeCalculationTimerTask for the current size pass; scheduleSizeUpdate
	 * replaces it and cancelSizeUpdate releases it.
	 */
	private Timer sizeTimer;
	/**
	 * Holds the clean timeout task; scheduleCleanTimeout cancels any earlier timer first, so at
	 * most one is pending.
	 */
	private Timer cleanTimer;
	/**
	 * Created lazily by getInstance and static, so every caller shares the same listener lists,
	 * totals and flags.
	 */
	private static CleanCacheController instance;
	private String chromePackage = "com.android.chrome";
	private String chromeHistoryUri = "content://com.android.chrome.browser/history";

	private String playStorePackage = "com.android.vending";


	private String suggestionsProvider = "com.google.android.finsky.RecentSuggestionsProvider";
	/** The browser package. */
	private String browserPackage = "com.android.browser";
	/**
	 * Reset to zero at the start of each size pass; only incrementCleanCount raises it.
	 */
	private int cleanCount = 0;
	/**
	 * Running totals that getTotalCacheSize zeroes; notifyCacheSizeCalculated reports their sum
	 * and calculateAndCleanCache returns it.
	 */
	private long internalCacheSize = 0L;
	private long externalCacheSize = 0L;

	/**
	 * Set to the number of installed apps when a size pass starts, e.g. 120 apps gives 120, which
	 * can be compared with getCleanCount.
	 */
	private int sizeResult = 0;
	private int pendingSizeCount = 0;
	private int pendingCleanCount = 0;

	/**
	 * Gate for the polling loop in cleanCache; cleared when each clean starts and set only by
	 * markCleanFinished.
	 */
	boolean cleanFinished = false;
	/**
	 * Monitor shared by calculateAndCleanCache, which waits on it, and cleanCache, which calls
	 * notifyAll on it when it ends.
	 */
	Object lock = new Object();
	/**
	 * Read before each package in getTotalCacheSize; when true the loop stops and the flag is
	 * reset to false so the next pass runs in full.
	 */
	boolean sizeCancelled = false;
	/**
	 * Pending requests; each list is emptied once its notify method has called every entry.
	 */
	Vector<SizeRequest> sizeListeners = new Vector<SizeRequest>();
	Vector<CleanRequest> cleanListeners = new Vector<CleanRequest>();


	private Vector<Object> pendingTasks = new Vector<Object>();

	private CleanCacheController() {
	}

	/**
	 * The instance is made on the first call and returned unchanged afterwards.
	 */
	public static CleanCacheController getInstance() {
		if (instance == null) {
			instance = new CleanCacheController();
		}
		return instance;
	}

	public synchronized boolean addCacheSizeCalculatedListener(
			CacheSizeCallback listener, int size_id) {

		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "addCacheSizeCalculatedListener : added ");
		// The size_id is stored with the listener so notifyCacheSizeCalculated can pass it back
		// and removeCacheSizeListener can find it; a repeated id adds a second entry.
		SizeRequest c = new SizeRequest(this, listener, size_id);
		return sizeListeners.add(c);
	}
/**
 * Adds the cache cleaned listener.
 *
 * @param listener the listener
 * @param clean_id the clean_id
 * @return true, if successful
 */
public synchronized boolean addCacheCleanedListener(CacheCleanListener listener, int clean_id) {

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "addCacheCleanedListener : added ");
	// Registering does not start a clean; the listener fires on the next notifyCacheCleaned, which
	// cleanCache calls after its wait ends.
	CleanRequest r = new CleanRequest(this, listener, clean_id);
	return cleanListeners.add(r);
}

/**
 * Removes the cache size listener.
 *
 * @param size_id the size_id
 * @return true, if successful
 */
public synchronized boolean removeCacheSizeListener(int size_id) {

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheSizeListener:called method for removing listener of cache size");

	boolean flag = true;
	
	// An id of -1 is refused and gives false without touching the list.
	if(sizeListeners == null || -1 == size_id){
		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheSizeListener:listener vector null");
		flag = false;
	}else{
		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheSizeListener:removing listener of cache size");

		SizeRequest cacheTask;
		Iterator it = sizeListeners.iterator();
		if (it != null) {
			// From here the result is true only if an entry with the id is found, and only the
			// first match is removed, so a repeated id leaves later entries in place.
			flag = false;
			while (it.hasNext()) {
				cacheTask = (SizeRequest) it.next();
				if (cacheTask.sizeId == size_id) {
					// Removing through the iterator keeps the running loop valid while the Vector
					// changes.
					it.remove();
					flag = true;
					LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheSizeListener:Removed size listener from list:"+ size_id);
					break;
				}
			}
		} else {
			
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheSizeListener:iterator null :");
			
		}
	 }
		return flag ;
	}

/**
 * Removes the cache cleaned listener.
 *
 * @param clean_id the clean_id
 * @return true, if successful
 */
public synchronized boolean removeCacheCleanedListener(int clean_id) {

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheCleanListener:called method for removing listener of cleaning cache");
	boolean flag = true;
	
	// As for size listeners, an id of -1 gives false with the list unchanged.
	if(cleanListeners == null || -1 == clean_id)
		flag = false;

	else{
		
		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheCleanListener:removing listener of cleaning cache");
		
		CleanRequest cacheCleanTask;
		Iterator it = cleanListeners.iterator();
		if (it != null) {
			// True only when a matching clean id is found; only the first match is removed.
			flag = false;
			while (it.hasNext()) {
				cacheCleanTask = (CleanRequest) it.next();
				if (cacheCleanTask.cleanId == clean_id) {
					it.remove();
					flag = true;
					LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheCleanListener:Removed clean cache listener from list:"+ clean_id);
					break;
				}
			}
		} else {
			
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "removeCacheCleanListener:iterator null :");
		}
	}
	return flag;
}



/**
 * Clean cache.
 *
 * @param context the context
 */
public void cleanCache(Context context) {

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "cleanCache:about to clean caache");

	PackageManager pManager = context.getPackageManager();
	// Declared methods of the runtime PackageManager class are searched by name, so methods
	// outside the public API can be reached.
	Method[] methods = pManager.getClass().getDeclaredMethods();

	cleanFinished = false;
	// The flag is cleared and the 10,000 ms timeout armed before any deletion starts.
	scheduleCleanTimeout(10000L);

	// One observer is handed to whichever freeStorageAndNotify form ends up being invoked.
	PackageDataObserver localPackageDataObserver = new PackageDataObserver();
	
	for (Method localMethod : methods) {
		if (localMethod.getName().equals("freeStorageAndNotify")) {
			localMethod.setAccessible(true);
			try {
				// Asks for Long.MAX_VALUE bytes so the system frees as much cached data as it can;
				// this form takes the size and the observer.
				localMethod.invoke(pManager, new Object[] {Long.MAX_VALUE,localPackageDataObserver });
			
			} catch (IllegalAccessException e) {
				LogHelper.log("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "cleanCache :"+ e.getMessage());
			
			} catch (InvocationTargetException e) {
				LogHelper.log("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "cleanCache :"+ e.getMessage());
			
				
			}catch(Exception e){
					LogHelper.log("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "cleanCache error:"+ e.getMessage());
					try {
						
						localMethod.invoke(pManager, new Object[] { null,Long.MAX_VALUE, localPackageDataObserver});
				} catch (IllegalAccessException e2) {
					LogHelper.logException("CLEAN_CACHE_JAR", 5,"CleanCacheController:"+ "clean cache :", e2);
	
				} catch (InvocationTargetException e3) {
					LogHelper.logException("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "clean cache :", e3);
	
				} catch (Exception e4) {
					LogHelper.logException("CLEAN_CACHE_JAR", 5,
							"CleanCacheController:"+ "clean cache :", e4);
			}
		}
			// Only the first method named freeStorageAndNotify is tried, whether or not the call
			// succeeded.
			break;
		}
	}
	List<ApplicationInfo> appInfoList = AppUtils.getInstalledApplications2(context);

	for (ApplicationInfo info : appInfoList) {
		// Checked on each pass; when no removable storage is reported the loop stops at once and
		// no external cache is touched.
		if (!DeviceInfo.hasRemovableStorage(context)) {
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "clean cache :external storage is not mounted");
			break;
		}

		// For example, an external path of /sdcard and package com.example.app give
		// /sdcard/Android/data/com.example.app/cache.
		String path = StorageUtils.getExternalStoragePath(context)
				+ StorageFile.separator + "Android" + StorageFile.separator
				+ "data" + StorageFile.separator + info.packageName
				+ StorageFile.separator + "cache";
		StorageFile dir = new StorageFile(path);
		if (dir != null && dir.exists() && dir.canRead() && dir.canWrite()) {
			// Only the direct entries of the cache directory are passed to StorageFile.delete; a
			// failure on one is logged and the rest are still tried.
			StorageFile[] arrayOfFile2 = dir.listFiles();

			if (arrayOfFile2 != null) {
				if (arrayOfFile2.length == 0) {
					LogHelper.log("CLEAN_CACHE_JAR", 3, "CleanCacheController:"+ "clean cache :0 files in cache directory");
				}

				for (StorageFile localFile : arrayOfFile2) {
					if (localFile.exists()) {

						try {

							localFile.delete(context);
						} catch (Exception e) {
							LogHelper.logException("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "clean cache :"
									+ "Error :", e);
						}
					}
				}
			}
		}
	}

	// History is cleared only when setClearHistory stored true; the default is false.
	if (isClearHistory(context)){
		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:" + "clean cache :clearing browsing history......");
		clearBrowserHistory(context);
	}
	// wait until cleaning is marked finished
	while (!cleanFinished) {
		try {
			// Polls every 100 ms; an interrupt is only logged and polling goes on, so this thread
			// stays here until markCleanFinished sets the flag.
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "clean cache :Sleep interrupted");
		}
	}

	// The time is saved before listeners run, so isRecentlyCleaned already sees this clean when
	// they are called.
	recordCleanTime(context);
	notifyCacheCleaned();
	if(appInfoList!=null){
		appInfoList.clear();
	}

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "clean cache :Clean Cache completed");

	synchronized (lock) {
		// Wakes calculateAndCleanCache if it is waiting on lock; a thread that begins waiting
		// after this call is not woken by it.
		lock.notifyAll();
	}

}
/**
 * Schedule clean timeout.
 *
 * @param delay the delay
 */
public void scheduleCleanTimeout(long delay) {

	// The task is built before the old timer is cancelled; the new Timer runs it once after delay
	// milliseconds.
	CleanTimeoutTask timeoutTask = new CleanTimeoutTask(this);
	cancelCleanTimeout();
	cleanTimer = new Timer("CleanCacheTimer");
	cleanTimer.schedule(timeoutTask, delay);
}

/**
 * Clear browser history.
 *
 */
private void clearBrowserHistory(Context context) {

	ContentResolver localContentResolver = context.getContentResolver();
	try {
		// getApplicationInfo throws NameNotFoundException when the package is absent, which skips
		// this browser's deletion; the Chrome step below still runs.
		context.getPackageManager().getApplicationInfo(browserPackage, 0);
		
		try {
			Uri localUri = Uri.parse("content://browser/bookmarks");
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "clearing default browser history");
			if (localUri != null) {
				// The selection bookmark = 0 deletes rows that are not bookmarks, so saved
				// bookmarks stay.
				localContentResolver.delete(localUri, "bookmark = 0", null);
			}

		} catch (Exception localException) {
			LogHelper.log("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "deleteSearchHistory:Error ::"
					+ localException.getMessage());
		}

	} catch (PackageManager.NameNotFoundException e) {
		LogHelper.logException("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "deleteSearchHistory:"
				+ "default browser not found", e);
	}

	try {
		context.getPackageManager().getApplicationInfo(chromePackage, 0);
		try {
			// Tries the history URI; if the provider rejects it with IllegalStateException
			// or IllegalArgumentException, the history URI is tried once more.
			Uri localUri = Uri.parse(chromeHistoryUri);
			if (localUri != null) {
				LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "deleteSearchHistory:clearing chrome browser history");
				// A null selection asks the provider to delete every row under the history URI;
				// the returned row count is only logged.
				int result = localContentResolver.delete(localUri, null, null);

				LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "deleteSearchHistory:clearing chrome browser history result : "
						+ result);
			}

		} catch (IllegalStateException | IllegalArgumentException e) {

			Uri localUri = Uri.parse(chromeHistoryUri);
			if (localUri != null) {
				LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "deleteSearchHistory:clearing chrome browser history 2");
				try {

					localContentResolver.delete(localUri, null, null);

				} catch (IllegalArgumentException e2) {
					LogHelper.logException("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "deleteSearchHistory:"
							+ "clearing chrome browser history 2", e2);

				} catch (Exception localException) {
					LogHelper.logException("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "deleteSearchHistory:"
							+ "clearing chrome browser history 2",
							localException);

				}

			}
		}

	} catch (PackageManager.NameNotFoundException e) {
		LogHelper.logException("CLEAN_CACHE_JAR", 5, "CleanCacheController:"+ "deleteSearchHistory:"
				+ "chrome browser not found", e);
	}
	
	
}

		


/**
 * Record cleaning time.
 *
 * @param context the context
 */
private static void recordCleanTime(Context context) {
	
	long l = System.currentTimeMillis();
	LogHelper.log("CLEAN_CACHE_JAR",
			1,
			"CleanCacheController->  deleteSearchHistory:Setting last CleanCache time to: "
					+ new Date(l).toString());
	// Stored as epoch milliseconds under PREF_CACHE_CLEANED, the value isRecentlyCleaned compares
	// against.
	SecurePrefs.putLong2(context, "Mobsec", "PREF_CACHE_CLEANED", l);
}

/**
 * Notify cache cleaned. sends notification to caller about cache cleaned
 *
 */
public synchronized void notifyCacheCleaned(){
	
	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "deleteSearchHistory:called method for notifying about cache cleaned");

	if(cleanListeners!=null){
		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "deleteSearchHistory:"+ "notifyCacheCleaned : notifying..... 1 "+cleanListeners.size());
		// Each listener gets its own clean id, then the list is cleared, so a listener fires once
		// and must be added again for a later clean; being synchronized, adds and removals wait
		// until this finishes.
		Iterator<CleanRequest> i = cleanListeners.iterator();
		
		while(i.hasNext())
		{
			CleanRequest cacheCleanTask = i.next();
			// Entries with no listener are skipped here but still dropped by the clear below.
			if(cacheCleanTask!=null && cacheCleanTask.listener != null){
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "deleteSearchHistory:"+ "notifying about cache cleaned : "+cacheCleanTask.cleanId+"");
			cacheCleanTask.listener.onCleanFinished(cacheCleanTask.cleanId);
			}
		}

		cleanListeners.clear();
	}

}

/**
 * Gets the total cache size. calls package manager's api to get size of each application
 *
 * @param context the context
 * @param timeout the timeout
 */
public void getTotalCacheSize(Context context, long timeout) {

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "getTotalCacheSize:about to calculate size : ");

	PackageManager pManager = context.getPackageManager();

	List<ApplicationInfo> appInfoList = AppUtils.getInstalledApplications2(context);

	// The app count is stored before any size request goes out, and the totals and counter are
	// zeroed for this pass.
	setSizeResult(appInfoList.size());
	cleanCount = 0;
	internalCacheSize = 0L;
	externalCacheSize = 0L;
	// The timer is armed before the first request, so the caller's timeout, such as 30,000 ms from
	// calculateAndCleanCache, counts from here.
	scheduleSizeUpdate(timeout);

	// A single observer receives the report for every package.
	PackageStatsObserver localPackageStateObserver = new PackageStatsObserver();

	for (ApplicationInfo info : appInfoList) {

		if (sizeCancelled) {
			sizeCancelled = false;
			break;
		}

		try {

			// getPackageSizeInfo(String, IPackageStatsObserver) delivers results to the observer
			// instead of returning them, so the totals fill in after these calls.
			Method localMethod1 = pManager.getClass().getMethod(
					"getPackageSizeInfo",
					new Class[] { String.class, IPackageStatsObserver.class });

			localMethod1.invoke(pManager, new Object[] { info.packageName,
					localPackageStateObserver });

		} catch (NoSuchMethodException localNoSuchMethodException) {
			// Any reflection failure ends the whole pass, leaving the rest of the packages
			// unqueried.
			LogHelper.logException("CLEAN_CACHE_JAR", 3, "",
					localNoSuchMethodException);

			break;

		} catch (InvocationTargetException localInvocationTargetException) {
			LogHelper.logException("CLEAN_CACHE_JAR", 3, "",
					localInvocationTargetException);

			break;

		} catch (IllegalAccessException localIllegalAccessException) {
			LogHelper.logException("CLEAN_CACHE_JAR", 3, "",
					localIllegalAccessException);

			break;
		}

	}
	if(appInfoList!=null){
		appInfoList.clear();
	}
}

/**
 * Sets the size result.
 *
 * @param result the new size result
 */
public void setSizeResult(int result) {
	sizeResult = result;

}

/**
 * Schedule size update.
 *
 * @param delay the delay
 */
public void scheduleSizeUpdate(long delay) {

	SizeCalculationTimerTask sizeUpdateTask = new SizeCalculationTimerTask(
			this);
	// The new task is made first, then any earlier size timer is cancelled and replaced by a fresh
	// one that fires once.
	cancelSizeUpdate();
	sizeTimer = new Timer("UpdateCacheSizeTimer");
	sizeTimer.schedule(sizeUpdateTask, delay);
}

/**
 * Notify cache size calculated. sends notification to caller regarding cache size calculation
 *
 */
public synchronized void notifyCacheSizeCalculated(){

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "notifyCacheSizeCalculated:called method for notifying about cache size");

	if(sizeListeners!=null){
		LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "notifyCacheSizeCalculated:called method for notifying about cache size : "+sizeListeners.size());
		// Each listener receives internal plus external, e.g. 3,000,000 + 1,000,000 = 4,000,000
		// bytes, with its own size id; the list is cleared afterwards.
		Iterator<SizeRequest> i = sizeListeners.iterator();
		
		while(i.hasNext())
		{
			SizeRequest cacheStateTask = i.next();
			if( cacheStateTask!= null && cacheStateTask.callback != null){
			LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "notifyCacheSizeCalculated:notifying about cache size : "+cacheStateTask.sizeId);
			cacheStateTask.callback.onCacheSizeCalculated(externalCacheSize + internalCacheSize,cacheStateTask.sizeId);// internal+external
			}
		}

		sizeListeners.clear();
	}
	
}



/**
 * Cancel size update.
 */
public void cancelSizeUpdate() {
	if (sizeTimer != null) {
		sizeTimer.cancel();
		sizeTimer = null;
	}
}




/**
 * Cancel clean timeout.
 */
public void cancelCleanTimeout() {
	if (cleanTimer != null) {
		cleanTimer.cancel();
		cleanTimer = null;
	}
}


/**
 * Gets the internal cache size.
 *
 * @return the internal cache size
 */
public long getInternalCacheSize() {
	return internalCacheSize;
}

/**
 * Sets the internal cache size.
 *
 * @param lInternalcacheSize the new internal cache size
 */
public void setInternalCacheSize(long lInternalcacheSize) {
	internalCacheSize = lInternalcacheSize;
}

/**
 * Gets the external cache size.
 *
 * @return the external cache size
 */
public long getExternalCacheSize() {
	return externalCacheSize;
}

/**
 * Sets the external cache size.
 *
 * @param lExternalcacheSize the new external cache size
 */
public void setExternalCacheSize(long lExternalcacheSize) {
	externalCacheSize = lExternalcacheSize;
}






/**
 * Mark clean finished.
 */
public void markCleanFinished() {
	// The only place cleanFinished becomes true, which ends the polling loop in cleanCache.
	cleanFinished = true;
}






/**
 * A job id of -1 starts nothing; otherwise jobFinished is called with reschedule false right after
 * the thread starts, so the system treats the job as done while CleanCacheThread still runs.
 */
@TargetApi(21)
public static void onJobStarted(Context context,
		AutoCleanCacheJobService jobService, JobParameters params) {

	
	
	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "OnjobStarted... "+params.getJobId());

	if (params != null) {
		int jobId = params.getJobId();
		if (-1 != jobId) {
			new CleanCacheThread(context,jobId).start();
			jobService.jobFinished(params, false);
		}
	}
			

}


/**
 * On gcm task run.
 *
 * @param context the context
 * @param jobId the job id
 */
public static void onGcmTaskRun(Context context,int jobId) {

	LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:"+ "onGCMTaskRun... "+jobId);	

			// An id of -1 is skipped; any other starts a new CleanCacheThread and returns without
			// waiting for it.
			if (-1 != jobId) {
				new CleanCacheThread(context,jobId).start();
			
			}

				}




/**
 * Increment clean count.
 *
 */
public void incrementCleanCount(){
	// Grows by one per call until getTotalCacheSize resets it for the next pass.
	cleanCount = cleanCount +  1;
}

/**
 * Gets the clean count.
 *
 * @return the clean count
 */
public int getCleanCount() {
	return cleanCount;
}

/**
 * Gets the size result.
 *
 * @return the size result
 */
public int getSizeResult() {
	return sizeResult;
}


/**
 * Log cache sizes.
 */
public void logCacheSizes(){
	
	LogHelper.log("CLEAN_CACHE_JAR", 3, "CleanCacheController:"
			+ "new total internal cache:"
			+CleanCacheController.getInstance().getInternalCacheSize());
	
	LogHelper.log("CLEAN_CACHE_JAR", 3, "CleanCacheController:"
			+ "new total external  cache:"
			+CleanCacheController.getInstance().getExternalCacheSize());
	
}



	

/**
 * Returns the stored interval in milliseconds, or default_interval when none was saved;
 * isRecentlyCleaned passes 120,000.
 */
public static final long getTimerCleanCacheInterval(Context context,long default_interval) {
	return (SecurePrefs.getLong2(context, "Mobsec",
			"PREF_TIMER_CLEAN_CACHE", default_interval));
}


public static final void setAutoCleanCache(Context context,boolean type) {
	 SecurePrefs.putBoolean2(context, "Mobsec",
				"PREF_AUTO_CLEAN_CACHE", type) ;
}

public static final boolean isAutoCleanCache(Context context) {
	// Auto-clean is off unless setAutoCleanCache stored true.
	return (SecurePrefs.getBoolean2(context, "Mobsec",
			"PREF_AUTO_CLEAN_CACHE", false));
}


/**
 * Sets the auto clean configuration.
 *
 * @param context the context
 * @param scheduleTime the schedule time
 */
public static void setAutoCleanConfiguration(Context context,
		long scheduleTime) {
	
	
	// Written by scheduleAutoClean before it schedules the alarm.
	SecurePrefs.putLong2(context, "Mobsec",
			"PREF_AUTO_CLEAN_CACHE_CONFIGURATION", scheduleTime);

}

/**
 * Gets the auto clean configuration.
 *
 * @param context the context
 * @param default_value the default_value
 * @return the auto clean configuration
 */
public static long getAutoCleanConfiguration(Context context,long default_value) {
	
	return (SecurePrefs.getLong2(context, "Mobsec",
			"PREF_AUTO_CLEAN_CACHE_CONFIGURATION", default_value));
}






public static boolean isRecentlyCleaned(Context context) {

	boolean isRecentlyCleaned = false;
	// A missing record reads as 0, so the gap equals the current epoch time and is far above the
	// default threshold.
	long lastCleanTime = SecurePrefs.getLong2(context, "Mobsec",
			"PREF_CACHE_CLEANED", 0L);
	long currentTime = System.currentTimeMillis();
	long cleanDiff = currentTime - lastCleanTime;
			
    long threshold =  CleanCacheController.getTimerCleanCacheInterval(context, 120000L);
   
    // Example: last clean at 1,000,000 ms, now 1,100,000 ms gives 100,000, below the 120,000
    // default, so the result is true; at 1,200,000 ms it is false.
    if (cleanDiff < threshold) {
		
		isRecentlyCleaned =true;
	}
	
	

	return isRecentlyCleaned;
}






public static void setClearHistory( Context context,boolean isClearHistory) {
	
	
	SecurePrefs.putBoolean2(context, "Mobsec", "KEY_CLEAR_HISTORY_SETTING", isClearHistory);
	
	
	
	
}

public static boolean isClearHistory(Context context) {
	// History clearing stays off until setClearHistory stores true.
	return (SecurePrefs.getBoolean2(context, "Mobsec", "KEY_CLEAR_HISTORY_SETTING", false));
}






public static void scheduleAutoClean(Context context, long interval) {

	// The interval and the on flag are both saved before scheduleWeeklyClean is called.
	CleanCacheController.setAutoCleanConfiguration(context, interval);

	CleanCacheController.setAutoCleanCache(context, true);

	CleanCacheAlarmManager mAlarmManager = new CleanCacheAlarmManager();
	mAlarmManager.scheduleWeeklyClean(context);

}

public static void cancelAutoClean(Context context) {
	// The flag is turned off before the alarm is cancelled, so isAutoCleanCache reports false from
	// here on.
	CleanCacheController.setAutoCleanCache(context, false);
	CleanCacheAlarmManager.cancelAlarm(context);
}

public long calculateAndCleanCache(Context context) {

	LogHelper.log("CLEAN_CACHE_JAR",  1,"CleanCacheController:"+"calculateAndCleanCache");
	// The size pass starts before the listener with id 201 is added, so the listener is in the
	// list before the size notification empties it.
	getTotalCacheSize(context, 30000L);
	addCacheSizeCalculatedListener(new CacheSizeListener(this,context), 201);
	
	synchronized (lock) {
		try {
			// Blocks until lock is notified, which cleanCache does at its end; an interrupt is
			// printed and the method goes on to return the current totals.
			lock.wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	LogHelper.log("CLEAN_CACHE_JAR",  1,"CleanCacheController:"+"after notifying result ::: "+SizeFormatter.formatDouble(internalCacheSize+externalCacheSize));
	
	// Returns internal plus external as they stand after the wait, e.g. 2,500,000 + 500,000 =
	// 3,000,000 bytes.
	return internalCacheSize+externalCacheSize ;

}



}
