/*
 * Passes Android service binding callbacks to a LicensingServiceClient: each callback sets or
 * clears the client's service field while holding its lock, then wakes all threads waiting on that
 * lock.
 */
package com.bratavio.platform.license.backend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.licensing.ILicensingService;

class LicenseServiceConnection implements ServiceConnection {

  final LicensingServiceClient owner;

  /*package*/
  LicenseServiceConnection(LicensingServiceClient licensingService) {
    owner = licensingService;
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (owner.lock) {
      owner.service = null;
      owner.lock.notifyAll();
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder boundService) {
    synchronized (owner.lock) {
      // asInterface wraps the raw binder as the typed licensing interface, using a proxy when the
      // service runs in another process.
      owner.service =
          ILicensingService.Stub.asInterface(boundService);
      owner.lock.notifyAll();
    }
  }
}
