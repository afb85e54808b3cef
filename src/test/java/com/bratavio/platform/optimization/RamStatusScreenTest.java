package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The optimization screen heads with the RAM state and the free percentage computed from
 * what the ActivityManager reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RamStatusScreenTest {

    @Test
    public void optimizationScreenShowsLowRam() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 600L << 20;
        memory.totalMem = 3072L << 20;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        ScrOptSettings screen = Robolectric.buildActivity(ScrOptSettings.class).setup().get();

        // 600 MB free of 3 GB is 19 %: under 30 % the state is low
        assertEquals(screen.getString(OptimizationStrings.state_low),
                ((TextView) screen.findViewById(ViewIds.tvTitle2)).getText().toString());
        assertEquals(screen.getString(OptimizationStrings.strings_opt_settings_subtext, "19%"),
                ((TextView) screen.findViewById(ViewIds.tvTitle3)).getText().toString());
    }
}
