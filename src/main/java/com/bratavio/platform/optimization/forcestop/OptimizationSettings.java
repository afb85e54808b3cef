/*
 * Keeps the optimization feature's stored state (auto-optimize flag, optimization count,
 * timestamps, tips index, one-tap flag, app sort type and invite data) as static accessors over
 * one private SharedPreferences file, so all callers share the same values across process
 * restarts. Each setter writes with apply(), so the new value is visible in memory at once while
 * the disk write finishes in the background. Each getter returns a fixed default when its key was
 * never written. Turning auto-optimize on or off also schedules or cancels the repeating work of
 * an OptimizationService looked up through ApplicationManager. A one-time migration renames an
 * older preference file holding these keys to the current file name.
 */
package com.bratavio.platform.optimization.forcestop;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

import java.io.File;
import java.util.Date;

public class OptimizationSettings {
    
    /**
     * Time span within which a previous optimization still counts as recent
     */
    private static long optimizeIntervalMillis = 60000L;
    
    /**
     * Every accessor goes through this helper, so all keys live in one file. Its name must match
     * the literal "OptimizationSharedPrefs.xml" used by migrateLegacyPreferences, or migrated
     * values would land in a file nothing reads.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences("OptimizationSharedPrefs", Context.MODE_PRIVATE);
    }
    
    /**
     * Clears the auto-optimize flag (which also cancels scheduled work), the optimization count
     * and both card times. The recent and start times, tips index, one-tap flag, sort type and
     * invite data keep their values.
     */
    public static void resetOptimizationSettings(Context context) {   
        setAutoOptimizeEnabled(context, false);     
        setTimesOptimized(context, 0);        
        setUninstallAppsCardTime(context, 0);
        setRespawningAppsCardTime(context, 0);
    }
    
    public static void setAutoOptimizeEnabled(Context context, boolean enabled)
    {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // The flag is saved before the service is touched, so it persists even if the lookup below
        // fails.
        QHSharedPreferences.edit().putBoolean("KEY_AUTO_OPTIMIZE_ENABLED", enabled).apply();
        
        try {
            // Any failure here is caught and only logged, such as the returned object not being an
            // OptimizationService or a null along the chain. The saved flag and the scheduled work
            // can then disagree.
            final OptimizationService optimizationService = (OptimizationService)ApplicationManager
                    .getInstance().getPolicyHandler().getFlag(14);
            
            if(enabled) {
                optimizationService.scheduleRepeating();
            }
            else {
                optimizationService.cancelOptimizationWork();
            }
            
        } catch (Exception e) {
            LogHelper.logException("OPTIMIZATION", 5, "OptimizationSettings: Error getting optimization service", e);
        } 
        
    }
    
    public static boolean isAutoOptimizeEnabled(Context context)
    {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        return QHSharedPreferences.getBoolean("KEY_AUTO_OPTIMIZE_ENABLED", false);
    }
    
    public static void setTimesOptimized(Context context, int no)
    {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putInt("KEY_NO_OF_TIMES_OPTIMIZED", no).apply();
    }
    
    public static int getTimesOptimized(Context context)
    {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        return QHSharedPreferences.getInt("KEY_NO_OF_TIMES_OPTIMIZED", 0);
    }
    
    public static void setRecentOptimizationTime(Context context)
    {
        // Wall-clock time is stored because wasRecentlyOptimized compares it against
        // System.currentTimeMillis().
        long time = System.currentTimeMillis();
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        
        LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
                + "Setting last optimization performed time to: " + new Date(time).toString());
        
