/*
 * Moves media, downloads and miscellaneous files between two sets of storage roots on a background
 * thread, one category at a time. doInBackground walks the five categories in the order of the
 * selected array, picks a direction from mode, and records a per-category pass or fail flag and a
 * running byte total in a MoveCounters object. Media files are found through MediaStore queries
 * and moved by moveByType and moveOneFile; download folders and miscellaneous paths are moved by
 * moveDirectory and moveFile. Progress and the final result go to an optional ResultListener on
 * the main thread. A shared cancelled flag on the manager stops the walk between files.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MoveDataTask extends AsyncTask<Void, Integer, Void> implements Handler2 {

    /**
     * Shared with the manager: this task writes its status, cancelled flag, miscPaths list and
     * miscSize, and clears its moveFilesTask reference when done.
     */
    final MoveDataManager dataState;
    /**
     * Result handed to the listener: one pass or fail flag per category (X images, Y videos, Z
     * music, W downloads, V miscellaneous) and the total bytes moved in the stamp.
     */
    private MoveCounters status;
    private ResultListener listener;
    /**
     * Indexed by category as in updateCurrentProgress; the code reads indices 0 to 4, so the array
     * needs at least five entries.
     */
    private boolean[] selected;
    /**
     * Set to true for a category once its step in doInBackground ends, whether it moved
     * everything, failed or threw.
     */
    private boolean[] completed;
    /**
     * 0 moves from the getStoragePathList roots to the getExternalStoragePaths roots, 1 moves the
     * other way; onPreExecute also maps it to the manager status.
     */
    private int mode;

    /**
     * Running byte total for download moves; moveDownloadFolder resets it and every file moved by
     * moveDirectory adds to it.
     */
    long downloadTotalSize = 0;


    /**
     * Both callbacks check for null, so a listener can be swapped or removed while the task runs
     * and updates in between are dropped.
     */
    protected void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * After this, onProgressUpdate and onPostExecute still run their other work but notify nobody.
     */
    protected void clearListener() {
        this.listener = null;
    }

    /**
     * The selected array is kept by reference, not copied; completed gets the same length.
     */
    protected MoveDataTask(MoveDataManager dataState, boolean[] selected, int mode, ResultListener listener) {
        this.dataState = dataState;
        status = new MoveCounters(this.dataState);
        this.selected = selected;
        this.mode = mode;
        this.listener = listener;

        // Java already fills new boolean arrays with false; the loop makes the start state
        // explicit.
        completed = new boolean[this.selected.length];
        for (int index = 0; index < this.selected.length; index++)
            completed[index] = false;
    }

    public boolean[] getSelected() {
        return selected;
    }

    // Category indices: 0 images, 1 videos, 2 music, 3 downloads, 4 miscellaneous.
    public void updateCurrentProgress() {

        // Republishes progress for each selected category in index order and stops at the first
        // selected one that is not yet completed. For example, with images and music selected and
        // only images done, it publishes 0 and returns at music. Unselected categories are skipped
        // and do not stop the walk.
        if (selected[0]) {
            {
                LogHelper.log("CAT_MOVE_DATA", 1, "updateCurrentProgress images :" + completed[0]);
                if (completed[0] == false)
                    return;
            }

            publishProgress(0);
        }
        if (selected[1]) {
            {
                LogHelper.log("CAT_MOVE_DATA", 1, "updateCurrentProgress video :" + completed[1]);
                if (completed[1] == false)
                    return;
            }
            publishProgress(1);
        }
        if (selected[2]) {
            {
                LogHelper.log("CAT_MOVE_DATA", 1, "updateCurrentProgress music :" + completed[2]);
                if (completed[2] == false)
                    return;
            }
            publishProgress(2);
        }

        if (selected[3]) {
            {
                if (completed[3] == false)
                    return;
                LogHelper.log("CAT_MOVE_DATA", 1, "updateCurrentProgress download :");
            }
            publishProgress(3);
        }

        // Last category, so an unfinished one needs no early return; it is simply not published.
        if (selected[4] == true) {
            if (completed[4]) {
                LogHelper.log("CAT_MOVE_DATA", 1, "updateCurrentProgress misc :");
                publishProgress(4);
            }

        }
    }

    @Override
    protected void onPreExecute()

    {
        // Mode 1 marks the manager status 2 and mode 0 marks it 3; onPostExecute sets it back to 1
        // when the run ends.
        if (mode == 1) {
            dataState.status = 2;
        } else if (mode == 0) {
            dataState.status = 3;

        }

        // Cleared before any work so a cancellation left over from an earlier run does not stop
        // this one at its first check.
        dataState.cancelled = false;
        // Registers this task as the Handler2 for bus messages until onPostExecute removes the
        // same registration.
        ApplicationManager.getInstance().addNotifier(30, this, 650);
    }

    // Mode 0 moves internal data to the SD card, mode 1 moves it back.
    @Override
    protected Void doInBackground(Void... params) {
        // Each category step follows one pattern: read the manager's size for the source side,
        // move the files, compare bytes moved with that size, add the bytes to the stamp, then
        // mark the category completed and publish its index.
        if (selected[0] == true) {
            long size = 0;
            try {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Images");
                long prevSize = 0;
                if (mode == 0) {
                    prevSize = dataState.getInternalImagesSize();
                    size = moveImagesFromSdCard();
                } else if (mode == 1) {
                    prevSize = dataState.getExternalImagesSize();
                    size = moveImages();
                }
                // Pass only when the bytes moved exactly equal the size read beforehand; for
                // example 5000 expected and 4800 moved gives -1.
                if (prevSize == size)
                    status.setScaleX(1);
                else
                    status.setScaleX(-1);

                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Images : size : " + size + " prev size : " + prevSize + " : status : " + status.getScaleX());
                // The stamp accumulates across categories, so after images and videos it holds
                // both totals.
                status.setStamp(size + status.getStamp());
            } catch (Exception e) {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Images failed", e);
                status.setScaleX(-1);
            }
            // Runs after the try and catch, so a failed category is still marked done and still
            // reported.
            completed[0] = true;
            publishProgress(0);
        }

        if (selected[1] == true) {
            long size = 0;
            try {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Videos");
                long prevSize = 0;
                if (mode == 0) {
                    prevSize = dataState.getInternalVideosSize();
                    size = moveVideosFromSdCard();
                } else if (mode == 1) {
                    prevSize = dataState.getExternalVideosSize();
                    size = moveVideos();
                }
                if (prevSize == size)
                    status.setScaleY(1);
                else
                    status.setScaleY(-1);

                status.setStamp(status.getStamp() + size);
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving videos : size : " + size + " prev size : " + prevSize + " : status : " + status.getScaleY());
            } catch (Exception e) {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Videos failed", e);
                status.setScaleY(-1);
            }
            completed[1] = true;
            publishProgress(1);
        }


        if (selected[2] == true) {
            long size = 0;
            try {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Music");
                long prevSize = 0;

                if (mode == 0) {
                    prevSize = dataState.getInternalMusicSize();
                    size = moveMusicFromSdCard();
                } else if (mode == 1) {
                    prevSize = dataState.getExternalMusicSize();
                    size = moveMusic();
                }
                if (prevSize == size)
                    status.setScaleZ(1);
                else
                    status.setScaleZ(-1);

                status.setStamp(status.getStamp() + size);
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Music : size : " + size + " prev size : " + prevSize + " : status : " + status.getScaleZ());
            } catch (Exception e) {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Music failed", e);
                status.setScaleZ(-1);
            }
            completed[2] = true;
            publishProgress(2);
        }

        if (selected[3] == true) {
            long size = 0;
            try {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Downloads");
                long prevSize = 0;

                if (mode == 0) {
                    prevSize = dataState.getInternalDownloadsSize();
                    size = moveDownloadsFromSdCard();
                } else if (mode == 1) {
                    prevSize = dataState.getExternalDownloadsSize();
                    size = moveDownloads();
                }
                if (prevSize == size)
                    status.setScaleW(1);
                else
                    status.setScaleW(-1);

                status.setStamp(status.getStamp() + size);
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Downloads : size : " + size + " prev size : " + prevSize + " : status : " + status.getScaleW());
            } catch (Exception e) {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Downloads failed", e);
                status.setScaleW(-1);
            }
            completed[3] = true;
            publishProgress(3);
        }

        if (selected[4] == true) {
            // The miscellaneous list is collected only when empty. moveMiscFiles clears it after
            // each pass, so a second run collects it again. The misc getters are named the other
            // way round: getExternalMiscSize scans the internal roots, which mode 0 moves from.
            if (dataState.miscPaths == null || dataState.miscPaths.size() == 0) {
                if (mode == 0) {
                    dataState.getExternalMiscSize();
                } else if (mode == 1) {
                    dataState.getInternalMiscSize();
                }
            }

            long size = 0;
            try {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Miscellaneous");
                if (mode == 0) {
                    size = moveMiscFromSdCard();
                    LogHelper.log("CAT_MOVE_DATA", 1, "Moving Miscellaneous :"+dataState.miscSize+" ::::::::::::: "+size);
                } else if (mode == 1) {
                    size = moveMisc();
                }
                // Compared against miscSize, which moveDirectory lowers for every miscellaneous
                // file it already moved during the downloads step.
                if (dataState.miscSize == size)
                    status.setScaleV(1);
                else
                    status.setScaleV(-1);

                status.setStamp(size + status.getStamp());
            } catch (Exception e) {
                LogHelper.log("CAT_MOVE_DATA", 1, "Moving Miscellaneous failed", e);
                status.setScaleV(-1);
            }
            completed[4] = true;
            publishProgress(4);
        }
        // Categories run strictly in index order, so downloads always finish before miscellaneous;
        // the misc bookkeeping in moveDirectory depends on that.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // Runs on the main thread for each publishProgress call; the code is the category index
        // and the data is the shared MoveCounters object itself, which later steps keep changing.
        if (listener != null) {
            TaskResult taskResult = new TaskResult();
            taskResult.setCode(progress[0]);
            taskResult.setData(status);
            listener.onAsyncTaskStarted(taskResult);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Status 1 and a null moveFilesTask tell the manager no move is running, even when the run
        // was cancelled part way.
        dataState.status = 1;
        dataState.moveFilesTask = null;
        if (listener != null) {
            TaskResult taskResult = new TaskResult();
            taskResult.setData(status);
            listener.onActionSelected(taskResult);
        }
        ApplicationManager.getInstance().removeNotifier(30, this, 650);
        // Called after the listener has been notified and the bus registration removed.
        MoveDataManager.remountSdCard();
    }

    public long moveImages() {
        // Mode 1 images: sources are the getExternalStoragePaths roots, the destination is the
        // first getStoragePathList root.
        return moveByType(StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext()), StorageUtils.getStoragePathList(ApplicationManager.getAppContext()), 0);
    }

    /**
     * Mode 0 images: the reverse of moveImages, with the first external path as the destination.
     */
    public long moveImagesFromSdCard() {
        ArrayList<String> destPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        return moveByType(StorageUtils.getStoragePathList(ApplicationManager.getAppContext()), destPathsList, 0);
    }

    public long moveVideos() {
        return moveByType(StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext()), StorageUtils.getStoragePathList(ApplicationManager.getAppContext()), 1);
    }

    public long moveVideosFromSdCard() {
        ArrayList<String> destPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        return moveByType(StorageUtils.getStoragePathList(ApplicationManager.getAppContext()), destPathsList, 1);
    }
    public long moveMusicFromSdCard() {
        ArrayList<String> destPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        return moveByType(StorageUtils.getStoragePathList(ApplicationManager.getAppContext()), destPathsList, 2);
    }

    // Moves one media file to newFile, creating its folder first and rescanning both paths where needed.
    private boolean moveOneFile(StorageFile newFile, StorageFile oldFile) {
        boolean moved = false;
        boolean deleted;
        // A fresh StorageFile for the parent path, created first when missing; mkdirs failures are
        // only logged.
        StorageFile newFileParent = new StorageFile(newFile.getParentFile().getAbsolutePath());
        if (!newFileParent.exists()) {
            try {
                newFileParent.mkdirs(ApplicationManager.getAppContext());
            } catch (IOException e) {
                LogHelper.log("CAT_MOVE_DATA", 5, "Error : ", e);
            } catch (StorageException se) {
                LogHelper.log("CAT_MOVE_DATA", 5, "Error : ", se);
            }
        }
        // If mkdirs failed, the parent is still not a directory, so the file is left in place and
        // false is returned.
        if (newFileParent.isDirectory()) {
            try {
                String oldFilePath = oldFile.getAbsolutePath();
                StorageFile oldParentDir = oldFile.getParentFile();
                // The boolean from moveTo is only logged; moved becomes true whenever moveTo
                // returns without throwing.
                boolean moveResult = oldFile.moveTo(ApplicationManager.getAppContext(), newFile.getAbsolutePath());
                // Removes the source folder when the move left it empty, so emptied album folders
                // do not remain behind.
                boolean parentDeleted = MoveDataManager.deleteIfEmpty(oldParentDir);
                // When the device needs it, both paths are rescanned so the media index picks up
                // the new file and drops the old entry.
                if (DeviceInfo.needsMediaScan()) {
                    MediaScannerConnection.scanFile(ApplicationManager.getAppContext(), new String[]{newFile.getAbsolutePath()}, null, null);
                    MediaScannerConnection.scanFile(ApplicationManager.getAppContext(), new String[]{oldFilePath}, null, null);
                }
                LogHelper.log("CAT_MOVE_DATA", 1, "Moved : " + oldFilePath + " deleted : " + moveResult + " : " + parentDeleted);
                moved = true;
            } catch (IOException e) {
                // On failure the target is deleted so a partial copy does not remain; the delete
                // result is only logged and false is returned.
                LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file", e);
                if (newFile != null) {
                    try {
                        deleted = newFile.delete(ApplicationManager.getAppContext());
                    } catch (StorageException | IOException e1) {
                        deleted = false;
                    }
                    LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                }
            } catch (StorageException se) {
                LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file", se);
                if (newFile != null) {
                    try {
                        deleted = newFile.delete(ApplicationManager.getAppContext());
                    } catch (StorageException | IOException e1) {
                        deleted = false;
                    }
                    LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                }
            }
        } else {
            LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : directory does not exist ");
        }
        return moved;
    }

    /**
     * Moves every MediaStore file of one type whose path starts with a source root into the first
     * destination root, keeping its relative path. Returns the summed SIZE column of rows moved or
     * already missing on disk.
     */
    private long moveByType(List<String> oldPathsList, List<String> destPathsList, int type) {
        long totalSize = 0;
        // No destination root means nothing can be moved, so 0 is returned before any query.
        if (destPathsList.size() == 0) {
            LogHelper.log("CAT_MOVE_DATA", 1, "moveData : no paths so return 0 : type :" + type);
            return totalSize;
        }

        Uri uri = null;
        // Type 0 queries images, 1 videos and 2 audio; any other value returns 0 without a query.
        if (type == 0) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type == 2) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (type == 1) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            LogHelper.log("CAT_MOVE_DATA", 1, "movedata : invalid type :" + type);
            return totalSize;
        }

        // Only the first destination root is used, whatever the list holds.
        String destPath = destPathsList.get(0);


        String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};

        String selection = null;
        // One "like ?" clause per source root, joined with "or".
        if (oldPathsList.size() == 1) {
            selection = MediaStore.MediaColumns.DATA + " like ?";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(MediaStore.MediaColumns.DATA).append(" like ?");
            for (int i = 1; i < oldPathsList.size(); i++) {
                sb.append(" or ").append(MediaStore.MediaColumns.DATA).append(" like ?");
            }
            selection = sb.toString();
        }

        // The first source root with a trailing % matches every path under that root.
        String[] selectionArgs = new String[]{oldPathsList.get(0) + "%"};
        LogHelper.log("CAT_MOVE_DATA", 1, "moveData : " + selectionArgs[0]);
        // Only the path and size columns are read, so the cursor is read by index: 0 is the path
        // and 1 is the size.
        Cursor cursor = ApplicationManager.getInstance().getContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);
        try {
        // Cancellation is checked once before the loop and again before each row, so a cancel
        // stops after the current file.
        if (cursor != null && !dataState.cancelled) {
            LogHelper.log("CAT_MOVE_DATA", 1, "Cursor Size : " + cursor.getCount());
            totalSize = 0;
            while (cursor.moveToNext() && !dataState.cancelled) {

                String oldFilePath = cursor.getString(0);


                StorageFile oldFile = new StorageFile(oldFilePath);
                if (oldFile.exists()) {

                    // Every occurrence of the first root is removed and the destination root is
                    // put in front. For example, root "/a" with destination "/b" turns
                    // "/a/DCIM/x.jpg" into "/b/DCIM/x.jpg".
                    String newTotalPath = oldFilePath.replace(oldPathsList.get(0), "");
                    String newFilePath = destPath + newTotalPath;

                    StorageFile newFile = new StorageFile(newFilePath);
                    if (!newFile.exists()) {


                        // Bytes are counted from the MediaStore size column, not read from disk,
                        // and only when moveOneFile reports success.
                        if (moveOneFile(newFile, oldFile))
                            totalSize += cursor.getLong(1);

                    } else {
                        LogHelper.log("CAT_MOVE_DATA", 1, newFile.getAbsolutePath() + " File is already exist");
                        String extentionStr = "";
                        String fileName = newFile.getAbsolutePath();
                        // The suffix goes before the last dot of the file name, or at the end when
                        // there is no dot. For example, "/b/x.jpg" becomes "/b/x(1).jpg", and
                        // "/b/readme" becomes "/b/readme(1)".
                        int endIndex = fileName.lastIndexOf(".");
                        if (endIndex < 0 || endIndex < fileName.lastIndexOf(StorageFile.separator))
                            endIndex = fileName.length();
                        extentionStr = fileName.substring(endIndex);

                        LogHelper.log("CAT_MOVE_DATA", 1, "extentionStr :" + extentionStr);
                        fileName = fileName.substring(0, endIndex);


                        String actualFileName = fileName + "(" + 1 + ")" + extentionStr;
                        LogHelper.log("CAT_MOVE_DATA", 1, "new file name :" + actualFileName);


                        StorageFile actualfile = new StorageFile(actualFileName);


                        // A taken name gets one retry as "(1)" and a second as "(2)"; when both
                        // exist the file stays put and adds nothing.
                        if (!actualfile.exists()) {


                            if (moveOneFile(actualfile, oldFile)) {
                                totalSize += cursor.getLong(1);
                            }

                        } else {
                            actualFileName = fileName + "(" + 2 + ")" + extentionStr;
                            LogHelper.log("CAT_MOVE_DATA", 1, "new file name 2 :" + actualFileName);
                            actualfile = new StorageFile(actualFileName);

                            if (!actualfile.exists()) {

                                if (moveOneFile(actualfile, oldFile)) {
                                    totalSize += cursor.getLong(1);
                                }
                            } else {
                                LogHelper.log("CAT_MOVE_DATA", 1, "File skipped to move");
                            }
                        }

                    }
                } else {
                    LogHelper.log("CAT_MOVE_DATA", 1, "File does not exist : " + oldFile.getAbsolutePath() + " size : " + cursor.getLong(1));
                    // A row whose file is already gone still adds its indexed size, so it counts
                    // toward the total compared against the category's earlier size.
                    totalSize += cursor.getLong(1);
                }
            }
        }
        } finally {
            // The cursor is closed even when a move throws, and also on the cancelled path.
            if (cursor != null)
                cursor.close();
        }
        LogHelper.log("CAT_MOVE_DATA", 1, "Total size moved : " + SizeFormatter.formatDouble(totalSize));

        return totalSize;
    }

    public long moveMusic() {
        return moveByType(StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext()), StorageUtils.getStoragePathList(ApplicationManager.getAppContext()), 2);
    }

    /**
     * Moves the Download folder of every source root into one Download folder under destPath and
     * returns the bytes moved from all roots together.
     */
    private long moveDownloadFolder(List<String> oldPathsList, String destPath) {
        // Reset here because moveDirectory only adds to this field; without it a second call would
        // include the earlier run.
        downloadTotalSize = 0;
        // Files from several roots are merged into this one folder; equal names are renamed by
        // moveFile's collision rule.
        String destDownloadPath = destPath + StorageFile.separator + "Download";


        for (String oldpath : oldPathsList) {
            StorageFile oldPathDownloadDir = new StorageFile(oldpath, "Download");
            // Roots without a Download directory are skipped, so an empty result is 0.
            if (oldPathDownloadDir != null && oldPathDownloadDir.exists() && oldPathDownloadDir.isDirectory())
                moveDirectory(oldPathDownloadDir.getAbsolutePath(), destDownloadPath);

        }


        // downloadTotalSize is the running field total, so after the last root it holds the bytes
        // moved from every root.
        return downloadTotalSize;
    }

    /**
     * Mode 1 downloads: from every external path into the first getStoragePathList root; returns 0
     * when either list is empty.
     */
    public long moveDownloads() {
        List<String> destPathsList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        List<String> oldPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());

        if (oldPathsList.size() == 0 || destPathsList.size() == 0)
            return 0;

        return moveDownloadFolder(oldPathsList, destPathsList.get(0));
    }

    /**
     * Mode 0 downloads: from every getStoragePathList root into the first external path.
     */
    public long moveDownloadsFromSdCard() {
        List<String> destPathsList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        List<String> oldPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());

        if (oldPathsList.size() == 0 || destPathsList.size() == 0)
            return 0;

        return moveDownloadFolder(destPathsList, oldPathsList.get(0));
    }


    /**
     * Moves each path in the manager's miscPaths list to the same relative place under destPath
     * and returns the bytes moved. The list is cleared after the pass, even when cancellation
     * broke the loop early.
     */
    private long moveMiscFiles(List<String> oldPathsList, String destPath) {
        long totalSize = 0;
        if (dataState.miscPaths != null && dataState.miscPaths.size() > 0) {
            for (Iterator<String> iterator = dataState.miscPaths.iterator(); iterator.hasNext(); ) {
                String absoluteFilePath = iterator.next();
                if (dataState.cancelled)
                    break;
                StorageFile oldFile = new StorageFile(absoluteFilePath);
                if (oldFile != null && oldFile.exists()) {
                    String newFilePath = null;
                    // The first source root that prefixes the file decides the mapping;
                    // replaceFirst puts destPath in place of its first match.
                    for (String oldPath : oldPathsList) {
                        if (oldFile.getAbsolutePath().startsWith(oldPath)) {
                            newFilePath = absoluteFilePath.replaceFirst(oldPath, destPath);
                            break;
                        }
                    }

                    // With no matching root, newFilePath stays null and moveFile returns 0 at
                    // once.
                    long moved = moveFile(oldFile.getAbsolutePath(), newFilePath);
                    totalSize += moved;
                }
            }
            dataState.miscPaths.clear();
        } else {
            LogHelper.log("CAT_MOVE_DATA", 1, "Moving misc files failed:" + dataState.miscPaths);
        }
        return totalSize;

    }

    /**
     * Mode 1 miscellaneous: from the external paths into the first getStoragePathList root;
     * returns 0 when either list is empty.
     */
    public long moveMisc() {

        List<String> oldPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        List<String> destPathsList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());

        if (oldPathsList.size() == 0 || destPathsList.size() == 0)
            return 0;


        return moveMiscFiles(oldPathsList, destPathsList.get(0));
    }

    /**
     * Mode 0 miscellaneous: from the getStoragePathList roots into the first external path.
     */
    public long moveMiscFromSdCard() {
        List<String> oldPathsList = StorageUtils.getExternalStoragePaths(ApplicationManager.getAppContext());
        List<String> destPathsList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());

        if (oldPathsList.size() == 0 || destPathsList.size() == 0)
            return 0;
        return moveMiscFiles(destPathsList, oldPathsList.get(0));
    }


    /**
     * Moves every file under oldDirPath into the same tree under newDirPath, depth first. Each
     * moved file adds its size to downloadTotalSize, and the return value is that shared running
     * total, not the size of this directory alone.
     */
    public long moveDirectory(String oldDirPath, String newDirPath) {
        StorageFile oldFile;
        long directorySize = 0;
        LogHelper.log("CAT_MOVE_DATA", 1, "MoveDirectory : " + oldDirPath + " : " + newDirPath);

        // A cancelled run returns the current total without touching the directory.
        if (dataState.cancelled)
            return directorySize;

        if (oldDirPath != null && !oldDirPath.isEmpty()) {
            oldFile = new StorageFile(oldDirPath);
            if (oldFile != null && oldFile.exists() && oldFile.isDirectory()) {

                StorageFile[] files = oldFile.listFiles();

                if (files != null) {
                    for (StorageFile file : files) {
                        if (dataState.cancelled)
                            break;

                        if (file == null || !file.exists())
                            continue;
                        // Children are moved first, then the emptied subfolder is deleted; a
                        // folder that still holds skipped files stays.
                        if (file.isDirectory()) {


                            moveDirectory(file.getAbsolutePath(), newDirPath + StorageFile.separator + file.getName());
                            MoveDataManager.deleteIfEmpty(file);


                        } else {


                            String newFilePath = newDirPath + StorageFile.separator + file.getName();
                            // A skipped or failed file adds whatever size moveFile returned, which
                            // is 0 for a skipped one.
                            long size = moveFile(file.getAbsolutePath(), newFilePath);
                            downloadTotalSize += size;

                            // A file that is also on the miscellaneous list is taken off it and
                            // its size taken out of miscSize, so the later miscellaneous pass does
                            // not move it again and expects that much less. For example, miscSize
                            // 900 with a 300 byte download on the list leaves 600.
                            if (dataState.miscPaths != null && dataState.miscPaths.size() > 0) {
                                if (dataState.miscPaths.contains(file.getAbsolutePath())) {
                                    dataState.miscSize = dataState.miscSize - size;
                                    dataState.miscPaths.remove(file.getAbsolutePath());
                                }
                            }
                        }

                    }
                }
            }
        }

        LogHelper.log("CAT_MOVE_DATA", 1, "Download total size FiNal : " + downloadTotalSize);
        // Recursive calls also return this field, and their return values are ignored; only the
        // field matters.
        return downloadTotalSize;
    }

    /**
     * Moves one file and returns the size found at the target path afterwards, or 0 when the move
     * is not attempted. An existing target is never overwritten: the name gets "(1)" or "(2)"
     * instead.
     */
    public long moveFile(String oldFilePath, String newFilePath) {

        long moved = 0;
        boolean deleted;
        LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : " + oldFilePath + " : " + newFilePath);
        // Null or empty paths on either side return 0 before any file access.
        if (oldFilePath == null || oldFilePath.isEmpty())
            return moved;

        if (newFilePath == null || newFilePath.isEmpty()) {
            return moved;
        }

        StorageFile oldFile = new StorageFile(oldFilePath);

        // Only a regular file that exists is moved; directories and missing paths return 0.
        if (oldFile == null || !oldFile.exists() || !oldFile.isFile()) {
            return moved;
        }

        StorageFile newFile = new StorageFile(newFilePath);
        // Target free: create its parent if needed, move, then remove the source folder if it is
        // now empty.
        if (!newFile.exists()) {

            StorageFile newFileParent = newFile.getParentFile();
            try {
                if (newFileParent != null && !newFileParent.exists())
                    newFileParent.mkdirs(ApplicationManager.getAppContext());

                StorageFile oldParentDir = oldFile.getParentFile();
                oldFile.moveTo(ApplicationManager.getAppContext(), newFile.getAbsolutePath());

                LogHelper.log("CAT_MOVE_DATA", 1, "movedFile : " + oldFilePath + " to " + newFilePath + " : " + newFile.getSize());
                MoveDataManager.deleteIfEmpty(oldParentDir);
            } catch (IOException e) {
                // The target is deleted after a failed move; the same cleanup follows every
                // failure below.
                LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : failed to move file", e);
                if (newFile != null) {
                    try {
                        deleted = newFile.delete(ApplicationManager.getAppContext());
                    } catch (IOException | StorageException e1) {
                        deleted = false;
                    }
                    LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                }
            } catch (StorageException se) {
                LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : failed to move file", se);
                if (newFile != null) {
                    try {
                        deleted = newFile.delete(ApplicationManager.getAppContext());
                    } catch (IOException | StorageException e1) {
                        deleted = false;
                    }
                    LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                }
            }

            // The size is read from the target after the attempt, so the caller gets the bytes now
            // found at the new path.
            moved = newFile.getSize();

        } else {

            LogHelper.log("CAT_MOVE_DATA", 1, newFile.getAbsolutePath() + " File is already exist");

            String extentionStr = "";
            String fileName = newFile.getAbsolutePath();
            // The suffix goes before the last dot of the whole path, or at the end when there is
            // none; for example "/b/x.txt" becomes "/b/x(1).txt".
            int endIndex = fileName.lastIndexOf(".");
            if (endIndex < 0)
                endIndex = fileName.length();
            extentionStr = fileName.substring(endIndex);

            LogHelper.log("CAT_MOVE_DATA", 1, "extentionStr :" + extentionStr);
            fileName = fileName.substring(0, endIndex);
            String actualFileName = fileName + "(" + 1 + ")" + extentionStr;
            LogHelper.log("CAT_MOVE_DATA", 1, "new file name :" + actualFileName);


            StorageFile actualfile = new StorageFile(actualFileName);


            // Same steps as the free-target case, aimed at the "(1)" name.
            if (!actualfile.exists()) {

                StorageFile actualfileParent = actualfile.getParentFile();

                try {
                    if (actualfileParent != null && !actualfileParent.exists()) {
                        actualfileParent.mkdirs(ApplicationManager.getAppContext());
                    }

                    StorageFile oldParentDir = oldFile.getParentFile();
                    oldFile.moveTo(ApplicationManager.getAppContext(), actualfile.getAbsolutePath());
                    LogHelper.log("CAT_MOVE_DATA", 1, "movedFile : " + oldFilePath + " to " + newFilePath + " : " + actualfile.getSize());

                    MoveDataManager.deleteIfEmpty(oldParentDir);


                } catch (IOException e) {
                    LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : failed to move file", e);
                    if (actualfile != null) {
                        try {
                            deleted = actualfile.delete(ApplicationManager.getAppContext());
                        } catch (IOException | StorageException e1) {
                            deleted = false;
                        }
                        LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                    }
                } catch (StorageException se) {
                    LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : failed to move file", se);
                    if (actualfile != null) {
                        try {
                            deleted = actualfile.delete(ApplicationManager.getAppContext());
                        } catch (IOException | StorageException e1) {
                            deleted = false;
                        }
                        LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                    }
                }

                moved = actualfile.getSize();

            } else {


                // Last attempt with "(2)"; a third name is not tried.
                actualFileName = fileName + "(" + 2 + ")" + extentionStr;
                LogHelper.log("CAT_MOVE_DATA", 1, "new file name 2 :" + actualFileName);
                actualfile = new StorageFile(actualFileName);


                if (!actualfile.exists()) {

                    StorageFile actualfileParent = actualfile.getParentFile();
                    try {
                        if (actualfileParent != null && !actualfileParent.exists()) {
                            actualfileParent.mkdirs(ApplicationManager.getAppContext());
                        }

                        StorageFile oldParentDir = oldFile.getParentFile();
                        oldFile.moveTo(ApplicationManager.getAppContext(), actualfile.getAbsolutePath());
                        LogHelper.log("CAT_MOVE_DATA", 1, "movedFile : " + oldFilePath + " to " + newFilePath + " : " + actualfile.getSize());


                        MoveDataManager.deleteIfEmpty(oldParentDir);

                    } catch (IOException e) {
                        LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : failed to move file", e);
                        if (actualfile != null) {
                            try {
                                deleted = actualfile.delete(ApplicationManager.getAppContext());
                            } catch (IOException | StorageException e1) {
                                deleted = false;
                            }
                            LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                        }
                    } catch (StorageException se) {
                        LogHelper.log("CAT_MOVE_DATA", 1, "moveFile : failed to move file", se);
                        if (actualfile != null) {
                            try {
                                deleted = actualfile.delete(ApplicationManager.getAppContext());
                            } catch (IOException | StorageException e1) {
                                deleted = false;
                            }
                            LogHelper.log("CAT_MOVE_DATA", 1, "Error moving file : " + deleted);
                        }
                    }
                    moved = actualfile.getSize();

                } else {
                    // Both renamed targets exist, so the source stays and moved remains 0.
                    LogHelper.log("CAT_MOVE_DATA", 1, "File skipped to move");
                }
            }
        }
        return moved;
    }


    /**
     * Receives bus messages only while registered, between onPreExecute and onPostExecute.
     */
    @Override
    public int handle(int msgId, Object args) {
        // Messages 16 and 34 cancel the manager's move (SD card warning) and return 2. Any other id
        // returns 3.
        switch (msgId) {
            case 16:
            case 34:
                LogHelper.log("DATA_WIPE", 1, "SD CARD WARNING...");
                dataState.cancelMoveData();
                return 2;

            default:
                return 3;
        }
    }
}
