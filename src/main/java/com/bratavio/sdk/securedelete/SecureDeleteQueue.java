/*
 * Keeps a process-wide singleton of entries waiting for the SD card wipe. Files go to one list and
 * directories to another, and getNext hands out files first, reaching directories only after
 * finish is called. A list of every accepted absolute path makes repeats get refused until
 * clearAttempted is called. init prepares the shared FileDeleterThreadPool and opens a run, finish
 * marks that no more entries will come and resets the pool, and reset(int) empties everything, as
 * stop in SecureDeleteEngine does with reset(0). enqueue and getNext share the static lock.
 */
package com.bratavio.sdk.securedelete;

import android.content.Context;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Queue of files and directories waiting for secure deletion.
 */
class SecureDeleteQueue {

    // The secondary list for storing directories to deletion. Directories will be deleted after deleting all the files.
    private LinkedList<StorageFile> secondaryQueue;

    // The main list for storing files to deletion. Files will be deleted first.
    private LinkedList<StorageFile> mainQueue;
    /**
     * Is a list of paths of items which are attempted for deletion
     * So that if same path is added multiple times the we will attempt delete only once.
     */
    private LinkedList<String> attemptedPaths;

    /**
     * This is the list getNext draws from. It is null after reset, so the next call picks main if
     * it is non-empty, else secondary.
     */
    private LinkedList<StorageFile> currentList;

    private int currentIndex;
    private boolean finished;
    private int totalCount;
    private FileDeleterThreadPool worker;
    private static int resetId = 0;
    private static SecureDeleteQueue instance = null;
    private static final Object lock = new Object();

    private SecureDeleteQueue() {
        mainQueue = new LinkedList<StorageFile>();
        secondaryQueue = new LinkedList<StorageFile>();
        attemptedPaths = new LinkedList<String>();
        currentIndex = -1;
        totalCount = 0;
    }

    /**
     * The instance is created lazily under the lock, so concurrent first calls share one instance.
     */
    static SecureDeleteQueue getInstance() {
         synchronized (lock) {
      	   if (instance == null) {
         	   LogHelper.log("Secure Delete", 1," DeleteQ is null so creating new object");
         	   instance = new SecureDeleteQueue();
      	   }
         }
         return instance;
    }

    /**
     * Example: main holds a.txt, secondary holds dir, and current is main. The first call returns
     * a.txt. The second finds main empty and returns null until finish is called, after which it
     * switches to secondary and returns dir. Once secondary is empty too, null comes back.
     */
    StorageFile getNext() {
         synchronized(lock) {
        try {
            if (currentList != null) {
                StorageFile nextFile = currentList.removeFirst();
                if(nextFile !=null) {
                    LogHelper.log("Secure Delete", 1,"SecureDeleteQ  :next location : " + nextFile.getAbsolutePath() + " : "
                            + nextFile.getSize());
                }
                return nextFile;
            } else {
                LogHelper.log("Secure Delete", 1,"SecureDeleteQ  : null mcollection " + mainQueue.size() + " : " + secondaryQueue.size());
                if (mainQueue.size() > 0) {
                    currentList = mainQueue;
                } else if (secondaryQueue.size() > 0) {
                    currentList = secondaryQueue;
                }

                if (currentList != null) {
                    return currentList.removeFirst();
                }
            }
        } catch (NoSuchElementException ex) {
            // Once finished, the directories are taken after the files
            if (finished) {
                // The switch stays in place, so later calls draw only from secondary.
                currentList = secondaryQueue;
                try {
                    if (currentList != null) {
                        return currentList.removeFirst();
                    }
                } catch (NoSuchElementException ex1) {
                    return null;
                }
            }
        }
      }
        return null;
    }

    /**
     * Counts entries still waiting in both lists, not those already handed out.
     */
    int size() {
        return mainQueue.size() + secondaryQueue.size();
    }

    void notifyQueueUpdated() {
        PauseLock.getInstance().await();
    }

    private void notifyQueueReset() {
        PauseLock.getInstance().release();
    }

    /**
     * Adds a new task to the file queue
     */
    boolean enqueue(StorageFile location) {
        boolean result = false;

        synchronized (lock) {
            // Paths survive init and reset, so a path accepted in an earlier run is refused until
            // clearAttempted is called.
            if (this.attemptedPaths.contains(location.getAbsolutePath())) {
                LogHelper.log("Secure Delete", 1,location.getName() +" is already attempted to delete but was found again."
                        + " so don't try to delete again so returning:" + result);

                return result;
            }

            if (location.isDirectory()) {
                secondaryQueue.add(location);
            } else {
                mainQueue.add(location);
            }

            // totalCount counts only accepted entries, and the result is whatever add returns,
            // which is true for a LinkedList.
            totalCount ++;
            result = this.attemptedPaths.add(location.getAbsolutePath());
            LogHelper.log("Secure Delete", 1,location.getName() + " added successfully to queue so returning:" + result);

            return result;
        }

    }

    /**
     * Only init sets the worker, so after reset no pool is reset here.
     */
    void finish() {
        this.finished = true;
        if (this.worker != null) {
            this.worker.reset();
        }

        LogHelper.log("Secure Delete", 1,"Total delete files: " + totalCount);
    }

    /**
     * Clears both lists but not the attempted paths. Current starts at main, so directories wait
     * for finish.
     */
    void init(Context context) {
        LogHelper.log("Secure Delete", 1,"SecureDeleteQue :initialise called...............");
        currentList = mainQueue;

        finished = false;
        totalCount = 0;
        resetId = 0;
        this.worker = null;
        mainQueue.clear();
        secondaryQueue.clear();
        worker = FileDeleterThreadPool.getInstance();
        worker.prepare(context);
        PauseLock.getInstance().release();
    }

    /**
     * Stores the argument in the static resetId, then calls PauseLock release, the counterpart of
     * the await in notifyQueueUpdated.
     */
    void reset(int reset) {
        LogHelper.log("Secure Delete", 1,"Reset delete data.");
        this.finished = false;
        this.mainQueue.clear();
        this.secondaryQueue.clear();
        this.currentList = null;
        this.currentIndex = -1;
        this.totalCount = 0;
        this.worker = null;
        resetId = reset;
        notifyQueueReset();
    }

    void clearAttempted() {
        LogHelper.log("Secure Delete", 1,"Clearing the attempted list");
        this.attemptedPaths.clear();
    }

    boolean isFinished() {
        return finished;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
