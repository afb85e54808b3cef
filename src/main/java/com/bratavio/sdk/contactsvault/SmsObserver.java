/*
 * A ContentObserver, delivered on the main Looper, that turns content-change notifications into
 * calls to ContactsVaultController.processOutgoingSmsMessages, throttled by the time of the last
 * change.
 */
package com.bratavio.sdk.contactsvault;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.lib.logging.LogHelper;

class SmsObserver extends ContentObserver {
    private long lastChangeTime = 0L;

    public SmsObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean b) {
        super.onChange(b);
        // Changes arriving within 500 ms of the previous one are not processed again
        if (System.currentTimeMillis() - this.lastChangeTime > 500L) {
            LogHelper.log("ContactsVaultSdk", 3, "SmsObserver : Outgoing SMS event");
            ContactsVaultController.processOutgoingSmsMessages();
        }
        // Updated even for skipped changes, so a steady stream stays suppressed: with changes at
        // T, T+300 and T+600 ms, processing runs only at T, because each gap is 300 ms.
        this.lastChangeTime = System.currentTimeMillis();
    }
}
