/*
 * Runnable that refreshes the feature notification, but only when feature 31 is supported.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.quicksettings.notification.FeatureNotificationManager;

class QuickSettingsRefresher implements Runnable {

final QuickSettingsNotificationService service;

QuickSettingsRefresher(QuickSettingsNotificationService service)
{
    this.service = service;
}

@Override
public void run()
{
    // If feature 31 is not supported, run does nothing at all.
    if(ApplicationManager.getInstance().isFeatureSupported(31))
        FeatureNotificationManager.getInstance().updateNotification();
}
}
