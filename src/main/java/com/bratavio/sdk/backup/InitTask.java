/*
 * Wraps one deferred call to BackupManager.initBackup as a Runnable, capturing the manager,
 * context, product key and URL at construction so run forwards them unchanged.
 */
package com.bratavio.sdk.backup;

import android.content.Context;

class InitTask implements Runnable {
    final BackupManager owner;
    final Context context;
    final String productKey;
    final String url;

    InitTask(BackupManager manager, Context ctx, String key, String url) {
        this.owner = manager;
        this.context = ctx;
        this.productKey = key;
        this.url = url;
    }

    @Override
    public void run() {
        this.owner.initBackup(this.context, this.productKey, this.url);
    }
}
