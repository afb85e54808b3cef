/*
 * Shows a dashboard card listing installed apps that the scan helper flags as adware or
 * potentially unwanted, one at a time, with buttons to uninstall, disable or ignore the shown app.
 * setupViews2 rebuilds the filtered list through getUnresolvedThreats, resets the position and
 * calls updateVirusList. updateVirusList binds the entry at threatIndex and stores its
 * ApplicationThreat in the shared threat field, which the click handlers then read. The card
 * registers as notifier 17 while it exists, and event 25 reposts a refresh on the UI thread.
 * Results from the app info screen (request 4) are checked in onActivityResult, which can mark the
 * threat resolved.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ColorResources;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.ui.ScanState;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ThreatEntry;

import java.util.ArrayList;
import java.util.List;

public class AdwareCardFragment extends DashboardCard implements View.OnClickListener, Handler2 {
    /**
     * Becomes scanning_completed only when setupViews2 finishes its try block without an
     * exception; the uninstall button and the onResume refresh both wait for that value.
     */
    private ScanState scanState;
    private CardAnimationView animationView;
    /**
     * Position in threats of the entry on screen. setupViews2 and a successful ignore reset it to
     * 0, and the arrow handlers clamp it to the range 0 to size minus 1.
     */
    private int threatIndex = 0;
    /**
     * The ApplicationThreat last bound by updateVirusList; getUnresolvedThreats also overwrites it
     * while scanning, and the click handlers read its packageName.
     */
    private ApplicationThreat threat;
    /**
     * Filtered model entries; each one wraps an ApplicationThreat of kind 2 or 3 whose app is
     * installed and not a disabled system app.
     */
    private ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> threats;
    private TextView title, stateText, subText;
    private Button actionButton;
    private CheckBox doNotShowCheck;
    private Button ignoreButton;
    private ViewGroup threatDetails;
    private ImageView leftArrow, rightArrow;
    private ImageView threatIcon;
    private TextView threatTitle, threatDescription, threatExtraText;
    private LinearLayout actionLayout;
    /**
     * Package last sent to the uninstall or app info screen, read back when onActivityResult
     * handles request 4.
     */
    private String packageName;


    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: onAnimationCompleted()");
        animationView.setAnimationCategory(6,ScanUtil.getVirusProtectionStatus(),false);
    }

    @Override
    public void onConfigClicked() {
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: onSummary()");
        Intent intent = new Intent(getActivity(), ScanUi.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_FRAGMENT_NAME", com.bratavio.platform.scan.ui.antivirus.AvThreatDetailsFragment.class.getName());
        launchIntent(intent);
    }

    @Override
    public int getCardId() {
        return 16;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        return "Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_card_adware_detected);
    }


    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: onCreate()");
        // Registered here and removed in onDestroyView.
        ApplicationManager.getInstance().addNotifier(17, this, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: onCreateView()");
        // The threat details block, the checkbox and the ignore button start hidden; setupViews2
        // and updateVirusList reveal them only when there are threats of kind 2 or 3.
        View view = inflater.inflate(ScanLayouts.frg_av_card_threat_detected, container, false);
        animationView = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);
        animationView.setAnimationCategory(6, 0, false);
        title = (TextView) view.findViewById(ViewIds.tvTitle);
        stateText = (TextView) view.findViewById(ViewIds.tvState);
        subText = (TextView) view.findViewById(ViewIds.tvSubText);
        threatDetails = (ViewGroup) view.findViewById(ViewIds.frg_av_threat_details);
        threatDetails.setVisibility(View.GONE);
        threatTitle = (TextView) view.findViewById(ViewIds.tvTDTitle);
        threatDescription = (TextView) view.findViewById(ViewIds.tvTDDescription);
        threatExtraText = (TextView) view.findViewById(ViewIds.tvTDDescription2);
        threatIcon = (ImageView) view.findViewById(ViewIds.ivTDIcon);
        doNotShowCheck = (CheckBox) view.findViewById(ViewIds.cbDoNotShow);
        doNotShowCheck.setVisibility(View.INVISIBLE);
        doNotShowCheck.setOnClickListener(this);
        leftArrow = (ImageView) view.findViewById(ViewIds.ivTDLeftArrow);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) view.findViewById(ViewIds.ivTDRightArrow);
        rightArrow.setOnClickListener(this);
        actionButton = (Button) view.findViewById(ViewIds.btnAction);
        actionButton.setText(ResourceUtils.getString(ScanConstants.btn_av_uninstall));
        actionButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_low));
        actionButton.setOnClickListener(this);
        ignoreButton = (Button) view.findViewById(ViewIds.btnAction2);
        ignoreButton.setTextColor(ResourceUtils.getColor(ColorResources.card_state_good));
        ignoreButton.setOnClickListener(this);
        ignoreButton.setVisibility(View.GONE);
        actionLayout = (LinearLayout) view.findViewById(ViewIds.rlbtnAction);
        // Runs last because setupViews2 touches every view found above.
        setupViews2();
        return view;
    }

    @Override
    public void onResume() {
        LogHelper.log("SCANNER", 3 , "FrgAVCardAdware: onResume()");

        super.onResume();
        // Rebuilds on resume only after a first setup has completed, so coming back from the
        // uninstall or settings screens re-reads the threat list.
        if (scanState == ScanState.scanning_completed) {
            setupViews2();
        }
    }

    @Override
    public void onClick(View view) {
        // Uninstall button: entries that updateVirusList marked selected (source on a system path)
        // open the app info screen for disabling instead, since the button then reads "disable";
        // all other entries go to the uninstall flow.
        if (view.getId() == ViewIds.btnAction) {
            LogHelper.log("SCANNER", 1 , "FrgAVCardAdware: onClick() : uninstall button clicked");
            if (scanState == ScanState.scanning_completed) {
                if (threats.get(threatIndex).isSelected()) {
                    LogHelper.log("SCANNER", 1 , "FrgAVCardAdware: onclick() : System App so launch app info");
                    onTapDisable(threat.packageName);
                } else {
                    showAppUninstallation(threat.packageName);
                }
            }
        } else if (view.getId() == ViewIds.btnAction2) {
            LogHelper.log("SCANNER", 1 , "FrgAVCardAdware: onClick() : Ignore button clicked : DoNotReport: " + doNotShowCheck.isChecked());
            // Removal happens only when the index is in range and AntivirusSdk.ignoreThreat reports
            // success; on false the entry and checkbox stay as they are.
            if (threatIndex < threats.size() && AntivirusSdk.ignoreThreat(threat.packageName, doNotShowCheck.isChecked())) {
                // The analytics label depends on the checkbox: whitelisted when "do not show" is
                // checked, ignored otherwise.
                String virt = doNotShowCheck.isChecked() ? ResourceUtils.getString(ScanConstants.analytics_av_adware_card_threat_white_listed) : ResourceUtils.getString(ScanConstants.analytics_av_adware_card_threat_ignored);
                GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus",  "Functionality", virt, null);
                doNotShowCheck.setChecked(false);
                // After removal the view returns to the first entry, and notification 29002 is
                // removed and shown again. setupViews2 then rebuilds threats from the scan helper
                // rather than keeping this local list.
                threats.remove(threatIndex);
                threatIndex = 0;
                ScanUiHelper.removeNotification2(29002);
                ScanUiHelper.showNotification3("", 29002);
                setupViews2();
            }
        } else if (view.getId() == ViewIds.cbDoNotShow) {
            // Checking "do not show" disables and greys the uninstall button and highlights
            // ignore; unchecking only restores the uninstall colour, while ignore stays enabled in
            // both cases.
            ignoreButton.setEnabled(true);
            actionButton.setEnabled(!doNotShowCheck.isChecked());
            if (doNotShowCheck.isChecked()) {
                ignoreButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
                actionButton.setTextColor(getResources().getColor(ColorResources.card_disable_action_button_color));
            } else {
                actionButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
            }
        } else if (view.getId() == ViewIds.ivTDLeftArrow) {
            // Example with 3 entries at index 1: the index drops to 0 and the left arrow hides.
            // The checkbox is cleared so the next entry starts unchecked, and updateVirusList sets
            // the enabled state again.
            threatIndex--;
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            doNotShowCheck.setChecked(false);
            actionButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
            if (threatIndex <= 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                threatIndex = 0;
            }
            updateVirusList();
        } else if (view.getId() == ViewIds.ivTDRightArrow) {
            // Example with 3 entries at index 1: the index rises to 2, which equals size minus 1,
            // so the right arrow hides and the index is clamped there.
            threatIndex++;
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            doNotShowCheck.setChecked(false);
            actionButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
            if (threatIndex >= threats.size() - 1) {
                rightArrow.setVisibility(View.INVISIBLE);
                threatIndex = threats.size() - 1;
            }
            updateVirusList();
        }
    }

    /**
     * Opens app info so the user can disable the app, shows a delayed hint to tap disable, and
     * keeps the package for the request 4 check in onActivityResult.
     */
    private void onTapDisable(String packageName) {
        launchAppInfoScreen4(packageName);
        ScanUiHelper.showDelayedToast(ResourceUtils.getString(ScanConstants.lbl_av_tap_disable));
        this.packageName = packageName;
    }

    /**
     * Request code 4 links the outcome to onActivityResult. Nothing starts when no intent is
     * returned, and exceptions are only logged.
     */
    public void launchAppInfoScreen4(String packageName) {
        try {
            Intent appInfo = UiUtils.getAppDetailsIntent(getContext(), packageName, false, null);
            if (appInfo != null) {
                startActivityForResult(appInfo, 4);
            }
        } catch (Exception e) {
            LogHelper.log("PERMISSION", 5 , "FrgAVCardAdware: launchAppInfoScreen()", e);
        }
    }

    @Override
    public int handle(int eventID, Object argument) {
        // Returns 2 once event 25 is handled and 3 for every other event; event 25 reposts a
        // RefreshRunnable built with this card onto the UI thread.
        int status = 3;
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: eventNotify()");
        switch (eventID) {
            case 25:
                LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: eventNotify() : APPLICATION_UNINSTALLED");
                getActivity().runOnUiThread(new RefreshRunnable(this));
                status = 2;
                break;
            default:
                break;
        }
        return status;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: onDestroy()");
        // Uses the same id, listener and flag as the addNotifier call in onCreate2.
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
    }

    /**
     * Rebuilds the whole card state from a fresh threat list. finalState is 0 when at least one
     * threat remains and 2 when none do. For example, 3 threats stop the animation in state 0,
     * format the count 3 into the status text, and show only the right arrow.
     */
    final void setupViews2() {
        LogHelper.log("SCANNER", 3 ,"FrgAVCardAdware: setupViews()");
        getUnresolvedThreats();
        threatIndex = 0;
        int count = threats.size();
        LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: setupViews(): threat count: " + count);
        int finalState = count >= 1 ? 0 : 2;
        animationView.stopAnimation(finalState);
        animationView.setAnimationCategory(6, finalState, false);
        title.setText(ResourceUtils.getString(ScanConstants.lbl_anti_virus_card_heading_ui));
        try {
            if (count > 0) {
                String status = String.format(ResourceUtils.getString(ScanConstants.lbl_av_adware_detect_count), count);
                actionLayout.setVisibility(View.VISIBLE);
                stateText.setText(status);
                actionButton.setText(ResourceUtils.getString(ScanConstants.btn_av_uninstall));
                actionButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
                ignoreButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
                doNotShowCheck.setChecked(false);
                threatDetails.setVisibility(View.VISIBLE);
                threatDetails.setClickable(false);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                // A single threat needs no navigation, so both arrows are removed.
                if (threats.size() <= 1) {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
                updateVirusList();
            } else {
                // Picks the status message in priority order: "resolved" if getThreatCount(1) is
                // at least 1, otherwise "secure". Either is replaced by "not secure" when
                // getItemCount is above 0. Example: 0 threats here, getThreatCount(1) = 2 and
                // getItemCount = 1 gives "not secure" with state 0.
                threatDetails.setVisibility(View.GONE);
                String msg;
                if (ScanUiHelper.getThreatCount(1) >= 1) {
                    msg = ResourceUtils.getString(ScanConstants.lbl_av_status_adware_resolved);
                    animationView.setAnimationCategory(6, 0, false);
                } else {
                    msg = ResourceUtils.getString(ScanConstants.lbl_av_status_phone_secure);
                    animationView.setAnimationCategory(6, 2, false);
                }

                if (ScanUiHelper.getItemCount() > 0) {
                    msg = ResourceUtils.getString(ScanConstants.lbl_av_status_phone_not_secure);
                    animationView.setAnimationCategory(6, 0, false);
                }
                stateText.setText(msg);
                actionButton.setTextColor(getResources().getColor(ColorResources.card_state_good));
                actionButton.setVisibility(View.GONE);
                ignoreButton.setTextColor(getResources().getColor(ColorResources.card_state_good));
                ignoreButton.setVisibility(View.GONE);
                doNotShowCheck.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                // With nothing to act on, the card is shown expanded and reported as opened.
                setExpanded(true);
                notifyCardOpened();
            }
            subText.setText("");
            scanState = ScanState.scanning_completed;
        } catch (Exception e) {
            LogHelper.log("SCANNER", 5 ,"FrgAVCardAdware: setupViews ", e);
        }
        // Sent after every setup, even when the try block above failed and scanState stayed
        // unchanged.
        ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
    }

    /**
     * Builds a new threats list from ScanUiHelper.getThreatList(1), keeping the index i of each
     * source item. Items that are not ThreatEntry, or that fail isExcludedThreat, are skipped. The
     * old list is cleared before it is replaced.
     */
    private void getUnresolvedThreats() {
        LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: getUnresolvedThreats()");
        if (threats != null) {
            threats.clear();
        }
        List opthreatslist = ScanUiHelper.getThreatList(1);
        threats = new ArrayList<>();
        if (opthreatslist != null) {
            for (int i = 0; i < opthreatslist.size(); i++) {
                if (!(opthreatslist.get(i) instanceof ThreatEntry)) {
                    continue;
                }
                Object opthreat = ((ThreatEntry) opthreatslist.get(i)).toEvent();

                if (ScanUiHelper.isExcludedThreat(opthreat)) {
                    com.bratavio.platform.scan.ui.model.ThreatEntry threat2 = new com.bratavio.platform.scan.ui.model.ThreatEntry();
                    threat2.setChecked(false);
                    threat2.setIndex(i);
                    threat2.setData(opthreat);
                    Object data1 = threat2.getData();
                    if (data1 instanceof ApplicationThreat) {
                        threat = ((ApplicationThreat) data1);
                        // An app counts as already handled when it is no longer installed, or when
                        // it is a system app that is now disabled; such entries are logged and
                        // dropped.
                        if (!AppUtils.isAppInstalled(getContext(), threat.packageName) || (AppUtils.isSystemApp2(ApplicationManager.getAppContext(), threat.packageName) && !ScanUiHelper.isApplicationEnabled(ApplicationManager.getAppContext(), threat.packageName))) {
                            LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: getUnresolvedThreats() : Application threat is uninstalled");
                        } else {
                            // Only kinds 2 and 3 are kept; every other kind is left out of the
                            // card.
                            switch (threat.getThreatKind()) {
                                case 2:
                                case 3:
                                    threats.add(threat2);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Apps with active device admin open the device admin settings screen (request 3) instead of
     * uninstalling. Other apps store the package and start the uninstall screen with NO_HISTORY
     * (request 1). The analytics event is sent whether or not an intent was obtained.
     */
    private void showAppUninstallation(String packageName) {
        LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: showAppUninstallation()");
        try {
            if (null != packageName) {
                if (AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName)) {
                    LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: showAppUninstallation() : Device admin activated : package name: " + packageName);
                    Intent intent = UiUtils.getDeviceAdminSettingsIntent(false, null);
                    if (intent != null) {
                        startActivityForResult(intent, 3);
                    }
                } else {
                    LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: showAppUninstallation() : Show uninstall screen : package name: " + packageName);
                    this.packageName = packageName;
                    Intent intent = UiUtils.getUninstallPackageIntent(packageName, false, Intent.FLAG_ACTIVITY_NO_HISTORY);
                    if (intent != null) {
                        startActivityForResult(intent, 1);
                    }
                    GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanConstants.analytics_av_adware_card_threat_uninstalled), null);
                }
            }
        } catch (Exception exception) {
            LogHelper.log("SCANNER", 5 ,"FrgAVCardAdware: showAppUninstallation()", exception);
        }
    }

    /**
     * Binds the entry at threatIndex into the detail views and sets the shared threat field. An
     * index out of range or an empty list throws inside the try and is only logged; setupViews2
     * calls this only when count is above 0.
     */
    private void updateVirusList() {

        LogHelper.log("SCANNER", 1 ,"FrgAVCardAdware: updateVirusList()");
        ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> opthreats2 = threats;
        try {
            if (opthreats2 != null) {
                com.bratavio.platform.scan.ui.model.ThreatEntry ret = threats.get(threatIndex);
                threat = ((ApplicationThreat) ret.getData());
                String label = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_malware);
                int opinfectedListType = threat.getThreatKind();
                actionButton.setText(ScanConstants.btn_av_uninstall);
                // Kind 2 falls through into case 3 so both kinds get the ignore controls: 2 keeps
                // the PUA label, and 3 switches to the adware label. Any other kind keeps the
                // malware label and hides the ignore controls.
                switch (opinfectedListType) {
                    case 2:
                        label = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_pua);
                    case 3:
                        if (opinfectedListType == 3) {
                            label = ResourceUtils.getString(ScanConstants.phone_lbl_scan_threat_type_adware);
                        }
                        ret.setExpanded(true);
                        ignoreButton.setVisibility(View.VISIBLE);
                        doNotShowCheck.setVisibility(View.VISIBLE);
                        ignoreButton.setEnabled(true);
                        ignoreButton.setTextColor(getResources().getColor(ColorResources.card_state_low));
                        actionButton.setVisibility(View.VISIBLE);
                        // Uninstall stays disabled while "do not show" is checked, which matches
                        // the checkbox handler.
                        actionButton.setEnabled(doNotShowCheck.isChecked() ? false : true);
                        break;
                    default:
                        ret.setExpanded(false);
                        actionButton.setEnabled(true);
                        ignoreButton.setVisibility(View.GONE);
                        doNotShowCheck.setVisibility(View.INVISIBLE);
                        doNotShowCheck.setChecked(false);
                        ignoreButton.setEnabled(true);
                }
                // Apps on a system path are marked selected, which routes the action button to the
                // disable flow; nothing here clears the mark once it is set.
                if (ScanUiHelper.isSystemPath(threat.sourceDir)) {
                    ret.setSelected(true);
                    actionButton.setText(ScanConstants.btn_av_disable);
                }
                threatIcon.setImageDrawable(AppUtils.getApplicationIcon2(getContext(), threat.packageName));
                threatTitle.setText(threat.appLabel);
                threatDescription.setText(threat.getVirusName());
                threatExtraText.setText(label);
            }
        } catch (Exception e) {
            LogHelper.log("SCANNER", 5 ,"FrgAVCardAdware:  updateVirusList()", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            LogHelper.log("PERMISSION", 1 ,"FrgAVCardAdware: onActivityResult()");
            // When the app is now disabled, the card refreshes through handle(25) and the SDK
            // marks the threat resolved for the stored package. If the app is still enabled, only
            // a log line is written.
            if (!ScanUiHelper.isApplicationEnabled(getContext(), packageName)) {
                LogHelper.log("PERMISSION", 1 ,"FrgAVCardAdware: onActivityResult() : Application is disabled");
                handle(25, null);
                AntivirusSdk.markThreatResolved(packageName);
            } else {
                LogHelper.log("PERMISSION", 1 ,"FrgAVCardAdware: onActivityResult() : Application still enabled");
            }
        }
    }
}
