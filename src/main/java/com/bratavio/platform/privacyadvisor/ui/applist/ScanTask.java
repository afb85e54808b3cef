/*
 * Shows a dashboard card that steps through the apps reported as risky, one at a time. Arrows move
 * between apps, and buttons uninstall, trust or open details for the shown app. setupViews loads
 * the reports into appList and sets the card's state, updateAppList draws the entry at
 * currentIndex, and onClick either moves currentIndex or acts on that entry. The card registers
 * with notifier 55 in onCreateView and unregisters in onDestroyView, and handle reacts to event
 * 110 by posting a reset on the UI thread. View references are held in fields only between
 * onCreateView and onDestroyView.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.privacyadvisor.DrawableRes;
import com.bratavio.platform.privacyadvisor.LayoutRes;
import com.bratavio.platform.privacyadvisor.ResourceIds;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.privacy.AppPermissionRecord;
import com.bratavio.sdk.privacy.PrivacyAdvisor;

import java.util.List;

/**
 * Serves as its own click listener for the arrows, the buttons and the details row, and as the
 * Handler2 that receives events for notifier 55.
 */
public class ScanTask extends DashboardCard implements View.OnClickListener, Handler2 {
    private LinearLayout actionsLayout;
    private ImageView leftArrow;
    private TextView appTitle;
    private ImageView rightArrow;
    /**
     * Reports fetched in setupViews; null until a fetch succeeds, and left at the previous value
     * if a later fetch throws.
     */
    private List<AppPermissionRecord> appList;
    private TextView subText;
    private ViewGroup appDetails;
    private TextView appDescription;
    private CardAnimationView animationView;
    private ImageView appIcon;
    /**
     * Position in appList of the shown app; reset to 0 on each view creation and clamped to
     * 0..size-1 by the arrow handlers.
     */
    int currentIndex = 0;

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onAnimationCompleted()");
        // Animation state 0 while risky apps remain and 2 when none do, matching the two states
        // setupViews chooses from its own count.
        int i = PrivacyAdvisorController.hasRiskyApps() ? 0 : 2;
        this.animationView.setAnimationCategory(5, i, false);
    }

    @Override // com.bratavio.platform.dashboard.components.cards.DashboardCard
    public void onConfigClicked() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onSummary()");
        // Settings open only when the license check passes; otherwise the click does nothing.
        if (PaUiHelper.checkLicense()) {
            Intent intent = new Intent(getHostActivity(), ScrPrivacyAdvisorSettings.class);
            intent.addFlags(536870912);
            startActivity(intent);
        }
    }

    @Override // com.bratavio.platform.dashboard.components.cards.DashboardCard
    public int getCardId() {
        int maxRiskCount = 70;
        return maxRiskCount;
    }

    @Override // com.bratavio.platform.dashboard.components.cards.DashboardCard
    public int getAnimationCategory() {
        int criticalCount = 5;
        return criticalCount;
    }

    @Override
    public String getAnalyticsName() {
        // The fixed prefix is joined directly to the risk-card string, with no separator.
        return "Privacy Adviser" + ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_risk_card);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onCreateView()");
        // Registered before the views exist and removed in onDestroyView. Events for notifier 55
        // reach handle, including the one this card sends itself when an app is trusted.
        ApplicationManager.getInstance().addNotifier(55, this, 0);
        View inflate = layoutInflater.inflate(LayoutRes.frg_pa_high_risk_card, viewGroup, false);
        this.animationView = (CardAnimationView) inflate.findViewById(ResourceIds.cvAnimation);
        // Starts in state 0; setupViews may switch it to 2 right afterwards, once the report count
        // is known.
        this.animationView.setAnimationCategory(5, 0, false);
        TextView tvState = (TextView) inflate.findViewById(ResourceIds.tvState);
        this.subText = (TextView) inflate.findViewById(ResourceIds.tvSubText);
        this.appDetails = (ViewGroup) inflate.findViewById(ResourceIds.frg_pa_app_details);
        // The details panel starts gone and unclickable, and setupViews shows it only when at
        // least one report exists. Clicks go to the inner llAppDetails row instead.
        this.appDetails.setClickable(false);
        LinearLayout llAppDetails = (LinearLayout) inflate.findViewById(ResourceIds.llAppDetails);
        this.actionsLayout = (LinearLayout) inflate.findViewById(ResourceIds.llbtnActions);
        this.appDetails.setVisibility(8);
        llAppDetails.setOnClickListener(this);
        this.appTitle = (TextView) inflate.findViewById(ResourceIds.tvAppTitle);
        this.appDescription = (TextView) inflate.findViewById(ResourceIds.tvAppDescription);
        ((TextView) inflate.findViewById(ResourceIds.tvAppDescription2)).setText(Html.fromHtml("<a href>" + getString(AnalyticsRanges.lbl_pa_more_permissions) + "</a>"));
        this.appIcon = (ImageView) inflate.findViewById(ResourceIds.ivAppIcon);
        this.leftArrow = (ImageView) inflate.findViewById(ResourceIds.ivAppLeftArrow);
        this.leftArrow.setOnClickListener(this);
        this.rightArrow = (ImageView) inflate.findViewById(ResourceIds.ivAppRightArrow);
        this.rightArrow.setOnClickListener(this);
        Button btnUninstall = (Button) inflate.findViewById(ResourceIds.btnUninstall);
        btnUninstall.setOnClickListener(this);
        Button btn_trust = (Button) inflate.findViewById(ResourceIds.btnTrust);
        btn_trust.setOnClickListener(this);
        // Reset before setupViews, so a recreated view always starts at the first app.
        this.currentIndex = 0;
        setupViews();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onDestroyView()");
        super.onDestroyView();
        // Views are dropped so the fragment keeps no references to the destroyed hierarchy. A
        // later setupViews call that touches them fails inside its try block and is only logged.
        this.animationView = null;
        this.subText = null;
        this.appDetails = null;
        this.actionsLayout = null;
        this.appTitle = null;
        this.appDescription = null;
        this.appIcon = null;
        this.leftArrow = null;
        this.rightArrow = null;
        // Unregisters the listener added in onCreateView.
        ApplicationManager.getInstance().removeNotifier(55, this, 0);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Without a license, no click does anything. If the feature is disabled, every click shows
        // a toast and opens PrivacyAdvisorFragment instead of acting.
        if (PaUiHelper.checkLicense()) {
            boolean trustCount = PrivacyAdvisorController.isEnabled();
            if (!trustCount) {
                LogHelper.log("PRIVACY ADVISOR", 1, "PARiskCard -> onClick() : PA not enabled : showing settings screen");
                UiUtils.showInfoToast(getString(AnalyticsRanges.msg_pa_privacy_adviser_disabled), 1);
                Intent settingsIntent = new Intent(getHostActivity(), BaseActionBarActivity.class);
                settingsIntent.putExtra("EXTRA_FRAGMENT_NAME", PrivacyAdvisorFragment.class.getName());
                startActivity(settingsIntent);
                return;
            }
            // This local holds the clicked view id and shadows the field; the field is always
            // written through this.
            int currentIndex = view.getId();
            if (currentIndex == ResourceIds.ivAppLeftArrow) {
                this.currentIndex--;
                this.leftArrow.setVisibility(0);
                this.rightArrow.setVisibility(0);
                // Example with 3 apps: from index 1, a left click gives 0, which hides the left
                // arrow and keeps the index at 0. A further left click gives -1, which is clamped
                // back to 0.
                if (this.currentIndex <= 0) {
                    this.leftArrow.setVisibility(4);
                    this.currentIndex = 0;
                }
                updateAppList();
            } else if (currentIndex == ResourceIds.ivAppRightArrow) {
                this.currentIndex++;
                this.leftArrow.setVisibility(0);
                this.rightArrow.setVisibility(0);
                // Example with 3 apps: from index 1, a right click gives 2, which equals size-1,
                // so the right arrow hides and the index stays at 2.
                if (this.currentIndex >= this.appList.size() - 1) {
                    this.rightArrow.setVisibility(4);
                    int trustCount2 = this.appList.size();
                    this.currentIndex = trustCount2 - 1;
                }
                updateAppList();
            } else if (this.appList == null || this.appList.isEmpty()) {
                LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onClick() : appList is empty");
            } else {
                try {
                    AppPermissionRecord appCategory = this.appList.get(this.currentIndex);
                    // Actions run only if the package is still installed; otherwise a not-found
                    // toast is shown. Any exception, such as an index outside the list, is logged
                    // and swallowed.
                    if (appCategory != null && AppUtils.isAppInstalled(getContext(), appCategory.getPkgName())) {
                        String intentCategory = "";
                        if (view.getId() == ResourceIds.btnUninstall) {
                            LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onClick() : uninstall button clicked");
                            intentCategory = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_app_uninstall) + ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_card);
                            // Uninstall is handed to PaUiHelper; appList is not changed here.
                            notifyAppUninstalled(appCategory.getPkgName());
                        } else if (view.getId() == ResourceIds.btnTrust) {
                            LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onClick() : Trust button clicked");
                            appCategory.setTrusted(true);
                            // The trusted flag is broadcast as event 110 on notifier 55, which
                            // this card also receives in handle. The flag is then stored through
                            // PrivacyAdvisor.
                            ApplicationManager.getInstance().notifyEvent(55, appCategory, 110);
                            PrivacyAdvisor.isAllowed(appCategory.getPkgName(), true);
                            UiUtils.makeToast(getString(AnalyticsRanges.msg_pa_app_trusted), 0);
                            intentCategory = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_trust) + ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_card);
                        } else if (view.getId() == ResourceIds.llAppDetails) {
                            String intentCategory2 = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_details) + ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_card);
                            Bundle bundle = new Bundle();
                            bundle.putString("Package_Name", appCategory.getPkgName());
                            // The details screen is hosted by BaseActionBarActivity, which
                            // receives the fragment class name and this argument bundle.
                            bundle.putInt("Permission_Type", 9);
                            Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
                            intent.putExtra("EXTRA_FRAGMENT_NAME", AppDetailsHost.class.getName());
                            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                            startActivity(intent);
                            intentCategory = intentCategory2;
                        }
                        // Sent for whichever action ran. For an id that matches none of the three,
                        // the action label stays an empty string.
                        AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Functionality", intentCategory, null);
                    } else {
                        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onClick() : app is not installed, showing toast");
                        UiUtils.makeToast(getString(AnalyticsRanges.msg_pa_app_not_found), 0);
                    }
                } catch (Exception exception) {
                    LogHelper.log("PRIVACY ADVISOR", 5, "PARiskCard -> onClick() : Exception :" + exception);
                }
            }
        }
    }

    @Override // com.bratavio.java.bus.Handler2
    public int handle(int type, Object data) {
        // Returns 3 for events it ignores, and 2 once a 110 event has been checked without an
        // exception.
        int result = 3;
        switch (type) {
            case 110:
                LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> eventNotify() : received DB_CHANGED event");
                try {
                    AppPermissionRecord appCategory = null;
                    if (data != null && (data instanceof AppPermissionRecord)) {
                        appCategory = (AppPermissionRecord) data;
                    }
                    // The card resets when the event carries no record, when the record's risk
                    // count is 3, or when the record is already in the list and has a blank app
                    // name. Example: a named record with any other risk count leaves the card
                    // unchanged.
                    if (appCategory == null || appCategory.getRiskCnt() == 3 || (this.appList.contains(appCategory) && StringUtils.isBlank(appCategory.getAppName()))) {
                        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> eventNotify() : updating UI & sub-menu");
                        PrivacyAdvisorController.updateSubMenu();
                        // The reset is posted with runOnUiThread, so the view work happens on the
                        // main thread whichever thread delivered the event.
                        getHostActivity().runOnUiThread(new ScanResetRunnable(this));
                    }
                    result = 2;
                    break;
                } catch (Exception exception) {
                    LogHelper.log("PRIVACY ADVISOR", 5, "PARiskCard -> eventNotify() : Exception: " + exception);
                    break;
                }
            default:
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> onDestroy()");
    }

    final void setupViews() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> setupViews()");
        try {
            // Fetched with arguments 3 and -1; a failure is only logged and leaves appList as it
            // was.
            this.appList = PrivacyAdvisor.getReports(3, -1);
        } catch (Exception exception) {
            LogHelper.log("PRIVACY ADVISOR", 1, "Privacy Advisor Monitor : IllegalStateException: " + exception);
        }
        int appCount = this.appList != null ? this.appList.size() : 0;
        LogHelper.log("PRIVACY ADVISOR", 1, "PARiskCard -> setupViews(): app count: " + appCount);
        // State 0 when there are apps to show and 2 when there are none. The animation is stopped
        // and moved to that state only if the view still exists.
        int i = appCount > 0 ? 0 : 2;
        if (this.animationView != null) {
            this.animationView.stopAnimation(i);
            this.animationView.setAnimationCategory(5, i, false);
        }
        try {
            if (appCount > 0) {
                this.subText.setText(getFormattedString(AnalyticsRanges.lbl_pa_risk_app_count, new Object[]{"" + appCount}));
                this.appDetails.setVisibility(0);
                this.actionsLayout.setVisibility(0);
                // The card starts at the first app, so only the right arrow shows; with a single
                // app both arrows are hidden.
                this.leftArrow.setVisibility(4);
                this.rightArrow.setVisibility(0);
                if (appCount == 1) {
                    this.leftArrow.setVisibility(4);
                    this.rightArrow.setVisibility(4);
                }
                updateAppList();
                return;
            }
            // With no reports, the card switches to its completed look, expands and reports itself
            // opened.
            LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> setupViews() : all actions taken: removing card");
            this.appDetails.setVisibility(8);
            this.animationView.setAnimationCategory(5, 2, false);
            this.subText.setText(getString(AnalyticsRanges.msg_pa_audit_complete));
            this.actionsLayout.setVisibility(8);
            setExpanded(true);
            notifyCardOpened();
        } catch (Exception exception2) {
            LogHelper.log("PRIVACY ADVISOR", 5, "PARiskCard -> setupViews Exception:" + exception2);
        }
    }

    /**
     * Only delegates to PaUiHelper; the card does not remove the app from appList itself.
     */
    private void notifyAppUninstalled(String packageName) {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> Call uninstalled");
        PaUiHelper.showAppUninstallation(packageName);
    }

    private void updateAppList() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PARiskCard -> updateAppList()");
        // A null list leaves the shown views untouched, and an empty list skips drawing entirely.
        if (this.appList != null) {
            boolean empty = this.appList.isEmpty();
            try {
                String finalString = "";
                if (!empty) {
                    // An index outside the list throws here, and the catch below only logs it.
                    AppPermissionRecord item = this.appList.get(this.currentIndex);
                    Drawable icon = AppUtils.getApplicationIcon(getHostActivity(), item.getPkgName());
                    if (icon != null) {
                        this.appIcon.setImageDrawable(icon);
                    } else {
                        // Falls back to a bundled icon when no icon is returned for the package.
                        this.appIcon.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.ic_appicon));
                    }
                    this.appTitle.setText(item.getAppName());
                    // Only the first matching permission group in this fixed order sets the
                    // description. For example, an app with both location and media access gets
                    // title 3. With no match, the description is set to an empty string.
                    if (item.hasCostMoney()) {
                        finalString = PaUiHelper.getTitle(0);
                    } else if (item.hasPersonalData()) {
                        finalString = PaUiHelper.getTitle(1);
                    } else if (item.hasAccounts()) {
                        finalString = PaUiHelper.getTitle(2);
                    } else if (item.hasMedia()) {
                        finalString = PaUiHelper.getTitle(3);
                    } else if (item.hasLocation()) {
                        finalString = PaUiHelper.getTitle(4);
                    } else if (item.hasNetworks()) {
                        finalString = PaUiHelper.getTitle(5);
                    } else if (item.hasIdentityInfo()) {
                        finalString = PaUiHelper.getTitle(6);
                    } else if (item.hasDeviceAdmin()) {
                        finalString = PaUiHelper.getTitle(7);
                    }
                    this.appDescription.setText(finalString);
                }
            } catch (Exception e) {
                LogHelper.log("PRIVACY ADVISOR", 5, "PARiskCard -> updateAppList() Exception:" + e);
            }
        }
    }
}
