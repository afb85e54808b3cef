package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

/**
 * Has the web security engine check the URL the browser opened last (WebSecurityService.currentUrl,
 * with the second value of the browser event) off the event thread. WebSecurityService interrupts
 * the previous thread when a newer URL arrives.
 */
class ProcessUrlThread extends Thread {
    final WebSecurityService owner;

    ProcessUrlThread(WebSecurityService owner) {
        super("WebSecurityUrlThread");
        this.owner = owner;
    }

    @Override
    public void run() {
        String url = WebSecurityService.currentUrl;
        LogHelper.log("WEB SECURITY", 1, "WebSecurityService : scanning url");
        BlockWebsiteManager.scanUrl(url, WebSecurityService.currentTitle);
    }
}
