/*
 * Runs a background thread with its own Android looper; constructing it starts the thread and
 * blocks until the looper exists, so getLooper is non-null once the constructor returns.
 */
package com.bratavio.platform.utils;

import android.os.Looper;

/**
 * provides a thread having a looper attached to it.
 */
final class LooperThread extends Thread {
	private static int threadCounter = 0;
	private Looper looper;
	private Object lock = new Object();

	public LooperThread() {
		++threadCounter;
		setName("BackgroundHandler" + threadCounter);
		start();
	}

	public LooperThread(String name) {
		super(name);
		++threadCounter;
		start();
	}

	public Looper getLooper() {
		return looper;
	}

	@Override
	public void start() {
		synchronized (lock) {
			super.start();
			// Loops on the condition because wait can return early, from a spurious wakeup or an
			// interrupt, before run has set the looper.
			while (looper == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void run() {
		synchronized (lock) {
			Looper.prepare();
			looper = Looper.myLooper();
			lock.notifyAll();
		}
		Looper.loop();
	}
}
