package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;

/**
 * Process-wide lock: await blocks until release notifies one waiter.
 */
class PauseLock {
	
	private static final PauseLock instance = new PauseLock();
	
	boolean waiting = false;
	
	private PauseLock() {
	// do nothing
	}

	
	static PauseLock getInstance() {
		return instance;
	}
	
	void await()
	{
		try {
			synchronized (instance) {
				waiting = true;
				instance.wait();
			}
		} catch (InterruptedException e) {
			LogHelper.logException("Secure Delete", 5, " ", e);
		}
	}
	
	void release() {
		try {
			// Notifies only when a waiter has set the flag.
			if (waiting) {
				synchronized (instance) {
					waiting = false;
					instance.notify();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
