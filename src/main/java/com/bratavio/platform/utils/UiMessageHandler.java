/*
 * Shows each message's obj string as an overlay toast on the given Looper, passing arg1 through.
 */
package com.bratavio.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class UiMessageHandler extends Handler
{
	UiMessageHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message message)
	{
		// The cast requires obj to be a String.
		ToastUtils.showOverlayCustomToast((String) message.obj, message.arg1);
	}
}
