/*
 * Runnable that asks TelephonyInfo.getVitalInfo2 for telephony information using the application
 * context. Any Exception thrown is swallowed, so running it never fails from that call.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;

class TelephonyRefreshRunnable implements Runnable {
   final BlockNumberSettingsFragment settingsFragment;


   TelephonyRefreshRunnable(BlockNumberSettingsFragment settingsFragment) {
      this.settingsFragment = settingsFragment;
   }

   @Override
   public void run() {
      try {
         TelephonyInfo.getVitalInfo2(ApplicationManager.getAppContext());
      } catch (Exception e) {
      }

   }
}
