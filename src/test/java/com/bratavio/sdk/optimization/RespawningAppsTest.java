package com.bratavio.sdk.optimization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Apps that come back after a kill are counted each check and listed, most respawned first.
 */
@RunWith(RobolectricTestRunner.class)
public class RespawningAppsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        install("com.example.game", 10123);
        install("com.example.chat", 10124);
    }

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.uid = uid;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The processes the system reports as running. */
    private void running(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        int pid = 500;
        for (String packageName : packages) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid++, new String[]{packageName});
            process.uid = 10000 + pid;
            processes.add(process);
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(processes);
    }

    @Test
    public void appsThatComeBackAreListedMostRespawnedFirstAndUninstalledOnesDropped() {
        running("com.example.chat", "com.example.game", context.getPackageName());
        OptimizeFacade.calculateRespawningApps(context);
        OptimizeFacade.calculateRespawningApps(context);
        running("com.example.game", context.getPackageName());
        OptimizeFacade.calculateRespawningApps(context);

        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), OptimizeFacade.getAppsByType(context, 5));

        // a limit of one keeps the top app only
        assertEquals(Arrays.asList("com.example.game"), OptimizeFacade.getAppsByType(context, 1));

        // an app removed from the device leaves the list
        shadowOf(context.getPackageManager()).deletePackage("com.example.game");
        assertEquals(Arrays.asList("com.example.chat"), OptimizeFacade.getAppsByType(context, 5));
    }
}
