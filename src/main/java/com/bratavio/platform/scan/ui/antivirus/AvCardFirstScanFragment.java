/*
 * Drives a dashboard card that runs the device's first antivirus scan, shows its live progress and
 * then walks the user through each unresolved application threat. A tap on the action button calls
 * startScan, which shows the progress views and runs refreshTask with uiHandler;
 * updateScanProgress renders each ScanProgress and reports whether the scan is still under way.
 * After the view is rebuilt, onResume restores the progress or the result from ScanHelper's shared
 * static state. onScanComplete loads the remaining threats into threatList and shows the entry at
 * threatIndex through updateVirusList; the arrows move threatIndex, and the action buttons
 * uninstall, disable or ignore selectedThreat. Disabling comes back through onActivityResult with
 * request code 4, and event 25 passed to handle refreshes the card on the UI thread.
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
import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.scan.ColorResources;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ScanStrings;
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
 * Serves as the click listener for every button, both arrows and the checkbox, and as a Handler2
 * receiver that onScanComplete registers under id 17 while threats are shown.
 */
public class AvCardFirstScanFragment extends DashboardCard implements View.OnClickListener, Handler2 {
    private Button actionButton;
    private Button actionButton2;
    private LinearLayout actionLayout;
    private TextView actionDescView;
    private CardAnimationView animationView;
    private Button backgroundButton;
    private CheckBox doNotShowCheck;
    private TextView fileCountView;
    private View includeView;
    private ImageView leftArrowView;

    /**
     * The threat currently on screen, set only by updateVirusList from threatList at threatIndex;
     * the uninstall, disable and ignore actions all act on its packageName, so it must be
     * refreshed whenever threatIndex changes.
     */
    private ApplicationThreat selectedThreat;
    private ViewGroup threatDetailsView;
    private TextView threatDescription2View;
    private TextView threatDescriptionView;
    private ImageView threatIconView;
    /**
     * Unresolved threats, rebuilt by loadUnresolvedThreats on every onScanComplete; it is null
     * until the first completion, and updateVirusList returns early in that case.
     */
    private ArrayList<ThreatEntry> threatList;
    private TextView threatTitleView;
    private TextView timeView;
    private TextView titleView;
    private TextView subTextView;
    private TextView stateView;
    private ViewGroup scanDetailsLayout;
    private ImageView rightArrowView;
    /**
     * Position of the shown threat in threatList, kept within 0..size-1 by the arrow handlers and
     * reset to 0 whenever the list is rebuilt or an entry is ignored.
     */
    private int threatIndex = 0;
    /**
     * Package handed to the uninstall or app-info screen; onActivityResult reads it on request
     * code 4 to check whether the app was disabled.
     */
    private String pendingPackage;

    /**
     * Created lazily on the main looper in startScan (or onResume during a scan), so it stays null
     * until the first scan; every removeCallbacks is guarded for that.
     */
    Handler uiHandler;

    /**
     * Run once directly by startScan, posted again by onResume during a scan, and removed from
     * uiHandler on view creation, on run-in-background and on destroy.
     */
    Runnable refreshTask = new ScanFinishPoller(this);

    /**
     * When an animation run ends, the card falls back to category 6 with the current protection
     * status, the same category getAnimationCategory reports.
     */
    @Override
    public void onAnimationCompleted(CardAnimationView view) {
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onAnimationCompleted()");
        animationView.setAnimationCategory(6, ScanUtil.getVirusProtectionStatus(), false);
    }

