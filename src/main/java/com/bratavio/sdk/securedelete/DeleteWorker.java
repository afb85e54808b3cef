/*
 * Runs as a background thread that takes StorageFile entries from the shared SecureDeleteQueue
 * singleton, destroys each one, and finally passes the failure count to a CompletionCallback.
 * Regular files go through wipeFile: renames to random binary names, one or more synced overwrite
 * passes whose byte patterns depend on the chosen algorithm, then deletion. Directories are
 * renamed and deleted, and their parent is then filled with short-lived empty files. While the
 * queue is empty the thread polls it every half second, until the queue reports it is finished and
 * empty or requestStop is called.
 */
package com.bratavio.sdk.securedelete;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

class DeleteWorker extends Thread {

    private static final String TAG = "Secure Delete";

    // Wipe algorithms
    private static final int ALGO_ONE_PASS = 256;
    private static final int ALGO_MULTI_PASS = 257;
    private static final int ALGO_DoD = 258;

    /**
     * Set by requestStop from another thread and read by the loop in run; volatile makes the
     * change visible without locking.
     */
    private volatile boolean stopped = false;

    /**
     * Used only in the closing log line; it is never compared with the counters.
     */
    private int totalFiles = -1;

    /**
     * Only run updates these counters, so they need no synchronisation.
     */
    private int deletedCount = 0;

    private int skippedCount = 0;

    private int failedCount = 0;

    private CompletionCallback listener;

    private Context context;


    /**
     * The listener must be non-null, because run always ends by calling it.
     */
    DeleteWorker(int totalFileCount, CompletionCallback listener, Context targetContext) {
        totalFiles = totalFileCount;

        setListener(listener);
        context = targetContext;

    }


