/*
 * Admits many readers or one writer, favouring writers: readers wait while any writer holds or
 * waits for the gate.
 */
package com.bratavio.cloudscan;

public class ReadWriteGate {

	private int readers        = 0;

	private int writers        = 0;

	private int pendingWriters = 0; 

	public synchronized void acquireRead () throws InterruptedException {
		while (writers > 0 || pendingWriters > 0) {
			wait ();
		}
		
		readers++;
	}

	public synchronized void releaseRead () throws InterruptedException {
		readers--;
		
		notifyAll ();
	}	

	public synchronized void acquireWrite () throws InterruptedException {
		pendingWriters++;
		
		try {
			while (readers > 0 || writers > 0) {
				wait ();
			}
		} finally {
			// Running in finally clears the pending count even when wait is interrupted, so
			// readers are not blocked by a writer that gave up.
			pendingWriters--;
			
			notifyAll ();
		}
		
		writers++;
	}

	public synchronized void releaseWrite () throws InterruptedException {
		writers--;
		
		notifyAll ();
	}	
}
