/*
 * Polls scan progress for a ScanWidget: each run hands the current SDK progress to updateUi2 and
 * reposts itself on the widget's handler after one second while that returns true, otherwise
 * finishes the scan.
 */
package com.bratavio.platform.scan.widget;

import com.bratavio.sdk.antivirus.AntivirusSdk;

class ScanProgressPoller implements Runnable {
  private long pollIntervalMs;
  final ScanWidget widget;

  ScanProgressPoller(ScanWidget widget) {
    this.widget = widget;
    this.pollIntervalMs = 1 * 1000;
  }

  @Override
  public void run() {
    if(widget.cancelled) {
      //Stop refreshing UI. No cleanup of cancelling widget
    } else {
      boolean continuePolling = widget.updateUi2(AntivirusSdk.getScanProgress());
      if(continuePolling) {
        widget.scanRunning = true;
        widget.uiHandler.postDelayed(this, pollIntervalMs);
      } else {
        widget.scanRunning = false;
        widget.onScanComplete5();
      }
    }
  }
}
