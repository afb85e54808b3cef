package com.bratavio.platform.settings.ui.password;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

class ServerRequestRunnable implements Runnable {
    final EnterPasswordFragment fragment;
    private String secret;
    private String userName;

    public ServerRequestRunnable(EnterPasswordFragment fragment, String userName, String secret) {
        this.fragment = fragment;
        this.userName = userName;
        this.secret = secret;
    }

    @Override
    public void run() {
        // Uses the application context, so the call does not depend on the fragment still having
        // an activity.
        GalleryIntruderUtil.setData(ApplicationManager.getAppContext(), this.userName, this.secret, null);
    }
}
