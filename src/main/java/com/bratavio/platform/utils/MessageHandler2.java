package com.bratavio.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler2 extends Handler {

    /**
     * Constructor
     *
     * @param looper
     *            The {@link Handler} will be attached to the specified
     *            {@link Looper} and used by the Handler to show the Toast.
     */
    MessageHandler2(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must hold an Integer resource id, or the cast throws; arg1 is passed through
        // unchanged.
        int resourceId = ((Integer) msg.obj).intValue();

        // Show the toast with the specified message resource id
        ToastUtils.showToastResource(resourceId, msg.arg1);
    }

}
