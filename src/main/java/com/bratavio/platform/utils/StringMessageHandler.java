package com.bratavio.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 
 * Message handler to send toast like events from any thread 
 * These handlers are then registered for a looper to handle the messages.
 * Typically these handlers are registered for the UI thread to allow 
 * quick toast events from background threads to UI thread
 *  
 */
final class StringMessageHandler extends Handler{
	
	/**
	 * Creates a new message handler for the given looper.
	 * @param looper
	 */
	StringMessageHandler(Looper looper){
		super(looper);
	}

	//-------------------------------------------------------------------------
	
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a String, or the cast throws. arg1 is passed unchanged as the second
		// argument. This runs on the looper given to the constructor.
		ToastUtils.showToast((String)msg.obj,msg.arg1);
	}
	
}
