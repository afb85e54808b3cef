/*
 * Trims the stored intruder records for one directory down to the limit from
 * GalleryIntruderUtil.getIntruderLimit. It reads the list from IntruderDatabase and removes the
 * surplus entries from the end of that list. For each one it deletes the database record and then
 * the image file. The context always comes from GalleryIntruderUtil.getContext(), not from owner.
 */
package com.bratavio.sdk.intruder;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import java.io.IOException;
import java.util.ArrayList;

class OldFileDeleter implements Runnable {

    final IntruderActivity owner;
    String dirPath;
    String tableName;

    public OldFileDeleter(IntruderActivity owner, String tableName, String dirPath) {
        this.owner = owner;
        this.dirPath = dirPath;
        this.tableName = tableName;
    }

    @Override
    public void run() {

        ArrayList<ImageInfo> list = IntruderDatabase.getInstance(GalleryIntruderUtil.getContext()).getIntruderList(
                GalleryIntruderUtil.getContext(), dirPath);

        // A null or empty list means there is nothing to trim.
        if (list == null || list.isEmpty())
            return;

        int databaseCount = list.size();
        LogHelper.log("INTRUDER_VIEW", 1, "DB count while deletion : " + databaseCount);

        if (databaseCount > GalleryIntruderUtil.getIntruderLimit(GalleryIntruderUtil.getContext())) {

            // Surplus count; for example, 12 entries with a limit of 10 give i = 2. The loop then
            // removes index 11 (j = 1) and index 10 (j = 2), keeping indexes 0 to 9.
            int i = databaseCount - GalleryIntruderUtil.getIntruderLimit(GalleryIntruderUtil.getContext());

            // remove the entries beyond the limit, starting from the end of the list
            for (int j = 1; j <= i; j++) {
                ImageInfo imageInfo = list.get(databaseCount - j);
                if (IntruderDatabase.getInstance(GalleryIntruderUtil.getContext()).deleteEntry(GalleryIntruderUtil.getContext(),
                        imageInfo.recordId)) {
                    LogHelper.log("INTRUDER_VIEW", 1, "Deleted file from DB : " + imageInfo.filePath);
                }

                // The file is removed whether or not the database delete returned true, so a
                // record that is already gone still has its image cleaned up.
                StorageFile file = new StorageFile(imageInfo.filePath);
                if (file.exists()) {
                    try {
                        file.delete(GalleryIntruderUtil.getContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (StorageException e) {
                        e.printStackTrace();
                    }
                    // Logged even when delete threw, because both exception types are only
                    // printed.
                    LogHelper.log("INTRUDER_VIEW", 1, "Deleted file from directory : " + file.getAbsolutePath());
                }
            }

        }
    }
}
