/*
 * Runnable that calls the status card's showUnderstandWhyDialog and then shareTip, logging any
 * exception at level 5; if the first call throws, shareTip is skipped.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.lib.logging.LogHelper;

class PowerStatusRunner implements Runnable {
  final StatusCard fragment;

  PowerStatusRunner(StatusCard statusCard) {
    this.fragment = statusCard;
  }

  @Override
  public void run() {
    try {
      this.fragment.showUnderstandWhyDialog();
      this.fragment.shareTip();
    } catch (Exception ex) {
      LogHelper.log("BATTERY", 5, "FrgStatusCard: eventNotify(): Exception: " + ex);
    }
  }
}
