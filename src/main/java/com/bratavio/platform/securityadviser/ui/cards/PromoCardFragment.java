/*
 * Dashboard card that shows whether a screen lock is active and offers a button that opens the
 * lock settings. onCreateView binds the views and click listeners. onViewCreated and onResume both
 * call refreshState, which reads DeviceInfo.isPinLockActive2, fills the state and description
 * texts, and closes the card once a lock is on. openScreenLockSettings launches the intent from
 * SecurityCardManager, falls back to the general system settings, then sends an analytics event
 * and rechecks the lock. The view fields exist only between onCreateView and onDestroyView, and
 * every setter below dereferences them.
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

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PromoCardFragment extends DashboardCard implements
        View.OnClickListener {

    /**
     * Set in onCreateView and nulled in onDestroyView; the setters use them without null checks,
     * so they throw if called while no view exists.
     */
    private TextView titleView;
    private TextView stateView;
    private TextView actionDescView;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate (SecurityAdviserLayouts.frg_promotional_card, container, false);

        ImageView closeView = root.findViewById (ViewIds.ivClose);
        ImageView summaryView = root.findViewById (ViewIds.ivSummary);
        titleView = root.findViewById (ViewIds.tvTitle);
        stateView = root.findViewById (ViewIds.tvState);
        actionDescView = root.findViewById (ViewIds.tvActionDesc);
        actionButton = root.findViewById (ViewIds.btnAction);
        CardAnimationView cvAnimation = root.findViewById (ViewIds.cvAnimation);

        closeView.setOnClickListener (this);
        summaryView.setOnClickListener (this);
        actionButton.setOnClickListener (this);
        // The animation category comes from getCardId (6). This fragment is the completion
        // listener, but onAnimationEnd is empty.
        cvAnimation.setAnimationCategory (getCardId (), 3, false);
        cvAnimation.setAnimationCompletedListener (this, 0L);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        LogHelper.log ("SECURITY ADVISER", 3,"SecurityAdvisorCardCreating");
        setTitle (SecurityAdviserStrings.card_title_sa);
        // refreshState runs here and again in the onResume that follows, so on first display the
        // lock state is read twice.
        refreshState ();
        setPage (3);
    }

    @Override
    public void onResume() {
        super.onResume ();
        // Rechecks on return to the card, so a lock the user set on the settings screen is picked
        // up and, if on, the card closes.
        refreshState ();

    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onConfigClicked() {
        Intent intent = new Intent (getActivity (), ScrSecurityAdviser.class);
        getActivity ().startActivity (intent);

    }

    @Override
    public int getAnimationCategory() {
        return 60;
    }

    @Override
    public int getCardId() {
        // Also passed as the animation category in onCreateView.
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        return "Security Adviser:" + getString (SecurityAdviserStrings.ga_sa_screen_lock_card);
    }


    /**
     * Outcomes: a null intent skips launching but still sends analytics and refreshes. A
     * SecurityException shows a toast and returns with no analytics. Any other exception logs the
     * manufacturer and model and retries with the system settings intent through the fragment's
     * own startActivity; if that also fails, a toast is shown and the method returns.
     */
    public void openScreenLockSettings() {
        Intent intent=SecurityCardManager.getSettingsIntent (0);
            if (intent != null) {
                try {
                    getActivity ().startActivity (intent);
                } catch (SecurityException e) {
                    LogHelper.logException("SECURITY ADVISER", 5, "SecurityException:", e);
                    UiUtils.makeToast (ResourceUtils.getString (SecurityAdviserStrings.phone_msg_sa_screen_lock_crash),
                            1);
                    return;
                } catch (Exception e) {
                    LogHelper.log ("SECURITY ADVISER", 1, "exception:" + e + " Device maufacturer " + DeviceInfo.getManufacturer () + " :Device model " + DeviceInfo.getModel ());
                    // Fall back to the general system settings screen
                    intent = SecurityCardManager.createSystemSettingsIntent ();
                    try {
                        startActivity (intent);
                    } catch (Exception k) {
                        LogHelper.logException("SECURITY ADVISER", 5, "Unable to launch system setting ", k);
                        UiUtils.makeToast (ResourceUtils.getString (SecurityAdviserStrings.phone_msg_sa_setting_screen), 1);
                        return;
                    }
                }
            }
            // startActivity returns without waiting for the settings screen, so the analytics
            // event and the lock check below see the state as it was at launch; onResume catches a
            // lock set later.
            GoogleAnalyticsTracker.getInstance ().sendEvent ("Security Adviser",
                    "Setting Changed",
                    getString (SecurityAdviserStrings.ga_sa_screen_lock_card) +
                            " " + getString (SecurityAdviserStrings.ga_subtitle_sa_action_taken), null);
            refreshState ();
            if (DeviceInfo.isPinLockActive2 (ApplicationManager.getAppContext ())) {
                notifyCardOpened ();
                closeCard ();
            }
        }



    /**
     * Lock on: the button becomes INVISIBLE, so it keeps its space, and the card is reported
     * opened and closed. Lock off: setButtonText makes the button VISIBLE again, undoing an
     * earlier setButtonVisible(false).
     */
    private void refreshState() {
        boolean lock = DeviceInfo.isPinLockActive2 (ApplicationManager.getAppContext ());
        if (lock == true) {
            setStateText (SecurityAdviserStrings.phone_card_sa_screen_lock_on);
            setActionDesc (SecurityAdviserStrings.phone_msg_sa_screen_lock_info_secure);
            setButtonVisible (false);
            notifyCardOpened ();
            closeCard ();
        } else {
            setStateText (SecurityAdviserStrings.phone_card_sa_screen_lock_off);
            setActionDesc (SecurityAdviserStrings.phone_msg_sa_screen_lock_info);
            setButtonText (SecurityAdviserStrings.phone_button_sa_screen_lock);
        }
    }

    @Override
    public void onClick(View v) {
        // The close and summary icons get their own listeners in DashboardCard.onViewCreated.
        if (v.getId () == ViewIds.btnAction) {
            openScreenLockSettings ();
        }
    }

    /**
     * In these setters -1 means "no resource": setTitle and setStateText then leave the previous
     * text, setActionDesc hides its view with GONE, and setButtonText hides the button with
     * INVISIBLE.
     */
    public void setTitle(int resourceId) {
        if (resourceId != -1) {
            titleView.setText (resourceId);
        }
    }

    public void setStateText(int resourceId) {
        if (resourceId != -1) {
            stateView.setText (resourceId);
            stateView.setVisibility (View.VISIBLE);
        }
    }

    public void setActionDesc(int resourceId) {
        if (resourceId != -1) {
            actionDescView.setText (resourceId);
            actionDescView.setVisibility (View.VISIBLE);
        } else {
            actionDescView.setVisibility (View.GONE);
        }
    }

    public void setButtonText(int resourceId) {
        if (resourceId != -1) {
            actionButton.setText (resourceId);
            actionButton.setVisibility (View.VISIBLE);
        } else {
            actionButton.setVisibility (View.INVISIBLE);
        }
    }

    public void setButtonVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility (View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the card layout from shifting when the button is
            // hidden.
            actionButton.setVisibility (View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView ();
        // Dropping the view references lets the destroyed view hierarchy be collected while the
        // fragment lives on; a later setter call would then throw.
        titleView = null;
        stateView = null;
        actionDescView = null;
        actionButton = null;
    }
}
