package com.bratavio.platform.services;

import android.text.TextUtils;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.resources.CallForwardNumberKeys;
import com.bratavio.platform.callforward.CallForwardController;
import com.bratavio.platform.callforward.CallForwardSettings;
import com.bratavio.platform.utils.PhoneStateMonitor;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Antitheft Call Forward Feature
 */
public class CallForwardService implements TransactionListener, EventListener, Handler2, UpdateListener {
    private final int priority = 3;
    private final String whitespaceDelimiters = " \t\n\r\f";

    private int checkControlMessage(final Object o) {
        int handlerResult = 3;
        LogHelper.log("CALL_FORWARD",3,"Call Forward Service->checkControlMessage()");
        String controlMessageStartCallForward =  ResourceUtils.getString(CallForwardNumberKeys.control_msg_start_forward);
        String controlMessageStopCallForward =  ResourceUtils.getString(CallForwardNumberKeys.control_msg_stop_forward);
        TransferRequest transferRequest = (TransferRequest) o;
        String[] tokens = new String[3];
        splitWhitespace(transferRequest.getPath(), tokens);
        final String firstToken = tokens[0];
        final String secondToken = tokens[1];
        final String thirdToken = tokens[2];
        if(firstToken != null && secondToken != null && checkSecretCode(secondToken)) {
            LogHelper.log("CALL_FORWARD",3,"Call Forward Service->checkControlMessage()-> event not ignored");
            CallForwardController callForwardController = new CallForwardController();
            if (firstToken.equalsIgnoreCase(controlMessageStartCallForward)){
                LogHelper.log("CALL_FORWARD",3,"Call Forward Service->checkControlMessage()-> first token is start_forward");
                if (!TextUtils.isEmpty(thirdToken) && PhoneNumbers.isPhoneNumber(thirdToken) ) {
                    LogHelper.log("CALL_FORWARD",3,"Call Forward Service->checkControlMessage()-> third token is number");
                    callForwardController.activate(thirdToken);
                    AntitheftUtil.logMessage(
                            transferRequest.getKey(), transferRequest.getValue(),
                            ResourceUtils.getFormattedString(
                                    CallForwardNumberKeys.msg_cf_sms_enabled_response, thirdToken ),
                            0);
                    String analyticsDetails =
                            ResourceUtils.getString(
                                    CallForwardNumberKeys.analytics_call_forward_enabled) +
                            ResourceUtils.getString(
                                    CallForwardNumberKeys.analytics_call_forward_sms);
                    GoogleAnalyticsTracker.getInstance().sendEvent(
                            "Call Forward",
                            "Setting Changed",
                            analyticsDetails,
                            null);
                    handlerResult = 1;
                }
            } else if (firstToken.equalsIgnoreCase(controlMessageStopCallForward)){
                LogHelper.log("CALL_FORWARD",3,"Call Forward Service->checkControlMessage()-> first token is stop_forward");
                callForwardController.deactivate();
                String analyticsDetails =
                        ResourceUtils.getString(
                                CallForwardNumberKeys.analytics_call_forward_disabled) +
                                ResourceUtils.getString(
                                        CallForwardNumberKeys.analytics_call_forward_sms);
                GoogleAnalyticsTracker.getInstance().sendEvent(
                        "Call Forward",
                        "Setting Changed",
                        analyticsDetails,
                        null);
                AntitheftUtil.logMessage(
                        transferRequest.getKey(), transferRequest.getValue(),
                        ResourceUtils.getString(
                                        CallForwardNumberKeys.msg_cf_sms_disabled_response), 0);
                handlerResult = 1;
            }
        }
        return handlerResult;
    }

    public final void splitWhitespace(final String base, final String[] fixedSizeArray) {
        final int strlen = base.length();
        final int maxTokenCount = fixedSizeArray.length;
        boolean isDelim = false;
        int currTokenStart = 0, pendingTokenIndex = 0, currTokenCount = 0;
        while (pendingTokenIndex < strlen) {
            //is the current character is a delimiter.
            if (whitespaceDelimiters.indexOf(base.charAt(pendingTokenIndex)) != -1) {
                if (!isDelim) {
                    isDelim = true;
                    //store the token; stop once enough tokens are captured.
                    fixedSizeArray[currTokenCount] = base.substring(currTokenStart, pendingTokenIndex);
                    currTokenCount++;
                    if (currTokenCount>= maxTokenCount) break;
                }
            } else {
                if (isDelim) {
                    isDelim = false;
                    currTokenStart = pendingTokenIndex;
                }
            }
            pendingTokenIndex++;
        }
        if (!isDelim && currTokenStart!= strlen){
            fixedSizeArray[currTokenCount] = base.substring(currTokenStart, pendingTokenIndex);
        }
    }

    @Override
    public int handle(int arg1, Object arg2) {
        int handleResult = 3;
        switch (arg1) {

            case 1:
                LogHelper.log("CALL_FORWARD",3,"Call Forward Service->eventNotify() Incoming message");
                if(!CallBlockUtil.arePermissionsGranted()){
                    // permissions not available
                    LogHelper.log("CALL_BLOCKER",1,"event notify for international : permission denied");
                    break;
                }
                handleResult = checkControlMessage(arg2);
            default:
                break;
        }
        return handleResult;
    }

    @Override
    public void onStart() {
        LogHelper.log("CALL_FORWARD",3,"Call Forward Service->start()");
        try {
            ApplicationManager.getInstance().addNotifier(22, this, 900);
        } catch (Exception ex) {
            LogHelper.logException(
                    "CALL_FORWARD", 5, "CallForwardService.start()", ex);
        }

    }

    @Override
    public void onStop() {
        LogHelper.log("CALL_FORWARD",3,"Call Forward Service->stop()");
        try {
            ApplicationManager.getInstance().removeNotifier(22, this, 900);
            CallForwardController callForwardController = new CallForwardController();
            if(CallForwardController.isForwardAlwaysEnabled() && PhoneStateMonitor.isSimReady(ApplicationManager.getAppContext())){
                callForwardController.deactivate();
                callForwardController.resetToDefault();
            } else {
               callForwardController.resetToDefault();
            }
        } catch (Exception ex) {
            LogHelper.logException(
                    "CALL_FORWARD", 5, "CallForwardService.stop()", ex);
        }
    }

    public boolean checkSecretCode(final String secretCode) {
        LogHelper.log("CALL_FORWARD",3,"Call Forward Service->checkSecretCode()");
        boolean retValue = false;
        if (secretCode != null && FeatureFlags.isModernMode()) {
            retValue = SettingsFacade.matchesPin(secretCode);
        }
        return retValue;
    }


    @Override
    public void onUpdate(final int oldVersion, final int newVersion) {
        if (oldVersion <= 19) {
            LogHelper.log("CALL_FORWARD", 1, "onAppUpgrade : copy legacy data");
            CallForwardSettings.copyDefaultSettings();
        }
    }

    @Override
    public void onFinished() {
        LogHelper.log("CALL_FORWARD",3,"Call Forward Service->firstRun()");
    }

    @Override
    public void onStarted() {
        LogHelper.log("CALL_FORWARD",3,"Call Forward Service->initialize()");
    }

    @Override
    public void onFailed() {
        SecurePrefs.clear2(ApplicationManager.getAppContext(), "PREF_CALL_FORWARD");
    }
}
