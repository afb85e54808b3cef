package com.bratavio.platform.antitheft.backend;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.java.antitheft.CommandQueueManager;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.atqueue.ATQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Started when the network is back (ConnectivityMonitor): hands the anti-theft commands that
 * waited for the network to the command queue again, then stops.
 */
public class ATQueueService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<ATCommand> pending = ATQueue.getInstance().getPendingCommands();
        List<ATCommand> resend;
        synchronized (pending) {
            resend = new ArrayList<ATCommand>(pending);
            pending.clear();
        }
        LogHelper.log("AT", 3, "ATQueueService: resending " + resend.size() + " commands");
        for (ATCommand command : resend) {
            CommandQueueManager.getInstance().dispatchCommand(command);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
