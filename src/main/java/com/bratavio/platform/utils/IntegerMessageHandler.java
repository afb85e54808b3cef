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
final class IntegerMessageHandler extends Handler{
	
	/**
	 * Creates a new message handler for the given looper.
	 * @param looper
	 */
	IntegerMessageHandler(Looper looper){
		super(looper);
	}

	//-------------------------------------------------------------------------
	
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be an Integer. A null obj throws NullPointerException on unboxing, and any
		// other type throws ClassCastException. arg1 is passed unchanged.
		ToastUtils.showToastResource(((Integer)msg.obj).intValue(),msg.arg1);
	}
	
}
