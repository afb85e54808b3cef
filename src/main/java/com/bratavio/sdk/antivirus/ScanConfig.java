package com.bratavio.sdk.antivirus;

import android.content.Context;

/**
 * Settings handed to AntivirusSdk.initialize(). ThreatScanner.applyConfig says what each flag
 * switches: scanApps the local signature scanner, scanSdCard cloud threat scans, scanArchives cloud
 * vulnerability scans; threadCount is the scan mode kept by the controller, scanEngine the listener
 * of every scan, listener the cloud-scan settings.
 */
public class ScanConfig {
    public Context context;
    public boolean scanArchives;
    public boolean scanSdCard;
    public boolean scanApps;
    public int threadCount;
    public ScanCallback scanEngine;
    public int retryCount;
    public CloudConfig listener;
    public boolean deepScan;
}
