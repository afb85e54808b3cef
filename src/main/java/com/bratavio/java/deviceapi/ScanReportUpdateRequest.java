/*
 * Names a request token and a scan report for the update-scan-report endpoint; the constructor
 * assigns neither value.
 */
package com.bratavio.java.deviceapi;

public class ScanReportUpdateRequest extends JsonMessage {
    public ScanReportUpdateRequest() {
        super(2);
        initFieldNames();
    }

    private void initFieldNames() {
        keys[0] = "requestToken";
        keys[1] = "scanReport";
    }

    @Override
    public String getEndpoint() {
        return baseUrl + "rsvc/deviceapi/updateScanReport/v1.0";
    }
}
