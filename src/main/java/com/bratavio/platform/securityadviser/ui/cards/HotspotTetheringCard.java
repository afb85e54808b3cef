/*
 * Shows a dashboard card that reports whether hotspot tethering is active and offers a button that
 * opens the matching settings screen. The lifecycle matches EncryptionCard: views are cached in
 * onCreateView and cleared in onDestroyView, and refreshState runs on resume and after the button.
 * Here the safe state is tethering off, so the card reports itself opened and closes when
 * isTetheringActive returns false. The action has no precondition check and opens settings before
 * sending its analytics event.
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

import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

public class HotspotTetheringCard extends DashboardCard implements View.OnClickListener
{
    /**
     * These views are cached in onCreateView and nulled in onDestroyView; the setters below need
     * them non-null.
     */
    private TextView	titleView;
    private TextView	stateView;
    private TextView	actionDescView;
    private Button		actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragView = inflater.inflate(SecurityAdviserLayouts.frg_promotional_card, container, false);

        final ImageView closeView = (ImageView) fragView.findViewById(ViewIds.ivClose);
        final ImageView summaryView = (ImageView) fragView.findViewById(ViewIds.ivSummary);
        titleView = (TextView) fragView.findViewById(ViewIds.tvTitle);
        stateView = (TextView) fragView.findViewById(ViewIds.tvState);
        actionDescView = (TextView) fragView.findViewById(ViewIds.tvActionDesc);
        actionButton = (Button) fragView.findViewById(ViewIds.btnAction);
        CardAnimationView circularAnimationView = (CardAnimationView) fragView.findViewById(ViewIds.cvAnimation);

        // All three clickable views route to onClick, which acts only on the action button id.
        closeView.setOnClickListener(this);
        summaryView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The animation takes its value from getAnimationCategory, so changing that return value also
        // changes this animation.
        circularAnimationView.setAnimationCategory(getAnimationCategory(), 3, false);
        circularAnimationView.setAnimationCompletedListener(this, 0L);

        return fragView;
    }

    @Override
    public void onViewCreated(View layoutView, Bundle args)
    {
        super.onViewCreated(layoutView, args);

        LogHelper.log("SECURITY ADVISER", 1, "HotspotTetheringCardCreating");
        setTitle(SecurityAdviserStrings.card_title_sa);
        setPage(3);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reading the tethering state on resume catches a change made in the settings screen.
        refreshState();
    }

    @Override
    public void onClosing()
    {}

    @Override
    public void onConfigClicked()
    {
        // Opens ScrSecurityAdviser with an explicit intent built from the hosting activity.
        Intent intent = new Intent(getActivity(), ScrSecurityAdviser.class);
        // Start the new Activity
        getActivity().startActivity(intent);
    }

    @Override
    public int getCardId()
    {
        // A fixed card identifier, distinct from the 59 used by EncryptionCard.
        return 64;
    }

    @Override
    public int getAnimationCategory()
    {
        return 6;
    }

    @Override
    public String getAnalyticsName()
    {
        return "Security Adviser:"
                + getString(SecurityAdviserStrings.ga_sa_hotspot_card);
    }

    /**
     * Opens the settings screen when an intent is available, always sends the analytics event,
     * then refreshes and closes the card if tethering is already off.
     */
    private void onActionClicked()
    {
        // A null intent skips only the launch; the analytics event and the refresh still run.
        Intent intent = SecurityCardManager.getSettingsIntent(6);
        if(intent != null)
        {
            getActivity().startActivity(intent);
        }
        GoogleAnalyticsTracker.getInstance().sendEvent("Security Adviser",
                "Setting Changed",
                getString(SecurityAdviserStrings.ga_sa_hotspot_card) + " "
                        + getString(SecurityAdviserStrings.ga_subtitle_sa_action_taken),
                null);

        // startActivity returns at once, so this refresh reads the state from before the user
        // acts; onResume handles later changes.
        refreshState();
        // If tethering is off, refreshState has already closed the card, so these two calls repeat
        // it.
        if(!SystemSettingsHelper.isTetheringActive(ApplicationManager.getAppContext()))
        {
            notifyCardOpened();
            closeCard();
        }
    }

    /**
     * The branch is inverted compared with EncryptionCard: inactive tethering is the resolved case
     * that hides the button and closes the card, and active tethering shows the button.
     */
    private void refreshState()
    {
        boolean isTetheringActive = SystemSettingsHelper.isTetheringActive(ApplicationManager.getAppContext());

        if(!isTetheringActive)
        {
            setStateText(SecurityAdviserStrings.phone_card_sa_hotspot_tethering_off);
            setActionDesc(SecurityAdviserStrings.phone_msg_sa_hotspot_teathering_info_secure);
            setActionButtonVisible(false);
            notifyCardOpened();
            closeCard();
        }
        else
        {
            setStateText(SecurityAdviserStrings.phone_card_sa_hotspot_tethering_on);
            setActionDesc(SecurityAdviserStrings.phone_msg_sa_hotspot_teathering_info);
            setActionButtonText(SecurityAdviserStrings.phone_button_sa_hotspot_tethering);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == ViewIds.btnAction)
            onActionClicked();
    }

    private void setTitle(int resId)
    {
        if(resId != -1)
            titleView.setText(resId);
    }

    /**
     * On -1 the old text and visibility stay as they were.
     */
    private void setStateText(int resId)
    {
        if(resId != -1)
        {
            stateView.setText(resId);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On -1 the description is set to GONE and its space is removed.
     */
    private void setActionDesc(int resId)
    {
        if(resId != -1)
        {
            actionDescView.setText(resId);
            actionDescView.setVisibility(View.VISIBLE);
        }
        else
            actionDescView.setVisibility(View.GONE);
    }

    /**
     * On -1 the button becomes INVISIBLE and keeps its space.
     */
    private void setActionButtonText(int resId)
    {
        if(resId != -1)
        {
            actionButton.setText(resId);
            actionButton.setVisibility(View.VISIBLE);
        }
        else
            actionButton.setVisibility(View.INVISIBLE);
    }

    private void setActionButtonVisible(boolean visible)
    {
        if(visible)
            actionButton.setVisibility(View.VISIBLE);
        else
            actionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The completion listener set in onCreateView is handled here with no action.
     */
    @Override
    public void onAnimationCompleted(CardAnimationView view)
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After onDestroyView any setter would hit these nulls, so refreshState must not run once
        // the view is gone.
        titleView = null;
        stateView = null;
        actionDescView = null;
        actionButton = null;
    }
}
