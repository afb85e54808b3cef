package com.bratavio.lib.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A "background" handler for running asynchronous operations on a single
 * dedicated thread.  An instance of BackgroundHandler gets its own private
 * worker thread.
 * <p>
 * The handler is ready to perform non-blocking operations immediately after it
 * is created.  It will execute operations in the order they were scheduled.
 * <p>
 * The worker thread's looper is quit when the handler is finalized.
 */
public class BackgroundHandler extends Handler {
  /**
   * Create a non-shared instance.
   * 
   * @param name Name of the worker thread of this handler
   */
  public BackgroundHandler(String name) {
    // createLooper blocks until the worker has its looper, so Handler never receives a null
    // looper.
    super(createLooper(name));
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // This runs only once nothing references the handler, and quitting drops any messages still
    // waiting in the queue.
    if (getLooper().getThread().isAlive()) {
      getLooper().quit();
    }
  }

  /**
   * Create the looper for this handler on a newly started worker thread.
   */
  private static final Looper createLooper(String name) {
    // The thread starts itself in its constructor, so no separate start() call is needed here.
    BackgroundLooperThread thread = new BackgroundLooperThread(name);
    return thread.getLooper();
  }
  
  
  /**
   * Subclasses override this to handle messages; the base implementation
   * ignores them.
   */
  @Override
  public void handleMessage(Message msg) {
    switch(msg.what) {
    }
  }
}