    private void setListener(CompletionCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs on this worker thread, not on the thread that started it.
     */
    private void notifyListener(int failedCount) {
        listener.onComplete(failedCount);
    }

    void requestStop() {
        stopped = true;
    }

    @Override
    public void run() {
        // Lowers this thread's priority so the I/O-heavy wiping competes less with foreground
        // work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        SecureDeleteQueue queue = SecureDeleteQueue.getInstance();
        // The queue's current index serves as the wipe algorithm. It is read once, so every file
        // in this run uses the same value. It must match an ALGO_ constant for any rename or
        // random data to happen.
        int deletionAlgo = queue.getCurrentIndex();
        StorageFile file;

        while (!stopped) {
            if ((file = queue.getNext()) != null) {

                // Entries that no longer exist are dropped without changing any counter.
                if (file.exists()) {

                    // Directories get no data pass. A failure in the rename, delete or dummy-file
                    // step is logged, and the second delete attempt below still runs.
                    if (file.isDirectory()) {
                        try {
                            overwriteFile(file, deletionAlgo);
                            file.delete(context);
                            dumpDummyFiles(file);
                        } catch (StorageException | IOException e) {
                            LogHelper.logException(TAG, Log.WARN, "Error :", e);
                        }

                        try {

                            // A directory that is already gone or is deleted here counts as
                            // skipped, not deleted. Every branch continues, so a directory never
                            // reaches wipeFile.
                            if (file.exists() && !file.delete(context)) {
                                failedCount++;
                                continue;
                            }
                            skippedCount++;
                            continue;

                        } catch (IOException | StorageException e) {
                            failedCount++;
                            continue;
                        }
                    }

                    if (wipeFile(file, deletionAlgo)) {
                        deletedCount++;
                    } else {
                        failedCount++;
                    }
                }
            } else {
                // A null from getNext alone does not end the run, because more files may still be
                // queued. Only a finished and empty queue stops the loop.
                boolean finished = queue.isFinished();
                int size = queue.size();

                if (finished && size <= 0) {
                    stopped = true;
                } else {
                    try {
                        // Polls every 500 ms. An interrupt is logged and treated like a normal
                        // wake-up.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        LogHelper.logException(TAG, Log.WARN, " ", e);
                    }

                    //To bail out if stopped while waiting.
                    if (stopped) {
                        break;
                    }

                    stopped = false;
                }
            }
        }

        LogHelper.log(TAG, 1, "Total File Deleted:" + totalFiles + ":" + deletedCount + ":" + skippedCount);

        notifyListener(failedCount);
    }

    private boolean wipeFile(StorageFile file, int wipeAlgo) {

        // The pass count is 1, 2 or 3 by algorithm. Any other value leaves 0, yet the do-while
        // below still makes one pass, because its test comes after the body.
        int nNoOfWipes = 0;
        long nFilesize = file.getSize();

        if (wipeAlgo == ALGO_ONE_PASS) {
            nNoOfWipes = 1;
            LogHelper.log(TAG, 1, "wipeFile: ALGO_ONE_PASS : filename : " + file.getName());
        } else if (wipeAlgo == ALGO_MULTI_PASS) {
            nNoOfWipes = 2;
            LogHelper.log(TAG, 1, "wipeFile: ALGO_MULTI_PASS : filename : " + file.getName());
        } else if (wipeAlgo == ALGO_DoD) {
            nNoOfWipes = 3;
            LogHelper.log(TAG, 1, "wipeFile: ALGO_DoD : filename : " + file.getName());
        }

        // Makes a read-only file writable so the RandomAccessFile below can open it for writing.
        if (!file.canWrite()) {
            file.setWritable(true);
        }

        try {
            // Renames the file first. A rename failure is only logged, and the overwrite passes go
            // ahead.
            overwriteFile(file, wipeAlgo);
        } catch (StorageException | IOException e) {
            LogHelper.logException(TAG, Log.WARN, "Exception during wipe :  " + file.getName(), e);
        }

        RandomAccessFile rFile = null;
        byte[] bWipeBuffer;
        do {
            // nNoOfWipes counts down, so the first pass uses the highest pass number: DoD writes
            // zeros, then random data, then random data again.
            bWipeBuffer = createWipeBuffer(wipeAlgo, nNoOfWipes, 16384);
            long remaining = nFilesize;
            try {
                // Mode rws writes each change synchronously. Each pass reopens the file, so
                // writing starts again at offset 0.
                rFile = new RandomAccessFile(file.getAbsolutePath(), "rws");

                // A file smaller than one buffer gets exactly its size. Larger files get whole
                // 16384-byte buffers, so a 20000-byte file receives two writes, 32768 bytes, which
                // can grow it past its old length.
                if (remaining > 0 && remaining < 16384) {
                    rFile.write(bWipeBuffer, 0, (int) remaining);
                } else {
                    while (remaining > 0) {
                        rFile.write(bWipeBuffer);
                        remaining -= 16384;
                    }
                }
                // Forces the pass onto the device before the next pass reopens the file.
                rFile.getFD().sync();
                rFile.close();
            } catch (IOException e) {
                LogHelper.logException(TAG, Log.WARN, "QhFileInfo.secureFileDelete", e);
                if (rFile != null) {
                    try {
                        rFile.close();
                    } catch (IOException closeEx) {
                        LogHelper.logException(TAG, Log.WARN, "close", closeEx);
                    }
                }
                // On a write error the remaining passes are skipped: the file is renamed again and
                // deleted, and the result of that delete is returned.
                try {
                    overwriteFile(file, wipeAlgo);
                    return file.delete(context);
                } catch (StorageException | IOException e1) {
                    LogHelper.logException(TAG, Log.WARN, "error in reattempt", e1);
                    return false;
                }
            }

        } while (--nNoOfWipes > 0);

        try {
            // One more round of renames runs after the last pass, so the file is deleted under a
            // random name.
            overwriteFile(file, wipeAlgo);
            return file.delete(context);
        } catch (StorageException | IOException e) {
            LogHelper.logException(TAG, Log.WARN, "delete : " + file.getName(), e);
        }
        return false;
    }

    /**
     * Changes no content despite its name. It renames the file once for ONE_PASS, twice for
     * MULTI_PASS and three times for DoD, and does nothing for any other value. Each new name is
     * built from what getName returns at that moment.
     */
    private void overwriteFile(StorageFile file, int wipeAlgo) throws StorageException, IOException {

        String newName = null;
        switch (wipeAlgo) {
            case ALGO_ONE_PASS:
                newName = randomizeName(file.getName());
                break;
            case ALGO_MULTI_PASS:
                String randomizeName = randomizeName(file.getName());
                file.renameTo(context, randomizeName);
                newName = randomizeName(file.getName());
                break;
            case ALGO_DoD:
                String randomizeName1 = randomizeName(file.getName());
                file.renameTo(context, randomizeName1);
                String randomizeName2 = randomizeName(file.getName());
                file.renameTo(context, randomizeName2);
                newName = randomizeName(file.getName());
                break;
        }

        if (newName != null) {
            file.renameTo(context, newName);
        }
    }


    /**
     * Returns a string of the same length made of random '0' and '1' chars, with the last dot kept
     * in its place. For example, "a.txt" can become "1.010", and an empty name gives an empty
     * string.
     */
    private String randomizeName(String name) {

        int extPos = name.lastIndexOf('.');
        char newName[] = new char[name.length()];
        Random random = new Random();
        for (int i = 0; i < name.length(); i++) {
            if (random.nextBoolean()) {
                newName[i] = '1';
            } else {
                newName[i] = '0';
            }
        }
        if (extPos != -1) {
            newName[extPos] = '.';
        }

        return new String(newName);
    }

    /**
     * Java zero-fills the new array, so cases that skip fillRandom, and unknown algorithms, yield
     * all-zero data. noofpass is the countdown value from wipeFile.
     */
    private byte[] createWipeBuffer(int wipeAlgo, int noofpass, int bufsize) {

        byte[] bWipeBuffer = new byte[bufsize];

        switch (wipeAlgo) {
            case ALGO_ONE_PASS:
                fillRandom(bWipeBuffer);
                break;
            case ALGO_MULTI_PASS:
                if (noofpass == 2) {
                    //all zeros
                } else if (noofpass == 1) {
                    //random
                    fillRandom(bWipeBuffer);
                }
                break;
            case ALGO_DoD:
                if (noofpass == 3) {
                    //first pattern: all zeros
                } else if (noofpass == 2) {
                    //second add random data
                    fillRandom(bWipeBuffer);
                } else {
                    //third pattern
                    fillRandom(bWipeBuffer);
                }
                break;
        }

        return bWipeBuffer;
    }


    /**
     * Fills the given array in place from java.util.Random, through a temporary array of the same
     * length.
     */
    private void fillRandom(byte[] randomarray) {

        byte[] randomBytes = new byte[randomarray.length];
        Random rand = new Random();
        rand.nextBytes(randomBytes);
        System.arraycopy(randomBytes, 0, randomarray, 0, randomBytes.length);
    }


    private void dumpDummyFiles(StorageFile file) {
        // Total storage in whole GiB, truncated, so 15.9 GiB counts as 15. Anything under 1 GiB
        // counts as 0 and keeps the default of 20 files.
        int SDCardSize = (int) (StorageUtils.getTotalSize(context) / (1024 * 1024 * 1024));
        int dumpFilesCount = 20;

        // For example, 12 GiB falls in the band from 8 up to 16 and gives 200 files.
        if (SDCardSize >= 64) {
            dumpFilesCount = 550;
        } else if (SDCardSize >= 32 && SDCardSize < 64) {
            dumpFilesCount = 400;
        } else if (SDCardSize >= 16 && SDCardSize < 32) {
            dumpFilesCount = 250;
        } else if (SDCardSize >= 8 && SDCardSize < 16) {
            dumpFilesCount = 200;
        } else if (SDCardSize >= 2 && SDCardSize < 8) {
            dumpFilesCount = 150;
        } else if (SDCardSize >= 1 && SDCardSize < 2) {
            dumpFilesCount = 50;
        }

        LogHelper.log(TAG, 1, "SDCardSize - " + SDCardSize + " dumpFilesCount - " + dumpFilesCount);
        // The names are kept so that the second loop deletes exactly the files the first loop
        // tried to create.
        String[] dummyFileNames = new String[dumpFilesCount];

        for (int i = 0; i < dumpFilesCount; i++) {
            String newName = randomizeName(file.getName());
            // All prefixes in a batch have the same length, so the binary index makes every name
            // distinct; for example, i = 5 appends "101".
            newName = newName + Integer.toBinaryString(i);
            dummyFileNames[i] = newName;
            // The dummy files go next to the removed directory, in its parent.
            StorageFile dummyFile = new StorageFile(file.getParentFile(), newName);
            try {
                dummyFile.createFile(context);
            } catch (Exception e) {
                LogHelper.logException(TAG, Log.WARN, "failure during dump : ", e);
            }
        }

        for (int i = 0; i < dumpFilesCount; i++) {
            StorageFile dummyFile = new StorageFile(file.getParentFile(), dummyFileNames[i]);
            if (dummyFile != null) {
                try {
                    boolean bdeleted = dummyFile.delete(context);
                    LogHelper.log(TAG, 1, "deleted file :" + dummyFile.getAbsolutePath() + " : " + bdeleted);
                } catch (IOException | StorageException e) {
                    LogHelper.logException(TAG, Log.WARN, "error", e);
                }
            }
        }

    }

}
