/*
 * Ties the security adviser module to the service lifecycle. Start schedules the insecure settings
 * card or registers the monitor, depending on Android version, and registers a receiver for Wi-Fi
 * state and network state changes. Stop reverses both and cancels the open Wi-Fi notification and
 * notification 6000. First run subscribes to notifier 6 until event 93 processes the promo card.
 * Upgrades from version 19 or below copy adviser properties into preferences.
 */
package com.bratavio.platform.services;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.bratavio.java.event.EventListener;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.UpdateListener;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.securityadviser.cards.AdviserSettings;
import com.bratavio.platform.securityadviser.cards.SecurityAdviserMonitor;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.receivers.WifiStateReceiver;

/**
 * SecurityAdviserService handles the lifecycle of the security adviser module.
 *
 */
public class SecurityAdviserService implements EventListener, Handler2, UpdateListener, TransactionListener {
    private SecurityAdviserMonitor adviser;
    private WifiStateReceiver wfiReciever;

    public SecurityAdviserService() {
        // The monitor is taken from its singleton once, and onStart and onStop register and
        // unregister that same instance.
        adviser = SecurityAdviserMonitor.getInstance();
    }

    /**
     * This method will get called when service is started.
     */
    @Override
    public void onStart() {
        LogHelper.log("SECURITY ADVISER", 3, "SecurityAdviserService : Start");
        // Lollipop and later schedule the insecure settings card, while earlier versions register
        // the monitor. onStop undoes the same branch, so the two must stay in step.
        if(DeviceInfo.isLollipopOrLater()){
            SecurityCardManager.scheduleInsecureSettingsCard();
        } else {
            adviser.register();
        }
        // The receiver is registered on both branches; registerWiFiReceiver itself skips the work
        // when one is already held.
        registerWiFiReceiver();
    }

    /**
     * This method will get called when service is stopped.
     */
    @Override
    public void onStop() {
        LogHelper.log("SECURITY ADVISER", 3, "SecurityAdviserService : stop");
        if(DeviceInfo.isLollipopOrLater()){
            SecurityCardManager.cancelInsecureSettingsCard();
        } else {
            adviser.unregister();
        }
        unregisterWiFiReceiver();
        // Besides undoing onStart, stop also cancels the open Wi-Fi notification and notification
        // 6000.
        SecurityCardManager.cancelOpenWifiNotification();
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 6000);
    }

    /**
     * This method will get called when service is upgraded.
     */
    @Override
    public void onUpdate(int oldversion, int newversion) {
        // Example: an upgrade from 19 to 20 copies the properties, while one from 20 onward does
        // not.
        if(oldversion <=19 ) {
            LogHelper.log("SECURITY ADVISER", 1, "SecurityAdviserService :onUpgrade ");
            AdviserSettings.copyPropertyToPref();
        }
    }

    /**
     * This method will get called on the first run of the service.
     */
    @Override
    public void onFinished() {
        LogHelper.log("SECURITY ADVISER", 3, "Security Advisor service onFirstRun ");
        // Subscribes this handler until handle receives event 93.
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    /**
     * This method will get called when service is initialized.
     */
    @Override
    public void onStarted() {
        LogHelper.log("SECURITY ADVISER", 1, "Security Advisor service onInitialize ");
        SecurityCardManager.checkPendingAlarmEvents();
    }

    @Override
    public void onFailed() {
        AdviserSettings.clearSettings();
    }

    @Override
    public int handle(int id, Object extra) {
        switch (id) {
            case 93:
                LogHelper.log("SECURITY ADVISER", 1, "After Registration event received for Security Advisor");
                SecurityCardManager.processPromoCardEvent();
                // The handler removes itself after the first event 93, so the promo card is
                // processed once per subscription. Every id returns 2.
                ApplicationManager.getInstance().removeNotifier(6, this, 0);
                break;
            default:
        }

        return 2;
    }



    public void registerWiFiReceiver(){
        try {
            // A held receiver means one is already registered, so repeated calls do not register a
            // second one; any exception during registration is dropped without logging.
            if( null == wfiReciever) {
                LogHelper.log("SECURITY ADVISER", 3, "registerWiFiReceiver");
                wfiReciever = new WifiStateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                ApplicationManager.getInstance().getContext().registerReceiver(wfiReciever,intentFilter);
            }
        }catch(Exception e) {
        }
    }
    public void unregisterWiFiReceiver(){
        try {
            ApplicationManager.getInstance().getContext().unregisterReceiver(wfiReciever);
        } catch(Exception e){
            LogHelper.logException("SECURITY ADVISER", 5, "Unable to unregister Wifi receiver", e);
        }
        // The field is cleared even when unregistering throws, so the next registerWiFiReceiver
        // call builds and registers a new receiver.
        wfiReciever = null;
    }
}
