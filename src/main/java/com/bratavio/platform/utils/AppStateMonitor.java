package com.bratavio.platform.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.settings2.NotificationMessages;

/**
 * Single instance that reacts to events through handle and, as a Runnable, posts the not-activated
 * notification.
 */
public class AppStateMonitor implements Handler2, Runnable {
    
    /**
     * The monitor instance.
     */
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    
    /**
     * Monitor private constructor.
     */
    private AppStateMonitor() {
        // Exact matches cover only these four levels. The call with 5 below runs on every level.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || 
                Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only on API levels 14 to 17.
            ApplicationManager.getInstance().notifyEvent(
                    17, this, 0);
        }

        ApplicationManager.getInstance().notifyEvent(
                5, this, 1000);
    }
    
    @Override
    public void run() {
        if (!SecurePrefs.getBoolean(ApplicationManager.getAppContext(),
                "Mobsec", "PREF_LICENSE_AGREED")) { 
            NotificationBuilder notif = new NotificationBuilder();
			notif.setNotificationId(14002);
			notif.setTitle(ResourceUtils.getString(AnalyticsStrings.app_name));
			notif.setText((CharSequence) ResourceUtils.getString(NotificationMessages.NOTIFICATION_NOT_ACTIVATED));
			notif.setFlags(Notification.FLAG_NO_CLEAR);
			// This may be null when the package has no launch intent.
			notif.setContentIntent(buildLaunchPendingIntent());
			NotificationHelper.showNotification(ApplicationManager.getAppContext(), notif);
            
        }
    }
    
    /**
     * Called on the tick event.
     * 
     * @param delay the value delivered with the event.
     */
    private void onTick(long delay) {
        // The delivered value is ignored.
        noOp();
    }
    
    /**
     * Called when an application's package is modified, updated or installed.
     * 
     * @param appInfo the broadcast information for the application.
     */
    private void onAppModified(AppInfo2 appInfo) {
        
        // React to modification of our package only.
        if(appInfo.getPackageName().equals(ApplicationManager.getInstance().
                getContext().getPackageName())) {
            
            LogHelper.log("MAIN", 1, 
                    "QhApplicationStateMonitor.onApplicationModified");
            
            // Cancel any pending callbacks.
            BackgroundHandler.newLooper().removeCallbacks(this);
            
            // Callback at 333ms intervals four times after modification.
            for(int i = 0; i < 4; ++i) {
                // Runs at 0, 333, 666 and 999 ms. Callbacks are removed first, so repeated
                // broadcasts still leave at most four pending runs.
                BackgroundHandler.newLooper().postDelayed(this, 333 * i);
            }
        }
    }
    
    @Override
    public int handle(int event, Object data) {
        
        switch(event) {
        case 27:
            // The data must be a Long; any other type throws ClassCastException.
            onTick((Long) data);
            break;
            
        case 50:
            onAppModified((AppInfo2) data);
            break;
            
        default:
            // Ignore other events by default.
            break;
        }
        // The same value is returned for every event, including ignored ones.
        return 2;
    }
    
    // Intentionally empty.
    public static final void noOp() { }
    
    /**
     * Builds up the {@link PendingIntent} to launch the application.
     * 
     * @return PendingIntent to launch the application.
     */
    public PendingIntent buildLaunchPendingIntent() {
        PendingIntent intent = null;
        Intent launchIntent = ApplicationManager.getAppContext().getPackageManager().
                getLaunchIntentForPackage(ApplicationManager.getAppContext().getPackageName());
        
        // Returns null when the package has no launch intent.
        if(launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = PendingIntent.getActivity(ApplicationManager.getInstance().
                    getContext(), 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        
        return intent;
    }
}
