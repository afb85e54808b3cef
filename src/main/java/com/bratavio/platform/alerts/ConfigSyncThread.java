/*
 * Worker thread that either sends the GCM id to the activation server or registers RdmManager for
 * events with a token, depending on whether a server URL was given. The constructor only stores
 * its arguments, and all work runs in run on the started thread.
 */
package com.bratavio.platform.alerts;

import com.bratavio.java.event.EventGateway;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.rdm.push.PushHelper;
import com.bratavio.platform.rdm.push.RdmManager;
import com.bratavio.platform.services.PushService;

/**
 * Synchronizes GCM configuration with the server.
 */
class ConfigSyncThread extends Thread {

    final String url;
    final String filePath;
    final PushRegistrationCallback owner;

    ConfigSyncThread(PushRegistrationCallback parent, String serverUrl, String token) {
        super();
        this.owner = parent;
        this.url = serverUrl;
        this.filePath = token;
    }

    @Override
    public void run() {
        RdmManager rdm = RdmManager.getInstance();
        ApplicationManager app = ApplicationManager.getInstance();
        EventSource build = app.getBuildInfo();

        // A URL path needs build info that reports server activation. The token path needs a null
        // URL, the default feature flag and a non-null token.
        if (url != null && build != null && build.isActivatedOnServer()) {
            EventGateway gw = app.getPolicyHandler();
            EventListener listener = (gw != null) ? gw.getFlag(15) : null;
            PushService svc = (listener != null) ? (PushService) listener : null;
            if (svc != null) {
                // The flag is cleared first so that isActivationUpdated reflects only this update
                // call; unregisterForEvents follows only a confirmed update.
                PushHelper.setActivationUpdated(false);
                PushHelper.updateGcmIdOnActivationServer(url);
                if (PushHelper.isActivationUpdated()) {
                    rdm.unregisterForEvents();
                }
            }
        } else if (url == null && FeatureFlags.isEnabledByDefault() && filePath != null) {
            rdm.setToken(filePath);
            rdm.registerForEvents();
            rdm.showGcmErrorIfTokenSet();
        }
    }
}
