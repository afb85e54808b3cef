/*
 * Runnable that sleeps seven seconds on the thread running it, then hands the stored flag, tag and
 * files to the owner fragment's processCapturedFiles.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.lib.file.StorageFile;

class DelayedMediaAction implements Runnable {
    final VaultGalleryFragment owner;
    final boolean flag;
    final String tag;
    final StorageFile[] items;

    DelayedMediaAction(VaultGalleryFragment owner, boolean flag, String tag, StorageFile[] items) {
        this.owner = owner;
        this.flag = flag;
        this.tag = tag;
        this.items = items;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short; the files are still passed on afterwards.
            Thread.sleep(7000);
        } catch (InterruptedException ignored) {

        }
        owner.processCapturedFiles(flag, tag, items);
    }
}
