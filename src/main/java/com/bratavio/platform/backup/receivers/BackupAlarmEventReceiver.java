/*
 * Routes alarm broadcasts to backup work by reading the integer ALGORITHM_TYPE extra and calling
 * one static BackupController handler per value, logging each choice.
 */
package com.bratavio.platform.backup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.backup.BackupController;

public class BackupAlarmEventReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra yields -1, which matches no branch and is logged as unknown; values 1, 2
        // and 3 select the auto card, manual card and auto backup handlers.
        int algoType = intent.getIntExtra("ALGORITHM_TYPE", -1);

        if(1 == algoType)
        {
            LogHelper.log("BACKUP", 1, "Backup timer event : Processing auto backup card event");
            BackupController.handleAutoBackupCard();
        }
        else if(2 == algoType)
        {
            LogHelper.log("BACKUP", 1, "Backup timer event : Processing manual backup card event");
            BackupController.handleManualBackupCard();
        }
        else if(3 == algoType)
        {
            LogHelper.log("BACKUP", 1, "Backup timer event : Processing auto backup event");
            BackupController.processAutoBackup();
        }
        else
        {
            LogHelper.log("BACKUP", 1, "Backup timer event : Unknown Algorithm " + " : " + algoType);
        }
    }

}
