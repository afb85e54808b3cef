package com.bratavio.sdk.contactsvault;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("deprecation")
class CallLogObserver extends ContentObserver
{
    public CallLogObserver()
    {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        ContactsVaultController.unregisterCallLogObserver();
        ContactsVaultController.processCallLogChange();
    }
}
