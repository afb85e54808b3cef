package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.optimization.db.AppUsageRecord;
import com.bratavio.platform.optimization.db.OptDbHelper;
import com.bratavio.platform.optimization.db.OptUninstalledAppsDb;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.optimization.ui.cards.AutoOptimizeCard;
import com.bratavio.platform.optimization.ui.cards.DeviceAwesomeCard;
import com.bratavio.platform.optimization.ui.cards.OptimizeNowCard;
import com.bratavio.platform.optimization.ui.cards.UninstallAppListFragment;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The optimization screen heads with the RAM state and the free percentage computed from
 * what the ActivityManager reports, and the optimization cards follow the RAM state. The list of
 * uninstalled apps names the apps still missing and forgets those installed again.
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
    public void optimizeNowCardLeftWhileOptimizingComesBackReadyToStartAgain() {
        ram(600L);
        OptimizeNowCard.optimizationFinished = false;
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OptimizeNowCard card = new OptimizeNowCard();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();

        // the user starts optimizing; the card's view is dropped, which stops the run, and built again
        card.getView().findViewById(ViewIds.btnAction).performClick();
        host.getSupportFragmentManager().beginTransaction().detach(card).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(card).commitNow();

        assertEquals(card.getString(OptimizationStrings.strings_opt_settings_optimize_now_card_action_btn),
                ((TextView) card.getView().findViewById(ViewIds.btnAction)).getText().toString());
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
    public void uninstalledAppsListShowsMissingAppsByNameAndDropsReinstalledOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(context);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        OptDbHelper.getInstance().createDatabase(context);
        // both apps were uninstalled through the app; Chat has been installed again since
        OptUninstalledAppsDb.insertUninstalledApp(new AppUsageRecord("Chat", "com.example.chat"));
        OptUninstalledAppsDb.insertUninstalledApp(new AppUsageRecord("Maps", "com.example.maps"));
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = "com.example.chat";
        chat.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        chat.applicationInfo.publicSourceDir = "/data/app/com.example.chat/base.apk";
        shadowOf(context.getPackageManager()).installPackage(chat);

        Intent intent = new Intent(context, BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", UninstallAppListFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(com.bratavio.platform.optimization.ViewIds.lstApps);
        // the list loads in the background, Chat's record first, so Maps's row comes after it
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 60 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            looper.idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
        }

        assertEquals(1, list.getChildCount());
        assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(ViewIds.tvTitle)).getText().toString());
        assertEquals(1, OptUninstalledAppsDb.getUninstalledApps().size());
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
