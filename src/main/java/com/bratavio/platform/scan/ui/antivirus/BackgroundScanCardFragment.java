/*
 * Runs a dashboard card that starts, follows and cancels an antivirus scan, then shows the
 * unresolved threats one at a time. A click on the primary button calls startScan, which starts
 * the scan through ScanHelper and runs pollRunnable on a main-looper handler; updateScanProgress
 * turns each ScanProgress into text and marks the scan completed in ScanHelper at 100 percent.
 * onResume reattaches to a scan that is still running or has finished, and onScanComplete builds
 * threatList and shows the entry at threatIndex. The arrows page through the list, the primary
 * button uninstalls or disables the shown app, and the secondary button ignores it. Scan state
 * lives in two places: ScanHelper's shared state and the local scanState, which records an
 * interruption made from this card.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.scan.ColorResources;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.ui.ScanHelper;
import com.bratavio.platform.scan.ui.ScanState;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.scan.ui.model.ThreatEntry;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ScanProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Card with id 17 that is its own click listener for every button, arrow and checkbox, and is
 * registered under the same id as a Handler2 only while threats are shown.
 */
public class BackgroundScanCardFragment extends DashboardCard implements View.OnClickListener, Handler2 {
    private Button primaryButton;
    private Button secondaryButton;
    private TextView stateText;
    private TextView titleText;
    private TextView subText;
    private TextView fileCountText;
    private TextView timeText;
    private TextView actionDescText;
    private ViewGroup fileDetailsLayout;
    private ViewGroup threatDetailsLayout;
    private TextView threatTitle;
    private TextView threatDescription;
    private TextView threatTypeText;
    private ImageView threatIcon;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private CheckBox doNotShowCheckBox;
    /**
     * Local copy of the scan state. cancelScan sets it to scanning_interupted, startScan sets it
     * to scanning, and onResume sets it to idel before showing results. updateScanProgress and
     * onScanComplete compare it alongside ScanHelper.getState().
     */
    private ScanState scanState;
    private CardAnimationView animationView;
    /**
     * Created lazily on the application's main looper by onResume or startScan; it stays null
     * until one of them runs, so each use checks for null first.
     */
    Handler handler;
    /**
     * Package whose uninstall or disable screen was last opened; onActivityResult reads it for
     * request code 4.
     */
    private String pendingPackage;
    /**
     * Threat now on screen, set only by updateVirusList from threatList at threatIndex; the
     * uninstall, disable and ignore actions all read its packageName.
     */
    private ApplicationThreat currentThreat;
    /**
     * Entries shown after a scan, rebuilt by loadUnresolvedThreats each time onScanComplete runs;
     * it stays null until then.
     */
    private ArrayList<ThreatEntry> threatList;
    private View actionInclude;
    private LinearLayout actionButtonsLayout;
    /**
     * Poller built with this fragment; onResume posts it on the handler and startScan runs it once
     * directly.
     */
    Runnable pollRunnable = new ScanFinishPoller(this);
    /**
     * Position in threatList of the shown threat. The arrows keep it between 0 and size minus 1;
     * onScanComplete and a successful ignore reset it to 0.
     */
    private int threatIndex = 0;

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
        // Once the card animation ends, the category is reset to 6 with the current virus
        // protection status.
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onAnimationCompleted()");
        animationView.setAnimationCategory(6, ScanUtil.getVirusProtectionStatus(), false);
    }

    @Override
    public void onConfigClicked() {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onSummary()");
        // Opens ScanUi with the settings fragment's class name as an extra. NEW_TASK plus
        // SINGLE_TOP reuse the activity if it is already on top.
        Intent intent = new Intent(getActivity(), ScanUi.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ScanSettingsFragment.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClosing() {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onPreClose()");
        super.onClosing();
    }

    @Override
    public int getCardId() {
        // Same id that onScanComplete passes to addNotifier and onDestroy passes to
        // removeNotifier.
        return 17;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        // The prefix is joined directly to the resource text, with no separator added.
        return "Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_card_background_scan_off);
    }

    @Override
    public void onCreate2(Bundle bundle) {
        super.onCreate2(bundle);
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onCreate()");
        // Scan helpers are prepared when the fragment is created; startScan calls initScan again
        // before each scan.
        ScanHelper.initScan();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onCreateView()");
        View view = inflater.inflate(ScanLayouts.frg_av_card_background_scan_now, container, false);
        fileDetailsLayout = view.findViewById(ViewIds.rlFileScandetails);

        timeText = view.findViewById(ViewIds.tvTime);
        fileCountText = view.findViewById(ViewIds.tvFileCount);

        titleText = view.findViewById(ViewIds.tvTitle);
        stateText = view.findViewById(ViewIds.tvState);
        stateText.setText(ResourceUtils.getString(ScanConstants.lbl_av_status_phone_not_secure1));
        subText = view.findViewById(ViewIds.tvSubText);
        actionDescText = view.findViewById(ViewIds.tvActionDesc);
        animationView = view.findViewById(ViewIds.cvAnimation);
        threatDetailsLayout = view.findViewById(ViewIds.frg_av_threat_details);
        threatTitle = view.findViewById(ViewIds.tvTDTitle);
        threatDescription = view.findViewById(ViewIds.tvTDDescription);
        threatTypeText = view.findViewById(ViewIds.tvTDDescription2);
        threatIcon = view.findViewById(ViewIds.ivTDIcon);
        leftArrow = view.findViewById(ViewIds.ivTDLeftArrow);
        rightArrow = view.findViewById(ViewIds.ivTDRightArrow);
        doNotShowCheckBox = view.findViewById(ViewIds.cbDoNotShow);
        actionButtonsLayout = view.findViewById(ViewIds.rlbtnAction);
        primaryButton = view.findViewById(ViewIds.btnAction);
        secondaryButton = view.findViewById(ViewIds.btnAction2);
        actionInclude = view.findViewById(ViewIds.include);

        // A handler from an earlier view may still hold a queued poll, so it is removed before the
        // new views are wired.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        // The card first shows the initial, not-scanning layout; onResume then switches it to
        // progress or results from ScanHelper's state.
        setDashboardLoading(true);
        setToInitialStatus();

        // A new card view starts from the idle state unless a scan is still running.
        if (ScanHelper.getState() != ScanState.scanning) {
            ScanHelper.setState(ScanState.idel);
        }
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        doNotShowCheckBox.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onResume() : status: " + ScanHelper.getState() + " " + AntivirusSdk.getScanStatus());
        // Any failure while restoring the views is logged, so resuming the card never throws.
        try {
            if (ScanHelper.getState() == ScanState.scanning) {
                // A scan started earlier is still running, so the progress views are shown again
                // and filled from the values ScanHelper last stored, before the poller refreshes
                // them.
                fileDetailsLayout.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                fileCountText.setVisibility(View.VISIBLE);
                primaryButton.setText(ResourceUtils.getString(ScanConstants.btn_av_cancel));
                timeText.setText(ScanHelper.scanMessage);
                fileCountText.setText(ScanHelper.scanResult);
                stateText.setText(ScanHelper.progress + "%");
                subText.setText(ScanHelper.scanStatus);
                if (handler == null) {
                    handler = new Handler(ApplicationManager.getInstance().getContext().getMainLooper());
                }
                // Removing the poller before posting it again keeps only one copy queued, even
                // after repeated resumes.
                handler.removeCallbacks(pollRunnable);
                handler.post(pollRunnable);
            } else if (ScanHelper.getState() == ScanState.scanning_completed) {
                // The local state is cleared first so that onScanComplete judges interruption from
                // ScanHelper's state alone.
                scanState = ScanState.idel;
                onScanComplete();
            }
        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardBackgroundScanNow: onResume()", e);
        }
    }

    @Override
    public void onClick(View view) {
        // The primary button's meaning depends on ScanHelper's state: act on the threat after a
        // finished or interrupted scan, cancel during a scan, and start a scan otherwise.
        if (view.getId() == ViewIds.btnAction) {
            if (ScanHelper.getState() == ScanState.scanning_completed || ScanHelper.getState() == ScanState.scanning_interupted) {
                LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onClick() : Uninstall button clicked");
                // The entry is marked checked by updateVirusList when the app's sourceDir is a
                // system path. Such an app is sent to its app info screen to be disabled rather
                // than uninstalled.
                if (threatList.get(threatIndex).isChecked()) {
                    LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onclick() : System App so launch app info");
                    disableThreatApp(currentThreat.packageName);
                } else {
                    uninstallApplication();
                }
            } else if (ScanHelper.getState() == ScanState.scanning) {
                LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onClick() : Cancel button clicked");
                cancelScan();
            } else {
                LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onClick() : Scan button clicked");
                // When getScanStatus returns 40, no scan is started and only the message is
                // shown.
                if (AntivirusSdk.getScanStatus() == 40) {
                    UiUtils.makeToast(ResourceUtils.getString(ScanConstants.msg_av_cancelling_prev_scan), Toast.LENGTH_SHORT);
                } else {
                    // The scan starts before the two analytics events are sent.
                    startScan();
                    EventTracker.trackEvent("type_scan", getString(ScanConstants.analytics_av_bg_card_scan));
                    AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanConstants.analytics_av_bg_card_scan), null);
                }
            }
        } else if (view.getId() == ViewIds.btnAction2) {
            LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onClick() : Ignore button clicked : DoNotReport: " + doNotShowCheckBox.isChecked());
            // The list and notification change only if ignoreThreat reports success. Otherwise the
            // card stays as it is.
            if (AntivirusSdk.ignoreThreat(currentThreat.packageName, doNotShowCheckBox.isChecked())) {
                String action = doNotShowCheckBox.isChecked() ? ResourceUtils.getString(ScanConstants.analytics_av_bg_card_threat_white_listed) : ResourceUtils.getString(ScanConstants.analytics_av_bg_card_threat_ignored);
                AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", action, null);
                try {
                    // The entry is dropped from the local list, but onScanComplete below rebuilds
                    // threatList from ScanUiHelper, so the card then shows whatever the helper
                    // returns. Errors from the removal are swallowed.
                    threatList.remove(threatIndex);
                    threatIndex = 0;
                } catch (Exception ignored) {
                }
                // Notification 29002 is removed and then shown again with an empty string, after
                // the threat is ignored.
                ScanUiHelper.removeNotification2(29002);
                ScanUiHelper.showNotification3("", 29002);
                onScanComplete();
            }
        } else if (view.getId() == ViewIds.cbDoNotShow) {
            LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: onClick() : Do not report clicked");
            // Checking "do not show" leaves only the ignore action available: the primary button
            // is disabled and greyed while checked, and enabled again when unchecked.
            secondaryButton.setEnabled(true);
            primaryButton.setEnabled(!doNotShowCheckBox.isChecked());
            if (doNotShowCheckBox.isChecked()) {
                secondaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_disable_action_button_color));
            } else {
                primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            }
        } else if (view.getId() == ViewIds.ivTDLeftArrow) {
            // Paging left. For example, at index 1 a click gives 0, which hides the left arrow.
            // Any value below 0 is clamped back to 0 before the threat is redrawn.
            threatIndex--;
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            if (threatIndex <= 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                threatIndex = 0;
            }
            updateVirusList();
        } else if (view.getId() == ViewIds.ivTDRightArrow) {
            // Paging right. For example, with 3 threats and index 1, a click gives 2, which is at
            // least size minus 1, so the right arrow is hidden and the index is clamped to 2.
            threatIndex++;
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            if (threatIndex >= threatList.size() - 1) {
                rightArrow.setVisibility(View.INVISIBLE);
                threatIndex = threatList.size() - 1;
            }
            updateVirusList();
        }
    }

    @Override
    public int handle(int type, Object object) {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: eventNotify()");
        switch (type) {
            // 25: a threat application was uninstalled
            case 25:
                LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: eventNotify() : APPLICATION_UNINSTALLED");
                // The refresh is handed to the activity's UI thread rather than run on the calling
                // thread.
                getActivity().runOnUiThread(new UninstallRefreshRunnable(this));
                return 2;
            default:
                break;
        }
        return 3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onDestroy()");
        // Drops the registration that onScanComplete adds when threats are found, so the notifier
        // no longer calls back into a destroyed fragment.
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
        if (handler != null) {
            // Stops any queued poll so the runnable does not run after the fragment is gone.
            handler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Resets the card to its pre-scan layout: progress and threat views hidden, the action
     * description shown, and the animation at category 6 with value 0.
     */
    final void setToInitialStatus() {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: setToInitialStatus()");
        try {
            fileDetailsLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            fileCountText.setVisibility(View.GONE);
            subText.setText(ResourceUtils.getString(ScanConstants.lbl_av_background_scan_off));
            animationView.setAnimationCategory(6, 0, false);
            threatDetailsLayout.setVisibility(View.GONE);
            doNotShowCheckBox.setVisibility(View.INVISIBLE);
            primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            secondaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
            secondaryButton.setVisibility(View.GONE);
            actionDescText.setVisibility(View.VISIBLE);
            // The description format gets the external-storage text as its argument when the
            // device has removable storage, and an empty string otherwise.
            String deviceType = DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()) ?
                    String.format(ResourceUtils.getString(ScanConstants.lvl_av_background_scan_card_desc_internal), ResourceUtils.getString(ScanConstants.lvl_av_background_scan_card_desc_external)) :
                    String.format(ResourceUtils.getString(ScanConstants.lvl_av_background_scan_card_desc_internal), "");
            actionDescText.setText(deviceType);
        } catch (NullPointerException e1) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardBackgroundScanNow: setToInitialStatus() : Null Pointer Exception", e1);
        }
    }

    private void startScan() {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: startScan()");
        // initScan runs again before each scan, then the progress views replace the description,
        // and the button becomes Cancel for the scanning state.
        ScanHelper.initScan();
        fileDetailsLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        fileCountText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtils.getString(ScanConstants.lbl_av_scanning));
        actionDescText.setVisibility(View.GONE);
        primaryButton.setText(ResourceUtils.getString(ScanConstants.btn_av_cancel));
        ScanHelper.startScan();
        // Only the scanning value is stored locally; ScanHelper.startScan is the call that updates
        // the shared state.
        scanState = ScanState.scanning;
        animationView.startAnimation();
        // The dashboard loading flag is turned off while scanning, and updateScanProgress or
        // cancelScan turns it back on.
        setDashboardLoading(false);
        actionInclude.setVisibility(View.INVISIBLE);
        if (handler == null) {
            handler = new Handler(ApplicationManager.getInstance().getContext().getMainLooper());
        }
        // The poller runs once right away on the calling thread instead of being posted, so the
        // first progress update does not wait for a queued turn.
        pollRunnable.run();
    }

    // Returns true while the scan is still running.
    boolean updateScanProgress(ScanProgress progress) {
        // A null progress returns false, the same value as a finished scan.
        boolean scanning = false;
        if (progress != null) {
            try {
                String elapsedTime = ScanHelper.formatElapsedTime(progress);
                int fileCount = progress.fileCount;
                String percentage = progress.scanPercentage + "%";
                String message = progress.fileBeingScan;
                int threatCount = progress.applicationThreatCount;
                // The threats-found line appears only once at least one threat is counted; with 0
                // the description keeps its earlier text.
                if (threatCount >= 1) {
                    String threatsFound = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_threats_found), threatCount);
                    actionDescText.setVisibility(View.VISIBLE);
                    actionDescText.setText(threatsFound);
                }
                String scanMessage = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_files_count), fileCount);
                fileCountText.setText(scanMessage);
                timeText.setText(elapsedTime);
                stateText.setText(percentage);
                subText.setText(message);
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "FrgAVCardBackgroundScanNow: updateScanProgress()", e);
            }
            // For example, scanPercentage 57 returns true to keep polling, while 100 marks the
            // scan finished and returns false.
            if (progress.scanPercentage >= 100) {
                // A scan cancelled from this card stays interrupted and is not overwritten with
                // completed.
                if (ScanState.scanning_interupted != scanState) {
                    ScanHelper.setState(ScanState.scanning_completed);
                    LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: updateScanProgress() : scan status set to completed");
                }
                int ordinal = ScanUtil.getVirusProtectionStatus();
                animationView.stopAnimation(ordinal);
                setDashboardLoading(true);
                actionInclude.setVisibility(View.VISIBLE);
            } else {
                scanning = true;
            }
        }
        return scanning;
    }

    private void cancelScan() {
        // The local state is set before the shared one, so onScanComplete sees the interruption
        // through either check.
        scanState = ScanState.scanning_interupted;
        ScanHelper.interruptScan();
        ScanHelper.setState(ScanState.scanning_interupted);
        animationView.stopAnimation(ScanUtil.getVirusProtectionStatus());
        setDashboardLoading(true);
        actionInclude.setVisibility(View.VISIBLE);
    }

    final void onScanComplete() {
        LogHelper.log("SCANNER", 3, "FrgAVCardBackgroundScanNow: onScanComplete()");
        // Shows the results of a finished or interrupted scan. It rebuilds threatList, then either
        // dismisses the card when there is nothing to show or shows the first threat with its
        // actions.
        setPage(ScanUtil.getVirusProtectionStatus());
        loadUnresolvedThreats();
        threatIndex = 0;
        int threatCount = threatList.size();
        // For an interrupted scan the animation uses the virus protection status. Otherwise no
        // threats and an item count of 0 or less give 2, and any remaining threat or item gives 0.
        // For example, 0 threats with 1 item gives 0.
        int animateCategory = ScanState.scanning_interupted == ScanHelper.getState() || scanState == ScanState.scanning_interupted ?
                ScanUtil.getVirusProtectionStatus() : (threatCount < 1 && ScanUiHelper.getItemCount() <= 0) ? 2 : 0;
        animationView.setAnimationCategory(6, animateCategory, false);
        titleText.setText(ResourceUtils.getString(ScanConstants.lbl_anti_virus_card_heading_ui));
        fileDetailsLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        fileCountText.setVisibility(View.GONE);
        actionDescText.setVisibility(View.GONE);
        if (ScanState.scanning_interupted == ScanHelper.getState() || scanState == ScanState.scanning_interupted) {
            stateText.setText(ResourceUtils.getString(ScanConstants.lbl_av_scan_interrupted));
        } else {
            stateText.setText(ResourceUtils.getString(ScanConstants.lbl_av_scan_complete));
        }
        try {
            String threatsDetected = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_detect_count), threatCount);
            // With no threats the subtext says not secure if ScanUiHelper still reports items, and
            // secure otherwise. All actions are hidden and the card asks to be dismissed.
            if (threatCount < 1) {
                if (ScanState.scanning_interupted == ScanHelper.getState() || scanState == ScanState.scanning_interupted) {
                    // After an interruption with no threats the subtext is hidden, even though its
                    // text is still set below.
                    subText.setVisibility(View.GONE);
                }
                if (ScanUiHelper.getItemCount() > 0) {
                    subText.setText(ResourceUtils.getString(ScanConstants.lbl_av_status_phone_not_secure));
                } else {
                    subText.setText(ResourceUtils.getString(ScanConstants.lbl_av_status_phone_secure));
                }
                doNotShowCheckBox.setVisibility(View.GONE);
                primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
                secondaryButton.setVisibility(View.GONE);
                threatDetailsLayout.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.GONE);
                notifyCardDismissed();
            } else {
                // This is the same event code that onDestroy sends through removeNotifier.
                ApplicationManager.getInstance().addNotifier(17, this, 0);
                subText.setText(threatsDetected);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                primaryButton.setText(ResourceUtils.getString(ScanConstants.btn_av_uninstall));
                secondaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                threatDetailsLayout.setVisibility(View.VISIBLE);
                threatDetailsLayout.setClickable(false);
                // The first threat is shown, so only the right arrow starts visible; with one
                // threat or none, both arrows are hidden.
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                if (threatList.size() <= 1) {
                    LogHelper.log("SCANNER", 5, "FrgAVCardBackgroundScanNow:  onScanComplete threatList.size() <= 1");
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
                updateVirusList();
            }
        } catch (Exception e) {
            // Errors while filling the result views are logged, and the scan card event below is
            // still sent.
            LogHelper.logException("SCANNER", 5, "FrgAVCardBackgroundScanNow:  onScanComplete()", e);
        }
        // Event 39 is sent with a freshly created scan card each time results are shown, whether
        // or not threats were found.
        ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
    }

    /**
     * Builds threatList from ScanUiHelper.getThreatList(1). Only SDK ThreatEntry items for which
     * isExcludedThreat returns true are kept. Of those, only ApplicationThreat data whose app is
     * still installed and is either not a system app or still enabled is kept.
     */
    private void loadUnresolvedThreats() {
        ArrayList<ThreatEntry> list;
        List threatList;
        LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: getUnresolvedThreats()");
        if (this.threatList != null) {
            // The old list is cleared before a new one is assigned below, so the previous contents
            // never mix with the reloaded ones.
            this.threatList.clear();
        }
        threatList = ScanUiHelper.getThreatList(1);
        this.threatList = new ArrayList<ThreatEntry>();
        if (threatList != null) {
            for (int index = 0; index < threatList.size(); index++) {
                if (threatList.get(index) instanceof com.bratavio.sdk.antivirus.ThreatEntry) {
                    Object threat = ((com.bratavio.sdk.antivirus.ThreatEntry) threatList.get(index)).toEvent();
                    if (ScanUiHelper.isExcludedThreat(threat)) {
                        ThreatEntry entry = new ThreatEntry();
                        entry.setSelected(false);
                        // The index stored is the item's position in the SDK list, which can
                        // differ from its position in threatList once items are skipped.
                        entry.setIndex(index);
                        entry.setData(threat);
                        Object data = entry.getData();
                        if (data instanceof ApplicationThreat) {
                            ApplicationThreat threat2 = (ApplicationThreat) data;
                            if (AppUtils.isAppInstalled(getContext(), threat2.packageName) &&
                                    (!AppUtils.isSystemApp(ApplicationManager.getAppContext(), threat2.packageName) ||
                                            ScanUiHelper.isApplicationEnabled(ApplicationManager.getAppContext(), threat2.packageName))) {
                                list = this.threatList;
                                list.add(entry);
                            } else {
                                // Threats whose app is gone, or is a system app that is already
                                // disabled, are left out and only logged.
                                LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: getUnresolvedThreats() : Application threat is uninstalled");
                            }
                        }
                    }
                }
            }
        }
    }

    private void uninstallApplication() {
        LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: unInstallApplication()");
        // Nothing happens when no threat has been shown yet, or when the shown threat has a null
        // or empty package name.
        if (currentThreat != null) {
            String packageName = currentThreat.packageName;
            if (packageName != null && !packageName.equals("")) {
                showAppUninstallation(packageName);
            }
        }
    }

    private void showAppUninstallation(String packageName) {
        LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: showAppUninstallation() : package name: " + packageName);
        if (packageName != null) {
            try {
                // A package with active device admin is not uninstalled here. The device admin
                // settings screen opens instead, with request code 3.
                if (AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName)) {
                    LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: showAppUninstallation() : Device admin activated");
                    Intent intent = com.bratavio.lib.feedback.UiUtils.getDeviceAdminSettingsIntent(false, null);
                    if (intent != null) {
                        startActivityForResult(intent, 3);
                    }
                } else {
                    LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: showAppUninstallation() : Uninstall app");
                    // The package is remembered before the uninstall screen opens with NO_HISTORY,
                    // using request code 1. The uninstall analytics event is sent whether or not
                    // an intent was returned.
                    pendingPackage = packageName;
                    Intent intent = com.bratavio.lib.feedback.UiUtils.getUninstallPackageIntent(packageName, false, Intent.FLAG_ACTIVITY_NO_HISTORY);
                    if (intent != null) {
                        startActivityForResult(intent, 1);
                    }
                    AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanConstants.analytics_av_bg_card_threat_uninstalled), null);
                }
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "FrgAVCardBackgroundScanNow: showAppUninstallation()", e);
            }
        }
    }

    /**
     * Draws the threat at threatIndex and sets currentThreat. The threat kind decides whether the
     * ignore button and checkbox appear, and a system sourceDir switches the primary action to
     * disable.
     */
    private void updateVirusList() {
        LogHelper.log("SCANNER", 1, "FrgAVCardBackgroundScanNow: updateVirusList()");
        ArrayList<ThreatEntry> threats = this.threatList;
        try {
            if (threats != null) {
                // The label is reset to uninstall first, so a non-system threat shown after a
                // system one does not keep the disable label.
                primaryButton.setText(ScanConstants.btn_av_uninstall);
                ThreatEntry entry = this.threatList.get(threatIndex);
                this.currentThreat = (ApplicationThreat) entry.getData();
                // Any kind other than 2 or 3 is labelled as malware and can only be removed, since
                // the ignore controls are hidden.
                String threatType = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_malware);
                int virus = this.currentThreat.getThreatKind();
                // Kinds 2 (PUA) and 3 (adware) may be ignored instead of removed
                if (virus == 2 || virus == 3) {
                    if (virus == 2) {
                        threatType = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_pua);
                    } else if (virus == 3) {
                        threatType = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_adware);
                    }
                    entry.setExpanded(true);
                    secondaryButton.setVisibility(View.VISIBLE);
                    doNotShowCheckBox.setVisibility(View.VISIBLE);
                    // The checkbox is cleared each time a threat is shown, so the primary button
                    // starts enabled for every new threat.
                    doNotShowCheckBox.setChecked(false);
                    secondaryButton.setEnabled(true);
                    secondaryButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                    primaryButton.setEnabled(!doNotShowCheckBox.isChecked());
                } else {
                    entry.setExpanded(false);
                    primaryButton.setEnabled(true);
                    secondaryButton.setVisibility(View.GONE);
                    secondaryButton.setEnabled(true);
                    doNotShowCheckBox.setVisibility(View.INVISIBLE);
                    doNotShowCheckBox.setChecked(false);
                }
                if (ScanUiHelper.isSystemPath(this.currentThreat.sourceDir)) {
                    // The checked flag is only ever set, never cleared here; onClick reads it to
                    // choose disabling over uninstalling.
                    entry.setChecked(true);
                    primaryButton.setText(ScanConstants.btn_av_disable);
                }
                threatIcon.setImageDrawable(AppUtils.getApplicationIcon(getContext(), this.currentThreat.packageName));
                threatTitle.setText(this.currentThreat.appLabel);
                threatDescription.setText(this.currentThreat.getVirusName());
                threatTypeText.setText(threatType);
            }
        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardBackgroundScanNow: updateVirusList()", e);
        }
    }

    private void disableThreatApp(String packageName) {
        // The app info screen opens with request code 4 before the toast is queued. pendingPackage
        // is read later in onActivityResult, when that screen returns.
        launchAppInfoScreen(packageName);
        ScanUiHelper.showDelayedToast(ResourceUtils.getString(ScanConstants.lbl_av_tap_disable));
        pendingPackage = packageName;
    }

    public void launchAppInfoScreen(String packageName) {
        try {
            // When no app details intent can be built, nothing is opened and onActivityResult for
            // request code 4 never fires.
            Intent intent = com.bratavio.lib.feedback.UiUtils.getAppDetailsIntent(getContext(), packageName, false, null);
            if (intent != null) {
                startActivityForResult(intent, 4);
            }
        } catch (Exception e) {
            LogHelper.logException("PERMISSION", 5, "FrgAVCardBackgroundScanNow: launchAppInfoScreen()", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: returning from the app info screen
        if (requestCode == 4) {
            LogHelper.log("PERMISSION", 1, "FrgAVCardBackgroundScanNow: onActivityResult()");
            // If the app is now disabled, the card refreshes as for an uninstall through
            // handle(25), and the SDK marks the threat resolved. If it is still enabled, only a
            // log line is written.
            if (!ScanUiHelper.isApplicationEnabled(getContext(), pendingPackage)) {
                LogHelper.log("PERMISSION", 1, "FrgAVCardBackgroundScanNow: onActivityResult() : Application is disabled");
                handle(25, null);
                AntivirusSdk.markThreatResolved(pendingPackage);
            } else {
                LogHelper.log("PERMISSION", 1, "FrgAVCardBackgroundScanNow: onActivityResult() : Application still enabled");
            }
        }
    }
}
