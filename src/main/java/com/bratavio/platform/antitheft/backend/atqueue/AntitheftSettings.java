/*
 * Holds the process's anti-theft settings in one lazily created object, which loads its fields
 * through AntitheftSettingsConverter when built and falls back to resetDefaults when that load
 * fails. Most setters change a field and then call persistSettings, which writes the current state
 * through a new converter; many of them skip the write when the value is unchanged. Other state,
 * such as the pending-call, retry, fingerprint and password-attempt values, has setters that only
 * change memory. checkCommand checks a PIN through SettingsFacade, and resetSettings restores both
 * settings files from assets and reloads them.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;

public class AntitheftSettings
{

    /**
     * Both names come from resources in the static block at the end; resetSettings restores these
     * two files from assets.
     */
    public static final String SETTINGS_FILENAME;
    static final String SETTINGS2_FILENAME;
    /**
     * Created on the first getInstance call under the class lock; resetSettings sets it back to
     * null, so the next call builds a new object.
     */
    private static AntitheftSettings instance = null;
    String phoneNumber1;
    String phoneNumber2; 
    boolean notifyOnSimChangeEnabled;//true when the alternate contacts are told of a SIM change
    boolean blockOnSimChangeEnabled;//true when a SIM change blocks the phone
    /**
     * Set true by resetDefaults, which makes isSimChanged return true until setSim2Changed(false)
     * is called.
     */
    boolean isSim2Changed;
    boolean airplaneBlock;
    boolean notifyOnBlock;
    boolean blockOnAirplane;
    boolean isPhoneBlocked;
    boolean antitheftEnabled;
    boolean autoIntruderImageCaptureEnabled;
    String simHintText;
    String simHint;
    boolean useDefaultMsg;// true if 'simhint' functinality is enabled.
    String phoneName1;
    String phoneName2;
    boolean simHintShown;// true if 'simhint' is  is shown.
    private boolean pendingDialCall = false;    
    private String previousSim1Id;
    private String previousSim2Id;
    String sim1Label;
    String sim2Label;
    boolean isSim1Changed;
    boolean previouslyBlockedForSimChange;
    String phoneNumberOnBlockMessage;
    String numberOnBlockedDevice;
    String nameOnBlockedDevice;
    /**
     * True on every new object before loading; resetDefaults does not touch it, so only
     * loadSettings or setFirstStart can change it.
     */
    boolean firstStart = true;
    /** Not persisted: state of the current block only. */
    private boolean simRemoved;
    /**
     * Like simRemoved, this field and those after it change only through setters that never call
     * persistSettings.
     */
    private boolean pendingCallDialog;
    private boolean pinLockRequired;
    private int fingerprintFailCount;
    private int wrongPasswordAttempts;
    private boolean callEnded = false;
    private boolean trustedFriendSetInit = false;
    private int retryCount = 0;           
    private boolean alertPendingUnused;

    /**
     * Synchronized on the class, so two threads calling it at once get the same object.
     */
    public static synchronized AntitheftSettings getInstance()
    {
        if(instance == null)
        {
            instance = new AntitheftSettings();
        }
        return instance;
    }

    /**
     * Field initialisers run before this body, so firstStart and the other initialised fields are
     * already set when loadSettings reads stored values over them.
     */
    private AntitheftSettings()
    {
        boolean settingsloaded = loadSettings();
        if(!settingsloaded){            
            resetDefaults();            
        }
    }

    /**
     * Only antitheftEnabled and isSim2Changed start true. Sim hint flags and previous SIM ids are
     * left as they are.
     */
    private void resetDefaults()
    {
        isSim2Changed = true;
        blockOnSimChangeEnabled = false;
        airplaneBlock = false;
        antitheftEnabled = true;
        isPhoneBlocked = false;
        notifyOnBlock = false;
        blockOnAirplane = false;
        notifyOnSimChangeEnabled = false;
        phoneNumber2 = "";
        phoneNumber1 = "";
        simHintText = "";
        autoIntruderImageCaptureEnabled = false;
        phoneName1 = "";
        phoneName2 = "";
        sim2Label = "";
        sim1Label = "";
        alertPendingUnused = false;
    }

    /**
     * Passes 0 as the error code; applyNotifyOnSimChangeEnabled decides whether anything is
     * written.
     */
    public void setNotifyOnSimChangeEnabled(boolean flag)
    {
        applyNotifyOnSimChangeEnabled(flag, 0);       
    }
    
    public void applyBlockOnSimChangeEnabled(boolean flag, int telephonymgrError)
    {
        // Writes only when the value actually changes, so repeated calls with the same flag cause
        // no file write.
        if(blockOnSimChangeEnabled != flag)
        {
            blockOnSimChangeEnabled = flag;
            persistSettings();
        }
    }

    public void setBlockOnSimChangeEnabled(boolean flag)
    {
        applyBlockOnSimChangeEnabled(flag, 0);       
    }
    
    public void applyNotifyOnSimChangeEnabled(boolean flag, int telephonymgrError)
    {
        if(notifyOnSimChangeEnabled != flag)
        {
            notifyOnSimChangeEnabled = flag;
            persistSettings();
        }
    }
    public boolean isBlockOnSimChangeEnabled()
    {
        return blockOnSimChangeEnabled;
    }
    
    public boolean isNotifyOnSimChangeEnabled()
    {
        return notifyOnSimChangeEnabled;
    }
    /**
     * Updates memory only; this setter never calls persistSettings.
     */
    public void setPreviousSim1Id(String sim1_id)
    {
        LogHelper.log("AT", 3, "AntitheftSettings -> setPreviousSim1Identifier -> Settings previous SIM 1 identifier to " + sim1_id);
        previousSim1Id = sim1_id;
    }

    public String getPreviousSim1Id()
    {
        return previousSim1Id;
    }
    
    public void setPreviousSim2Id(String sim2_id)
    {
        LogHelper.log("AT", 3, "AntitheftSettings -> setPreviousSim2Identifier -> Settings previous SIM 2 identifier to " + sim2_id);
        previousSim2Id = sim2_id;
    }
    
    public String getPreviousSim2Id()
    {
        return previousSim2Id;
    }
    
    public void setSimHintText(String simHint)
    {
        // The trimmed input is compared but the untrimmed input is stored: with "Hi" stored, "Hi "
        // matches and nothing changes, while "Hello " differs and is stored with its trailing
        // space. simHint must not be null, since trim is called on it.
        if(!simHint.trim().equals(simHintText))
        {
            simHintText = simHint;
            persistSettings();
        }
    }

    public String getSimHintText()
    {
        // When useDefaultMsg is true the resource message is returned and the stored text is
        // ignored, though setSimHintText still keeps it.
        if(isSimHintEnabled())
        {
        return ResourceUtils.getString(AntiTheftStrings.phone_settings_at_hint_message);
        }
        else
        {
        return simHintText;
        }
       
    }

    public void setAutoIntruderImageCaptureEnabled(boolean flag)
    {
        autoIntruderImageCaptureEnabled = flag;
        persistSettings();
    }
    
    /**
     * Sets the capture flag and the flag read by isAlertPending together, and writes neither to
     * storage.
     */
    public void setAutoIntruderImageCaptureEnabledNoSave(boolean flag)
    {
        autoIntruderImageCaptureEnabled = flag;
        alertPendingUnused = flag;
    }
    
    public boolean isAlertPending()
    {
        return alertPendingUnused;
    }

    public boolean isAutoIntruderImageCaptureEnabled()
    {
        return autoIntruderImageCaptureEnabled;
    }   

    /*
     *  Checks the PIN s through SettingsFacade.matchesPin, unless the
     *  PIN state is reported as corrupted for the given command.
     */
    public boolean checkCommand(String s, String cmdName)
    {        
        // A null PIN always gives false. A block command with isPinCorrupted(false) gives true
        // without consulting matchesPin. Any other command with isPinCorrupted(true) always gives
        // false, and handleEmptyAlternateContacts only affects logging.
        boolean isSettingExist=false;
        if(s != null)
        {  
            if (SettingsFacade.isPinCorrupted(false) && AntitheftController.MSG_BLOCK.equalsIgnoreCase(cmdName))
            {
                LogHelper.log("AT", 3, "PIN corrupted : commnad :" + cmdName);
                isSettingExist = true;
            }
            else if (SettingsFacade.isPinCorrupted(true) && !AntitheftController.MSG_BLOCK.equalsIgnoreCase(cmdName))
            {
                LogHelper.log("AT", 3, "PIN corrupted : commnad :" + cmdName);
                if (AntitheftController.handleEmptyAlternateContacts(true))
                {
                    LogHelper.log("AT", 3, "AlternateContacts corrupted : commnad :" + cmdName);
                }
            }
            else
            {
                // matchesPin decides only when neither corrupted check applies, so with a sound
                // PIN state every command reaches this line.
                isSettingExist = SettingsFacade.matchesPin(s);
            }
        }
        return isSettingExist;
    }
    
    public void setSimHintEnabled(boolean flag)
    {
        useDefaultMsg = flag;
        persistSettings();
    }
    
    public boolean isSimHintEnabled()
    {
        return useDefaultMsg;
    }
    
    public boolean isSimHintShown()
    {
        return simHintShown;
    }
    
    public void setSimHintShown(boolean flag)
    {
        simHintShown = flag;
        persistSettings();
    }
    
    /**
     * Restores both files from assets and drops the singleton. This object's fields are
     * reloaded from the restored files, so references already held see the restored values.
     */
    public void resetSettings()
    {
        SettingsStore.restoreFromAssets(SETTINGS_FILENAME);
        SettingsStore.restoreFromAssets(SETTINGS2_FILENAME);
        // Same lock as getInstance. After this, the next getInstance builds a second object that
        // loads the restored files itself, while this object reloads them below.
        synchronized(AntitheftSettings.class)
        {
            instance = null;
        }
        // If the reload fails, resetDefaults sets its fields, and fields it does not cover, such
        // as firstStart and isSim1Changed, keep their pre-reset values.
        if(!loadSettings()){
            resetDefaults();
        }
        LogHelper.log("AT", 1, "Antitheft settings reset  ");
    }
    /**
     * True only when the converter reports success; a false result and any exception both give
     * false, and the exception is logged.
     */
    private boolean loadSettings()
    {
        boolean flag;
        try
        {
            AntitheftSettingsConverter antitheftsettingsconverter = new AntitheftSettingsConverter(this);
            flag = antitheftsettingsconverter.readSettings();
            if(flag)
            {
                return true;
            }

        }
        catch(Exception exception)
        {
            LogHelper.logException("GENERAL", 5, " ", exception);
        }
        return false;
    }

    /**
     * Each write uses a new converter over this object. Failures are logged and dropped, so the
     * caller's field change stays in memory even when the file write fails.
     */
    private void persistSettings()
    {
        try
        {
            AntitheftSettingsConverter antitheftsettingsconverter = new AntitheftSettingsConverter(this);
            antitheftsettingsconverter.writeSettings();
            return;
        }
        catch(Exception exception)
        {
            LogHelper.logException("GENERAL", 5, " ", exception);
        }
    }

    public void reportEvent(String s, int i)
    {
    } 

    public boolean isAirplaneBlock()
    {
        return airplaneBlock;
    }

    /**
     * Nothing happens when the flag already matches the stored value.
     */
    public void applyAirplaneBlock(boolean flag, int telephonymgrError)
    {
        if(airplaneBlock != flag)
        {
            airplaneBlock = flag;
            String s = ResourceUtils.getString(AntiTheftStrings.msg_at_report_airplane_block_setting_changed);
            reportEvent(s, telephonymgrError);
            persistSettings();
        }
    }

    public boolean isNotifyOnBlock()
    {
        return notifyOnBlock;
    }

    public void setNotifyOnBlock(boolean flag)
    {
        if(notifyOnBlock != flag)
        {
            notifyOnBlock = flag;
            persistSettings();
        }
    }

    public boolean isBlockOnAirplane()
    {
        return blockOnAirplane;
    }

    public void setBlockOnAirplane(boolean flag)
    {
        if(blockOnAirplane != flag)
        {
            blockOnAirplane = flag;
            persistSettings();
        }
    }

    public boolean isPhoneBlocked()
    {
        return isPhoneBlocked;
    }

    public void setPhoneBlocked(boolean flag)
    {
        if(isPhoneBlocked != flag)
        {
            isPhoneBlocked = flag;
            persistSettings();
        }
    }

    /**
     * Returns the same flag as isAntitheftEnabled.
     */
    public boolean isAntitheftConfigured()
    {
        return antitheftEnabled;
    }
    
    public boolean isPendingDialCall()
    {
        return pendingDialCall;
    }
    
    public void setPendingDialCall(boolean flag)
    {
        pendingDialCall = flag;
    }
    public boolean isCallEnded()
    {
        return callEnded;
    }
    
    public void setCallEnded(boolean flag)
    {
        callEnded = flag;
    }

    public boolean isTrustedFriendSet()
    {
        return trustedFriendSetInit;
    }
    
    public void setTrustedFriendSet(boolean flag)
    {
       trustedFriendSetInit = flag;
    }

    public int getRetryCount()
    {
        return retryCount;
    }
    
    public void setRetryCount(int retry)
    {
        retryCount = retry;
    }    
    

    // ---- members the anti-theft screens and services use --------------------------------------

    /** Anti-theft switched on (the stored antitheftEnabled flag). */
    public boolean isAntitheftEnabled()
    {
        return antitheftEnabled;
    }

    /** Lock when airplane mode goes on (the setting shown as "block on airplane mode"). */
    public boolean isAirplaneBlockEnabled()
    {
        return isAirplaneBlock();
    }

    public void setAirplaneBlock(boolean flag, int telephonymgrError)
    {
        applyAirplaneBlock(flag, telephonymgrError);
    }

    public boolean isFirstStart()
    {
        return firstStart;
    }

    public void setFirstStart(boolean flag)
    {
        if(firstStart != flag)
        {
            firstStart = flag;
            persistSettings();
        }
    }

    /** Message shown on the block screen. */
    public String getMessage()
    {
        return getSimHintText();
    }

    public void setMessage(String message)
    {
        setSimHintText(message);
    }

    public void setDefaultMessageUsed(boolean flag)
    {
        setSimHintEnabled(flag);
    }

    /** True when the stored SIM state says a SIM was in the phone (no removal recorded). */
    public boolean isSim1Present()
    {
        // simRemoved starts false on every new object, so this is true until setSimRemoved(true)
        // is called on it.
        return !simRemoved;
    }

    public void setSimRemoved(boolean flag)
    {
        simRemoved = flag;
    }

    public void setSim1Changed(boolean flag)
    {
        if(isSim1Changed != flag)
        {
            isSim1Changed = flag;
            persistSettings();
        }
    }

    public void setSim2Changed(boolean flag)
    {
        if(isSim2Changed != flag)
        {
            isSim2Changed = flag;
            persistSettings();
        }
    }

    public boolean isSimChanged()
    {
        // Either slot counts: with isSim1Changed false and isSim2Changed true, as resetDefaults
        // leaves them, this returns true.
        return isSim1Changed || isSim2Changed;
    }

    public void setBlockedForSimChange(boolean flag)
    {
        if(previouslyBlockedForSimChange != flag)
        {
            previouslyBlockedForSimChange = flag;
            persistSettings();
        }
    }

    public void setPendingCallDialog(boolean flag)
    {
        pendingCallDialog = flag;
    }

    public void setPinLockRequired(boolean flag)
    {
        pinLockRequired = flag;
    }

    public int getFingerprintFailCount()
    {
        return fingerprintFailCount;
    }

    public void setFingerprintFailCount(int count)
    {
        fingerprintFailCount = count;
    }

    /** Wrong passwords typed on the block screen since the last right one. */
    public int getWrongPasswordAttempts()
    {
        return wrongPasswordAttempts;
    }

    /**
     * Same counter as getWrongPasswordAttempts.
     */
    public int getPasswordAttempts()
    {
        return wrongPasswordAttempts;
    }

    public void setWrongPasswordAttempts(int attempts)
    {
        wrongPasswordAttempts = attempts;
    }


    /** The owner asked to reset the anti-theft password by the web console (KEY_RESET_PASSWORD). */
    public boolean isResetAtPasswordEnabled()
    {
        // Read from SecurePrefs on every call and not cached here; false when no value is stored.
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_RESET_PASSWORD", false);
    }

    /**
     * Whether these settings belong to the main app, whose screens are told about changes. This
     * port has no separate anti-theft companion app, so it is always the main app.
     */
    public boolean isMainApp()
    {
        return true;
    }

    /**
     * Runs once when the class is initialised, so both file names are fixed before any getInstance
     * or resetSettings call.
     */
    static 
    {
        SETTINGS_FILENAME = ResourceUtils.getString(AntiTheftStrings.ANTITHEFT_SETTINGS_FILENAME);
        SETTINGS2_FILENAME = ResourceUtils.getString(AntiTheftStrings.ANTITHEFT_SETTINGS_FILENAME2);        
    }
   
}
