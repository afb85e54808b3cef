/*
 * Runnable that pauses master sync and then removes accounts through its SystemDataWiper, logging
 * any step that returns false and carrying on.
 */
package com.bratavio.sdk.securedelete;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

class MailWipeTask implements Runnable {
    final Context context;
    final SystemDataWiper manager;

    MailWipeTask(SystemDataWiper systemDataWiper, Context context) {
        manager = systemDataWiper;
        this.context = context;
    }

    @Override
    public void run() {
        if (!manager.applyMasterSync(false)) {
            LogHelper.log("Secure Delete", 3, "Data Wipe - _disableSync fail  ");
        }
        if (!manager.removeAccounts(context)) {
            LogHelper.log("Secure Delete", 3, "Data Wipe - _deleteMailAccount fail ");
        }
    }
}
