/*
 * Shows an overlay toast for each message, using obj cast to String as the text and arg1 as the
 * duration.
 */
package com.bratavio.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ToastMessageHandler extends Handler {
	ToastMessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		ToastUtils.showOverlayToast((String) msg.obj, msg.arg1);
	}
}
