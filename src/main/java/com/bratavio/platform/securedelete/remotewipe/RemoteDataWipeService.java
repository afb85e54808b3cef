/*
 * Runs a remote data wipe for a request that arrives on a channel. requestWipe turns a request
 * away at once with a status report if a deletion is already running or a permission is missing.
 * Otherwise it stores the request's code, id and source and posts this singleton to a background
 * handler; run then calls startWipe and beginWipe, which configure and start the SecureDeleter
 * with this object as its listener. Each category callback adds to the completed, success and
 * failure counters. onDeletionComplete turns those counters into a WipeResult, reports it, may
 * remove Wi-Fi networks depending on the channel, and then clears the counters, the listener and
 * the deleter for the next request.
 */
package com.bratavio.platform.securedelete.remotewipe;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.securedelete.WipeMessages;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.securedelete.SecureDeleteConfigBuilder;
import com.bratavio.sdk.securedelete.SecureDeleteListener;
import com.bratavio.sdk.securedelete.SecureDeleteStatus;
import com.bratavio.sdk.securedelete.SecureDeleter;

import java.util.List;

/**
 * Service to perform Remote Data Wipe.
 */

public class RemoteDataWipeService implements SecureDeleteListener, Runnable {

  /**
   * The single shared instance keeps the counters and request fields alive between the deleter's
   * callbacks.
   */
  static private RemoteDataWipeService instance;

  private WipeResult result;
  /**
   * Set only when a request is accepted; rejected requests pass their own code to reportResult, so
   * a rejection never overwrites the code of the wipe that is running.
   */
  private int operationCode = 0;
  private String requestId;
  private String requestSource;

  /**
   * The three counters grow in onCategoryStateChanged and are read and zeroed in
   * onDeletionComplete.
   */
  private int successCount = 0;
  private int completedCount = 0;
  private int failureCount = 0;

  /**
   * Sampled once in beginWipe, so the final result uses the mount state from the start of the
   * wipe.
   */
  private boolean storageMounted;

  private SecureDeleter taskManager;

  private RemoteDataWipeService() {
    taskManager = SecureDeleter.getInstance(ApplicationManager.getAppContext());
  }

  /**
   * @return singleton instance of RemoteDataWipeService
   */
  public static RemoteDataWipeService getInstance() {
    // Created on the first call; later calls return the same object, so the listener and counters
    // persist across calls.
    if (instance == null) {
      instance = new RemoteDataWipeService();
    }

    return instance;
  }

