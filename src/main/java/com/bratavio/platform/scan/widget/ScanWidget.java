/*
 * Drives an antivirus widget in 1x1 and 4x1 layouts, picking an uninitialized, initial, scanning
 * or threat screen from build, SDK and settings state. A tap that starts a scan calls the SDK,
 * then runs a ScanProgressPoller on a main-looper handler, which feeds each progress report
 * through updateUi2 until it reaches 100 percent. The cancelled and scanRunning flags are shared
 * with that poller: cancelled stops the redraw, and scanRunning keeps onDestroyWidget and the
 * events routed to it from replacing the progress screen. registerEvents and unregisterEvents add
 * and remove this object as a Handler2 for notifier ids 6 and 10.
 */
package com.bratavio.platform.scan.widget;

import com.bratavio.platform.R;
import android.os.Handler;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.ui.ScanHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanProgress;

public class ScanWidget extends BaseWidget implements Handler2 {
  /**
   * Created on the app's main looper at the first scan start in onUpdate and reused after that; it
   * stays null until then.
   */
  Handler uiHandler;
  /**
   * Set by refreshWidget and cleared by onUpdate and onScanComplete5; while it is true, the poller
   * stops and updateUi2 draws nothing.
   */
  boolean cancelled = false;
  /**
   * Set by the poller after each report: true while it keeps polling and false once it stops.
   */
  boolean scanRunning = false;

  /**
   * A single poller instance, so removeCallbacks in onUpdate can drop a run that is already queued
   * before a new chain starts.
   */
  Runnable refreshTask;

  public ScanWidget() {
    refreshTask = new ScanProgressPoller(this);
  }

  @Override
  public void registerEvents() {
    LogHelper.log("SCANNER", 3, "ScanWidget: onCreate()");
    ScanHelper.initScan();

    GoogleAnalyticsTracker.getInstance().sendScreenView("Anti Virus" + ResourceUtils.getString(R.string.analytics_scan_widget_screen));
    ApplicationManager.getInstance().addNotifier(6, this, 0);
    ApplicationManager.getInstance().addNotifier(10, this, 0);
  }

  @Override
  public void onDestroyWidget() {
    LogHelper.log("SCANNER", 3, "ScanWidget: refresh()");
    // A running scan owns the display, so this redraw is skipped and the progress screen stays in
    // place.
    if(scanRunning) {
      LogHelper.log("SCANNER", 1, "ScanWidget: refresh() : Scan running. Ignored refresh event");
    } else if(ApplicationManager.getInstance().getBuildInfo() == null || !ApplicationManager.getInstance().getBuildInfo().canActivate()) {
      LogHelper.log("SCANNER", 1, "ScanWidget: refresh() : App not accessible. showing uninitialized screen.");
      showUninitialized1x1("", ResourceUtils.getString(R.string.av_widget_action_1x1));
      showUninitialized4x1("", "", ResourceUtils.getString(R.string.av_widget_action_4x1));
    } else if(hasThreatsDetected()) {
      LogHelper.log("SCANNER", 3, "ScanWidget: refresh() : Threat detected");
      showThreatsDetected2();
    } else {
      showInitialScreen2(isProtectionOn());
    }
  }

  @Override
  public void unregisterEvents() {
    LogHelper.log("SCANNER", 3, "ScanWidget: onDestroy()");
    ApplicationManager.getInstance().removeNotifier(10, this, 0);
    ApplicationManager.getInstance().removeNotifier(6, this, 0);
  }

