/*
 * Builds a dashboard card on the promotional card layout that reports whether ADB (USB debugging)
 * is enabled and offers a button for it. onCreateView inflates the layout, caches the title,
 * state, description and button views, and sends clicks to onClick, which acts only on the action
 * button. updateUsbDebuggingState reads the ADB setting on creation, on resume and after the
 * button handler runs. When ADB is off it shows the secure text, hides the button and closes the
 * card; otherwise it shows the warning text and the button. The cached views exist only between
 * onCreateView and onDestroyView, so the setters depend on that window.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

/**
 * A dashboard card for USB debugging.
 */
public class UsbDebuggingCard extends DashboardCard implements View.OnClickListener {

    /**
     * Set in onCreateView and nulled in onDestroyView; the setters below use them with no null
     * check.
     */
    private TextView titleView;
    private TextView stateView;
    private TextView actionDescView;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(SecurityAdviserLayouts.frg_promotional_card, container,
                false);

        ImageView ivClose = (ImageView) mainView.findViewById(ViewIds.ivClose);
        ImageView ivSummary = (ImageView) mainView.findViewById(ViewIds.ivSummary);
        titleView = (TextView) mainView.findViewById(ViewIds.tvTitle);
        stateView = (TextView) mainView.findViewById(ViewIds.tvState);
        actionDescView = (TextView) mainView.findViewById(ViewIds.tvActionDesc);
        actionButton = (Button) mainView.findViewById(ViewIds.btnAction);
        CardAnimationView animation = (CardAnimationView) mainView.findViewById(ViewIds.cvAnimation);

        // The close and summary icons share this listener, but onClick ignores every id except the
        // action button.
        ivClose.setOnClickListener(this);
        ivSummary.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        animation.setAnimationCategory(getAnimationCategory(), 3, false);
        // Registers the card as completion listener; onAnimationCompleted has an empty body, so
        // completion triggers nothing here.
        animation.setAnimationCompletedListener(this, 0L);

        return mainView;
    }

    @Override
    public void onViewCreated(View bindedMainView, Bundle savedInstanceState) {
        super.onViewCreated(bindedMainView, savedInstanceState);
        LogHelper.log("SECURITY ADVISER", 3, "UsbDebuggingCardCreating");
        setTitleRes(SecurityAdviserStrings.card_title_sa);
        // Because the setting is read during creation, a card built while ADB is already off
        // notifies and closes itself at once.
        updateUsbDebuggingState();
        setPage(3);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a change made while the card was paused, such as in the activity that
        // refreshState starts.
        updateUsbDebuggingState();
    }

    @Override
    public void onClosing() {

    }

    @Override
    public void onConfigClicked() {
        Intent summaryActivity = new Intent(getHostContext(), ScrSecurityAdviser.class);
        getHostContext().startActivity(summaryActivity);
    }

    @Override
    public int getCardId() {
        return 61;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        return "Security Adviser:" + getString(SecurityAdviserStrings.ga_sa_usb_debugging_card);
    }

    public void refreshState() {
        // A null intent only skips the launch; the analytics event and the state check below still
        // run.
        Intent settingsIntent = SecurityCardManager.getSettingsIntent(1);

        if (settingsIntent != null) {
            getHostContext().startActivity(settingsIntent);
        }

        AnalyticsTracker.getInstance().sendEvent(
                "Security Adviser",
                "Setting Changed",
                getString(SecurityAdviserStrings.ga_sa_usb_debugging_card) + ' '
                        + getString(SecurityAdviserStrings.ga_subtitle_sa_action_taken), null);
        // startActivity returns without waiting for the launched screen, so this check runs before
        // the user can act there; the later check happens in onResume.
        updateUsbDebuggingState();
        if (!SystemSettingsHelper.isAdbEnabled(ApplicationManager.getAppContext())) {
            notifyCardOpened();
            closeCard();
        }
    }

    private void updateUsbDebuggingState() {
        // The off branch is the secure state: text saying so, the button hidden with INVISIBLE,
        // then notifyCardOpened and closeCard.
        if (!Boolean.valueOf(SystemSettingsHelper.isAdbEnabled(ApplicationManager.getAppContext()))) {
            setStateRes(SecurityAdviserStrings.phone_card_sa_usb_debugging_off);
            setActionDescRes(SecurityAdviserStrings.phone_msg_sa_usb_debugging_info_secure);
            setActionButtonVisible(false);
            notifyCardOpened();
            closeCard();
        } else {
            setStateRes(SecurityAdviserStrings.phone_card_sa_usb_debugging_on);
            setActionDescRes(SecurityAdviserStrings.phone_msg_sa_usb_debugging_info);
            setActionButtonRes(SecurityAdviserStrings.phone_button_sa_usb_debugging);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnAction) {
            refreshState();
        }
    }

    /**
     * -1 stands for no resource, and the title is left as it was.
     */
    public void setTitleRes(int textRes) {
        if (textRes != -1) {
            titleView.setText(textRes);
        }
    }

    public void setStateRes(int textRes) {
        if (textRes != -1) {
            stateView.setText(textRes);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the title and state setters, -1 here hides the description with GONE, so it takes no
     * space in the layout.
     */
    public void setActionDescRes(int actionDescRes) {
        if (actionDescRes != -1) {
            actionDescView.setText(actionDescRes);
            actionDescView.setVisibility(View.VISIBLE);
        } else {
            actionDescView.setVisibility(View.GONE);
        }
    }

    /**
     * -1 hides the button with INVISIBLE, which keeps its space in the layout, unlike the GONE
     * used for the description.
     */
    public void setActionButtonRes(int textRes) {
        if (textRes != -1) {
            actionButton.setText(textRes);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setActionButtonVisible(boolean isVisible) {
        if (isVisible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the references lets the destroyed view tree be released; a setter called after
        // this throws NullPointerException.
        super.onDestroyView();
        titleView = null;
        stateView = null;
        actionDescView = null;
        actionButton = null;
    }
}
