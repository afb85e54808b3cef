package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;

import java.util.ArrayList;

/**
 * Holds the auto-answer number and the call timestamps. Every setter saves the state through
 * ATQueueProperties.
 */
public class ATQueue
{
    private static ATQueue instance = null;

    static final String autoFeatureSettingsPath = ResourceUtils.getFilePath(ResourceUtils.getString(AntiTheftStrings.AUTOFEATURE_SETTINGS_FILENAME));
    private ATQueueProperties autoAnswerHelper = null;
    ArrayList<ATCommand> commands = new ArrayList<ATCommand>();
    ArrayList<ATCommand> pendingCommands = new ArrayList<ATCommand>();

    public static String deviceId = ServerUrls.getAtBackupUrl();
    public static ATQueue getInstance()
    {
        if(null == instance)
            instance = new ATQueue();
        return instance;
    }

    /**
     * The stored state is read here once, and the command getters read it again on each call.
     */
    private ATQueue()
    {
        autoAnswerHelper = new ATQueueProperties(this);
        autoAnswerHelper.read();
    }

    private final int retryCount = 0;
    private final long lastTimestamp = 0L;
    /**
     * Re-reads the stored state before returning the list.
     */
    public ArrayList<ATCommand> getCommands()
    {
        loadAutoAnswerState();
        return commands;
    }

    public ArrayList<ATCommand> getPendingCommands()
    {
        loadAutoAnswerState();
        return pendingCommands;
    }

    public void onCommand(ATCommand command)
    {
        saveAutoAnswer();
    }

    String number = "";
    boolean autoAnswerEnabled = false;
    long callStartTime = 0L;
    long callEndTime = 0L;
    long answerTime = 0L;
    long dialTime = 0L;
    long hangupTime = 0L;
    long reconnectTime = 0L;
    String callerName;
    /**
     * Auto-answer is on only when the number passes isPhoneNumber. Any other value, empty
     * included, turns it off, and either result is saved.
     */
    public void setNumber(String number)
    {
        this.number = number;
        if(PhoneNumbers.isPhoneNumber(this.number))
            autoAnswerEnabled = true;
        else
            autoAnswerEnabled = false;
        saveAutoAnswer();
    }

    private boolean loadAutoAnswerState()
    {
        return autoAnswerHelper.read();
    }
    final void saveAutoAnswer()
    {
        autoAnswerHelper.write();
    }

    /**
     * Null, empty or whitespace-only numbers never match.
     */
    public boolean isInAutoAnswerNumber(String incomingNumber)
    {
        boolean bFlag = false;

        if (incomingNumber != null && incomingNumber.trim().length() > 0) {
            LogHelper.log("AT", 3, "ATQueueProperties.isInAutoAnswerNumber()" + this.number);
            bFlag = PhoneNumbers.compareNumbers(incomingNumber, this.number);
        }

        return bFlag;
    }

    public boolean isAutoAnswerEnabled()
    {
        return autoAnswerEnabled;
    }

    public String getCallerName() {
        return callerName;
    }
    public void setCallerName(String callerName)
    {
        this.callerName = callerName;
        saveAutoAnswer();
    }
    /**
     * A time of zero or less counts as unset and is returned as null.
     */
    public String getCallStartTime()
    {
        return callStartTime > 0 ? String.valueOf(callStartTime) : null;
    }
    public String getCallEndTime() {
        return callEndTime > 0 ? String.valueOf(callEndTime) : null;
    }
    /**
     * Each time setter saves on a new thread. The value may not be set or stored when the setter
     * returns, and calls made close together may finish in any order.
     */
    public void setCallEndTime(long time) {
        new Thread(new SetCallEndTimeTask(this, time)).start();
    }
    public String getAnswerTime() {
        return answerTime > 0 ? String.valueOf(answerTime) : null;
    }
    public void setAnswerTime(long time) {
        new Thread(new SetAnswerTimeTask(this, time)).start();
    }
    public void setDialTime(long time) {
        new Thread(new SetDialTimeTask(this, time)).start();
    }
    public void setHangupTime(long time) {
        new Thread(new SetHangupTimeTask(this, time)).start();
    }
    public String getHangupTime() {
        return hangupTime > 0 ? String.valueOf(hangupTime) : null;
    }
    public String getReconnectTime() {
        return reconnectTime > 0 ? String.valueOf(reconnectTime) : null;
    }
    public void setReconnectTime(long time) {
        new Thread(new LastDialUpdater(this, time)).start();
    }
}
