package com.bratavio.platform.securedelete.remotewipe;

/**
 * This enum is used to give result for remote data wipe. The different result include success,
 * partial success, failed, nothing to wipe, failed external storage unmounted etc.
 */
public enum WipeResult {
  FAILED,
  PARTIAL_SUCCESS,
  SUCCESS,
  NOTHING_TO_WIPE,
  FAILED_EXTERNAL_STORAGE_UNMOUNTED,
  /**
   * Reported with status 777, the same code as PARTIAL_SUCCESS; only the message differs.
   */
  PARTIAL_SUCCESS_EXTERNAL_STORAGE_UNMOUNTED,
  FAILED_ALREADY_IN_PROGRESS;
}
