/*
 * Shows a dashboard card that reports whether device storage encryption is active and offers a
 * button that opens the matching settings screen. onCreateView inflates the shared promotional
 * card layout and caches four views in fields. onViewCreated sets the title and page. onResume and
 * the action button both call refreshState, which rewrites the state text, description and button
 * from SystemSettingsHelper. When encryption is found active, the card reports itself opened and
 * closes itself. The cached views are usable only between onCreateView and onDestroyView, which
 * clears them.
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
import android.widget.Toast;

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
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

public class EncryptionCard extends DashboardCard implements View.OnClickListener
{
    /**
     * These four views are cached in onCreateView and nulled in onDestroyView; every private
     * setter below dereferences them, so it may run only while the view exists.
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

        // The close and summary images share onClick with the action button, and onClick
        // dispatches by view id.
        closeView.setOnClickListener(this);
        summaryView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The category comes from getAnimationCategory, so changing that override also changes
        // this animation.
        circularAnimationView.setAnimationCategory(getAnimationCategory(), 3, false);
        // Set the animation completed listener
        circularAnimationView.setAnimationCompletedListener(this, 0L);

        return fragView;
    }

    @Override
    public void onViewCreated(View layoutView, Bundle args)
    {
        super.onViewCreated(layoutView, args);

        LogHelper.log("SECURITY ADVISER", 3, "EncryptionCardCreating");
        setTitle(SecurityAdviserStrings.card_title_sa);
        setPage(3);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Running refreshState on every resume picks up an encryption change made in the settings
        // screen and closes the card if storage is now encrypted.
        refreshState();
    }

    @Override
    public void onClosing()
    {}

    @Override
    public void onConfigClicked()
    {
        Intent intent = new Intent(getActivity(), ScrSecurityAdviser.class);
        // Start the new Activity
        getActivity().startActivity(intent);
    }

    @Override
    public int getCardId()
    {
        // A fixed identifier for this card; HotspotTetheringCard returns 64, so each card keeps
        // its own value.
        return 59;
    }

    @Override
    public int getAnimationCategory()
    {
        return 6;
    }

    @Override
    public String getAnalyticsName()
    {
        // The prefix and the localized card name are joined with no space after the colon.
        return "Security Adviser:"
                + getString(SecurityAdviserStrings.ga_sa_encryption_card);
    }

    /**
     * When SecurityCardManager.isCardSecure(0) is false, only a short toast is shown and nothing
     * else runs. Otherwise it sends an analytics event, opens the settings intent if there is one,
     * refreshes the card and closes it when encryption is already active.
     */
    private void onActionClicked()
    {
        if(!SecurityCardManager.isCardSecure(0))
        {
            UiUtils.makeToast(SecurityAdviserStrings.phone_toast_sa_encryption_screen_lock, Toast.LENGTH_SHORT);
        }
        else
        {
            GoogleAnalyticsTracker.getInstance().sendEvent("Security Adviser",
                    "Setting Changed",
                    getString(SecurityAdviserStrings.ga_sa_encryption_card) + " "
                            + getString(SecurityAdviserStrings.ga_subtitle_sa_action_taken),
                    null);

            // getSettingsIntent may return null; then no screen opens, but the refresh and the
            // encryption check below still run.
            Intent intent = SecurityCardManager.getSettingsIntent(9);
            if(intent != null)
            {
                getActivity().startActivity(intent);
            }

            // startActivity does not wait for the settings screen, so this refresh sees the state
            // from before any change; a later change is picked up by onResume.
            refreshState();
            // When this holds, refreshState has already called notifyCardOpened and closeCard, so
            // both run a second time here.
            if(SystemSettingsHelper.isStorageEncryptionActive(ApplicationManager.getAppContext()))
            {
                notifyCardOpened();
                closeCard();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == ViewIds.btnAction)
            onActionClicked();
    }

    /**
     * Reads the encryption state once. When it is on, it shows the on text and the secure message
     * and hides the button (INVISIBLE keeps its space), then reports the card opened and closes
     * it. When it is off, it shows the off text and the info message and makes the button visible
     * with its label.
     */
    private void refreshState()
    {
        boolean isStorageEncryptionActive = SystemSettingsHelper
                .isStorageEncryptionActive(ApplicationManager.getAppContext());

        if(isStorageEncryptionActive)
        {
            setStateText(SecurityAdviserStrings.phone_card_sa_encryption_on);
            setActionDesc(SecurityAdviserStrings.phone_msg_sa_encryption_info_secure);
            setActionButtonVisible(false);
            notifyCardOpened();
            closeCard();
        }
        else
        {
            setStateText(SecurityAdviserStrings.phone_card_sa_encryption_off);
            setActionDesc(SecurityAdviserStrings.phone_msg_sa_encryption_info);
            setActionButtonText(SecurityAdviserStrings.phone_button_sa_encryption);
        }

    }

    /**
     * A resId of -1 leaves the current title unchanged.
     */
    private void setTitle(int resId)
    {
        if(resId != -1)
            titleView.setText(resId);

    }

    /**
     * On -1 nothing changes, so earlier text and visibility remain; setActionDesc instead hides
     * its view.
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
     * On -1 the description becomes GONE, so it no longer takes layout space.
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
     * On -1 the button becomes INVISIBLE, which keeps its layout space, unlike the GONE used for
     * the description.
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
     * The completion listener registered in onCreateView lands here and does nothing.
     */
    @Override
    public void onAnimationCompleted(CardAnimationView view)
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the view references after the view is destroyed means any later setter call
        // would throw NullPointerException instead of writing to a detached view.
        titleView = null;
        stateView = null;
        actionDescView = null;
        actionButton = null;
    }
}