  /**
   * Requests a remote data wipe. The wipe job is posted to a background handler, which then
   * calls startWipe.
   * @param opCode operation code for request
   * @param id identifies channel
   * @param source contains the source of request
   */
  public final void requestWipe(int opCode, String id, String source) {
    // any state other than 1 means a deletion is already running
    if (taskManager.getResult().currentState != 1) {
      // A busy deleter is reported with status 868, the same code chooseResultMessage uses for
      // FAILED_ALREADY_IN_PROGRESS.
      String errorMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe_failed) +
          " " + ResourceUtils.getString(WipeMessages.msg_sd_remote_already_in_progress);
      reportResult(id, source, errorMsg, 868, opCode);
    } else if (!hasSensitivePermissions()) {
      // Missing permissions give the bare failure message with status 869, which reportResult maps
      // to the failed report text.
      String baseMsg = ResourceUtils.getString(
          WipeMessages.msg_sd_remote_data_wipe_failed);
      reportResult(id, source, baseMsg,
          869, opCode);
    } else {
      // These fields must be set before posting, because run reads requestId and requestSource on
      // the background thread.
      operationCode = opCode;
      requestId = id;
      requestSource = source;
      SharedBackgroundHandler.getInstance().post(this.instance);
    }
  }

  /**
   * start wiping sensitive data
   * @param id identifies channel
   * @param source contains the source of request
   */
  public void startWipe(String id, String source) {
    LogHelper.log("CAT_SECURE_DELETE", 3,
        "RemoteDataWipeService.remoteDataWipe():wipeData");
    // Starts the configured deletion; the outcome arrives later through the listener callbacks.
    beginWipe();
  }

  /**
   * choose the result message according to task done..
   */
  private void chooseResultMessage() {
    // A result that matches no case keeps status -1 and an empty message.
    int result_code = -1;
    String resultMsg = "";

    // Maps each result to a message and a status. For example,
    // PARTIAL_SUCCESS_EXTERNAL_STORAGE_UNMOUNTED shares status 777 with PARTIAL_SUCCESS but adds
    // the SD-card note.
    switch (this.result) {
    case FAILED:
      resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe_failed);
      result_code = 778;
      break;
    case PARTIAL_SUCCESS:
      resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe_partial);
      result_code = 777;
      break;
    case FAILED_EXTERNAL_STORAGE_UNMOUNTED:
      resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe_failed)
          + " " +
          ResourceUtils.getString(WipeMessages.msg_sd_remote_sdcard_not_detected);
      result_code = 793;
      break;

    case FAILED_ALREADY_IN_PROGRESS:
      resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe_failed)
          + " " +
          ResourceUtils.getString(WipeMessages.msg_sd_remote_already_in_progress);
      result_code = 868;
      break;
    case PARTIAL_SUCCESS_EXTERNAL_STORAGE_UNMOUNTED:
      resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe_partial) + " "
          + ResourceUtils.getString(WipeMessages.msg_sd_remote_sdcard_not_detected);
      result_code = 777;
      break;
    case SUCCESS:
      resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe);
      result_code = 776;
      break;
    case NOTHING_TO_WIPE:
      // The nothing-to-wipe text depends on the mode, and reportResult only matches the modern
      // text when the mode is modern.
      if (FeatureFlags.isModernMode()) {
        resultMsg = ResourceUtils.getString(WipeMessages.msg_sd_remote_nothing_to_wipe);
      } else {
        resultMsg = ResourceUtils.getString(
            WipeMessages.msg_sd_remote_no_data_selected_for_wipe);
      }
      result_code = 792;
      break;
    default:
      break;
    }

    // The four-argument overload uses the operationCode stored when the request was accepted.
    reportResult(requestId, requestSource, resultMsg, result_code);
  }

  /**
   * @param id identifies channel
   * @param source contains the source of request
   * @param resultMsg the displayable message for completed wiping of data
   * @param status Remote Data Wipe operation status.
   */
  private void reportResult(String id, String source,
      String resultMsg, int status) {
    reportResult(id, source, resultMsg, status, operationCode);
  }

  /**
   * Logs the message, records the time, then chooses the report text by comparing the message,
   * ignoring case, with whole resource strings. A combined message, such as failed plus the
   * SD-card note, equals none of them and falls through to the final branch.
   */
  private void reportResult(String id, String source,
      String resultMsg, int status, int opCode) {
    AntitheftUtil.logMessage(id, source, resultMsg, status);
    PushUtils.recordTimestamp(System.currentTimeMillis());

    String report_reason = ResourceUtils.getString(WipeMessages.msg_sd_report_reason_control_msg_received);
    String operation_result = "";

    // The order matters: the first match picks the text, and the final branch also covers the
    // empty message from an unmatched result.
    if (resultMsg.equalsIgnoreCase(ResourceUtils.getString(WipeMessages.msg_sd_remote_data_wipe))) {
      operation_result = ResourceUtils.getString(WipeMessages.msg_sd_report_remote_data_wipe);
    } else if (resultMsg
        .equalsIgnoreCase(ResourceUtils.getString(
            WipeMessages.msg_sd_remote_data_wipe_partial))) {
      operation_result = ResourceUtils.getString(WipeMessages.msg_sd_report_remote_data_wipe_partial);
    } else if (resultMsg
        .equalsIgnoreCase(ResourceUtils.getString(
            WipeMessages.msg_sd_remote_data_wipe_failed))) {
      operation_result = ResourceUtils.getString(WipeMessages.msg_sd_report_remote_data_wipe_failed);
    } else if (FeatureFlags.isModernMode()
        && resultMsg.equalsIgnoreCase(ResourceUtils.getString(
            WipeMessages.msg_sd_remote_nothing_to_wipe))) {
      operation_result = ResourceUtils.getString(WipeMessages.msg_sd_report_nothing_to_wipe);
    } else {
      operation_result = ResourceUtils.getString(WipeMessages.msg_sd_report_no_data_selected_for_wipe);
    }

    AntitheftUtil.notifyEvent(System.currentTimeMillis(),
        operation_result, report_reason, opCode);

  }

  public void beginWipe() {
    // This is a preset only; onDeletionComplete always overwrites it before the report.
    result = WipeResult.SUCCESS;
    storageMounted = StorageUtils.isExternalStorageMounted();
    LogHelper
        .log("CAT_SECURE_DELETE", 3, "Storage mounted = " + storageMounted);
    // Flags 63 sets bits 1, 2, 4, 8, 16 and 32, the six operation ids handled in
    // onCategoryStateChanged.
    taskManager.setConfig(new SecureDeleteConfigBuilder().setFlags(63).build());
    // Registered before start so no callback is missed; onDeletionComplete removes it again.
    taskManager.addListener(this);
    taskManager.start();
    // Paired with updateSmsObserver(false), which runs once category 4 has been handled.
    PrivacyProtectionUtil.updateSmsObserver(true);
  }

  /**
   * Delete all the configured WiFi networks.
   * @return true if successful
   */
  public boolean deleteWifiNetworks() {
    boolean success = true;

    try {
      WifiManager wman = (WifiManager) ApplicationManager.getInstance().getContext()
            .getSystemService(Context.WIFI_SERVICE);

      // Remembered so Wi-Fi can be switched back off after the networks are removed.
      boolean wifiWasEnabled = wman.isWifiEnabled();
      if (!wifiWasEnabled) {
        wman.setWifiEnabled(true);

        // Polls up to five times, one second apart, so it waits about five seconds at most and
        // goes on even if Wi-Fi never reports enabled; an interrupt is logged and the loop
        // continues.
        for (int i = 1; i <= 5; ++i) {
          try {
            Thread.sleep(1000L);
          } catch (final InterruptedException e) {
            LogHelper.logException("GENERAL", 5, " ", e);
          }
          if (wman.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            break;
          }
        }
      }

      // Any exception from here to the restore step skips the remaining steps and makes the method
      // return false.
      List<WifiConfiguration> wconfigs = wman.getConfiguredNetworks();
      for (WifiConfiguration filter : wconfigs) {
        wman.removeNetwork(filter.networkId);
      }

      // Saves the removals to the stored network configuration.
      wman.saveConfiguration();

      if (!wifiWasEnabled) {
        wman.setWifiEnabled(wifiWasEnabled);
      }
    } catch (Exception ex) {
      success = false;
      LogHelper.logException("CAT_SECURE_DELETE", 5,
          "Error is deleting wifi networks", ex);
    }
    return success;
  }

  @Override
  public void onCategoryProgress(int categoryId, com.bratavio.sdk.securedelete.WipeResult progress) {
  }

  @Override
  public void onCategoryStateChanged(int opId, com.bratavio.sdk.securedelete.WipeResult category) {
    LogHelper.log("DATA_WIPE", 1, "Operation ID : " + opId);
    // Ids 1, 2, 4, 8 and 16 are counted the same way, 32 has its own rule, and any other id is
    // only logged.
    switch (opId) {
    case 1:
    case 2:
    case 4:
    case 8:
    case 16:
      completedCount++;

      // State 2 counts as a success and state 4 as a failure; any other state counts only toward
      // completion.
      if (category.state == 2) {
        successCount++;
      } else if (category.state == 4) {
        failureCount++;
      }

      int private_contact_deleted = 0;
      long deletedMessages = 0;
      switch (opId) {
      case 4:
        // For category 4 the private SMS are deleted here. If the category result is 4 but at
        // least one message was removed (for example 3), the result is changed to 1.
        deletedMessages = PrivacyProtectionUtil.deleteAllPrivateSms2();
        PrivacyProtectionUtil.updateSmsObserver(false);
        if (category.result == 4
            && deletedMessages > 0) {
          category.result = 1;
        }
        break;
      case 1:
        // For category 1 the same rule applies to private contacts: a result of 4 with any contact
        // deleted becomes 1.
        private_contact_deleted = PrivacyProtectionUtil.deleteAllPrivateContacts2();
        if (category.result == 4
            && private_contact_deleted > 0) {
          category.result = 1;
        }
        break;
      default:
        break;
      }
      break;
    case 32:
      completedCount++;
      // For id 32 a success is state 2, and state 1 is counted as a failure.
      if (category.state == 2) {
        successCount++;
      }

      if (category.state == 1) {
        failureCount++;
      }

      break;
    default:
      break;
    }
  }
