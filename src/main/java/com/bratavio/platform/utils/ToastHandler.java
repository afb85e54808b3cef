/*
 * Shows each message as an overlay toast; msg.obj must hold the String text and msg.arg1 the
 * length.
 */
package com.bratavio.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ToastHandler extends Handler {
	ToastHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		String message = (String) msg.obj;
		int length = msg.arg1;
		ToastUtils.showOverlayToast((CharSequence) message, length);
	}
}
