/*
 * Keeps one shared instance of anti-theft state (auto-answer number, push token, command lists and
 * times of the last lock, image, audio, video, pickup and dial) and stores it through an
 * ATQueueProperties helper that the constructor creates and reads. The command getters re-read
 * stored state before returning. setNumber and setPushToken save before returning. The time
 * setters pass the value to a Runnable on a new thread, so a getter called right afterwards may
 * still return the previous time.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;

import java.util.ArrayList;

/**
 * Holds the auto-answer number and the times of the last commands. Every setter saves the state
 * through ATQueueProperties.
 */
public class ATQueue
{
    private static ATQueue instance = null;

    /**
     * Path of the settings file for the current locale, built from the localized file name
     * resource.
     */
    static final String autoFeatureSettingsPath = ResourceUtils.getFilePathForLocale(ResourceUtils.getString(AntiTheftStrings.AUTOFEATURE_SETTINGS_FILENAME));
    private ATQueueProperties autoAnswerHelper = null;
    ArrayList<ATCommand> commands = new ArrayList<ATCommand>();
    ArrayList<ATCommand> pendingCommands = new ArrayList<ATCommand>();

    public static String deviceId = ServerUrls.getAtBackupUrl();
    /**
     * Created lazily, so the first call also runs the constructor's read of stored state.
     */
    public static ATQueue getInstance()
    {
        if(null == instance)
            instance = new ATQueue();
        return instance;
    }

    private ATQueue()
    {
        // The helper receives this instance so it can fill and read its fields; it must exist
        // before read() is called.
        autoAnswerHelper = new ATQueueProperties(this);
        autoAnswerHelper.read();
    }

    private final int retryCount = 0;
    private final long lastTimestamp = 0L;
    public ArrayList<ATCommand> getCommands()
    {
        // Re-reads stored state on every call, then returns the list field itself rather than a
        // copy.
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
        // Persists the current state through the helper.
        saveAutoAnswer();
    }

    String number = "";
    boolean autoAnswerEnabled = false;
    long lastLockTime = 0L;
    long lastImageTime = 0L;
    long lastAudioTime = 0L;
    long lastVideoTime = 0L;
    long lastPickupTime = 0L;
    long lastDialTime = 0L;
    String pushToken;
    public void setNumber(String number)
    {
        this.number = number;
        // The number is stored either way; only the flag depends on whether PhoneNumbers accepts
        // it as a phone number.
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

    public boolean isInAutoAnswerNumber(String incomingNumber)
    {
        boolean bFlag = false;

        // Null, empty or whitespace-only input returns false without comparing against the stored
        // number.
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

    public String getPushToken() {
        return pushToken;
    }
    public void setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
        saveAutoAnswer();
    }
    public String getLastLockTime()
    {
        // Zero or a negative value means no time is recorded and gives null; for example 0 gives
        // null and 1500 gives "1500".
        return lastLockTime > 0 ? String.valueOf(lastLockTime) : null;
    }
    public String getLastImageTime() {
        return lastImageTime > 0 ? String.valueOf(lastImageTime) : null;
    }
    public void setLastImageTime(long time) {
        // Returns at once; the task on the new thread sets the field and saves afterwards.
        new Thread(new SetLastImageTimeTask(this, time)).start();
    }
    public String getLastAudioTime() {
        return lastAudioTime > 0 ? String.valueOf(lastAudioTime) : null;
    }
    public void setLastAudioTime(long time) {
        new Thread(new SetLastAudioTimeTask(this, time)).start();
    }
    public void setLastVideoTime(long time) {
        new Thread(new SetLastVideoTimeTask(this, time)).start();
    }
    public void setLastPickupTime(long time) {
        new Thread(new SetLastPickupTimeTask(this, time)).start();
    }
    public String getLastPickupTime() {
        return lastPickupTime > 0 ? String.valueOf(lastPickupTime) : null;
    }
    public String getLastDialTime() {
        return lastDialTime > 0 ? String.valueOf(lastDialTime) : null;
    }
    public void setLastDialTime(long time) {
        new Thread(new LastDialUpdater(this, time)).start();
    }
}
