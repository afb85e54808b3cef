/*
 * A dashboard status card that shows whether DashboardCardManager reports a critical card and
 * switches between a good look and a critical look. refreshStatus redraws it on resume and when
 * the fragment becomes visible. The notifier registered in onCreateView leads handle to post a
 * RefreshRunnable to the UI thread. lastState makes a redraw happen only when the critical flag
 * changes. Clicks reload the dashboard cards from index 0 (refresh), reload them at the critical
 * card's index (action button), or share the app. onDestroyView undoes the notifier registration
 * and resets lastState, so the next view is drawn fully.
 */
package com.bratavio.platform.dashboard.components.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.cards.CardSummary;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.ui.ColorResources;
import com.bratavio.platform.ui.DrawableIds;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.appinvite.AppInviteHelper;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatusCardFragment extends Fragment implements View.OnClickListener, Handler2, CardSummary {
    private View rootView;
    private ImageView refreshIcon;
    private ImageView stateIcon;
    private ImageView shareIcon;
    private TextView stateText;
    private TextView tipText;
    private Button actionButton;
    private View statusLayout;
    // 1 while a critical card is shown, 0 otherwise, -1 until the screen is set up again
    private int lastState;

    public StatusCardFragment() {
        this.lastState = -1;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutRes.frg_dashboard_status, container, false);
        this.refreshIcon = (ImageView) this.rootView.findViewById(ViewIds.ivRefresh);
        this.shareIcon = (ImageView) this.rootView.findViewById(ViewIds.ivShare);
        this.stateIcon = (ImageView) this.rootView.findViewById(ViewIds.ivState);
        this.stateText = (TextView) this.rootView.findViewById(ViewIds.tvState);
        this.tipText = (TextView) this.rootView.findViewById(ViewIds.tvTip);
        this.actionButton = (Button) this.rootView.findViewById(ViewIds.btnAction);
        this.statusLayout = this.rootView.findViewById(ViewIds.llStatus);
        this.refreshIcon.setOnClickListener(this);
        this.shareIcon.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        // Subscribes handle to notifier 39; onDestroyView removes it, so a torn-down view is not
        // updated.
        ApplicationManager.getInstance().addNotifier(39, this, 0);
        return this.rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshStatus();
    }

    /**
     * Example: with lastState -1 and no critical card, state is false and 0 differs from -1, so
     * the good look is drawn and lastState becomes 0. A later call that still finds no critical
     * card compares 0 with 0 and leaves the views untouched.
     */
    final void refreshStatus() {
        LogHelper.log("DASHBOARD_UI", 1, "FrgStatusCard : setUpStatusScreen");
        final boolean criticalCard = DashboardCardManager.getInstance().hasCriticalCard();
        // state simply mirrors criticalCard.
        boolean state = true;
        if (!criticalCard) {
            state = false;
        }
        if (this.lastState != (state ? 1 : 0)) {
            this.lastState = (state ? 1 : 0);
            if (!criticalCard) {
                this.stateIcon.setImageResource(DrawableIds.dashboard_refresh_goodstate);
                this.statusLayout.setBackgroundColor(this.getResources().getColor(ColorResources.state_good));
                this.shareIcon.setVisibility(View.VISIBLE);
                this.refreshIcon.setVisibility(View.VISIBLE);
                // In the good state only the share and refresh icons are offered.
                this.actionButton.setVisibility(View.GONE);
                this.stateText.setTextColor(this.getResources().getColor(ColorResources.color_white));
                this.stateText.setText(StringRes.msg_status_fonetastic);
                // In the good state the state text is filled in but hidden; only the tip text
                // shows.
                this.stateText.setVisibility(View.GONE);
                this.tipText.setText(StringRes.msg_phone_fantastic);
            } else {
                this.stateIcon.setImageResource(DrawableIds.dashboard_refresh_criticalstate);
                // The critical background is plain black, not a colour resource.
                this.statusLayout.setBackgroundColor(Color.BLACK);
                this.shareIcon.setVisibility(View.GONE);
                this.refreshIcon.setVisibility(View.GONE);
                this.actionButton.setVisibility(View.VISIBLE);
                this.stateText.setTextColor(this.getResources().getColor(ColorResources.state_low));
                this.stateText.setText(StringRes.msg_status_critical);
                this.stateText.setVisibility(View.VISIBLE);
                this.tipText.setText(StringRes.msg_phone_critical);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == ViewIds.ivRefresh) {
            // Both reload branches do nothing when the host activity is not a ScrDashboard.
            if (this.getActivity() instanceof ScrDashboard) {
                ((ScrDashboard) this.getActivity()).reloadCards(0);
            }
        } else if (id == ViewIds.btnAction) {
            if (this.getActivity() instanceof ScrDashboard) {
                // The dashboard reloads at the critical card's index rather than at 0.
                final int criticalCardIndex = DashboardCardManager.getInstance().getCriticalCardIndex();
                ((ScrDashboard) this.getActivity()).reloadCards(criticalCardIndex);
            }
        } else if (id == ViewIds.ivShare) {
            this.shareApp();
        }
    }

    /**
     * Builds a plain-text share.
     */
    private void shareApp() {
        // A one-entry package list, handed to the report as excludedPackages.
        final ArrayList<String> list = new ArrayList<String>(1);
        list.add("com.bratavio");
        final FeedbackReport feedbackReport = new FeedbackReport();
        feedbackReport.subject = getAppName();
        feedbackReport.text = this.buildShareMessage();
        feedbackReport.chooserTitle = this.getString(StringRes.title_share_tip);
        feedbackReport.mimeType = "text/plain";
        feedbackReport.excludedPackages = list;
        // obj is the same object as feedbackReport, not a copy.
        FeedbackReport obj = feedbackReport;
        obj.action = "android.intent.action.SEND";
        AppInviteInfo appInviteInfo = this.buildAppInvite();

        Intent intent;
        // When invite info is present, the invite intent is built from both the report and that
        // info; otherwise a plain chooser intent is built from the report alone.
        if (appInviteInfo != null) {
            intent = AppInviteHelper.buildInviteIntent(this.getActivity(), obj, appInviteInfo);
        } else {
            intent = com.bratavio.lib.feedback.UiUtils.createChooserIntent(this.getContext(), obj);
        }
        if (intent != null) {
            // The NEW_TASK flag is added before the intent is started; if no intent could be
            // built, a toast is shown instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else {
            UiUtils.makeToast(StringRes.no_app_to_perform_action, 0);
        }
    }

    private String buildShareMessage() {
        // The share text is the template resource formatted with the promote link from
        // LicenseHelper.
        return this.getString(StringRes.msg_share_template, new Object[] { LicenseHelper.getPromoteLink() });
    }

    private AppInviteInfo buildAppInvite() {
        // Every text field comes from a string resource; the tracking id comes from the Google
        // Analytics tracker.
        final AppInviteInfo appInviteInfo = new AppInviteInfo();
        appInviteInfo.title = this.getString(StringRes.title_share_tip);
        appInviteInfo.message = this.getString(StringRes.msg_promote_message_default);
        appInviteInfo.actionButtonText = this.getString(StringRes.msg_install_app);
        appInviteInfo.deepLink = this.getString(StringRes.base_deep_link);
        appInviteInfo.imageUri = this.getString(StringRes.app_invite_base_img_link);
        appInviteInfo.schema = this.getString(StringRes.app_invite_scheme);
        appInviteInfo.host = this.getString(StringRes.app_invite_host);
        appInviteInfo.gaTrackingId = GoogleAnalyticsTracker.getInstance().getTrackingId();
        final Map<String, String> referrerMap = new HashMap<String, String>();
        final EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // The two key entries are added only when build info exists and isActivatedOnServer is
        // true; otherwise the referrer map stays empty.
        if (buildInfo != null && buildInfo.isActivatedOnServer()) {
            referrerMap.put("sn", buildInfo.getProductKey());
            referrerMap.put("spk", buildInfo.getMasterKey());
        }
        appInviteInfo.referrerMap = referrerMap;
        return appInviteInfo;
    }

    @Override
    public int getCardId() {
        // Fixed id reported through CardSummary.
        return 58;
    }

    @Override
    public int getAnimationCategory() {
        return 0;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApplicationManager.getInstance().removeNotifier(39, this, 0);
        // Resetting to -1 makes the first refreshStatus on a new view redraw it, whatever the last
        // state was.
        this.lastState = -1;
    }

    @Override
    public int handle(final int n, final Object o) {
        // Only code 107 is acted on; every code gets the same return value, 2.
        switch (n) {
            case 107: {
                final Activity activity = this.getActivity();
                if (activity != null) {
                    // The refresh is posted with runOnUiThread and skipped when the fragment has
                    // no activity.
                    activity.runOnUiThread(new RefreshRunnable(this));
                    break;
                }
                break;
            }
        }
        return 2;
    }

    private static String getAppName() {
        return ResourceUtils.getString(StringRes.app_name);
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        // isAdded guards against visibility changes that arrive while the fragment is not
        // attached.
        if (visible && this.isAdded()) {
            this.reloadStatus();
        }
    }

    /**
     * Protected hook called on visibility; by default it just runs refreshStatus.
     */
    protected void reloadStatus() {
        this.refreshStatus();
    }
}
