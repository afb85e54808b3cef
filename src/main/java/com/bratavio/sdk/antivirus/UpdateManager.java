/*
 * Runs a virus-definition update of the scan engine on a background thread and reports the outcome
 * to registered callbacks and by local broadcast. A caller gets the single instance, calls init
 * with the engine library and a list of base URLs, then calls update, which starts run on a new
 * thread and waits until that thread says it is running. run drives doEngineUpdate2, a
 * short-circuit chain: network check, native API init, file-list downloads, two availability
 * checks, an applicability check and the apply step. Each stage reports progress in steps of ten
 * and stores an UpdateEvent when it fails. Per-run state lives in fields and resetState clears it
 * after each run, while startAutoUpdate2 and deinit schedule and cancel a delayed update job under
 * id 527.
 */
package com.bratavio.sdk.antivirus;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.network.exception.HostException;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.qhupdate.QHUpdateAPI;
import com.bratavio.qhupdate.QHUpdateHandle;
import com.bratavio.qhupdate.QHUpdateStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements Runnable so that the same instance is the body of each update thread, and every stage
 * reads and writes the shared per-run fields below.
 */
class UpdateManager implements Runnable {
    /**
     * Lazily created singleton that getInstance returns; the constructor is private, so every
     * caller shares one set of callbacks and one running flag.
     */
    private static UpdateManager    instance;

    private Context                 context;
    /**
     * A copy-on-write list, so that the notify loops can iterate while other threads register or
     * unregister without a ConcurrentModificationException.
     */
    private List<ScanCallback2>     callbacks       = new CopyOnWriteArrayList<>();
    private Thread                  updateThread;
    /**
     * Monitor that guards running and carries the handshake between update() and run().
     */
    private Object                  lock            = new Object();
    /**
     * Set and cleared by run() under lock; update() reads it to decide whether to start a new
     * thread.
     */
    private boolean                 running         = false;
    /**
     * Set by init and cleared by deinit; update() does nothing while it is false.
     */
    private boolean                 initialized;

    private String downloadPath;
    private String[] fileNames;
    /**
     * Base URL currently used by downloadFile, chosen from fileNames by checkFileNames.
     */
    private String currentFileName;
    private QHUpdateAPI updateApi;
    private QHUpdateHandle updateHandle;
    private QHUpdateStatus updateStatus;
    private UpdateEvent updateEvent;
    /**
     * Last value sent to callbacks; downloadFiles uses it as the base for its finer progress
     * steps.
     */
    private int progress;
    /**
     * Delay last passed to startAutoUpdate2, stored even when scheduling then fails.
     */
    long autoUpdateTime;

    private UpdateManager() {
    }

    /**
     * Creates the instance on first use and returns the same object on later calls.
     */
    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    /**
     * Stores the context and the array of base URLs that checkFileNames tries in order, then loads
     * the native update library from the engine directory.
     */
    public void init(Context context, String[] fileNames) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: init");

        this.context = context;
        this.fileNames = fileNames;

        try {
            System.load(StorageFile.combinePath(AntivirusController.getEnginePath(), "libupdate.so"));
        } catch (UnsatisfiedLinkError e) {
            // Without the library the QHUpdateAPI calls fail on their own (doApiInit2 catches
            // UnsatisfiedLinkError), as LocalScanner already handles a missing libscanapi.so.
            LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: init : Error while initializing update service : libupdate.so", e);
        }

