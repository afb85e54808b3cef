/*
 * Starts an automatic backup when a charging event arrives and the device has a network
 * connection, and otherwise only logs that the backup was skipped.
 */
package com.bratavio.platform.backup.auto;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AlarmConfig;

public class AutoBackupChargingHandler extends AlarmConfig {

    public AutoBackupChargingHandler() {
        // All three constructors run the superclass constructor first and then set the same
        // threshold of 30, so the threshold does not depend on which constructor built the alarm.
        setThreshold(30);
    }

    public AutoBackupChargingHandler(String alarmId) {
        super(alarmId);
        setThreshold(30);
    }

    public AutoBackupChargingHandler(AutoBackupChargingHandler alarm) {
        super(alarm);
        setThreshold(30);
    }


    @Override
    public void onChargingEvent() {
        // This check only decides whether a runner is created; runAutoBackup repeats its own
        // connectivity check.
        if(NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
            LogHelper.log("BACKUP", 1, "Processing auto backup charging event : Starting auto backup");
            AutoBackupRunner runner = new AutoBackupRunner();
            runner.runAutoBackup();
        } else {
            LogHelper.log("BACKUP", 1, "Processing auto backup charging event : Auto backup failed : Internet unavailable");
        }
    }
}