  @Override
  public void openSettings() {
    LogHelper.log("SCANNER", 3, "ScanWidget: onClickInitialScreen()");
    ScanUtil.showAVSettingsFromWidget2(false);

    GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
        ResourceUtils.getString(R.string.analytics_scan_widget_tap_summary), null);
  }

  @Override
  public void onUpdate(int sizeType) {
    LogHelper.log("SCANNER", 3, "ScanWidget: onClickActionButton()");
    LogHelper.log("SCANNER", 1, "ScanWidget: onClickActionButton() : Scan status: " + AntivirusSdk.getScanStatus());
    // When getScanStatus() returns 40, only the toast is shown. No scan starts and no polling
    // or analytics follow.
    if(AntivirusSdk.getScanStatus() == 40) {
      LogHelper.log("SCANNER", 3, "ScanWidget: onClickActionButton() : Scan is stopping.");
      UiUtils.makeToast(ResourceUtils.getString(R.string.msg_av_cancelling_prev_scan), Toast.LENGTH_SHORT);
    } else {
      // Cleared before starting, so the new poll chain draws progress even after an earlier
      // cancel.
      cancelled = false;
      // If the SDK call throws, the method returns without starting the poll or sending analytics.
      try {
        startScan5();
      } catch (Exception e) {
        LogHelper.log("SCANNER", 5, "ScanWidget : Exception while initiating scan");
        return;
      }

      if(uiHandler == null) {
        uiHandler = new Handler(ApplicationManager.getInstance().getContext().getMainLooper());
      }
      // Drops a pending delayed run, so a second tap does not leave two poll chains reposting side
      // by side.
      uiHandler.removeCallbacks(refreshTask);
      // The first poll runs at once on the calling thread, and later ones come from the handler
      // one second apart.
      refreshTask.run();

      // Size type 100 is reported as the 1x1 widget and any other value as 4x1.
      String screenSize = sizeType == 100 ? ResourceUtils.getString(R.string.analytics_scan_widget_type_1_1) :
          ResourceUtils.getString(R.string.analytics_scan_widget_type_4_1);
      GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
          String.format(ResourceUtils.getString(R.string.analytics_scan_widget_action_taken), screenSize), null);
    }
  }

  public void startScan5() {
    LogHelper.log("SCANNER", 3, "ScanWidget : startScan()");

    //start scan
    AntivirusSdk.startScan(ScanUiHelper.getAddCardMode(), 0, false, null);
  }

  /**
   * Builds an hh:mm:ss string from report fields, using the report's end time when scanRunning is
   * false and the current time while it is true.
   */
  private String formatElapsedTime(ScanProgress report) {
    long seconds;
    long bytesProcessed = 0;

    long scanTime = System.currentTimeMillis();

    if(!scanRunning) {
      scanTime = report.scanEndTime - report.scanStartTime;
      scanTime -= report.totalBytes;
    } else {
      // While scanning, elapsed time is measured up to the current time
      if(report.bytesScanned != 0) {
        bytesProcessed = (scanTime - report.bytesScanned);
      }
      scanTime -= report.scanStartTime;
      scanTime -= report.totalBytes;
      scanTime -= bytesProcessed;
    }

    // The count handed to DateTimeUtils starts at 1000 and a negative computed value is not added,
    // so it is never below 1000.
    seconds = 1000;
    if(scanTime >= 0) {
      seconds += scanTime;
    }
    long hour = DateTimeUtils.hourOfDay(seconds);
    long minute = DateTimeUtils.minuteOfHour(seconds);
    long second = DateTimeUtils.secondOfMinute(seconds);
  
    return String.format("%02d:%02d:%02d", hour, minute, second);
  }

  @Override
  public void onCreateWidget() {
    //do nothing
  }

  @Override
  public void refreshWidget() {
    LogHelper.log("SCANNER", 3, "ScanWidget: onClickCancelButton()");
    // Setting cancelled makes the next queued poller run stop without drawing or rescheduling.
    cancelled = true;
    scanRunning = false;
    // The screen below is drawn right away instead of waiting for a poll.
    startPolling();
    if(hasThreatsDetected()) {
      LogHelper.log("SCANNER", 3, "ScanWidget: onClickCancelButton() : Threats detected");
      showThreatsDetected2();
    } else {
      //Show default screen
      showInitialScreen2(isProtectionOn());
    }

    GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
        ResourceUtils.getString(R.string.analytics_scan_widget_cancelled), null);
  }

  @Override
  public void onDisable(int sizeType) {
    //Show dialog
    if(ScanUiHelper.getThreatCount(1) >= 1){
      // True is passed only when the type 1 threat count is at least one; type 2 counts play no
      // part here.
      ScanUtil.showMalwareDialog2(true);
    } else {
      ScanUtil.showMalwareDialog2(false);
    }

    // Uses the same size mapping as onUpdate: 100 means 1x1, anything else 4x1.
    String screenSize = sizeType == 100 ? ResourceUtils.getString(R.string.analytics_scan_widget_type_1_1) :
        ResourceUtils.getString(R.string.analytics_scan_widget_type_4_1);
    GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
        String.format(ResourceUtils.getString(R.string.analytics_scan_widget_threat_dialog_shown), screenSize), null);
  }

  @Override
  public int getIconId() {
    return 2;
  }

  @Override
  public int getLayoutId() {
    return 2;
  }

  @Override
  public Class<? extends BaseWidgetProvider> getEnabledWidgetClass() {
    return ScanWidgetProvider1x1.class;
  }

  @Override
  public Class<? extends BaseWidgetProvider> getDisabledWidgetClass() {
    return ScanWidgetProvider4x1.class;
  }

  @Override
  public int handle(int event, Object params) {
    // Returns 2 for events 65, 93 and 103, which redraw through onDestroyWidget, and 3 for any
    // other event.
    int status = 2;

    LogHelper.log("SCANNER", 3, "ScanWidget: Received event: " + event);
    switch (event) {
    case 65:
    case 93:
    case 103:
      onDestroyWidget();
      break;
    default:
      status = 3;
    }

    return status;
  }

  /**
   * isAppGood picks level 2 with the good strings, otherwise level 0 with the ok strings; both
   * layouts get the same level.
   */
  private void showInitialScreen2(boolean isAppGood) {
    int threatLevel;
    String message, desc;

    LogHelper.log("SCANNER", 3, "ScanWidget: showInitialScreen()");

    if(isAppGood) {
      threatLevel = 2;
      message = ResourceUtils.getString(R.string.av_widget_initial_text_good_4x1);
      desc = ResourceUtils.getString(R.string.av_widget_initial_desc_good_4x1);
    } else{
      threatLevel = 0;
      message = ResourceUtils.getString(R.string.av_widget_initial_text_ok_4x1);
      desc = ResourceUtils.getString(R.string.av_widget_initial_desc_ok_4x1);
    }

    showInitial1x1("", ResourceUtils.getString(R.string.av_widget_action_1x1), threatLevel);
    showInitial4x1(message, desc, ResourceUtils.getString(R.string.av_widget_action_4x1), threatLevel);
  }

  private void showThreatsDetected2() {
    int malwareCount;
    int adwareCount;

    LogHelper.log("SCANNER", 3, "ScanWidget: showThreatsDetected()");

    malwareCount = ScanUiHelper.getThreatCount(1);
    adwareCount = ScanUiHelper.getThreatCount(2);
    LogHelper.log("SCANNER", 1, "ScanWidget: showThreatsDetected() : Malware count:" + malwareCount + " Adware count: " + adwareCount);

    //OK screen
    String message = ResourceUtils.getString(R.string.av_widget_initial_text_ok_4x1);
    String desc = "";

    // Malware comes first, then adware, with a newline only when both are present; for example 2
    // malware and 1 adware give two lines, while 0 and 1 give only the adware line.
    if(malwareCount > 0) {
      desc += ResourceUtils.getFormattedString(R.string.av_widget_result_malware_4x1, malwareCount);
    }

    if(adwareCount > 0) {
      if(malwareCount > 0) {
        desc += "\n";
      }

      desc += ResourceUtils.getFormattedString(R.string.av_widget_result_adware_4x1, adwareCount);
    }

    // Both result layouts use level 0 whatever the counts.
    showResult1x1("", 0);
    showResult4x1(message, desc, 0);
  }

  private void showScanning2(int threatCount, int scanPercentage, int fileCount, CharSequence time) {
    LogHelper.log("SCANNER", 3, "ScanWidget: showScanning()");

    boolean isThreatDetected = (threatCount > 0) ? true : false;
    // Level 2 only when there are no threats and isProtectionOn() is true; otherwise 0.
    int warningLevel = (isThreatDetected) ? 0 :
        (isProtectionOn()) ? 2 :
          0;

    showProgress1x1(ResourceUtils.getString(R.string.av_widget_progress_1x1) + "\n" + scanPercentage + "%", warningLevel);
    // The 4x1 threat line is null when no threats were reported, while the file count and time are
    // always passed.
    showProgress4x1(ResourceUtils.getFormattedString(R.string.av_widget_progress_4x1, scanPercentage + "%"),
        isThreatDetected ? ResourceUtils.getFormattedString(R.string.av_widget_result_4x1, String.valueOf(threatCount)) : null,
            ResourceUtils.getFormattedString(R.string.av_widget_progress_files_4x1, fileCount), time, warningLevel);
  }

  public static boolean hasThreatsDetected() {
    int appThreats;
    int filethreats;

    LogHelper.log("SCANNER", 3, "isThreatsDetected()");

    appThreats = ScanUiHelper.getThreatCount(1);
    filethreats = ScanUiHelper.getThreatCount(2);

    LogHelper.log("SCANNER", 1, "ScanWidget: isThreatsDetected() : Unresolved threat count: " + (appThreats+filethreats));

    // Counts for types 1 and 2 are summed, so either one being positive counts as threats
    // detected.
    return ((appThreats+filethreats) > 0);
  }

  public static boolean isProtectionOn() {
    // Short-circuits, so canRunScan is not called when background scanning is off.
    return AntivirusSettingsController.isBackgroundScanEnabled() &&
           AntiVirusController.canRunScan();
  }

  /**
   * Returns whether polling should go on. The 100 percent check runs after the draw step, so it
   * ends the scan view even while cancelled is set.
   */
  boolean updateUi2(ScanProgress report) {
    LogHelper.log("SCANNER", 3, "ScanWidget: updateUi()");

    String time = formatElapsedTime(report);
    int files = report.fileCount;
    int progress = report.scanPercentage;

    if(cancelled) {
      //Do not do anthing
      //Just stop refreshing the widget
      //GUI update for cancellation is handled by cancellation handler
    } else {
      showScanning2(report.applicationThreatCount, progress, files, time);
    }

    if(progress >= 100) {
      onScanComplete5();
      return false/*No more refresh*/;
    }

    return true;
  }

  /**
   * Clears cancelled first, then shows the threat result or the initial screen by the same choice
   * refreshWidget makes.
   */
  final void onScanComplete5() {
    LogHelper.log("SCANNER", 3, "ScanWidget: onScanComplete()");
    cancelled = false;
    if(hasThreatsDetected()) {
      LogHelper.log("SCANNER", 3, "ScanWidget: onScanComplete() : Threats detected");
      showThreatsDetected2();
    } else {
      //Show default screen
      showInitialScreen2(isProtectionOn());
    }
  }

  /**
   * Runs a ScanStarter on a new thread and returns without waiting for it.
   */
  public static void startPolling() {
    new Thread(new ScanStarter()).start();
  }
}
