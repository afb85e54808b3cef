package com.bratavio.platform.alerts;

import android.content.Context;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.permission.PermissionSdk;

/**
 * The app's accessibility service seen from the features: whether it is switched on, and the
 * events it posts (event targets 60-62: window changes, browser URLs, ...).
 */
public class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /** Subscribes the handler to the accessibility events of the target. */
    public static void addEventListener(int targetId, Handler2 handler, int priority) {
        ApplicationManager.getInstance().addNotifier(targetId, handler, priority);
    }

    public static void removeEventListener(int targetId, Handler2 handler, int priority) {
        ApplicationManager.getInstance().removeNotifier(targetId, handler, priority);
    }

    /** True while the app's accessibility service is switched on. */
    public static boolean isMonitoringEnabled() {
        return isAccessibilityEnabled(ApplicationManager.getAppContext());
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return PermissionSdk.isPermissionGranted(context, "ACCESSIBILITY_SERVICE");
    }
}
