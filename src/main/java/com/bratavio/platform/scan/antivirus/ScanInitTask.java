/*
 * A Runnable that asks the vulnerability scan UI controller to refresh its scan state.
 */
package com.bratavio.platform.scan.antivirus;

import com.bratavio.platform.scan.vulnerability.VulnerabilityScanUiController;

final class ScanInitTask implements Runnable {

    @Override
    public void run() {
        VulnerabilityScanUiController.refreshScanState();
    }
}
