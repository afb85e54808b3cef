package com.bratavio.java;

import com.bratavio.platform.ApplicationManager;

/**
 * One background thread reports changed flag bits as a single event, then exits once nothing has
 * changed.
 */
public class StateUpdater implements Runnable {
	private static final StateUpdater INSTANCE = new StateUpdater();
	private static long flags;
	private long lastFlags;
	private Thread thread;
	private boolean started;

	public static final boolean isFlagSet(long mask) {
		return (flags & mask) == mask;
	}

	public static final void setFlags(long mask) {
		synchronized (INSTANCE) {
			flags |= mask;
		}
	}

	public static final void clearFlags(long mask) {
		// XOR with all ones inverts the mask, so only the masked bits clear; mask 0b0101 clears
		// bits 0 and 2.
		synchronized (INSTANCE) {
			flags &= (0xFFFFFFFFFFFFFFFFL ^ mask);
		}
	}

	public static final void startUpdater() {
		INSTANCE.startThread();
	}

	private StateUpdater() {
	}

	private synchronized void startThread() {
		if (!started) {
			started = true;
			thread = new Thread(this, "ApplicationStateUpdateThread");
			thread.start();
		}
	}

	public void run() {
		try {
			// The delay lets several set and clear calls merge into one event.
			Thread.sleep(1000);
		} catch (Exception ex) {
		}
		while (true) {
			long updateFlag;
			synchronized (this) {
				// XOR yields the bits changed since the last report; zero ends the thread, so
				// startUpdater can start a new one.
				updateFlag = flags ^ lastFlags;
				if (updateFlag == 0) {
					thread = null;
					started = false;
					return;
				} else {
					lastFlags = flags;
				}
			}
			ApplicationManager.getInstance().notifyEvent(
					9, new Long(updateFlag),
					27);
		}
	}
}
