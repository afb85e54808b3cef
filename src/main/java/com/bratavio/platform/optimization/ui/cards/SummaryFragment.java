/*
 * Shows total, used and available RAM as text and as a progress chart, and redraws them when a
 * RAM-state event arrives. onCreate registers the fragment as a notifier for 45, and onDestroy
 * removes that registration with the same arguments. onCreateView binds the views and draws the
 * current memory report straight away. handle passes each event to the main looper inside a
 * PostedCallback. processQhEvent ignores events while the fragment is not added and feeds event
 * 96, when it carries a MemoryInfo, into showRamState.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.charting.charts.ProgressView;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.optimization.ColorResources;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;

public class SummaryFragment extends BaseFragment implements Handler2 {
    ProgressView ramChart;
    TextView totalRamView;
    TextView usedRamView;
    TextView availableRamView;
    /**
     * Last availableRam value drawn; despite its name it caches available RAM, and showRamState
     * skips all view updates while the value is unchanged.
     */
    private long lastTotalRam = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ApplicationManager.getInstance().addNotifier(45, this, 0);
    }

    /*
     * Called to create the view for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle bundle) {
        LogHelper.log("OPTIMIZATION", 1, "SummaryScreen: on create view");
        View optSummaryHome = layoutInflater.inflate(LayoutIds.frg_opt_summary2,
                viewGroup, false);

        ramChart = (ProgressView) optSummaryHome.findViewById(ViewIds.pvRam);
        totalRamView = (TextView) optSummaryHome.findViewById(ViewIds.tvTotalRam);
        usedRamView = (TextView) optSummaryHome.findViewById(ViewIds.tvUsedRam);
        availableRamView = (TextView) optSummaryHome.findViewById(ViewIds.tvAvailableRam);
        // Reset so that newly inflated views get drawn on the first showRamState call, unless
        // available RAM is reported as 0.
        lastTotalRam = 0;

        // Must come after the views above are bound, because showRamState writes to all four of
        // them.
        showRamState(OptimizationHelper.reportMemoryInfo(getActivity()));

        return optSummaryHome;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(OptimizationStrings.strings_opt_settings_summary_title));
    }

    @Override
    public void onDestroy() {
        LogHelper.log("OPTIMIZATION", 1,
                "SummaryScreen: on destroy");
        super.onDestroy();
        ApplicationManager.getInstance().removeNotifier(45, this, 0);
    }

    private void showRamState(MemoryInfo memoryInfo) {
        if (lastTotalRam != memoryInfo.availableRam) {
            lastTotalRam = memoryInfo.availableRam;
            LogHelper.log("OPTIMIZATION", 1,
                    "SummaryScreen: set ram data");
            // Values are shifted left by 10, that is multiplied by 1024, before formatting; a
            // totalRam of 4096 becomes 4194304.
            totalRamView.setText(OptimizationHelper.formatMemory(MemoryInfo.totalRam << 10));
            // Used RAM is derived as total minus available: with total 4096 and available 1536,
            // 2560 is shifted to 2621440 before formatting.
            usedRamView.setText(OptimizationHelper.formatMemory((MemoryInfo.totalRam - memoryInfo.availableRam) << 10));
            availableRamView.setText(OptimizationHelper.formatMemory(memoryInfo.availableRam << 10));

            ramChart.setHeaderTextVisibility(View.GONE);
            ramChart.setColors(OptimizationHelper.getColor(getActivity(), ColorResources.chart_orange),
                    OptimizationHelper.getColor(getActivity(), ColorResources.chart_light_sky_blue));
            // The chart's first value is 100 minus percent, so a report with percent 30 gives 70.
            ramChart.setProgressValues(100 - memoryInfo.percent, "", "",
                    getString(OptimizationStrings.strings_opt_settings_summary_used_ram_percent),
                    getString(OptimizationStrings.strings_opt_settings_summary_available_ram_percent));
            // Animation starts only after colors and values are set, so it runs toward the new
            // values.
            ramChart.animateProgress();
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Optimization" + getString(OptimizationStrings.analytics_opt_summary_screen_name);
    }

    @Override
    public int handle(int qhEvent, Object eventObject) {
        LogHelper.log("OPTIMIZATION", 1,
                "SummaryScreen: Got qhEvent = " + qhEvent);
        // Post to the main thread; processing the event updates views.
        new Handler(Looper.getMainLooper())
                .post(new PostedCallback(this, qhEvent, eventObject));
        // Returns 2 at once, before the posted work has run, so the value does not reflect how the
        // event was processed.
        return 2;
    }

    int processQhEvent(int qhEvent, Object eventObject) {
        LogHelper.log("OPTIMIZATION", 1,
                "SummaryScreen: processing qhEvent = " + qhEvent);
        // Status stays 3 when the fragment is not added or event 96 carries no MemoryInfo. It
        // becomes 2 otherwise, including for every event other than 96.
        int status = 3;
        // Views are only touched while the fragment is added; a posted event can arrive after it
        // has been detached.
        if (!isAdded()) {
            LogHelper.log("OPTIMIZATION", 5,
                    "Fragment is not added. not processing the event = " + qhEvent);
        } else {
            status = 2;
            switch (qhEvent) {
                case 96:
                    LogHelper.log("OPTIMIZATION", 1,
                            "SummaryScreen: Got ram state changed event");
                    // instanceof also rejects a null payload, which then takes the failure branch.
                    if (eventObject instanceof MemoryInfo) {
                        showRamState((MemoryInfo) eventObject);
                    } else {
                        LogHelper.log("OPTIMIZATION", 5,
                                "SummaryScreen: Failed to cast eventObject into Ram state info");
                        status = 3;
                    }
                    break;

                default:
                    // Don't care of other events.
                    break;
            }
        }
        return status;
    }
}
