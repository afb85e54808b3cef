/*
 * Actions 1 and 2 send event 2 with the build update handler to the application manager; other
 * codes are ignored.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.platform.ApplicationManager;

public class ActivationDispatcher {
  public static void dispatchAction(int action) {
    switch(action) {
    case 1:
    case 2:
      ApplicationManager.getInstance().notifyEvent(2,
          BuildUpdateHandler.getInstance(),
          0);
      break;
    default:
      break;
    }
  }
}
