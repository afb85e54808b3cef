package com.bratavio.platform.scan.engine.schedule;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.utils.AlarmConfig;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;

import java.util.ArrayList;

/**
 * An alarm-backed scan schedule. Its scan type selects which scan execute configures. The alarm
 * type is the frequency (0 = on charging, else time based); AlarmConfig's time fields give when a
 * time-based schedule fires.
 */
public class ScanSchedule extends AlarmConfig {
    private int scanType = 0;
    private ArrayList<String> dataNames;

    public ScanSchedule() {
        dataNames = new ArrayList<String>(1);
    }

    public ScanSchedule(String uuid) {
        super(uuid);
        dataNames = new ArrayList<String>(1);
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int p_ScanType) {
        scanType = p_ScanType;
    }

    public ArrayList<String> getDataNames() {
        return dataNames;
    }

    /**
     * May be given null. In that case execute passes null data to the SDK.
     */
    public void setDataNames(ArrayList<String> p_DataNames) {
        dataNames = p_DataNames;
    }

    /**
     * A schedule set for charging (frequency 0) scans when the battery alarm reports charging.
     */
    @Override
    public void onChargingEvent() {
        execute();
    }

    public void execute() {
        LogHelper.log("SCANNER", 1, "ScanSchedule: execute() : ScanType : " + getScanType() + " | Frequency : " + getType() + " , at " + UiUtils.formatTime(getHour(), getMinute()));

        String[] data = null;
        // Scan type values and startScan codes differ: type 2 uses code 5 and type 4 uses code
        // 4, both with the stored data names. Unknown types do nothing.
        switch (getScanType()) {
            case 0: {
                // Type 0 falls back to code 1 when AntiVirusController.canRunScan reports false.
                if (AntiVirusController.canRunScan()) {
                    AntivirusSdk.startScan(2, 0, true);
                } else {
                    AntivirusSdk.startScan(1, 0, true);
                }
            }
                break;
            case 1: {
                AntivirusSdk.startScan(1, 0, true);
            }
                break;
            case 3: {
                // Without mounted external storage no scan is configured, and the user only gets a
                // toast.
                if (StorageUtils.isExternalStorageMounted()) {
                    AntivirusSdk.startScan(3, 0, true);
                } else {
                    UiUtils.showToast(ScanConstants.phone_scan_msg_memory_card_unavailable, 1);
                }
            }
                break;
            case 2: {
                ArrayList<String> names = getDataNames();
                if (names != null) {
                    data = new String[names.size()];
                    names.toArray(data);
                }

                AntivirusSdk.startScan(5, 0, true, data);
            }
                break;
            case 4: {
                ArrayList<String> names = getDataNames();
                if (names != null) {
                    data = new String[names.size()];
                    names.toArray(data);
                }

                AntivirusSdk.startScan(4, 0, true, data);
            }
                break;
            default: {}
        }
    }
}
