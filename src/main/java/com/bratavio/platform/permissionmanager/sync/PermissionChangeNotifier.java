/*
 * Runnable that calls PermissionController.notifyPermissionChanged on whichever thread runs it.
 */
package com.bratavio.platform.permissionmanager.sync;

final class PermissionChangeNotifier implements Runnable {
  @Override
  public void run() {
    PermissionController.notifyPermissionChanged();
  }
}
