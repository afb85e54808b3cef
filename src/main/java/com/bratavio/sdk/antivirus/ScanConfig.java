package com.bratavio.sdk.antivirus;

import android.content.Context;

/**
 * Settings handed to AntivirusSdk.initialize(). ThreatScanner.applyConfig says what each flag
 * switches: localScan the local signature scanner, cloudScan cloud threat scans, vulnerabilityScan
 * cloud vulnerability scans; scanType is the scan option kept by the controller, scanListener the
 * listener of every scan, cloudConfig the cloud-scan settings.
 */
public class ScanConfig {
    public Context context;
    public boolean vulnerabilityScan;
    public boolean cloudScan;
    public boolean localScan;
    public int scanType;
    public ScanCallback scanListener;
    public int scanMode;
    public CloudConfig cloudConfig;
    public boolean optimizeScan;
}