/**
 *
 * the task has been completed , here we are processing the result obtained after wiping sensitive data.
 * 
 */
  @Override
  public void onDeletionComplete(SecureDeleteStatus task) {

    // On the SMS channel the Wi-Fi networks are removed before the result is worked out; on the
    // HTTP channel they are removed after the report.
    if (requestId.equals(TransferRequest.SMS_CHANNEL) && !deleteWifiNetworks()) {
        LogHelper.log("CAT_SECURE_DELETE", 3,
            "Data Wipe - _deleteWifiNetworks fail ");
    }

    // For example, 6 completed and 6 failed gives NOTHING_TO_WIPE; with no callbacks at all, 0
    // equals 0 and gives the same result.
    if (completedCount == failureCount) {
      result = WipeResult.NOTHING_TO_WIPE;
      LogHelper.log("CAT_SECURE_DELETE", 1,
              "Data Wipe - Nothing to wipe  ");
        } else if (successCount == 0) {
      result = WipeResult.SUCCESS;
      LogHelper.log("CAT_SECURE_DELETE", 1,
              "Data Wipe - Complete Success ");
        } else if (!(successCount > 0)
        || (completedCount != successCount)) {
      // The mount state sampled in beginWipe picks the SD-card variant of the result.
      if (!storageMounted) {
        result = WipeResult.PARTIAL_SUCCESS_EXTERNAL_STORAGE_UNMOUNTED;
      } else {
        result = WipeResult.PARTIAL_SUCCESS;
      }
      LogHelper.log("CAT_SECURE_DELETE", 3,
              "Data Wipe - Partial Success ");
        } else {
      if (!storageMounted) {
        result = WipeResult.FAILED_EXTERNAL_STORAGE_UNMOUNTED;
      } else {
        result = WipeResult.FAILED;
      }
      LogHelper.log("CAT_SECURE_DELETE", 3,
              "Data Wipe - Complete Fail ");
    }

    // Sends the message and event for the result just chosen.
    chooseResultMessage();

    if (requestId.equals(TransferRequest.HTTP_CHANNEL) && !deleteWifiNetworks()) {
        LogHelper.log("CAT_SECURE_DELETE", 3,
              "Data Wipe - _deleteWifiNetworks fail ");
    } else {
        LogHelper.log("CAT_SECURE_DELETE", 3, "ErasePersonalDataIfATNotConfigured: Data Wipe - _deleteWifiNetworks success ");
    }

    // reset the counters
    completedCount = 0;
    // The counters must be zeroed because the singleton keeps them for the next wipe.
    failureCount = 0;
    successCount = 0;

    // remove the listener and reset the task manager
    taskManager.removeListener(this);
    // requestWipe accepts a new request only while getResult().currentState is 1, so the deleter
    // is reset here at the end of each wipe.
    taskManager.reset();
  }

  /**
   * @return true if all permissions needed for the wipe are granted
   */
  private static boolean hasSensitivePermissions() {
    // The wipe may start only if every listed permission is granted.
    return PermissionUtil.hasAllPermissions(
              "android.permission.READ_EXTERNAL_STORAGE",
              "android.permission.WRITE_EXTERNAL_STORAGE",
              "L_WRITE_SD_CARD",
              "android.permission.READ_CONTACTS",
              "android.permission.WRITE_CONTACTS",
              "android.permission.READ_CALENDAR",
              "android.permission.WRITE_CALENDAR",
              "android.permission.SEND_SMS",
              "android.permission.READ_SMS",
              "android.permission.GET_ACCOUNTS");
  }

  @Override
  public void run() {
    // Uses the request fields stored by requestWipe before the post.
    startWipe(requestId, requestSource);
  }
}
