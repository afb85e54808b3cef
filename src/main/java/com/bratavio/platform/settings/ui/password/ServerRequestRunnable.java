package com.bratavio.platform.settings.ui.password;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

class ServerRequestRunnable implements Runnable {
    final EnterPasswordFragment fragment;
    private String secret;
    private String userName;

    public ServerRequestRunnable(EnterPasswordFragment fragment2, String userName2, String secret2) {
        this.fragment = fragment2;
        this.userName = userName2;
        this.secret = secret2;
    }

    @Override
    public void run() {
        // Uses the application context, so the call does not depend on the fragment still having
        // an activity.
        GalleryIntruderUtil.setData(ApplicationManager.getAppContext(), this.userName, this.secret, null);
    }
}
