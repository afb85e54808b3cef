/*
 * Background HandlerThread that runs one wipe category per message and reports to a
 * SecureDeleteEngine. The thread must be started and initHandler called before sendMessage,
 * because the handler is built on this thread's looper. sendMessage raises a pending counter under
 * the object lock; each handled category calls processStep, which notifies the engine and lowers
 * the counter, calling notifyComplete when it reaches zero. The thread also acts as every wiper's
 * WipeCallback, reading its cancel and active state from the engine's shared status.
 */
package com.bratavio.sdk.securedelete;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bratavio.lib.logging.LogHelper;

class SecureDeleteThread extends HandlerThread implements WipeCallback {
    private int pendingMessages = 0;
    final SecureDeleteEngine session;
    private Handler workerHandler;

    SecureDeleteThread(SecureDeleteEngine engine) {
        super("SecureDeleteWorker", 5);
        session = engine;
    }

    /**
     * The counter is raised before posting, so the worker's decrement can't run first and bring
     * the count to zero while messages are still queued.
     */
    void sendMessage(int operationId) {
        synchronized (this) {
            pendingMessages++;
        }
        workerHandler.obtainMessage(operationId).sendToTarget();
    }

    void initHandler() {
        Looper looper = getLooper();
        LogHelper.log("Secure Delete", 1, new StringBuilder().append("Main thread prepare").append(looper == Looper.getMainLooper()).toString());
        // The Handler runs on this thread's looper, so processMessage work stays off the caller's
        // thread.
        workerHandler = new Handler(looper, new MessageCallback(this));
        LogHelper.log("Secure Delete", 1, "mWorkerHandler : " + workerHandler);
    }

    @Override
    public boolean isActive() {
        // Inactive when the engine state is 3 or 1; active otherwise.
        return (session.status.currentState == 3 || session.status.currentState == 1) ? false : true;
    }

    @Override
    public void onProgress(int operationId, WipeResult result) {
        session.notifyCategoryProgress(operationId, result);
    }

    private void processStep(int operationId, WipeResult result) {
        session.notifyCategoryStateChanged(operationId, result);
        int remaining;
        synchronized (this) {
            remaining = --pendingMessages;
        }
        if (remaining == 0) session.notifyComplete();
    }

    @Override
    public boolean isCancelled() {
        return session.status.currentState == 3;
    }

    /**
     * Ids 1, 2, 4, 8, 16 and 32 each pick a wiper. A result of 2 clears operationSuccessful, and
     * because the flag is ANDed, one failure stays recorded for the session. Other ids return
     * without calling processStep, leaving the pending count unchanged.
     */
    final void processMessage(int msgType) {
        Wiper smsWiper;
        switch (msgType) {
            case 1:
                smsWiper = new ContactsWiper(this);
                session.status.contact = smsWiper.wipe(session.context, session.options.getFlags());
                session.status.operationSuccessful &= session.status.contact.result == 2 ? false : true;
                processStep(msgType, session.status.contact);
                return;
            case 2:
                smsWiper = new CalendarWiper(this);
                session.status.calendar = smsWiper.wipe(session.context, session.options.getFlags());
                session.status.operationSuccessful &= session.status.calendar.result == 2 ? false : true;
                processStep(msgType, session.status.calendar);
                return;
            case 4:
                smsWiper = new SmsWiper(this);
                session.status.messages = smsWiper.wipe(session.context, session.options.getFlags());
                session.status.operationSuccessful &= session.status.messages.result == 2 ? false : true;
                processStep(msgType, session.status.messages);
                return;
            case 8:
                smsWiper = new FileWiper(this);
                session.status.sdcard = smsWiper.wipe(session.context, session.options.getFlags());
                session.status.operationSuccessful &= session.status.sdcard.result == 2 ? false : true;
                processStep(msgType, session.status.sdcard);
                return;
            case 16:
                smsWiper = new SimDataWiper(this);
                session.status.simData = smsWiper.wipe(session.context, session.options.getFlags());
                session.status.operationSuccessful &= session.status.simData.result == 2 ? false : true;
                // A reboot is flagged only when the SIM wipe reports result 1.
                session.status.rebootRequired = session.status.simData.result == 1;
                processStep(msgType, session.status.simData);
                return;
            case 32:
                smsWiper = new SystemDataWiper(this);
                session.status.personalData = smsWiper.wipe(session.context, session.options.getFlags());
                session.status.operationSuccessful &= session.status.personalData.result == 2 ? false : true;
                processStep(msgType, session.status.personalData);
                return;
            default:
                return;
        }
    }
}
