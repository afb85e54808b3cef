package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;

/**
 * Started by WebSecurityService when the web security data was updated: sets the engine up again
 * with the current settings (WebSecurityService.checkStatus), so the new data is used.
 */
class UpdateWebsecThread extends Thread {
    final WebSecurityService owner;

    UpdateWebsecThread(WebSecurityService owner) {
        super("WebSecurityUpdateThread");
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean ok = WebSecurityService.checkStatus();
        LogHelper.log("WEB SECURITY", 1, "WebSecurityService : engine set up again after update : " + ok);
    }
}
