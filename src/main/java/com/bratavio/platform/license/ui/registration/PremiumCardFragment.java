/*
 * Dashboard card that shows the premium license state and sends its buttons to the purchase or
 * extension screens. onCreateView binds the views and onResume calls refreshExpiryState, which
 * picks one of three layouts from the build's expired flag and the days left. The small setters
 * then switch text and visibility. Clicks go through onClick, which starts an intent built by
 * LicenseHelper or LicenseCardManager and checks the network first for the extend button. View
 * references live only between onCreateView and onDestroyView, so the setters and
 * refreshExpiryState must run in that span.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.reminder.LicenseReminder;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PremiumCardFragment extends DashboardCard implements View.OnClickListener {

    private ImageView closeImage;
    private ImageView summaryImage;
    private CardView cardView;
    private TextView titleView;
    private TextView stateView;
    private LinearLayout actionButtonsLayout;
    private Button actionButton;
    private Button extendButton;
    private View rootView;
    private View separatorView;
    private boolean showExpiry = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.frg_expiry_premium_card, container, false);
        closeImage = (ImageView) rootView.findViewById(ViewIds.ivClose);
        summaryImage = (ImageView) rootView.findViewById(ViewIds.ivSummary);
        cardView = (CardView) rootView.findViewById(ViewIds.cvCard);
        titleView = (TextView) rootView.findViewById(ViewIds.tvTitle);
        stateView = (TextView) rootView.findViewById(ViewIds.tvState);
        actionButton = (Button) rootView.findViewById(ViewIds.btnAction);
        extendButton = (Button) rootView.findViewById(ViewIds.btnExtend);
        separatorView = rootView.findViewById(ViewIds.btnSeperator);
        actionButtonsLayout = (LinearLayout) rootView.findViewById(ViewIds.llBtnAction);
        // The extend button gets its click listener only in setExtendVisible, so it stays inert
        // until a state that offers extension is shown.
        closeImage.setOnClickListener(this);
        summaryImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceUtils.getString(StringResources.app_name));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshExpiryState();
        setPage(3);
    }

    /**
     * Three states. If not expired and exactly 3 days are left, it shows the countdown, action and
     * summary, with extend only when LicenseCardManager reports the subscription expired. If not
     * expired with any other count, for example 10 or 0, it shows the release-date message, closes
     * the card and hides the buttons. If expired, it shows the expired message with the action
     * button but no extend.
     */
    private void refreshExpiryState() {
        if (!Boolean.valueOf(ApplicationManager.getInstance().getBuildInfo().isExpired())) {
            int DaysLeft = LicenseReminder.getInstance().daysUntilPremiumEnd();
            if (DaysLeft == 3) {
                setStateText(getString(StringResources.msg_premium_expires_in_days, Integer.valueOf(DaysLeft)));
                titleView.setVisibility(View.VISIBLE);
                setActionVisible(true);
                setSummaryVisible(true);
                // Runs after setActionVisible(true) and replaces the action label:
                // premium_card_head when extend is shown, premium_card_button otherwise.
                setExtendVisible(LicenseCardManager.isSubscriptionExpired());
            } else {
                setStateText(getString(StringResources.msg_dlg_act_success_expiry, ApplicationManager.getInstance().getFormattedReleaseDate()));
                titleView.setVisibility(View.INVISIBLE);
                notifyCardOpened();
                closeCard();
                // setExtendVisible(false) sets the action text, which makes the action row
                // visible, so setActionVisible(false) must come after it to leave the row hidden.
                setExtendVisible(false);
                setActionVisible(false);
                setSummaryVisible(false);
            }
        } else {
            setStateText(getString(StringResources.msg_premium_expired));
            titleView.setVisibility(View.VISIBLE);
            setActionVisible(true);
            setExtendVisible(false);
            setSummaryVisible(true);
        }
    }

    /**
     * Shows or hides the extend button together with its separator and attaches or removes its
     * click listener to match. It also always resets the action label, which makes the action row
     * visible again.
     */
    private void setExtendVisible(boolean visible) {
        if (visible) {
            separatorView.setVisibility(View.VISIBLE);
            extendButton.setVisibility(View.VISIBLE);
            extendButton.setOnClickListener(this);
            setActionText(getString(StringResources.premium_card_head));
            return;
        }
        separatorView.setVisibility(View.GONE);
        extendButton.setVisibility(View.GONE);
        extendButton.setOnClickListener(null);
        setActionText(getString(StringResources.premium_card_button));
    }

    @Override
    public int getCardId() {
        return 72;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:GoPremium";
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animation) {
    }

    @Override
    public void onClick(View view) {
        // The close and summary images also route here but match neither id, so their clicks have
        // no effect in this method.
        int id = view.getId();
        if (id == ViewIds.btnAction) {
            Intent intent = LicenseHelper.createFragmentIntent();
            if (intent != null) {
                startActivity(intent);
            }
        } else if (id == ViewIds.btnExtend) {
            // Any status other than 0 for connection type 1 counts as no connection: a dialog is
            // shown and no intent is started.
            if (NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), 1) != 0) {
                showDialog(NetworkErrorDialogFactory.createNoNetworkDialog(), null);
                return;
            }
            Intent intent = LicenseCardManager.createFragmentIntent(getActivity());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    public void setTitle(String title) {
        // A null title leaves the current text unchanged.
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setStateText(String stateText) {
        // A null text leaves the state view's text and visibility as they were.
        if (stateText != null) {
            stateView.setText(stateText);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    public void setActionText(String actionText) {
        // A null label hides the button and its row with INVISIBLE, so they keep their layout
        // space.
        if (actionText != null) {
            actionButton.setText(actionText);
            actionButton.setVisibility(View.VISIBLE);
            actionButtonsLayout.setVisibility(View.VISIBLE);
            return;
        }
        actionButton.setVisibility(View.INVISIBLE);
        actionButtonsLayout.setVisibility(View.INVISIBLE);
    }

    public void setActionVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
            actionButtonsLayout.setVisibility(View.VISIBLE);
            return;
        }
        actionButton.setVisibility(View.INVISIBLE);
        actionButtonsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Cleared after super so the fragment holds no views once its view is destroyed; any
        // setter called afterwards would throw NullPointerException.
        super.onDestroyView();
        rootView = null;
        closeImage = null;
        summaryImage = null;
        cardView = null;
        titleView = null;
        stateView = null;
        actionButton = null;
        extendButton = null;
        separatorView = null;
        actionButtonsLayout = null;
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onConfigClicked() {
        Intent intent = LicenseHelper.createSettingsIntent(ApplicationManager.getInstance().getContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

}
