package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.optimization.ui.cards.AutoOptimizeCard;
import com.bratavio.platform.optimization.ui.cards.DeviceAwesomeCard;
import com.bratavio.platform.optimization.ui.cards.OptimizeNowCard;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The optimization screen heads with the RAM state and the free percentage computed from
 * what the ActivityManager reports, and the optimization cards follow the RAM state.
 */
@RunWith(RobolectricTestRunner.class)
public class RamStatusScreenTest {

    private static void ram(long availMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availMb << 20;
        memory.totalMem = 3072L << 20;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Shows the card, then lets the dashboard's pager drop its view and build it again, as when
     * the card leaves the screen and comes back.
     */
    private static <T extends Fragment> T rebuiltCard(T card) {
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(card).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(card).commitNow();
        return card;
    }

    /** Runs the main looper's tasks, a bounded number at a time, until the view shows the text. */
    private static void waitForText(TextView view, String expected) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 60 && !expected.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            for (int j = 0; j < 100 && !looper.isIdle(); j++) {
                looper.runOneTask();
            }
        }
    }

    @Test
    public void optimizeNowCardFollowsTheRamAfterItsViewIsBuiltAgain() throws Exception {
        ram(600L);
        OptimizeNowCard card = rebuiltCard(new OptimizeNowCard());
        TextView free = (TextView) card.getView().findViewById(ViewIds.tvSubText);

        // 2500 MB free of 3 GB is 81 %
        ram(2500L);
        OptimizationHelper.reportMemoryInfo(RuntimeEnvironment.getApplication());
        String expected = card.getString(OptimizationStrings.strings_opt_settings_optimize_now_card_subtext, "81%");
        waitForText(free, expected);

        assertEquals(expected, free.getText().toString());
    }

    @Test
    public void deviceAwesomeCardShowsTheRamStateItIsSent() throws Exception {
        ram(600L);
        // no event bus: the RAM event reaches the card only through the handle call below
        ApplicationManager.getInstance().setNotifierRegistry(null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceAwesomeCard card = new DeviceAwesomeCard();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        TextView state = (TextView) card.getView().findViewById(ViewIds.tvState);

        card.handle(96, OptimizationHelper.getMemoryInfo(RuntimeEnvironment.getApplication()));
        String expected = card.getString(OptimizationStrings.state_low);
        waitForText(state, expected);

        assertEquals(expected, state.getText().toString());
    }

    @Test
    public void deviceAwesomeCardFollowsTheRamAfterItsViewIsBuiltAgain() throws Exception {
        ram(600L);
        DeviceAwesomeCard card = rebuiltCard(new DeviceAwesomeCard());
        TextView state = (TextView) card.getView().findViewById(ViewIds.tvState);

        ram(2500L);
        OptimizationHelper.reportMemoryInfo(RuntimeEnvironment.getApplication());
        String expected = card.getString(OptimizationStrings.state_good);
        waitForText(state, expected);

        assertEquals(expected, state.getText().toString());
    }

    @Test
    public void autoOptimizeCardStaysEnabledAfterItsViewIsBuiltAgain() {
        ram(600L);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoOptimizeCard card = new AutoOptimizeCard();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();

        // the user turns auto-optimize on from the card, which then leaves the screen and comes back
        card.getView().findViewById(ViewIds.btnAction).performClick();
        host.getSupportFragmentManager().beginTransaction().detach(card).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(card).commitNow();

        assertEquals(View.INVISIBLE, card.getView().findViewById(ViewIds.btnAction).getVisibility());
    }

    @Test
    public void optimizationScreenShowsLowRam() {
        ram(600L);

        ScrOptSettings screen = Robolectric.buildActivity(ScrOptSettings.class).setup().get();

        // 600 MB free of 3 GB is 19 %: under 30 % the state is low
        assertEquals(screen.getString(OptimizationStrings.state_low),
                ((TextView) screen.findViewById(ViewIds.tvTitle2)).getText().toString());
        assertEquals(screen.getString(OptimizationStrings.strings_opt_settings_subtext, "19%"),
                ((TextView) screen.findViewById(ViewIds.tvTitle3)).getText().toString());
    }
}
