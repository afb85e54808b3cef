/*
 * Removes the notifications with ids 29002 and 29001, posts each id again with empty text, and
 * only then tells the owning fragment that the scan is complete.
 */
package com.bratavio.platform.scan.ui.antivirus;

import com.bratavio.platform.scan.antivirus.ScanUiHelper;

class ResetPortsRunnable implements Runnable {
   final AvScanNowFragment owner;


   ResetPortsRunnable(AvScanNowFragment owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      ScanUiHelper.removeNotification2(29002);
      ScanUiHelper.showNotification3("", 29002);
      ScanUiHelper.removeNotification2(29001);
      ScanUiHelper.showNotification3("", 29001);
      this.owner.onScanComplete();
   }
}
