package com.bratavio.sdk.webblock;

import android.util.Log;
import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;
import java.util.HashMap;
import java.util.Hashtable;

public class UrlScanManager implements Runnable
{
    /**
     * Created eagerly with the class; every caller shares it through getInstance().
     */
    private static final UrlScanManager INSTANCE = new UrlScanManager();

    private ScanWorker worker;
    private UrlMonitor scheduler;
    private ValueHolder urlQueue;
    private final Runnable cleanupTask = new ListClearTask(this);
    /**
     * Hashtable synchronizes each call and rejects null keys and values, so a null target must not
     * reach put().
     */
    final Hashtable<BrowserTab, ScanRecord> scanRecords = new Hashtable<BrowserTab, ScanRecord>();
    private final HashMap<String, BrowserTab> targetsByPackage = new HashMap<String, BrowserTab>();
    
    private UrlScanManager()
    {

    }
    
    public static UrlScanManager getInstance()
    {
    	return INSTANCE;
    }

    /**
     * Reset the timer for clearing the list of scanned targets when the receiving of logs stops.
     */
    private void resetCleanupTimer()
    {
        // Removing the pending task first means each scan pushes the clear back; it runs only
        // after 60000 ms (1 * 60 * 1000) pass with no scan.
        SharedBackgroundHandler.getInstance().removeCallbacks(cleanupTask);
        SharedBackgroundHandler.getInstance().postDelayed(cleanupTask, 1 * 60 * 1000);
    }

    /**
     * Starts the queue thread, the scan worker and the scheduler.
     */
    public void init()
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlScanManager : init()");
        
        // The queue must exist before the thread starts, because run() reads it at once. init()
        // must come before scan() and release(), which use these fields.
        urlQueue = new SyncQueue();
        new Thread(this, "QhUrlScanManagerThread").start();

        worker = new ScanWorker();
        worker.start();

        scheduler = new UrlMonitor();
        scheduler.start();

    }

    public synchronized void scan(BrowserTab target)
    {  
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlScanManager : scan()");

        String url = target.getRawUrl();
        
        //Rejected for scan if the URL is an allowed one.
        if (UrlManager.isAllowedUrl(url))
        {
            LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlScanManager : scan() reject ");
            return;
        }

        long now = System.currentTimeMillis();
        ScanRecord record = scanRecords.get(target);
        // A target seen for the first time, or one whose record returns true from advance(), gets
        // a fresh record started now; otherwise the old record is ticked.
        if (record == null)
        {
        	record = new ScanRecord(target, now);
        }
        else if (record.advance(target, now))
        {
        	record = new ScanRecord(target, now);
        }
        else
        {
        	record.onTick(now);
        }

        dispatchScan(target, record);

        resetCleanupTimer();
    }

    private void dispatchScan(BrowserTab target, ScanRecord record)
    {
    	// Recent targets go straight to the worker; the rest pass through the queue to run() on
    	// the queue thread.
    	if (target.isRecent())
    	{
    		worker.enqueue(target);
    	}
    	else
    	{
    		urlQueue.setValue(target);
    	}
        scanRecords.put(target, record);
    }
    
    /**
     * Get the existing target object built by parser for the given package name.
     */
    public BrowserTab getTargetByPackage(String component)
    {
    	return component == null ? null : targetsByPackage.get(component);
    }

    /**
     * Records the target with a new timeout check starting now.
     * 
     * @param target The target to be recorded
     */
    public void markScanned(BrowserTab target)
    {
        if (target == null)
        	return;

        // TimeoutCheck replaces any earlier record for the target, so its timing restarts from
        // now.
        scanRecords.put(target, new TimeoutCheck(target, System.currentTimeMillis()));
    }

    public void release()
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlScanManager : deInit()");

        // Order matters: setValue(null) is what ends the loop in run(), so it must come before the
        // queue is dropped. Any exception skips the remaining steps and is only logged; a second
        // call fails this way on the nulled scheduler.
        try
        {
            scheduler.stop();
            scheduler = null;
            worker.stop();
            urlQueue.setValue(null);
            urlQueue = null;
            scanRecords.clear();
        }
        catch (Exception e)
        {
            LogHelper.logException("WEB BlockSites", Log.WARN, "QhUrlScanManager : deInit()", e);
        }
    }

    @Override
    public void run()
    {
        boolean running = true;
        while (running)
        {
        	BrowserTab target = (BrowserTab) urlQueue.getValue();
            // A null value is the stop signal sent by release().
            if (target == null)
            {
                running = false;
            }
            
            else
            {
            	// Targets without a component are dropped. The latest target per package is kept
            	// so getTargetByPackage() can find it.
            	if (target.getComponent() != null)
                {
                	LogHelper.log("WEB BlockSites", 1, "QhUrlScanManager : run(): adding to list:" + target.getComponent().getPackageName());
                    targetsByPackage.put(target.getComponent().getPackageName(), target);
                	UrlManager.processUrlEvent(target);
                }
            }
        }
    }

    public void stopScheduler()
    {
        if (scheduler != null)
        {
            scheduler.stop();
        }
    }
}
