/*
 * Builds the optimization settings list, routes taps on its rows to other screens or setting
 * changes, and keeps the activity's title bar showing the current RAM state. Rows are added in
 * onCreate. Each click is dispatched on the item's view type, with cases 0 to 5 using the same
 * numbers as the first constructor arguments given here. The RAM header is drawn once in
 * onViewCreated and redrawn when notifier 45, registered in onCreate and removed in onDestroy,
 * delivers event 96 with a MemoryInfo. handle only posts a RamCardEventTask to the main looper;
 * processQhEvent acts on event 96 and ignores other codes.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ads.AdConfig;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.settings.TextSettingItem;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleSettingItem;

public class OptimizationSettingsFragment extends SettingsFragment implements Handler2 {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        addItem(new StringSettingItem(1,
                getString(OptimizationStrings.strings_opt_settings_listitem_title_optimize_now),
                getString(OptimizationStrings.strings_opt_settings_listitem_desc_optimize_now))
                .setChecked(true).setSelectable(true));
        addItem(new TextItem(0, getString(OptimizationStrings.strings_opt_settings_listitem_title_summary))
                .applyEnabled(true));
        ToggleSettingItem item3 = new ToggleSettingItem(2,
                getString(OptimizationStrings.strings_opt_settings_listitem_title_auto_optimize),
                getString(OptimizationStrings.strings_opt_settings_listitem_desc_auto_optimize),
                OptimizationSettings.isAutoOptimizeEnabled(getActivity()));
        addItem(item3);
        addItem(new TextItem(3,
                OptimizationUiHelper.isPreNougat()
                        ? getString(OptimizationStrings.strings_opt_settings_listitem_title_installed_apps)
                        : getString(OptimizationStrings.strings_opt_settings_listitem_title_installed_apps_above_N)));
        addItem(new TextItem(4, getString(OptimizationStrings.strings_opt_settings_listitem_title_uninstalled_apps)));
        addItem(new StringSettingItem(5,
                getString(OptimizationStrings.strings_opt_settings_listitem_title_format_phone),
                getString(OptimizationStrings.strings_opt_settings_listitem_desc_format_phone))
                .setChecked(true));

        // The ad row is added only when ads are enabled. Its number 6 has no case in
        // onSettingItemClick, so tapping it falls to default and does nothing.
        if (AdConfig.isAdEnabled()) {
            addItem(new TextSettingItem(6, getString(OptimizationStrings.ad_optimize_settings))
                    .setChecked(true));
        }

        // Paired with removeNotifier(45, this, 0) in onDestroy; both pass this fragment.
        ApplicationManager.getInstance().addNotifier(45, this, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result of reportMemoryInfo is drawn right away, so the header is filled without
        // waiting for a ram-state event.
        showRamState(OptimizationHelper.reportMemoryInfo(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ApplicationManager.getInstance().removeNotifier(45, this, 0);
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int pos, View view, SettingsItem item,
            SettingViewHolder holder) {
        // Cases 0, 1, 3 and 4 open BaseActionBarActivity hosting the fragment named in
        // EXTRA_FRAGMENT_NAME. CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task,
        // clearing activities above it and handing it the intent, instead of stacking a new one.
        switch (item.getViewType()) {
        case 0: {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_FRAGMENT_NAME", SummaryFragment.class.getName());
            startActivityForResult(intent, 1);
            break;
        }
        case 1: {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FRAGMENT_NAME", OptimizeNowFragment.class.getName());
            intent.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);
            // Request codes 0 and 1 are not checked in onActivityResult; both lead to the same
            // memory report.
            startActivityForResult(intent, 0);
            break;
        }
            // auto optimize settings
        case 2: {
            // The cast expects rows of view type 2 to be bound to a checkbox holder; any other
            // holder type throws ClassCastException here.
            SettingCheckBoxViewHolder holder2 = (SettingCheckBoxViewHolder) holder;
            // The new value is the inverse of what the checkbox shows now. It is written to the
            // item, the checkbox and the stored settings, then sent to analytics as the text true
            // or false.
            boolean checked = !holder2.checkBox.isChecked();
            ((ToggleSettingItem) item).checked2 = checked;
            holder2.checkBox.setChecked(checked);
            OptimizationSettings.setAutoOptimizeEnabled(getActivity(), checked);
            GoogleAnalyticsTracker.getInstance().sendEvent("Optimization",
                    "Setting Changed",
                    getString(OptimizationStrings.analytics_opt_settings_auto_optimize_changed, checked + ""),
                    null);
            break;
        }
        case 3: {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_FRAGMENT_NAME", InstalledAppsFragment.class.getName());
            // Unlike cases 0 and 1, which are started for a result, these screens are opened
            // through launchIntent.
            launchIntent(intent);
            break;
        }
        case 4: {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_FRAGMENT_NAME", UninstallAppListFragment.class.getName());
            launchIntent(intent);
            break;
        }
        case 5:
            LogHelper.log("OPTIMIZATION",
                    1, "OptSettings: click on format phone");
            LogHelper.log("OPTIMIZATION",
                    1, "OptSettings: launching backup screen");
            RdmBackupManager.launchFormatBackupScreen();
            GoogleAnalyticsTracker.getInstance().sendEvent("Optimization",
                    "Functionality",
                    getString(OptimizationStrings.analytics_opt_settings_format_clicked), null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned MemoryInfo is dropped here; within this class the header is redrawn only by
        // onViewCreated and by event 96 in processQhEvent.
        OptimizationHelper.reportMemoryInfo(getActivity());
    }

    private void showRamState(MemoryInfo ramState) {
        String title = getString(OptimizationStrings.strings_opt_settings_title);
        int level = ramState.percent;
        String summary = ramState.stateText;

        // The percent gets a percent sign and is formatted into the subtext string, so a percent
        // of 63 supplies "63%".
        String footer = getString(OptimizationStrings.strings_opt_settings_subtext, (level + "%"));

        // Any failure here, such as a host that is not a BaseActionBarActivity or a null activity
        // after detachment, is logged and leaves the titles unchanged.
        try {
            ((BaseActionBarActivity) getActivity()).setTitles(title, summary, footer);
        } catch (Exception x) {
            LogHelper.log("OPTIMIZATION",
                    5, "OptSettings: Error setting title", x);
        }
    }

    @Override
    public int handle(int qhEvent, Object eventObject) {
        LogHelper.log("OPTIMIZATION",
                1, "OptSettings: Got qhEvent=" + qhEvent);
        // The event is posted as a RamCardEventTask on the main looper, so handle returns 2 right
        // away without waiting for the task to run.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RamCardEventTask(this, qhEvent, eventObject));
        return 2;
    }

    int processQhEvent(int qhEvent, Object eventObject) {
        LogHelper.log("OPTIMIZATION",
                1, "OptSettings: processing qhEvent = " + qhEvent);
        // A posted task can run after the fragment has been detached, for instance after
        // onDestroy, so a fragment that is not added returns 3 without touching the UI.
        if (!isAdded()) {
            LogHelper.log("OPTIMIZATION",
                    5, "Fragment is not added. not processing the event = " + qhEvent);
            return 3;
        }
        switch (qhEvent) {
        case 96:
            LogHelper.log("OPTIMIZATION",
                    1, "OptSettings: Got ram state changed event: " + eventObject);
            // A null or non-MemoryInfo payload also returns 3; any other event code returns 2 with
            // no effect.
            if (!(eventObject instanceof MemoryInfo)) {
                LogHelper.log("OPTIMIZATION",
                        5, "OptSettings: Failed to cast eventObject into Ram state info");
                return 3;
            }
            showRamState((MemoryInfo) eventObject);
            break;
        default:
            break;
        }
        return 2;
    }

    @Override
    public String getAnalyticsName() {
        // The prefix is joined to the screen-name string with no separator.
        return "Optimization"
                + getString(OptimizationStrings.analytics_opt_settings_screen_name);
    }
}
