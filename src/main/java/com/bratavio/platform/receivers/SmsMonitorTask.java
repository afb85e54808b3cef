package com.bratavio.platform.receivers;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.platform.ApplicationManager;

/**
 * Deletes stored SMS matching the request's path, size and value on whichever thread runs this.
 */
class SmsMonitorTask implements Runnable {
    final InSmsMonitor monitor;
    final TransferRequest smsInfo;

    SmsMonitorTask(InSmsMonitor monitor, TransferRequest sInfo) {
        this.monitor = monitor;
        this.smsInfo = sInfo;
    }

    @Override
    public void run() {
        SmsUtils.deleteMatchingSms(ApplicationManager.getAppContext(), this.smsInfo.getPath(), this.smsInfo.getSize(), this.smsInfo.getValue());
    }
}
