package com.bratavio.lib.background;

/**
 * A "background" handler for running asynchronous operations on a single
 * dedicated thread.  A single SharedBackgroundHandler instance is available to
 * all clients.  Access it via getInstance().
 * <p>
 * The handler is ready to perform non-blocking operations immediately after it
 * is created.  It will execute operations in the order they were scheduled.  No
 * result handling is provided.
 */
public class SharedBackgroundHandler extends BackgroundHandler {
  /**
   * The static reference keeps the handler reachable while the class stays loaded, so its
   * finalizer never quits the shared looper.
   */
  private static BackgroundHandler instance = null;
  
  /**
   * @return the singleton instance of SharedBackgroundHandler
   */
  public static final synchronized BackgroundHandler getInstance() {
    // Being synchronized, concurrent first calls still create only one handler and one worker
    // thread.
    if (instance == null) {
      instance = new SharedBackgroundHandler();
    }
    return instance;
  }
  
  /**
   * Call getInstance() to access the SharedBackgroundHandler.
   */
  private SharedBackgroundHandler() {
    super("QhBackgroundHandlerInstance");
  }
}
