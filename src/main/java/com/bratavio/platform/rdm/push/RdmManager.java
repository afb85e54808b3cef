package com.bratavio.platform.rdm.push;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;

/**
 * Holds the cloud messaging token and restarts the push registration when a network becomes available.
 *
 * This class creates single instance for {@link RdmManager}.
 */
public class RdmManager implements Handler2 {

    private String token;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static RdmManager instance = new RdmManager();

    public static RdmManager getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the token, subscribes to application events and shows the error notification if needed.
     *
     * @param token token
     */
    public void setToken(String token) {
        this.token = token;
        // showGcmErrorIfTokenSet must follow the assignment, since it shows the notification only
        // for a non-null token.
        registerForEvents();
        showGcmErrorIfTokenSet();
    }

    /**
     * Subscribes this handler to application events.
     */
    public void registerForEvents() {
        ApplicationManager.getInstance().addNotifier(2, this, 0);
    }

    /**
     * Method will unregister from the subscribed event
     */
    public void unregisterForEvents() {
        ApplicationManager.getInstance().removeNotifier(2, this, 0);
    }

    /**
     * Registers the push listener again when a network type other than "not connected" is reported.
     *
     * @param aEvent aEvent
     * @param aInfo  aInfo
     * @return int
     */
    @Override
    public int handle(int aEvent, Object aInfo) {
        switch (aEvent) {
            case 35:
                if (aInfo != null && (aInfo instanceof String)) {
                    String info = (String) aInfo;
                    // Any String other than "NETWORK_NOT_CONNECTED" re-registers the push
                    // listener. Null or non-String info is ignored.
                    if (!(info.equals("NETWORK_NOT_CONNECTED")))
                        PushUtils.registerPushListener();
                }
                break;
        }
        // Returns 2 for every event, handled or not.
        return 2;
    }

    /**
     * Shows the error notification when a token is set and the feature is enabled.
     */
    public void showGcmErrorIfTokenSet() {
        if (token != null && ApplicationManager.isFeatureEnabled()) {
            PushHelper.showGcmErrorNotification();
        }
    }

    /**
     * This is method to fetch the token from cloud messaging provider.
     *
     * @return The FCM (Firebase Cloud Messaging) token.
     */
    public String fetchCloudToken() {
        String regId = FcmRegistrationFacade.getFcmId(ApplicationManager.getAppContext());
        // For devices that are not already registered on push.
        if (regId == null || regId.length() == 0) {
            return null;
        }
        return regId;
    }
}