    /**
     * Opens the scan settings screen by asking the ScanUi activity to host ScanSettingsFragment by
     * class name; with FLAG_ACTIVITY_SINGLE_TOP, a ScanUi already on top receives the intent
     * instead of a second instance being stacked.
     */
    @Override
    public void onConfigClicked() {
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onSummary()");
        Intent intent = new Intent(getActivity(), ScanUi.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ScanSettingsFragment.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public int getCardId() {
        return 85;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    /**
     * Sends notifyCardOpened first and only then lets the base class close the card.
     */
    @Override
    public void onClosing() {
        notifyCardOpened();
        super.onClosing();
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    /**
     * Resets ScanHelper's scan bookkeeping when the fragment is created; startScan calls initScan
     * again before each new scan.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onCreate()");
        ScanHelper.initScan();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onCreateView()");
        View view = inflater.inflate(ScanLayouts.frg_av_card_first_scan, container, false);
        scanDetailsLayout = (ViewGroup) view.findViewById(ViewIds.rlFileScandetails);

        timeView = (TextView) view.findViewById(ViewIds.tvTime);
        fileCountView = (TextView) view.findViewById(ViewIds.tvFileCount);

        titleView = (TextView) view.findViewById(ViewIds.tvTitle);

        stateView = (TextView) view.findViewById(ViewIds.tvState);

        stateView.setText(ResourceUtils.getString(ScanStrings.lbl_av_status_first_scan));
        subTextView = (TextView) view.findViewById(ViewIds.tvSubText);
        actionDescView = (TextView) view.findViewById(ViewIds.tvActionDesc);
        animationView = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);

        threatDetailsView = (ViewGroup) view.findViewById(ViewIds.frg_av_threat_details);
        threatTitleView =  (TextView) view.findViewById(ViewIds.tvTDTitle);
        threatDescriptionView = (TextView) view.findViewById(ViewIds.tvTDDescription);
        threatDescription2View = (TextView) view.findViewById(ViewIds.tvTDDescription2);
        threatIconView = (ImageView) view.findViewById(ViewIds.ivTDIcon);
        leftArrowView = (ImageView) view.findViewById(ViewIds.ivTDLeftArrow);
        rightArrowView = (ImageView) view.findViewById(ViewIds.ivTDRightArrow);

        doNotShowCheck = (CheckBox) view.findViewById(ViewIds.cbDoNotShow);
        actionLayout = (LinearLayout) view.findViewById(ViewIds.rlbtnAction);
        actionButton = (Button) view.findViewById(ViewIds.btnAction);
        actionButton2 = (Button) view.findViewById(ViewIds.btnAction2);
        backgroundButton = (Button) view.findViewById(ViewIds.btnBackground);

        includeView=view.findViewById(ViewIds.include);
        // Drops any poll still queued from an earlier view of this fragment before the card is
        // reset to its initial layout.
        if(uiHandler != null)
            uiHandler.removeCallbacks(refreshTask);

        // startScan switches this flag off while a scan runs, and both updateScanProgress at 100%
        // and cancelScan switch it back on.
        setDashboardLoading(true);

        setToInitialStatus();
        // A new card view starts from the idle state unless a scan is still running.
        if (ScanHelper.getState() != ScanState.scanning) {
            ScanHelper.setState(ScanState.idel);
        }

        // Every listener is this fragment, and onClick tells the sources apart by view id.
        leftArrowView.setOnClickListener(this);
        rightArrowView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        doNotShowCheck.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onResume() : status: " + ScanHelper.getState() + " " + AntivirusSdk.getScanStatus());
        if(PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_SHOW_FIRST_SCAN_RESULT", false)){
            LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onResume() : Show result screen");
            showSecureStatus();
        } else {
            try {
                if (ScanHelper.getState() == ScanState.scanning) {
                    // Rebuilds the progress views from the last values ScanHelper kept, because
                    // the scan may have moved on while this view did not exist.
                    scanDetailsLayout.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    fileCountView.setVisibility(View.VISIBLE);
                    actionButton.setText(ResourceUtils.getString(ScanStrings.btn_av_cancel));
                    timeView.setText(ScanHelper.scanMessage);
                    fileCountView.setText(ScanHelper.scanResult);
                    stateView.setText(ScanHelper.progress + "%");
                    subTextView.setText(ScanHelper.scanStatus);
                    if (uiHandler == null) {
                        uiHandler = new Handler(ApplicationManager.getInstance().getContext().getMainLooper());
                    }
                    // Removing before posting leaves a single refreshTask queued, even when
                    // onResume runs several times during one scan.
                    uiHandler.removeCallbacks(refreshTask);
                    uiHandler.post(refreshTask);
                } else if (ScanHelper.getState() == ScanState.scanning_completed) {
                    // Clearing the local scanStatus lets onScanComplete choose the interrupted or
                    // completed wording from ScanHelper's state alone, not from a cancel recorded
                    // earlier on this instance.
                    scanStatus = ScanState.idel;
                    onScanComplete();
                }
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: onResume()", e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The single action button changes meaning with ScanHelper's state: after a scan it acts
        // on the shown threat, during a scan it cancels, and in any other state it starts a scan.
        if (view.getId() == ViewIds.btnAction) {
            if ((ScanHelper.getState() == ScanState.scanning_completed) || (ScanHelper.getState() == ScanState.scanning_interupted)) {
                LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onClick() : Uninstall button clicked");
                // isChecked is set by updateVirusList for threats whose sourceDir is a system
                // path; those apps go to the app-info screen to be disabled, and all others go to
                // the uninstaller.
                if (threatList.get(threatIndex).isChecked()) {
                    LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onclick() : System App so launch app info");
                    onDisableRequested(this.selectedThreat.packageName);
                } else {
                    uninstallApplication();
                }
            } else if (ScanHelper.getState() == ScanState.scanning) {
                LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onClick() : Cancel button clicked");
                cancelScan();
            } else {
                LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onClick() : Scan button clicked");
                // 40: a previous scan is still being cancelled
                if(AntivirusSdk.getScanStatus() == 40){
                    UiUtils.makeToast(ResourceUtils.getString(ScanStrings.msg_av_cancelling_prev_scan), Toast.LENGTH_SHORT);
                } else{
                    // The start is tracked in both analytics channels only after startScan has
                    // run.
                    startScan();
                    EventTracker.trackEvent("type_scan", getStringRes(ScanStrings.analytics_av_first_scan_card));
                    Analytics.getInstance().trackEvent( "Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_first_scan_card), null);
                }
            }
        } else if (view.getId() == ViewIds.btnAction2) {
            LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onClick() : Ignore button clicked : DoNotReport: " + doNotShowCheck.isChecked());
            // The ignore path acts only when ignoreThreat succeeds. onScanComplete then reloads
            // threatList, so the card shows whatever is still reported as active.
            if (AntivirusSdk.ignoreThreat(this.selectedThreat.packageName, doNotShowCheck.isChecked())) {

                // The analytics label follows the checkbox that was also passed to ignoreThreat:
                // checked reports the white-listed label, unchecked the ignored label.
                String scantype = (doNotShowCheck.isChecked()) ?
                        ResourceUtils.getString(ScanStrings.analytics_av_first_scan_card_threat_white_listed) : ResourceUtils.getString(ScanStrings.analytics_av_first_scan_card_threat_ignored);
                Analytics.getInstance().trackEvent( "Anti Virus", "Functionality", scantype, null);
                try {
                    // The entry is removed and the index reset before onScanComplete rebuilds
                    // threatList from the SDK; an exception from remove is dropped because the
                    // rebuild follows right after.
                    threatList.remove(threatIndex);
                    threatIndex = 0;
                } catch (Exception e) {
                }
                ScanUiHelper.removeNotification2(29002);
                ScanUiHelper.showNotification3("", 29002);
                onScanComplete();
            }

        } else if (view.getId() == ViewIds.cbDoNotShow) {
            LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: onClick() : Do not report clicked");
            actionButton2.setEnabled(true);
            // Checking the box disables and greys the uninstall button, which leaves the ignore
            // button as the only action; unchecking re-enables the uninstall button and restores
            // its colour.
            actionButton.setEnabled(!doNotShowCheck.isChecked());
            if (doNotShowCheck.isChecked()) {
                actionButton2.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_disable_action_button_color));

            } else {
                actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            }
        } else if (view.getId() == ViewIds.ivTDLeftArrow) {
            // Example: from threatIndex 1, a left tap gives 0, hides the left arrow and stays at
            // 0; a tap below 0 would be clamped back to 0. Both arrows are shown first, so moving
            // away from an end brings back the arrow that was hidden there.
            threatIndex--;
            leftArrowView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.VISIBLE);
            actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            if(threatIndex <= 0) {
                leftArrowView.setVisibility(View.INVISIBLE);
                threatIndex = 0;
            }
            updateVirusList();
        } else if (view.getId() == ViewIds.ivTDRightArrow) {
            // Example: with 3 threats and threatIndex 1, a right tap gives 2, which reaches size-1
            // = 2, so the right arrow is hidden and the index is clamped to 2. updateVirusList
            // then reloads selectedThreat for the new index.
            threatIndex++;
            leftArrowView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.VISIBLE);
            actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
            if(threatIndex >= threatList.size() -1) {
                rightArrowView.setVisibility(View.INVISIBLE);
                threatIndex = threatList.size() -1;
            }
            updateVirusList();
        }else if(view.getId() == ViewIds.btnBackground){
            LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onclick() : Run in background");
            // Polling stops before the background layout is shown, so progress no longer writes
            // into the hidden views; no interruptScan call is made here, so the scan itself keeps
            // going.
            if(uiHandler != null)
                uiHandler.removeCallbacks(refreshTask);
            setRunInBackgroundUI();
        }
    }

    @Override
    public int handle(int eid, Object params) {
        // Acts only on event 25: it returns 2 for that id and 3 for all others. runOnUiThread runs
        // the refresh at once when called on the main thread, as from onActivityResult, and posts
        // it otherwise.
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: eventNotify()");
        switch (eid) {
            case 25:
                LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: eventNotify() : APPLICATION_UNINSTALLED");
                getActivity().runOnUiThread(new FirstScanRefreshRunnable(this));
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onDestroy()");
        // Removes the id-17 registration that onScanComplete adds when threats remain, and drops
        // any queued refreshTask so none runs after destroy.
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
        if(uiHandler != null)
            uiHandler.removeCallbacks(refreshTask);
    }

    /**
     * Puts the card in its pre-scan layout: progress and threat details hidden, the ignore button
     * gone, the checkbox invisible and the animation at category 6 with state 3. A
     * NullPointerException from an unbound view is logged rather than thrown.
     */
    final void setToInitialStatus() {
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: setToInitialStatus()");
        try {
            scanDetailsLayout.setVisibility(View.GONE);

            timeView.setVisibility(View.GONE);
            fileCountView.setVisibility(View.GONE);

            subTextView.setText("");
            animationView.setAnimationCategory(6, 3, false);

            threatDetailsView.setVisibility(View.GONE);

            doNotShowCheck.setVisibility(View.INVISIBLE);

            actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_promotional));

            actionButton2.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
            actionButton2.setVisibility(View.GONE);

        } catch (NullPointerException ex) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: setToInitialStatus() : Null Pointer Exception", ex);
        }
    }

    /**
     * Collapses the card to its heading and a scanning-in-background state, hides every action
     * control and shows the animation with the current protection status; the scan is not stopped
     * here.
     */
    private void setRunInBackgroundUI(){
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: setRunInBackgroundUI()");
        try {
            notifyCardOpened();
            scanDetailsLayout.setVisibility(View.GONE);

            timeView.setVisibility(View.GONE);
            fileCountView.setVisibility(View.GONE);

            subTextView.setText("");
            titleView.setText(ScanStrings.lbl_anti_virus_card_heading_ui);
            stateView.setText(ResourceUtils.getString(ScanStrings.lbl_av_scanning_in_background));
            includeView.setVisibility(View.VISIBLE);
            animationView.setAnimationCategory(6, ScanUtil.getVirusProtectionStatus(), false);
            threatDetailsView.setVisibility(View.GONE);
            doNotShowCheck.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);

            actionButton2.setVisibility(View.GONE);
            backgroundButton.setVisibility(View.GONE);
            actionDescView.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: setToInitialStatus() : Null Pointer Exception", ex);
        }
    }

