/*
 * Shows a custom toast for each message it handles, taking the text from obj and the duration from
 * arg1.
 */
package com.bratavio.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CustomToastMessageHandler extends Handler {
    CustomToastMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        ToastUtils.showCustomToast((String) msg.obj,msg.arg1);
    }
}
