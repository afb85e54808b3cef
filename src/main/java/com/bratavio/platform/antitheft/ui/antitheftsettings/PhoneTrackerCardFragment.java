/*
 * Shows a dashboard card that reports whether the device's GPS location provider is on and, when
 * it is off, offers a button into the system location settings. onCreateView inflates the
 * promotional-card layout and wires the views, and onViewCreated sets the title. Each onResume
 * re-reads the GPS state through refreshState, so coming back from the settings screen updates the
 * card. Once GPS is on, the card calls notifyCardOpened and closeCard. A second path starts at
 * onConfigClicked and ends in onActivityResult, which opens ScrAntitheftUiActivity on a successful
 * result.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.GpsUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PhoneTrackerCardFragment extends DashboardCard implements View.OnClickListener {

    private CardView cardView2;
    private ImageView closeButton;
    private ImageView summaryImage;
    private TextView titleView;
    private TextView stateView;
    private TextView actionDescView;
    private Button actionButton;
    private CardAnimationView animationView2;
    private View rootView;
    private boolean active=true;
    private TextView subTextView;

    @Override
    public int getCardId() {
        return 5;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        StringBuilder sb = new StringBuilder();
        sb.append("Anti-theft:")
                .append(ResourceUtils.getString(AntiTheftStrings.ga_at_phone_tracker_card));
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the container
        // attaches it. The layout must hold every id looked up below, since a missing one gives
        // null and the setOnClickListener calls would throw.
        rootView = inflater.inflate(AntiTheftLayouts.frg_promotional_card, container, false);

        closeButton = (ImageView) rootView.findViewById(AntitheftViewIds.ivClose);
        summaryImage = (ImageView) rootView.findViewById(AntitheftViewIds.ivSummary);
        cardView2 = (CardView) rootView.findViewById(AntitheftViewIds.cvCard);
        titleView = (TextView) rootView.findViewById(AntitheftViewIds.tvTitle);
        stateView = (TextView) rootView.findViewById(AntitheftViewIds.tvState);
        subTextView = (TextView) rootView.findViewById(AntitheftViewIds.tvSubText);
        actionDescView = (TextView) rootView.findViewById(AntitheftViewIds.tvActionDesc);
        actionButton = (Button) rootView.findViewById(AntitheftViewIds.btnAction);
        animationView2 = (CardAnimationView) rootView.findViewById(AntitheftViewIds.cvAnimation);

        closeButton.setOnClickListener(this);
        summaryImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Changing getAnimationCategory changes the card's animation too.
        animationView2.setAnimationCategory(getAnimationCategory(),3, false);
        // Registers this card for animation-completion callbacks, which arrive in
        // onAnimationCompleted below; that method has an empty body.
        animationView2.setAnimationCompletedListener(this,0L);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setTitle(AntiTheftStrings.at_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshState runs before setPage(3) on every resume, so a GPS change made while the user
        // was in location settings shows as soon as the card is visible again.
        refreshState();
        setPage(3);
    }

    /**
     * Picks one of two states from the GPS provider flag. When it is on, the "on" texts are shown
     * and the button is hidden but keeps its space, then the card is reported opened and closed.
     * When it is off, the "off" texts are shown and setActionButtonText makes the button visible
     * with its label.
     */
    private void refreshState() {
        if (Boolean.valueOf(GpsUtils.isGpsProviderEnabled(ApplicationManager.getAppContext()))) {
            setStateText(AntiTheftStrings.phone_tracker_state_on);
            setActionText(AntiTheftStrings.phone_tracker_action_text_on);
            setActionButtonVisible(false);
            notifyCardOpened();
            closeCard();
        } else {
            setStateText(AntiTheftStrings.phone_tracker_state_off);
            setActionText(AntiTheftStrings.phone_tracker_action_text_off);
            setActionButtonText(AntiTheftStrings.phone_tracker_button);
        }
    }

    /**
     * An id of -1 means no title and leaves the current text untouched.
     */
    public void setTitle(int titleId) {
        if (-1 != titleId) {
            titleView.setText(titleId);
        }
    }

    /**
     * An id of -1 leaves both the text and the visibility as they were; any other id also makes
     * the view visible.
     */
    public void setStateText(int stateId) {
        if (-1 != stateId) {
            stateView.setText(stateId);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setStateText, -1 here hides the description with GONE, so it takes no layout space.
     */
    public void setActionText(int actionTextId) {
        if (-1 != actionTextId) {
            actionDescView.setText(actionTextId);
            actionDescView.setVisibility(View.VISIBLE);
        } else {
            actionDescView.setVisibility(View.GONE);
        }
    }

    /**
     * An id of -1 hides the button with INVISIBLE, which keeps its space, unlike the GONE used for
     * the description.
     */
    public void setActionButtonText(int actionButtonTextId) {
        if (-1 != actionButtonTextId) {
            actionButton.setText(actionButtonTextId);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also uses INVISIBLE, so hiding the button never shifts the views around it.
     */
    public void setActionButtonVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }
@Override
public void onClosing() {
}
    /**
     * Clicks on the close and summary images arrive here too, but only the action button id leads
     * anywhere.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == AntitheftViewIds.btnAction) {
            openLocationSettings();
        }
    }
    /**
     * Passes the host activity to the helper, which shows the summary screen behind a password
     * check.
     */
    @Override
    public void onConfigClicked() {
        AntitheftHelper.launchSummaryScreenWithPassword(this.getActivity());

    }
    /**
     * Acts only on RESULT_OK with request code 100, which the log calls a correct password. That
     * case opens ScrAntitheftUiActivity through launchIntent, and any other result falls through
     * with no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.getActivity();
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 100:
                        LogHelper.log("AT", 3, "FrgPhoneTrackerCard : password correct");
                        Intent intent = new Intent();
                        intent.setClass(this.getActivity(), ScrAntitheftUiActivity.class);
                        launchIntent(intent);
                        break;
                }
        }
    }


    /**
     * Opens the system screen for location sources, where the user can switch GPS on; onResume
     * then re-checks the state.
     */
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        launchIntent(intent);
    }
}
