package com.bratavio.platform.runningapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The foreground watcher reads at the shortest interval asked for: app lock (200 ms) joining while
 * web security (1000 ms) already polls hears of an app coming to the front within its own interval.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningAppManagerTest {

    /** Keeps the packages it is told have come to the front (event 121). */
    private static final class Seen implements Handler2 {
        final List<Object> packages = new ArrayList<>();

        @Override
        public int handle(int event, Object data) {
            if (event == 121) {
                packages.add(data);
            }
            return 2;
        }
    }

    private final Seen slow = new Seen();
    private final Seen fast = new Seen();

    @After
    public void tearDown() {
        RunningAppManager.getInstance().unregisterListener(slow);
        RunningAppManager.getInstance().unregisterListener(fast);
    }

    @Test
    public void shorterIntervalAppliesFromRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        RunningAppManager watcher = RunningAppManager.getInstance();
        watcher.registerListener(slow, 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        watcher.registerListener(fast, 200L);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.watched", System.currentTimeMillis(),
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(fast.packages.toString(), fast.packages.contains("com.example.watched"));
    }
}
