/*
 * Watches activities coming to the foreground and reacts when the top activity is a factory-reset
 * screen or an activity that handles the package DELETE intent. setup must run before resumes are
 * handled: it builds the watch list and a logcat reader for the "ActivityManager" tag, and destroy
 * clears both. When a watched activity appears, the reader's captured log is scanned newest first
 * for a line naming that activity and this app's package, and, depending on which features are
 * running, a toast or an admin block screen follows. headingForFactoryReset and _ignoreNext are
 * static, so all instances share them.
 */
package com.bratavio.platform.settings.backend;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bratavio.lib.logcat.reader.LogEntry;
import com.bratavio.lib.logcat.reader.LogcatException;
import com.bratavio.lib.logcat.reader.LogcatReader;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.PrivacySettingsUtil;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.utils.ActivityWatcher;
import com.bratavio.platform.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class UninstallMonitor extends ActivityWatcher
{
    /**
     * Set when a MasterClear activity is reached so the block screen fires once per visit, and
     * cleared only when a PrivacySettings or deviceinfo.Memory activity comes to the top.
     */
    public static boolean headingForFactoryReset = false;
    private static boolean _ignoreNext;
    private LogcatReader _reader;
    /**
     * Keys are flattened "package/class" names of activities that answer the DELETE intent.
     */
    private Map<String, ComponentName> _watchList;

    public void setup()
    {
        initWatchList();
        _ignoreNext = false;
        _reader = new LogcatReader("ActivityManager");
    }

    public void destroy()
    {
        unregister(this);
        _reader = null;
        _ignoreNext = false;
        _watchList = null;
    }

    public static void ignoreNext()
    {
        // Consumed by the next uninstall match on any instance, which then skips the block screen
        // once.
        _ignoreNext = true;
    }

    private void initWatchList()
    {
        ApplicationManager.getInstance();
        PackageManager localPackageManager = ApplicationManager.getAppContext().getPackageManager();
        Intent localIntent = new Intent("android.intent.action.DELETE");
        // The query only needs the "package" scheme to find uninstaller activities, so the package
        // part is left empty.
        localIntent.setData(Uri.fromParts("package", "", null));
        List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent, 0);
        this._watchList = new HashMap<>(localList.size());
        for (ResolveInfo localResolveInfo : localList)
        {
            String str = localResolveInfo.activityInfo.packageName;
            String name = localResolveInfo.activityInfo.name;
            ComponentName localComponentName = new ComponentName(str, name);
            // Keying by flattenToString lets activityResuming test topActivity.flattenToString()
            // directly against the map.
            this._watchList.put(localComponentName.flattenToString(), new ComponentName(str, name));
        }
    }

    @Override
    public void closingSystemDialogs(String paramString)
    {
    }

    @Override
    public void activityResuming(int paramInt)
    {
        // Becomes true only when the top activity is in the watch list.
        boolean bool = false;
        ApplicationManager.getInstance();
        ActivityManager localActivityManager = (ActivityManager) ApplicationManager.getAppContext().getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> runningTasks;
        ComponentName topActivity;
        int index;
        try
        {
            // 1 asks for the foreground task only. A null list or any exception skips the whole
            // check for this resume.
            runningTasks = localActivityManager.getRunningTasks(1);
            if (runningTasks == null)
                return;
            topActivity = null;
            index = 0;
        }
        catch (Exception localException)
        {
            return;
        }
        // With getRunningTasks(1) the list holds at most one task, so this loop runs at most once.
        for (; index < runningTasks.size(); index++)
        {
            topActivity = runningTasks.get(index).topActivity;
            if (ApplicationManager.getInstance().isFeatureRunning(3))
            {
                if ((topActivity.flattenToString().contains("PrivacySettings")) || (topActivity.flattenToString().contains("deviceinfo.Memory")))
                    headingForFactoryReset = false;
                if ((topActivity.flattenToString().contains("MasterClear")) && (!headingForFactoryReset))
                {
                    headingForFactoryReset = true;
                    PrivacySettingsUtil.enabled = true;
                    AntitheftUtil.setBlockOnSimChangeEnabled(true);
                    ApplicationManager.getInstance();
                    ApplicationManager.getAppContext().getString(StringIds.msg_at_report_reason_factory_reset);
                    AntitheftUtil.showBlockScreenForAdmin();
                    break;
                }
            }
            // Reached only when feature 3 is off or the top activity did not start the
            // factory-reset block.
            if (this._watchList.containsKey(topActivity.flattenToString()))
            {
                bool = true;
                break;
            }
        }
        if (bool)
        {
            try
            {
                List<LogEntry> entries = this._reader.dump();
                if ((entries != null) && (entries.size() != 0))
                {
                    this._reader.clear();
                    // Walk the captured log from the newest entry backwards
                    ListIterator<LogEntry> iterator = entries.listIterator(entries.size());
                    while (iterator.hasPrevious())
                    {
                        String message = iterator.previous().message;
                        // The short form abbreviates the class against its package, the form
                        // matched in the log lines.
                        if (message.contains(topActivity.flattenToShortString()))
                        {
                            ApplicationManager.getInstance();
                            // The trailing space stops a longer package sharing the prefix from
                            // matching, e.g. "com.example.app" does not match a line naming
                            // "com.example.apps".
                            if (message.contains(ApplicationManager.getAppContext().getPackageName() + " "))
                            {
                                // With feature 3 off, the scan ends here, showing only a toast
                                // when device admin is supported and active.
                                if (!ApplicationManager.getInstance().isFeatureRunning(3))
                                {
                                    if (DeviceAdminManager.isDeviceAdminSupported() && DeviceAdminManager.isAdminActive())
                                        UiUtils.showSuccessToast(StringIds.msg_device_admin_uninstall_toast, 1);
                                    break;
                                }
                                if (_ignoreNext)
                                {
                                    _ignoreNext = false;
                                    break;
                                }
                                ApplicationManager.getInstance();
                                boolean safeMode = ApplicationManager.getAppContext().getPackageManager().isSafeMode();
                                // Without feature 23, or in safe mode, no break happens and the
                                // scan goes on to older entries.
                                if ((ApplicationManager.getInstance().isFeatureRunning(23)) && (!safeMode))
                                {
                                    ApplicationManager.getInstance();
                                    ApplicationManager.getAppContext().getString(StringIds.msg_at_report_reason_uninstall);
                                    AntitheftUtil.showBlockScreenForAdmin();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception localLogcatException) // LogcatException, which LogcatReader throws undeclared
            {
            }
        }
    }
}
