/*
 * Dashboard card that shows how full storage is and lets the user clean app caches from it.
 * onCreate registers the card for size reports under id 107 and schedules a cleaning 30 seconds
 * out. The clean button starts AlarmRegistrationTask on a worker thread. A size report tagged 105
 * then registers the card as clean listener and starts the clean. Completion reaches
 * onCleanFinished and is posted to the UI thread as CardUpdateRunnable. Stopping, closing and view
 * destruction all remove listener 105 and cancel that run.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.cleancache.CleanCacheLayouts;
import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.platform.cleancache.ViewIds;
import com.bratavio.platform.cleancache.scheduler.alarm.AlarmScheduler;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CacheSizeCallback;
import com.bratavio.sdk.cleancache.CleanCacheApi;

public class CleanCacheCardFragment extends DashboardCard implements View.OnClickListener, CacheCleanListener, CacheSizeCallback {


    private Button cleanButton;
    private Button stopButton;
    TextView actionDescText;
    private TextView subText;
    private TextView stateText;
    private TextView titleText;
    private Thread cleanThread;
    private FragmentActivity activity;
    private PackageManager packageManager;
    /**
     * Holds the last size reported by onCacheSizeCalculated for either id; showCleanResult picks
     * its message from it, and 0 means there is nothing to report.
     */
    long cleanedBytes = 0L;
    /**
     * Once true, setPage keeps the current page and only recolours the buttons; the stop button
     * and CardUpdateRunnable set it, and nothing here resets it.
     */
    boolean stopRequested = false;
    /**
     * Only the stop button sets this; together with a cleanedBytes of 0 it selects the interrupted
     * message.
     */
    private boolean cleanInterrupted = false;
    /**
     * Any button click sets this; onClosing cancels the clean only when it is true.
     */
    private boolean userClicked = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 107 tags size reports meant only for display, kept apart from id 105, which drives an
        // actual clean in onCacheSizeCalculated.
        CleanCacheApi.setCacheSizeCallback(this, 107);
        CleanCacheApi.scheduleCleaning(ApplicationManager.getAppContext(),
                                       30000L);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(CleanCacheLayouts.frg_card_cache_clean, container, false);
        setSummaryVisible(false);
        titleText = (TextView) view.findViewById(ViewIds.tvTitle);
        subText = (TextView) view.findViewById(ViewIds.tvSubText);
        stateText = (TextView) view.findViewById(ViewIds.tvState);
        actionDescText = (TextView) view.findViewById(ViewIds.tvActionDesc);
        cleanButton = (Button) view.findViewById(ViewIds.btnActionCleanCache);
        cleanButton.setOnClickListener(this);
        stopButton = (Button) view.findViewById(ViewIds.btnActionStop);
        stopButton.setVisibility(View.INVISIBLE);
        stopButton.setOnClickListener(this);
        int percentFilled = StorageCardHelper.getStoragePercent();
        int state = StorageCardHelper.getStorageState(percentFilled);
        // setPage recolours both buttons, so it must run after they are looked up above.
        setPage(state);
        stateText.setText(StorageCardHelper.getStateLabelRes(state));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanButton = null;
        stopButton = null;
        subText = null;
        stateText = null;
        actionDescText = null;
        titleText = null;
    }

    /**
     * Follows the clean button's permission branch, but when the check reports the permission
     * missing it broadcasts the storage action, whatever the OS version.
     */
    @Override
    public void onConfigClicked() {
        // Checking for storage permission
        if (!CleanCacheHelper.isSdCardPermissionMissing()) {
            PermissionUtil.clearPermissionState();
        } else {
            Intent intent = new Intent("com.bratavio.platform.ACTION_STORAGE");
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {
        LogHelper.log("SCAN_CACHE", 1, "On Animation Completed");
        // Loading is switched on before the result is drawn; CardUpdateRunnable switches it off
        // after a clean finishes.
        setDashboardLoading(true);
        notifyCardOpened();
        showCleanResult();
    }

    @Override
    public int getCardId() {
        return 20;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        return "Clean Cache" + getString(CleanCacheStrings.ga_clean_cache_card);
    }

    @Override
    public void refresh() {
        super.refresh();

        int percentFilled = StorageCardHelper.getStoragePercent();
        int state = StorageCardHelper.getStorageState(percentFilled);
        setPage(state);
        // percentFilled gets a percent sign before formatting, so 72 shows as "72%" in the
        // storage_left text; subText must already exist, so the view has to be created first.
        subText.setText(getString(CleanCacheStrings.storage_left, percentFilled + "%"));
        titleText.setText(StorageCardHelper.getStorageTitleRes());
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        packageManager = ApplicationManager.getInstance().getContext().getPackageManager();
    }


    @Override
    public void setPage(int state) {
        if (!stopRequested) {
            super.setPage(state);
        }
        // The incoming page state is mapped and then used as a colour resource id; the buttons are
        // recoloured even when stopRequested skipped the page change.
        state = CardStateMapper.mapToState(state);
        int btnTextColor = getResources().getColor(state);
        cleanButton.setTextColor(btnTextColor);
        stopButton.setTextColor(btnTextColor);
    }


    public void showCleaningState() {
        cleanButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        stateText.setText(ResourceUtils.getString(CleanCacheStrings.status_for_cleaning));
        subText.setVisibility(View.INVISIBLE);
        actionDescText.setVisibility(View.INVISIBLE);
        setSummaryVisible(false);
    }

    public void showCleanResult() {
        // getString and the views need an attached fragment, so a late call from the animation or
        // stop handling does nothing after detachment.
        if (isDetached() || !isAdded()) {
            return;
        }
        stopButton.setVisibility(View.INVISIBLE);
        int percentFilled = StorageCardHelper.getStoragePercent();
        titleText.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
        subText.setVisibility(View.VISIBLE);
        actionDescText.setVisibility(View.VISIBLE);
        setSummaryVisible(true);
        int state = StorageCardHelper.getStorageState(percentFilled);
        stateText.setText(StorageCardHelper.getStateLabelRes(state));
        setPage(StorageCardHelper.getStorageState(percentFilled));
        subText.setText(getString(CleanCacheStrings.storage_left, percentFilled + "%"));

        LogHelper.log("SCAN_CACHE", 1,
                      "cleanTaskInterrupted flag:" + cleanInterrupted);

        // A cleanedBytes of 0 after a stop shows the interrupted text, 0 without a stop shows the
        // empty-cache text, and any other value, such as 1048576, is formatted by SizeFormatter
        // into the success message.
        if (0L == cleanedBytes && cleanInterrupted) {
            actionDescText.setText(ResourceUtils.getString(CleanCacheStrings.cache_cleaning_interrupted));
        } else if (0L == cleanedBytes) {
            actionDescText.setText(ResourceUtils.getString(CleanCacheStrings.empty_cache_notification));
        } else {
            final String cleanedBytesString = SizeFormatter.formatDouble(cleanedBytes);
            actionDescText.setText(ResourceUtils.getFormattedString(
                                       CleanCacheStrings.cache_cleaned_success_msg, cleanedBytesString));
        }
    }

    @Override
    public void onCleanFinished(int callbackId) {
        // Only the card's own run, id 105, updates it; views must change on the UI thread, so the
        // update goes through the activity and is dropped when there is none.
        if (callbackId == 105) {
            activity = getActivity();
            if (null != activity) {
                activity.runOnUiThread(new CardUpdateRunnable(this));
            }
        }
    }


    @Override
    public void onClick(final View view) {
        userClicked = true;

        if (view.getId() == ViewIds.btnActionCleanCache) {
            // Storage permission is checked first
            if (!CleanCacheHelper.isSdCardPermissionMissing()) {
                PermissionUtil.clearPermissionState();
            } else if (DeviceInfo.isMarshmallowOrLater()) {
                CleanCacheHelper.openStorageSettings();
                notifyCardOpened();
                cleanButton.setVisibility(View.INVISIBLE);
                actionDescText.setText(ResourceUtils
                                       .getString(CleanCacheStrings.msg_cc_action_taken));
            } else {
                AppsFlyerTracker.trackEvent("type_cache",
                                            getString(CleanCacheStrings.ga_clean_cache_from_card));
                GoogleAnalyticsTracker.getInstance().sendEvent(
                    "Clean Cache",
                    "Functionality",
                    ResourceUtils.getString(CleanCacheStrings.ga_clean_cache_from_card), null);
                // The animation is paused and the cleaning layout is shown before the worker
                // starts; showCleaningState makes the stop button visible in this same call, which
                // then assigns cleanThread.
                pauseAnimation();
                showCleaningState();
                cleanThread = new Thread(new AlarmRegistrationTask(this));
                cleanThread.start();
                LogHelper.log("SCAN_CACHE", 1, "canceling alarm intents");
                // Alarms under the two request codes are cancelled, and the stored daily timestamp
                // for this card is removed from SecurePrefs.
                AlarmScheduler.cancelAlarm(100,
                                           179);
                SecurePrefs.remove2(ApplicationManager.getAppContext(),
                                    "Mobsec",
                                    "sys_time_for_clean_cache_card_daily");
            }
        } else if (view.getId() == ViewIds.btnActionStop) {
            LogHelper.log("SCAN_CACHE", 1, "Cancelled the cleaning process");
            GoogleAnalyticsTracker.getInstance().sendEvent(
                "Clean Cache", "Functionality",
                ResourceUtils.getString(CleanCacheStrings.ga_clean_cache_interrupted_from_card), null);
            // cleanThread is non-null here because the stop button becomes visible only in the
            // clean branch, which assigns it before returning.
            cleanThread.interrupt();
            cleanInterrupted = true;
            CleanCacheApi.removeCleanCallback(105);
            CleanCacheApi.cancelCleaning(105);
            refreshPage();
            showCleanResult();
            notifyCardOpened();
            // This is set after showCleanResult, so that call's setPage still changes the page
            // once and later calls keep it.
            stopRequested = true;
        }
    }

    @Override
    public void onClosing() {
        super.onClosing();
        LogHelper.log("SCAN_CACHE", 1, "onPreClose()");
        // Cards that were never clicked skip this, though onDestroyView still removes listener 105
        // and cancels that run; cleanThread can be null when the click took the settings branch.
        if (userClicked) {
            if (cleanThread != null) {
                cleanThread.interrupt();
            }
            refreshPage();
            CleanCacheApi.removeCleanCallback(105);
            CleanCacheApi.cancelCleaning(105);
            notifyCardOpened();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CleanCacheApi.removeCleanCallback(105);
        CleanCacheApi.cancelCleaning(105);
    }

    @Override
    public void onCacheSizeCalculated(long size, int callbackId) {
        // The size is stored before the id check, so reports for 105 and 107 both update
        // cleanedBytes, and any other id only stores it.
        cleanedBytes = size;
        if (callbackId == 105) {
            // The card registers as clean listener before cleanCache starts, so onCleanFinished
            // can receive id 105.
            CleanCacheApi.addCleanListener(this, 105);
            CleanCacheApi.cleanCache(ApplicationManager.getAppContext());
        } else if (callbackId == 107) {
            // A missing or finishing activity drops the display update.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new CacheSizeUpdater(this));
            }
        }
    }
}
