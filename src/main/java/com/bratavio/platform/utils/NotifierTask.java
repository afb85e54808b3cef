package com.bratavio.platform.utils;

/** 
 * Task that stops the given holder
 */
class NotifierTask implements Runnable{

	/** Notifier instance */
	final CallbackHolder notifier;
	
	//-------------------------------------------------------------------------

	/**
	 * Creates a new task for the given notifier
	 * @param notifier Notifier instance
	 */
	NotifierTask(CallbackHolder notifier){
		this.notifier=notifier;
	}

	//-------------------------------------------------------------------------
	
	@Override
	public void run() {
		// Runs on whichever looper posted it and calls stop() on the holder given at construction.
		notifier.stop();
	}
}