        QHSharedPreferences.edit().putLong("KEY_RECENT_OPTIMIZATION_TIME", time).apply();
    }
    
    public static boolean wasRecentlyOptimized(Context context)
    {
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // A missing key reads as 0, so the gap from now is far above the interval and an install
        // that never optimized counts as not recent.
        long timeOptimized = QHSharedPreferences.getLong("KEY_RECENT_OPTIMIZATION_TIME", 0);
        long timeNow = System.currentTimeMillis();
        
        // Example: optimized at 1,000,000 ms and checked at 1,045,000 ms gives 45,000 < 60,000, so
        // true. Checked at 1,070,000 ms, the gap is 70,000 and the method returns false.
        if (timeNow - timeOptimized < optimizeIntervalMillis) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
            + "Already optimized at " + new Date(timeOptimized).toString());

            return true;
        }

        return false;
    }
    
    public static void setUninstallAppsCardTime(Context context, long time)
    {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putLong("KEY_UNINSTALL_APPS_CARD_TIME", time).apply();
    }
    
    public static long getUninstallAppsCardTime(Context context)
    {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // Returns 0 until a card time has been stored, the same value resetOptimizationSettings
        // writes.
        return QHSharedPreferences.getLong("KEY_UNINSTALL_APPS_CARD_TIME", 0);
    }
    
    public static void setTipsIndex(Context context, int index)
    {
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putInt("KEY_TIPS_INDEX", index).apply();
    }
    
    public static int getTipsIndex(Context context)
    {
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // Returns 0 until an index is stored; callers decide how the index maps to a tip.
        return QHSharedPreferences.getInt("KEY_TIPS_INDEX", 0);
    }
    
    public static void setOptimizationStartTime() {
        
        long time = System.currentTimeMillis();
        
        // Unlike the other accessors, this takes its context from
        // ApplicationManager.getAppContext() instead of a parameter, so it depends on that call
        // returning a usable context.
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(ApplicationManager.getAppContext());
        
        LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
                + "Setting optimization service start time to: " + new Date(time).toString());
        
        QHSharedPreferences.edit().putLong("KEY_OPTIMIZATION_START_TIME", time).apply();
    }
    
    public static long getOptimizationStartTime() {
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(ApplicationManager.getAppContext());
        // Returns 0 when no start time has been recorded.
        return QHSharedPreferences.getLong("KEY_OPTIMIZATION_START_TIME", 0);
    }
    
    public static void setRespawningAppsCardTime(Context context, long time) {
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putLong("KEY_RESPAWNING_APPS_CARD_TIME", time).apply();
    }
    
    public static long getRespawningAppsCardTime(Context context) {
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        return QHSharedPreferences.getLong("KEY_RESPAWNING_APPS_CARD_TIME", 0);
    }


    public static void setOneTapEnabled(Context context, boolean enabled) {        
        
        LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
            + "Setting one tap enabled = " + enabled);
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putBoolean("KEY_ONE_TAP_ENABLED", enabled).apply();
    }

    public static boolean isOneTapEnabled(Context context) {        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // Defaults to false, so one-tap is off until explicitly enabled.
        return QHSharedPreferences.getBoolean("KEY_ONE_TAP_ENABLED", false);
    }
    
    /********************************
     * AppManager preferences
     ********************************/
    
    public static void setAppsSortType(Context context, int sortBy) {
        LogHelper.log("OPTIMIZATION", 3, 
                "OptimizationSettings: setAppsSortType() : Sort Type: " + sortBy);
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putInt("KEY_APPS_SORT_TYPE", sortBy).apply();
    }
    
    public static int getAppsSortType(Context context) {
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // Returns 0 until a sort type is saved; the meaning of each value is up to the callers.
        return QHSharedPreferences.getInt("KEY_APPS_SORT_TYPE", 0);
    }

    public static void setAppInviteReceived(Context context, boolean received) {
        LogHelper.log("OPTIMIZATION", 3, "OptimizationSettings: setAppInviteReceived() : " + received);    
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putBoolean("KEY_APP_INVITE_RECEIVED", received).apply();
    }
    
    public static boolean isAppInviteReceived(Context context) {
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        return QHSharedPreferences.getBoolean("KEY_APP_INVITE_RECEIVED", false);
    }
    
    public static void setAppInviteSenderName(Context context, String senId) {
        LogHelper.log("OPTIMIZATION", 3, "OptimizationSettings: setAppInviteSenderName() : " + senId);    
        
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        QHSharedPreferences.edit().putString("KEY_APP_INVITE_SENDER_NAME", senId).apply();
    }
    
    public static String getAppInviteSenderName(Context context) {
        SharedPreferences QHSharedPreferences = OptimizationSettings.getPrefs(context);
        // Returns null, not an empty string, when no sender name was stored.
        return QHSharedPreferences.getString("KEY_APP_INVITE_SENDER_NAME", null);
    }
    
    /**
     * Only databases at version 3 or below trigger the scan, so on later versions this method does
     * nothing.
     */
    public static void migrateLegacyPreferences(Context context, int existingDBVersion) {
        /*
        * Looks in /data/data/<package name>/shared_prefs/ for an older preference
        * file holding optimization keys and renames it to "OptimizationSharedPrefs.xml".
        */
        if (existingDBVersion <= 3) {
            try {
                File sharedPrefsFolder = new File(context.getApplicationInfo().dataDir, "shared_prefs");

                if (sharedPrefsFolder.exists()) {
                    // listFiles() can return null, for example when the path cannot be read as a
                    // directory. The resulting exception is caught and logged by the outer
                    // handler.
                    for (File f : sharedPrefsFolder.listFiles()) {
                        // The suffix test ignores case, and the substring strips exactly four
                        // characters, so "Settings.xml" yields the preference name "Settings".
                        if (f.getName().toUpperCase().endsWith(".XML")) {
                            String prefName = f.getName().substring(0,
                                    f.getName().length() - 4);

                            LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
                                    + "preference file = " + prefName);
                            
                            // Opening each file by name loads it so its keys can be checked. Files
                            // are visited in whatever order listFiles returns.
                            SharedPreferences prefs = context.getSharedPreferences(prefName,
                                    Context.MODE_PRIVATE);
                            // A file counts as the legacy store only if it holds one of these two
                            // marker keys. Other optimization keys on their own do not qualify.
                            if (prefs.contains("KEY_RECENT_OPTIMIZATION_TIME")
                                    || prefs.contains("KEY_AUTO_OPTIMIZE_ENABLED")) {
                                
                                LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
                                        + "optimization preference found = " + prefName);

                                /* 
                                 * For migrating the previous shared preference, 
                                 * we merely need to rename the file to the new
                                 * name that we have given to the preference file.
                                 */
                                StorageFile oldPreferenceFile = new StorageFile(f.getAbsolutePath());
                                // Moving the whole file, rather than copying keys one by one,
                                // carries every stored value across under the name getPrefs uses.
                                oldPreferenceFile.renameTo(context,
                                        "OptimizationSharedPrefs.xml");
                                
                                LogHelper.log("OPTIMIZATION", 1, "OptimizationSettings: "
                                        + "successfully renamed preference to = " + 
                                        oldPreferenceFile.getName());
                                // Only the first matching file is renamed. Any later files holding
                                // the same keys are left untouched.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during migration is logged and swallowed, so the caller carries on
                // with whichever preference file exists.
                LogHelper.logException("OPTIMIZATION", 5,
                        "OptimizationSettings: Error on upgrade", e);
            }
        }
    }
}
