/*
 * Lifecycle states of a scan, as kept by ScanHelper.
 */
package com.bratavio.platform.scan.ui;

public enum ScanState {
    idel,
    scanning,
    scanning_completed,
    scanning_interupted;

}