        // A thread that is never started, so that deinit always has a non-null thread to interrupt
        // before the first update.
        updateThread = new Thread();
        initialized = true;
    }

    /**
     * Interrupts the current update thread and cancels the scheduled job; after this update()
     * returns false until init runs again.
     */
    public void deinit() {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: deinit");

        if (updateThread != null)
            updateThread.interrupt();

        cancelUpdateJob2();
        initialized = false;
    }

    public void registerCallback(ScanCallback2 listener) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: registerCallback");

        // Each listener is wrapped in a MainThreadDispatcher before it is stored, so callbacks
        // pass through that wrapper rather than reaching the listener directly.
        callbacks.add(new MainThreadDispatcher(listener));
    }

    public void unregisterCallback(ScanCallback2 listener) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: unregisterCallback");

        // List.remove matches by equals, so this removes the stored wrapper only if a new wrapper
        // around the same listener compares equal to it.
        callbacks.remove(new MainThreadDispatcher(listener));
    }

    /**
     * Returns true only when this call started a new update thread; it returns false when not
     * initialized or when an update is already running.
     */
    public boolean update() {
        boolean updateTriggered = false;

        LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: update");

        if (initialized) {
            synchronized (lock) {
                if (running) {
                    // An update is already in progress, so no second thread is started and false
                    // is returned.
                    lock.notifyAll();
                } else {
                    // A fresh Thread is needed for each run because a finished Thread cannot be
                    // restarted.
                    updateThread = new Thread(this, "UpdateEngineThread");
                    updateThread.start();

                    try {
                        // Blocks until run() sets running and calls notifyAll, so isRunning
                        // reports true once update() returns; an interrupt ends the wait early and
                        // the call still returns true.
                        lock.wait();
                    } catch (InterruptedException ignored) {
                        // Do nothing
                    }

                    updateTriggered = true;
                }
            }
        }

        return updateTriggered;
    }

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    @Override
    public void run() {
        // Sets running and wakes the caller blocked in update() before any slow work starts.
        synchronized (lock) {
            running = true;
            lock.notifyAll();
        }

        notifyStart();

        // Runs the whole update synchronously on this thread; the returned event is the one
        // captured before resetState cleared the field.
        UpdateEvent event = doEngineUpdate2();

        // running is cleared before callbacks receive the result, so a callback that calls
        // update() can start a new run.
        synchronized (lock) {
            running = false;
        }

        notifyFinished(event);

        // Thread.interrupted() both tests and clears the flag, so an interrupt from deinit does
        // not stay set on this thread.
        if (Thread.interrupted()) {
            // Clears the interrupted flag of this thread
        }
    }

    /**
     * Calls onFinished on each registered callback at the start of a run, before the first
     * progress value.
     */
    private void notifyStart() {
        for (ScanCallback2 callback : callbacks) {
            callback.onFinished();
        }
    }

    /**
     * Records the value for downloadFiles and passes it to each callback through onCode.
     */
    private void notifyProgress(int progress) {
        this.progress = progress;

        for (ScanCallback2 callback : callbacks) {
            callback.onCode(progress);
        }
    }

    private void notifyFinished(UpdateEvent event) {
        for (ScanCallback2 callback : callbacks) {
            callback.onResult(event);
        }
    }

    /**
     * Progress runs 0, 10, 20 and so on to 90 as each stage begins, then 100, with downloadFiles
     * adding steps in between. A failing stage stores updateEvent and stops the chain.
     * updateStatus is true only when all stages pass, and then the broadcast also refreshes the
     * cloud cache.
     */
    private UpdateEvent doEngineUpdate2() {
        boolean updateStatus = false;
        notifyProgress(0);
        // && stops at the first false, so the native API is not initialized when the network check
        // fails.
        boolean isInitialized = checkInitialized() && doApiInit2();

        LogHelper.log("AntivirusSDK", 1, "UpdateManager: doEngineUpdate() : initialized: " + isInitialized);

        if (isInitialized
                && checkFileNames()
                && doAvailableCheck12()
                && doDownloadStage1()
                && doAvailableCheck22()
                && doDownloadStage2()
                && doApplicableCheck2()
                && doDownloadStage3()
                && doApply2()) {
            updateStatus = true;
        }

        LogHelper.log("AntivirusSDK", 1, "UpdateManager: doEngineUpdate() : Update Status: " + updateStatus);

        // Cleanup only when both the network check and API init passed, because cleanDownloadDir
        // calls DeInit on updateApi and needs downloadPath set.
        if (isInitialized) {
            cleanDownloadDir();
        }

        notifyProgress(100);
        // Must run before resetState, since it reads updateEvent, which resetState sets to null.
        updateLastCheckTime();

        // Copied to a local first because resetState clears the field and the copy is both
        // broadcast and returned.
        UpdateEvent event = this.updateEvent;
        resetState();
        sendUpdateEvent(updateStatus, event);

        return event;
    }

    /**
     * Method performs network connection pre-requisite checking.
     *
     * @return true on success and false on failure.
     */
    private boolean checkInitialized() {
        boolean result = true;
        // Any status other than 0 counts as a failure, and that status is carried as the result
        // code of the event.
        int status = NetworkUtils.getConnectionStatusForType(context, 1);

        if (status != 0) {
            updateEvent = createEventWithCode(status);
            result = false;
        }

        return result;
    }

    /**
     * Perform update initialization.
     *
     * @return true if successful and false on failure.
     */
    private boolean doApiInit2() {
        boolean result = true;

        try {
            notifyProgress(10);

            downloadPath = getDownloadPath();
            LogHelper.log("AntivirusSDK", 1, "UpdateManager: doApiInit() : downloadPath: " + downloadPath);

            updateApi = new QHUpdateAPI();
            updateHandle = new QHUpdateHandle();
            updateStatus = new QHUpdateStatus();

            String enginePath = AntivirusController.getEnginePath();
            // Init counts as successful only when InitUpdate returns true and the status code is 1
            // (see isStatusError).
            if (updateApi.InitUpdate(updateHandle, enginePath, downloadPath, updateStatus) && !isStatusError()) {
                // File.delete removes a directory only when it is empty, so mkdirs is what ensures
                // the download directory exists afterwards.
                File file = new File(downloadPath);
                // Perform the cleanup
                file.delete();
                // Recreate the directory
                file.mkdirs();
            } else {
                LogHelper.log("AntivirusSDK", Log.WARN, "UpdateManager: doApiInit() : Update lib init failed");
                updateEvent = createErrorEvent();
                result = false;
            }
        } catch (UnsatisfiedLinkError r) {
            LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: doApiInit() : Error while initializing update service", r);
            // A missing native method gives a failed event (result 2) directly, without reading
            // updateStatus the way createErrorEvent does.
            updateEvent = createFailedEvent();
            result = false;
        }

        return result;
    }

    private String getDownloadPath() {
        // Uses external storage when mounted and internal files otherwise, with the same child
        // name "dnfile" in both cases.
        return StorageUtils.isExternalStorageMounted() ? StorageUtils.getExternalChildPath(context, "dnfile") : StorageUtils.getInternalFilePath(context, "dnfile");
    }

    /**
     * Tries the configured update URLs in turn until the required files are downloaded.
     *
     * @return true if an empty URL is reached or a download succeeds, false otherwise.
     */
    private boolean checkFileNames() {
        notifyProgress(20);

        boolean fileNameCheck = true;
        // The file list is fetched once and reused for every base URL; if it is null,
        // downloadFiles returns false for each URL.
        String[] dnFileList = getFileNamesToDownload();

        // Each entry is tried as the base URL in order and kept in currentFileName for the later
        // download stages. For example, with entries A, B and C where A fails and B succeeds, the
        // loop returns true with B as the base.
        for (String dbFileName : fileNames) {
            currentFileName = dbFileName;

            // An empty entry ends the search with true without downloading, leaving
            // currentFileName empty for the later stages.
            if (TextUtils.isEmpty(currentFileName) || downloadFiles(dnFileList)) {
                return fileNameCheck;
            }
        }

        // Reached when no entry was empty and none downloaded all files, including the case of an
        // empty array.
        fileNameCheck = false;
        return fileNameCheck;
    }

    private boolean doAvailableCheck12() {
        notifyProgress(30);

        boolean result = true;
        // Asked again after the files from the first download stage are in place, and the status
        // is checked along with the return value.
        boolean isUpdateAvailable = updateApi.IsUpdateAvailable(updateHandle, updateStatus);

        if (!isUpdateAvailable || isStatusError()) {
            LogHelper.log("AntivirusSDK", Log.WARN, "UpdateManager: doAvailableCheck1() : isUpdateAvailable : " + isUpdateAvailable + " Status: " + updateStatus.iStatusCode);
            updateEvent = createErrorEvent();
            result = false;
        }

        return result;
    }

    private boolean doDownloadStage1() {
        notifyProgress(40);

        return downloadFiles(getFileNamesToDownload());
    }

    private boolean doAvailableCheck22() {
        notifyProgress(50);

        boolean result = true;
        boolean isUpdateAvailable = updateApi.IsUpdateAvailable(updateHandle, updateStatus);
        if (!isUpdateAvailable || isStatusError()) {
            LogHelper.log("AntivirusSDK", Log.WARN, "UpdateManager: doAvailableCheck2() : isUpdateAvailable : " + isUpdateAvailable + " status: " + updateStatus.iStatusCode);
            updateEvent = createErrorEvent();
            result = false;
        }

        return result;
    }

    private boolean doDownloadStage2() {
        notifyProgress(60);

        return downloadFiles(getFileNamesToDownload());
    }

    private boolean doApplicableCheck2() {
        notifyProgress(70);

        boolean result = true;
        // Unlike the two earlier checks this calls IsUpdateApplicable, though the local variable
        // keeps the name isUpdateAvailable.
        boolean isUpdateAvailable = updateApi.IsUpdateApplicable(updateHandle, updateStatus);
        if (!isUpdateAvailable || isStatusError()) {
            LogHelper.log("AntivirusSDK", Log.WARN, "UpdateManager: doApplicableCheck() : isUpdateAvailable : " + isUpdateAvailable + " status: " + updateStatus.iStatusCode);
            updateEvent = createErrorEvent();
            result = false;
        }

        return result;
    }

    private boolean doDownloadStage3() {
        notifyProgress(80);
        return downloadFiles(getFileNamesToDownload());
    }

    private boolean doApply2() {
        boolean result = true;
        notifyProgress(90);

        // When acquireLock returns false the apply step is skipped and an error event is stored.
        if (!AntivirusController.getInstance().acquireLock("UpdateService")) {
            updateEvent = createErrorEvent();
            result = false;
        } else {
            // The database date is read before ApplyUpdate so that the success event can carry
            // both the old date and the new one.
            long prevDate = AntivirusController.getVdbDate();

            LogHelper.log("AntivirusSDK", 1, "UpdateManager: doApply() : Virus DB date: " + prevDate);

            boolean applyUpdateResult = updateApi.ApplyUpdate(updateHandle, updateStatus);

            if (applyUpdateResult && !isStatusError()) {
                // Engine details are reloaded before the lock is released, and the new database
                // date is then read for the event.
                LocalScanner.getInstance().loadEngineDetails();
                AntivirusController.getInstance().unlock();
                updateEvent = createEventWithDate(prevDate);
            } else {
                LogHelper.log("AntivirusSDK", Log.WARN, "UpdateManager: doApply() : applyUpdateResult: " + applyUpdateResult);
                updateEvent = createErrorEvent();
                result = false;
            }
        }

        return result;
    }

    /**
     * Clean download directory contains
     * downloaded data from update server.
     */
    private void cleanDownloadDir() {
        notifyProgress(100);

        updateApi.DeInit(updateHandle);

        File downloadDir = new File(downloadPath);
        File[] files = downloadDir.listFiles();

        if (files == null) {
            files = new File[]{};
        }

        for (File file : files) {
            file.delete();
        }

        downloadDir.delete();
    }

    private void resetState() {
        progress = 0;
        updateStatus = null;
        updateHandle = null;
        updateApi = null;
        currentFileName = null;
        downloadPath = null;
        updateEvent = null;
    }

    private boolean isStatusError() {
        // Status code 1 is the only value this class treats as no error.
        return updateStatus.iStatusCode != 1;
    }

    private UpdateEvent createErrorEvent() {
        UpdateEvent result;

        // Status code 2 is turned into the same event as createSuccessEvent (result 3) instead of
        // an error event, so a stage that stops on it still yields result 3.
        if (updateStatus.iStatusCode == 2) {
            result = createSuccessEvent();
        } else {
            long timestamp = System.currentTimeMillis();
            String threatVersion = AntivirusController.getVdbVersion();
            result = new UpdateEvent(2, timestamp, 0, 0, threatVersion, 0);
        }

        return result;
    }

    private UpdateEvent createEventWithCode(int resultCode) {
        long timestamp = System.currentTimeMillis();
        String threatVersion = AntivirusController.getVdbVersion();

        // The only event built with the seven-argument constructor, so the network status code
        // from checkInitialized travels with result 4.
        return new UpdateEvent(4, resultCode, timestamp, 0, 0, threatVersion, 0);
    }

    private UpdateEvent createFailedEvent() {
        long timestamp = System.currentTimeMillis();
        String threatVersion = AntivirusController.getVdbVersion();

        return new UpdateEvent(2, timestamp, 0, 0, threatVersion, 0);
    }

    private UpdateEvent createSuccessEvent() {
        long timestamp = System.currentTimeMillis();
        long prevDate = AntivirusController.getVdbDate();
        String threatVersion = AntivirusController.getVdbVersion();

        // Both date arguments are the current database date, since nothing was applied.
        return new UpdateEvent(3, timestamp, prevDate, prevDate, threatVersion, 0);
    }

    private UpdateEvent createEventWithDate(long prevDate) {
        long timestamp = System.currentTimeMillis();
        long currDate = AntivirusController.getVdbDate();
        String threatVersion = AntivirusController.getVdbVersion();

        // Result 1, with prevDate from before ApplyUpdate and currDate read afterwards, so the
        // broadcast shows the database date moving.
        return new UpdateEvent(1, timestamp, prevDate, currDate, threatVersion, 0);
    }

    private UpdateEvent createPendingEvent() {
        long timestamp = System.currentTimeMillis();
        String threatVersion = AntivirusController.getVdbVersion();

        // Result 5 is chosen by downloadFiles when a write failed for lack of disk space.
        return new UpdateEvent(5, timestamp, 0, 0, threatVersion, 0);
    }

    private void sendUpdateEvent(boolean doRefreshCache, UpdateEvent updateEvent) {
        // Null only if no stage stored an event, in which case nothing is broadcast and the cache
        // is not refreshed.
        if (updateEvent == null) {
            LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: doSendUpdateEvent : Null UpdateEvent obj");
            return;
        }
        Intent intent = new Intent("com.bratavio.sdk.antivirus.ACTION_ENGINE_UPDATED");

        // Receivers get the event's result and its from and to timestamps as intent extras.
        intent.putExtra("updateStatus", updateEvent.getResult());
        intent.putExtra("updateFromDate", updateEvent.getFromTimeStamp());
        intent.putExtra("updateToDate", updateEvent.getToTimeStamp());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // After a successful update the cloud cache is refreshed.
        if (doRefreshCache) {
            LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: doSendUpdateEvent : VDB Update success, Start Cloud cache refresh");
            CloudScanner.getInstance().refreshCache();
        }
    }

    /**
     * Schedules a delayed update job; a delay of zero or less schedules nothing and returns false,
     * and any exception while building or scheduling is logged and also returns false.
     */
    public boolean startAutoUpdate2(long time) {
        boolean result = false;

        LogHelper.log("AntivirusSDK", 1, "UpdateManager: startAutoUpdate() : timestamp: " + time);

        if (time > 0) {
            autoUpdateTime = time;
            try {
                // Job id 527 matches the id in cancelUpdateJob2 and the request code in
                // createUpdatePendingIntent, so the cancel call refers to this same job.
                JobRequest request = new JobRequest(527, getUpdateComponent(context));
                request.setDelay(time);
                request.setAutoRetry(true);
                request.setPriority(JobSchedulerCompat.JOB_SCHEDULER_TYPE);
                request.setEnabled(false);
                request.setPersistent(false);
                request.setFlags(0);
                request.setStartTime(System.currentTimeMillis() + time);
                request.setPendingIntent(createUpdatePendingIntent());
                // The deadline is five minutes after the delay; for example, a delay of 3600000 ms
                // gives a deadline of 3900000 ms.
                request.setDeadline(300000L + time);
                result = JobSchedulerCompat.scheduleJob(context, request);
            } catch (Exception e) {
                LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: startAutoUpdate()", e);
            }
        }

        return result;
    }

    private void cancelUpdateJob2() {
        LogHelper.log("AntivirusSDK", 1, "UpdateManager: cancelUpdateJob()");

        JobRequest request = new JobRequest(527, getUpdateComponent(context));
        // Builds a request with the same id and component as startAutoUpdate2 and passes an equal
        // pending intent so the scheduled job can be matched and cancelled.
        JobSchedulerCompat.cancelJob(context, request, createUpdatePendingIntent());
    }

    private PendingIntent createUpdatePendingIntent() {
        Intent intent = new Intent(context, UpdateTimerReceiver.class);

        // Request code 527 and an intent for the same receiver class give an equal PendingIntent
        // each time, which the cancel path depends on.
        return PendingIntent.getBroadcast(context, 527, intent, 0);
    }

    private ComponentName getUpdateComponent(Context context) {
        // On Lollipop and later the job runs through a JobScheduler service; on older versions
        // another service class is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new ComponentName(context, UpdateJobSchedulerService.class);

        return new ComponentName(context, UpdateGcmTaskService.class);
    }

    private String[] getFileNamesToDownload() {
        String[] fileNames = updateApi.GetFileNameToDownload(updateHandle, updateStatus);
        // A null or empty list or an error status gives null plus a stored error event, and
        // downloadFiles then returns false for null.
        if (fileNames == null || fileNames.length <= 0 || isStatusError()) {
            updateEvent = createErrorEvent();
            fileNames = null;
        }

        return fileNames;
    }


    private boolean downloadFiles(String[] fileNames) {
        boolean result = false;

        if (fileNames != null && fileNames.length > 0) {
            // One client serves every file in the batch; 120000 is passed as its first constructor
            // argument.
            HttpClient2 client = new HttpClient2(120000, 1);
            int size = fileNames.length;
            // The progress value at entry is the base for this batch, so the batch moves progress
            // by less than ten.
            int currentProgress = progress;

            for (int i = 0; i < size; i++) {
                // Integer division spreads up to ten points over the files: with 3 files and a
                // base of 40 this reports 40, 43 and 46.
                notifyProgress(i * 10 / size + currentProgress);
                String fileName = fileNames[i];

                boolean flag;
                try {
                    flag = downloadFile(client, currentFileName, fileName);
                } catch (ServiceException r) {
                    updateEvent = createFailedEvent();
                    LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: doDownloadFiles() : QhNetworkUnavailableException", r);
                    return false;
                } catch (HostException r) {
                    updateEvent = createFailedEvent();
                    LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: doDownloadFiles() : QhServerUnavailableException", r);
                    return false;
                } catch (NetworkException r) {
                    updateEvent = createFailedEvent();
                    LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: doDownloadFiles() : QhCommunicationException", r);
                    return false;
                } catch (FileNotFoundException r) {
                    updateEvent = createFailedEvent();
                    LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: doDownloadFiles() : FileNotFoundException", r);
                    return false;
                } catch (IOException r) {
                    LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: doDownloadFiles() : IOException", r);

                    // Running out of disk space gives a pending event (result 5), and any other
                    // I/O error gives a failed event (result 2).
                    if (isLowSpace2(r)) {
                        updateEvent = createPendingEvent();
                    } else {
                        updateEvent = createFailedEvent();
                    }

                    return false;
                }

                if (!flag) {
                    LogHelper.log("AntivirusSDK", 1, "UpdateManager: doDownloadFiles() : File download failed : " + fileName);
                    return false;
                }
            }

            result = true;
        }

        return result;
    }

    private boolean isLowSpace2(IOException ex) {
        boolean result = false;

        if (ex == null) {
            return false;
        }
        try {
            // Before Lollipop the errno is found by searching the exception message for "ENOSPC";
            // from Lollipop on it is read from an ErrnoException cause.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                result = (ex.getMessage() != null) && ex.getMessage().contains("ENOSPC");

                LogHelper.log("AntivirusSDK", 1, "UpdateManager: isLowSpace : isNoSpace below Lollipop: " + result);
            } else {
                Throwable throwable = ex.getCause();
                if (throwable instanceof ErrnoException) {
                    result = ((ErrnoException) throwable).errno == OsConstants.ENOSPC;

                    LogHelper.log("AntivirusSDK", 1, "UpdateManager: isLowSpace : isNoSpace: " + result);
                }
            }
        } catch (Exception r) {
            LogHelper.logException("AntivirusSDK", Log.WARN, "UpdateManager: isLowSpace()", r);
            result = false;
        }
        return result;
    }

    /**
     * Downloads specified file from given URL to a directory specified by downloadPath
     * in UpdateManager.
     *
     * @param client    - HttpClient to be used for network operation.
     * @param updateUrl - URL on which the file exists.
     * @param fileName  - Name of the file to download.
     * @return true if download is successful, otherwise false.
     * @throws com.bratavio.lib.network.exception.NetworkException
     * @throws FileNotFoundException
     */
    private boolean downloadFile(HttpClient2 client, String updateUrl, String fileName) throws NetworkException, FileNotFoundException {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "UpdateManager: doDownloadFile() : URL: " + updateUrl + " fileName: " + fileName);
        // Joins the base URL and file name with one slash; for example base "b" and file "a.dat"
        // give "b/a.dat".
        String url = new StringBuilder(128)
                .append(updateUrl)
                .append('/')
                .append(fileName)
                .toString();

        // A null stream counts as a plain failure (false), whereas network errors reach
        // downloadFiles as exceptions.
        InputStream inputStream = client.getStream(url, null);

        if (inputStream == null) {
            return false;
        } else {
            // The file is written under downloadPath with the same name it had on the server, so a
            // file with that name that is already there is overwritten.
            StreamUtils.copy(inputStream, new FileOutputStream(new File(downloadPath, fileName)));
        }

        return true;
    }

    private void updateLastCheckTime() {
        if (updateEvent != null) {
            // A result of 3 records the current time; any other result records the virus database
            // date. Nothing is recorded when no event was stored.
            long lastCheckTime = (updateEvent.getResult() == 3)
                    ? System.currentTimeMillis()
                    : AntivirusController.getVdbDate();
            AntivirusController.setSuccessfulUpdateTime(lastCheckTime);
        }
    }
}
