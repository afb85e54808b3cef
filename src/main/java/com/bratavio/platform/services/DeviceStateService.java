/*
 * Only onStart has behaviour: before Lollipop, it opens the permission wizard when accessibility
 * is not enabled for the app context. The other callbacks are empty, and handle returns 0 for
 * every code.
 */
package com.bratavio.platform.services;

import android.os.Build;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AccessibilityUtil;
import com.bratavio.platform.alerts.PermissionUtil;

public class DeviceStateService implements TransactionListener, EventListener, Handler2 {

    @Override
    public void onFinished() {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStart() {
		// before Lollipop, open the permission wizard while the own service is not enabled
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // This is reached only on API 14 and later, and then only if DeviceInfo reports a
            // version before Lollipop.
            if (!DeviceInfo.isLollipopOrLater() && !AccessibilityUtil.isAccessibilityEnabled(ApplicationManager.getAppContext())) {
                PermissionUtil.openPermissionWizard();
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public int handle(int eventCode, Object object) {
        return 0;
    }
}
