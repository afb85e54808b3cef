package com.bratavio.sdk.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.atomic.AtomicReference;

/**
 * Optimize now (stop background apps) and the RAM status through the optimization SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeManagerTest {

    private Context context;
    private ActivityManager activityManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = 10123;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Runs killRunningApps off the main thread, as the SDK requires. */
    private void killOnWorker(final ArrayList<String> ignore, final boolean aggressive) throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OptimizeManager.killRunningApps(context, ignore, aggressive);
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        worker.start();
        worker.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    @Test
    public void optimizeNowStopsOnlyThirdPartyApps() throws Exception {
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED);
        install("com.example.game", ApplicationInfo.FLAG_INSTALLED);

        killOnWorker(null, false);

        // the system app, this app and the vendor's own packages are skipped: the game is stopped
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
    }

    @Test
    public void appsTheUserIgnoresAreNotStopped() throws Exception {
        install("com.example.game", ApplicationInfo.FLAG_INSTALLED);
        ArrayList<String> ignore = new ArrayList<>();
        ignore.add("com.example.game");

        killOnWorker(ignore, false);

        assertNull(shadowOf(activityManager).getBackgroundPackage());
    }

    @Test(expected = RuntimeException.class)
    public void optimizeOnTheMainThreadIsRefused() throws Exception {
        OptimizeManager.killRunningApps(context, null, false);
    }

    @Test
    public void ramStatusIsReportedInKilobytes() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 2147483648L;
        memoryInfo.availMem = 536870912L;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);

        RamInfo ram = OptimizeManager.getMemoryInfo(context);

        assertEquals(2097152L, ram.totalRam);
        assertEquals(524288L, ram.availableRam);
    }
}
