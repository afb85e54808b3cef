package com.bratavio.lib.background;

import android.os.Looper;

/** Wrapper class for the worker thread behind a BackgroundHandler. */
final class BackgroundLooperThread extends Thread {
  private Looper looper;
  private Object lock = new Object();
  /**
   * Counts every thread created, but only the unnamed constructor uses it for a name: a count of 3
   * gives "QhBackgroundHandler3".
   */
  private static int threadCount = 0;

  /** Library internals only. Do not call directly. */
  public BackgroundLooperThread() {
    super();
    threadCount += 1;
    setName("QhBackgroundHandler" + threadCount);
    start();
  }

  /** Library internals only. Do not call directly. */
  public BackgroundLooperThread(String name) {
    super(name);
    threadCount += 1;
    start();
  }

  /**
   * Get the looper associated with this thread.
   * 
   * @return The looper for the thread.
   */
  public Looper getLooper() {
    return looper;
  }

  /** Start the thread and block until the looper has been created. */
  @Override
  public void start() {
    // Holding lock across super.start() keeps run() blocked until wait() releases it, and the
    // looper check means no notify is missed.
    synchronized (lock) {
      super.start();
      while (looper == null) {
        try {
          // An interrupt is ignored and waiting resumes, so start() returns only once a looper
          // exists.
          lock.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /** Library internals only.  Do not call directly. */
  @Override
  public void run() {
    synchronized (lock) {
      Looper.prepare();
      looper = Looper.myLooper();
      // Tell the constructor that the looper has been created.
      lock.notifyAll();
    }
    // Execute requests in the message queue for this thread.
    Looper.loop();
  }
};