    /**
     * Uses the same collapsed layout as the background view, but with the phone-secure state and
     * animation state 2, the value onScanComplete also uses when no threats remain; onResume shows
     * it when PREF_SHOW_FIRST_SCAN_RESULT is set.
     */
    private void showSecureStatus(){
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: setRunInBackgroundUI()");
        try {
            notifyCardOpened();
            scanDetailsLayout.setVisibility(View.GONE);

            timeView.setVisibility(View.GONE);
            fileCountView.setVisibility(View.GONE);

            subTextView.setText("");
            titleView.setText(ScanStrings.lbl_anti_virus_card_heading_ui);
            stateView.setText(ResourceUtils.getString(ScanStrings.lbl_av_status_phone_secure));
            includeView.setVisibility(View.VISIBLE);
            animationView.setAnimationCategory(6, 2, false);
            threatDetailsView.setVisibility(View.GONE);
            doNotShowCheck.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);

            actionButton2.setVisibility(View.GONE);
            backgroundButton.setVisibility(View.GONE);
            actionDescView.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: setToInitialStatus() : Null Pointer Exception", ex);
        }
    }

    /**
     * Resets ScanHelper, reveals the progress views and the run-in-background button, and relabels
     * the action button as cancel before asking ScanHelper to start the scan.
     */
    private void startScan() {
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: startScan()");
        ScanHelper.initScan();

        scanDetailsLayout.setVisibility(View.VISIBLE);

        timeView.setVisibility(View.VISIBLE);
        fileCountView.setVisibility(View.VISIBLE);
        backgroundButton.setVisibility(View.VISIBLE);
        titleView.setText(ResourceUtils.getString(ScanStrings.lbl_av_scanning));
        actionButton.setText(ResourceUtils.getString(ScanStrings.btn_av_cancel));

        ScanHelper.startScan();
        // The local scanStatus is set after ScanHelper.startScan; updateScanProgress and
        // onScanComplete read it to tell a cancel made on this instance from a normal finish.
        scanStatus = ScanState.scanning;
        animationView.startAnimation();
        setDashboardLoading(false);
        includeView.setVisibility(View.INVISIBLE);

        // The first refreshTask run happens synchronously on this thread; uiHandler is created
        // here on the main looper if onResume has not already made it.
        if(uiHandler == null) {
            uiHandler = new Handler(ApplicationManager.getInstance().getContext().getMainLooper());

        }
        refreshTask.run();
    }

    // Returns true while the scan is still running and progress should keep being polled
    boolean updateScanProgress(ScanProgress scanProgress){
        // A null progress returns false at once, without touching any view.
        boolean retVal = false;
        if (scanProgress != null) {
            try {
                String timeFormat = ScanHelper.formatElapsedTime(scanProgress);
                int fileCount = scanProgress.fileCount;
                String progressPerc =scanProgress.scanPercentage+"%";

                String currentScanningFile =  scanProgress.fileBeingScan;

                int threatCount = scanProgress.threatCount;

                // Any threat found switches the animation straight to state 0, recolours all three
                // buttons and shows the count in actionDescView through the threats-found format
                // string.
                if(threatCount >= 1){
                    animationView.setStateImmediately(0);

                    actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));

                    actionButton2.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                    backgroundButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                    String threatTxt = String.format(ResourceUtils.getString(ScanStrings.lbl_av_threat_threats_found), threatCount);
                    actionDescView.setVisibility(View.VISIBLE);
                    actionDescView.setText(threatTxt);
                }

                String fileCountMessage = String.format(ResourceUtils.getString(ScanStrings.lbl_av_threat_files_count),fileCount);

                fileCountView.setText(fileCountMessage);
                timeView.setText(timeFormat);
                stateView.setText(progressPerc);

                subTextView.setText(currentScanningFile);
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: updateScanProgress()", e);
            }
            // The completion check sits outside the try, so it still runs when a view update above
            // threw. Example: scanPercentage 57 returns true and polling continues; 100 stops the
            // animation with the protection status and returns false.
            if(scanProgress.scanPercentage >= 100) {
                // A cancel recorded by cancelScan keeps the interrupted state; otherwise
                // ScanHelper is marked completed, which onResume and onClick read later.
                if (ScanState.scanning_interupted != scanStatus) {
                    ScanHelper.setState(ScanState.scanning_completed);
                    LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: updateScanProgress() : scan status set to completed");
                }
                int status = ScanUtil.getVirusProtectionStatus();
                animationView.stopAnimation(status);

                setDashboardLoading(true);
                includeView.setVisibility(View.VISIBLE);
            } else retVal = true;
        }
        return retVal;
    }

    private void cancelScan() {
        // Recording the interruption on this instance keeps a later progress update at 100% from
        // marking ScanHelper completed, and makes onScanComplete show the interrupted wording.
        scanStatus = ScanState.scanning_interupted;
        ScanHelper.interruptScan();
        ScanHelper.setState(ScanState.scanning_interupted);
        animationView.stopAnimation(ScanUtil.getVirusProtectionStatus());

        setDashboardLoading(true);
        includeView.setVisibility(View.VISIBLE);
    }

    /**
     * Per-instance scan state: scanning after startScan, interrupted after cancelScan, idel when
     * onResume finds a completed scan, and null until one of these runs. It is checked together
     * with ScanHelper.getState(), and either one can mark the scan interrupted.
     */
    private ScanState scanStatus;
    /**
     * Builds the result page from a freshly loaded threat list: threat details and uninstall
     * controls when any threats remain, otherwise a secure or not-secure message and a dismissed
     * card. It always ends by sending event 39 with a new scan card, even when the view updates
     * threw.
     */
    final void onScanComplete() {
        LogHelper.log("SCANNER", 3, "FrgAVCardFirstScan: onScanComplete()");
        notifyCardOpened();
        setPage(ScanUtil.getVirusProtectionStatus());

        loadUnresolvedThreats();
        threatIndex = 0;
        int TotalPendingThreats = threatList.size();
        // status stays 0 unless the scan was interrupted, which uses the current protection
        // status, or nothing remains at all. Example: no unresolved threats but getThreatCount(0)
        // returning 1 keeps 0; both at zero gives 2.
        int status = 0;
        if ((ScanHelper.getState() == ScanState.scanning_interupted || this.scanStatus == ScanState.scanning_interupted)) {
            status = ScanUtil.getVirusProtectionStatus();
        } else {
            if ((TotalPendingThreats < 1) && (ScanUiHelper.getThreatCount(0) <= 0)) {
                status = 2;
            }
        }

        animationView.setAnimationCategory(6, status, false);
        titleView.setText(ResourceUtils.getString(ScanStrings.lbl_anti_virus_card_heading_ui));
        scanDetailsLayout.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        fileCountView.setVisibility(View.GONE);
        actionDescView.setVisibility(View.GONE);
        backgroundButton.setVisibility(View.GONE);
        if ((ScanHelper.getState() == ScanState.scanning_interupted || this.scanStatus == ScanState.scanning_interupted)) {
            stateView.setText(ResourceUtils.getString(ScanStrings.lbl_av_scan_interrupted));
        } else {
            stateView.setText(ResourceUtils.getString(ScanStrings.lbl_av_scan_complete));
        }
        try {
            String desc = String.format(ResourceUtils.getString(ScanStrings.lbl_av_threat_detect_count), TotalPendingThreats);
            if (TotalPendingThreats >= 1) {
                // Registers this card as a Handler2 under id 17 while threats are shown; onDestroy
                // removes the registration.
                ApplicationManager.getInstance().addNotifier(17, this, 0);
                subTextView.setText(desc);
                actionLayout.setVisibility(View.VISIBLE);

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                actionButton.setText(ResourceUtils.getString(ScanStrings.btn_av_uninstall));
                actionButton2.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                threatDetailsView.setVisibility(View.VISIBLE);
                threatDetailsView.setClickable(false);

                // The list starts at index 0, so only the right arrow is offered, and neither
                // arrow is shown when there is at most one threat.
                leftArrowView.setVisibility(View.GONE);
                rightArrowView.setVisibility(View.VISIBLE);
                if(threatList.size() <= 1){
                    LogHelper.log("SCANNER", 5, "FrgAVCardFirstScan:  onScanComplete threatList.size() <= 1");
                    leftArrowView.setVisibility(View.GONE);
                    rightArrowView.setVisibility(View.GONE);
                }
                updateVirusList();
            } else {
                // An interrupted scan with nothing left hides the subtitle; its text is still set
                // below but stays hidden.
                if (ScanHelper.getState() == ScanState.scanning_interupted || this.scanStatus == ScanState.scanning_interupted) {
                    subTextView.setVisibility(View.GONE);
                }
                if (ScanUiHelper.getThreatCount(0) > 0) {
                    subTextView.setText(ResourceUtils.getString(ScanStrings.lbl_av_status_phone_not_secure));
                } else {
                    subTextView.setText(ResourceUtils.getString(ScanStrings.lbl_av_status_phone_secure));
                }

                doNotShowCheck.setVisibility(View.GONE);
                actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
                actionButton.setVisibility(View.GONE);
                actionButton2.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
                actionButton2.setVisibility(View.GONE);

                threatDetailsView.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                // With no threats left, the card reports itself dismissed.
                notifyCardDismissed();
            }
        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan:  onScanComplete()", e);
        }
        ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
    }

    /**
     * Rebuilds threatList from ScanUiHelper.getThreatList(1). An SDK entry is kept only when its
     * toEvent data passes ScanUiHelper.isExcludedThreat, is an ApplicationThreat, and the app is
     * still installed and either not a system app or still enabled. Example: a disabled system app
     * is dropped, and an installed user app is kept.
     */
    private void loadUnresolvedThreats() {
        LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: getUnresolvedThreats()");
        // The old list object is emptied before a new one replaces it, so any holder of the
        // previous reference sees it empty.
        if (threatList != null) {
            threatList.clear();
        }

        List threats=ScanUiHelper.getThreatList(1);
        threatList = new ArrayList<>();

        if(threats != null) {

            for (int i = 0; i < threats.size(); i++) {

                if (threats.get(i) instanceof com.bratavio.sdk.antivirus.ThreatEntry) {
                    Object data = ((com.bratavio.sdk.antivirus.ThreatEntry) threats.get(i)).toEvent();
                    if (ScanUiHelper.isExcludedThreat(data)){
                        ThreatEntry item = new ThreatEntry();
                        item.setSelected(false);
                        // setIndex records the position in the SDK list, not in threatList, so the
                        // numbers skip values where earlier entries were filtered out.
                        item.setIndex(i);
                        item.setData(data);
                        Object dataObj = item.getData();
                        if (dataObj instanceof ApplicationThreat) {
                            ApplicationThreat appThreat = (ApplicationThreat)dataObj;
                            // Keep only threats that are still installed and, for system apps, still enabled
                            if ((AppUtils.isAppInstalled(getContext(),appThreat.packageName))
                                    && ((!AppUtils.isSystemApp(ApplicationManager.getAppContext(),appThreat.packageName))
                                    || (ScanUiHelper.isApplicationEnabled(ApplicationManager.getAppContext(),appThreat.packageName))) ) {
                                threatList.add(item);
                            }
                            else{
                                LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: getUnresolvedThreats() : Application threat is uninstalled");
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Does nothing when no threat is selected or its package name is null or empty; otherwise
     * hands the package to showAppUninstallation.
     */
    private void uninstallApplication() {
        LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: unInstallApplication()");
        if (this.selectedThreat != null) {
            String packageName = this.selectedThreat.packageName;
            if (packageName == null || packageName.equals("")) {
                return;
            }
            showAppUninstallation(packageName);
        }
    }

    /**
     * An active device-admin app is sent to the device-admin settings with request 3 instead of
     * the uninstaller; the uninstall path records pendingPackage and uses request 1.
     * onActivityResult handles neither code, and the uninstall analytics event is sent even when
     * no intent was built.
     */
    private void showAppUninstallation(String packageName) {
        LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: showAppUninstallation() : package name: " + packageName);
        if (packageName != null) {
            try {
                if (AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName)) {
                    LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: showAppUninstallation() : Device admin activated");
                    Intent deviceAdminIntent = com.bratavio.lib.feedback.UiUtils.getDeviceAdminSettingsIntent(false,null);
                    if (deviceAdminIntent != null) {
                        startActivityForResult(deviceAdminIntent, 3);
                    }
                } else {
                    LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: showAppUninstallation() : Uninstall app");
                    pendingPackage = packageName;
                    Intent phoneIntent = com.bratavio.lib.feedback.UiUtils.getUninstallPackageIntent(packageName, false, Intent.FLAG_ACTIVITY_NO_HISTORY);
                    if (phoneIntent != null) {
                        startActivityForResult(phoneIntent, 1);
                    }
                    Analytics.getInstance().trackEvent( "Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_first_scan_card_threat_uninstalled), null);
                }
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: showAppUninstallation()", e);
            }
        }
    }

    /**
     * Shows the threat at threatIndex and sets selectedThreat from it, so it must follow every
     * change to threatIndex or threatList. The action button is labelled uninstall first and
     * switched to disable for a system-path app; any exception, such as an index outside the list,
     * is logged and ends the update there.
     */
    private void updateVirusList() {
        LogHelper.log("SCANNER", 1, "FrgAVCardFirstScan: updateVirusList()");
        if (this.threatList == null) {
            return;
        }
        try {
            actionButton.setText(ScanStrings.btn_av_uninstall);
            ApplicationThreat tempThreat ;
            String threatTypeTxt;
            ThreatEntry threatEntry = this.threatList.get(threatIndex);

            this.selectedThreat = (ApplicationThreat) threatEntry.getData();
            tempThreat = selectedThreat;
            threatTypeTxt = ResourceUtils.getString(ScanStrings.phone_lbl_scan_threat_type_malware);
            int threatKind = tempThreat.getThreatKind();
            // 2: PUA, 3: adware; these can be ignored instead of uninstalled
            if ((threatKind == 2) || (threatKind == 3)) {
                if (threatKind == 2) {
                    threatTypeTxt = ResourceUtils.getString(ScanStrings.phone_lbl_scan_threat_type_pua);
                } else if (threatKind == 3) {
                    threatTypeTxt = ResourceUtils.getString(ScanStrings.phone_lbl_scan_threat_type_adware);
                }
                // PUA and adware get the ignore button and a freshly unchecked checkbox, so the
                // uninstall button starts enabled because setEnabled receives true.
                threatEntry.setExpanded(true);
                actionButton2.setVisibility(View.VISIBLE);
                doNotShowCheck.setVisibility(View.VISIBLE);
                doNotShowCheck.setChecked(false);
                actionButton2.setEnabled(true);
                actionButton2.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
                actionButton.setEnabled(!doNotShowCheck.isChecked());
            } else {
                threatEntry.setExpanded(false);
                actionButton.setEnabled(true);
                actionButton2.setVisibility(View.GONE);
                actionButton2.setEnabled(true);
                doNotShowCheck.setVisibility(View.INVISIBLE);
                doNotShowCheck.setChecked(false);
            }
            // setChecked(true) marks the entry for onClick's disable path; in this code the flag
            // is only set here and never cleared.
            if (ScanUiHelper.isSystemPath(tempThreat.sourceDir)) {
                threatEntry.setChecked(true);
                actionButton.setText(ScanStrings.btn_av_disable);
            }

            threatIconView.setImageDrawable(AppUtils.getApplicationIcon(getContext(), tempThreat.packageName));
            threatTitleView.setText(tempThreat.appLabel);
            threatDescriptionView.setText(tempThreat.getVirusName());
            threatDescription2View.setText(threatTypeTxt);

        } catch (Exception e) {
            LogHelper.logException("SCANNER", 5, "FrgAVCardFirstScan: updateVirusList()", e);
        }
    }

    /**
     * Sends a system-path app to its app-info screen with a delayed hint to tap disable, and
     * stores the package for onActivityResult; the result can only arrive after this method
     * returns on the main thread, so assigning pendingPackage after the launch is still in time.
     */
    private void onDisableRequested(String appPackageName) {
        launchAppInfoScreen(appPackageName);
        ScanUiHelper.showDelayedToast(ResourceUtils.getString(ScanStrings.lbl_av_tap_disable));
        pendingPackage = appPackageName;
    }

    /**
     * Uses request code 4, which onActivityResult treats as the return from a disable attempt; a
     * null intent launches nothing, and any exception is logged under the PERMISSION tag.
     */
    public void launchAppInfoScreen(String appPackageName) {
        try {
            Intent appInfoIntent = com.bratavio.lib.feedback.UiUtils.getAppDetailsIntent(getContext(), appPackageName, false, null);
            if (appInfoIntent != null) {
                startActivityForResult(appInfoIntent, 4);
            }
        } catch (Exception e) {
            LogHelper.logException("PERMISSION", 5, "FrgAVCardFirstScan: launchAppInfoScreen()", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: returned from the app info screen opened to disable a system app
        if (requestCode == 4) {
            LogHelper.log("PERMISSION", 1, "FrgAVCardFirstScan: onActivityResult()");
            // If the app is now disabled, handle(25) refreshes the card at once, because
            // runOnUiThread runs directly on the main thread, and only then is the threat marked
            // resolved in the SDK; an app that is still enabled leaves the card and the SDK
            // unchanged.
            if (!ScanUiHelper.isApplicationEnabled(getContext(), pendingPackage)) {
                LogHelper.log("PERMISSION", 1, "FrgAVCardFirstScan: onActivityResult() : Application is disabled");
                handle(25, null);
                AntivirusSdk.markThreatResolved(pendingPackage);
            } else {
                LogHelper.log("PERMISSION", 1, "FrgAVCardFirstScan: onActivityResult() : Application still enabled");
            }
        }
    }
}
