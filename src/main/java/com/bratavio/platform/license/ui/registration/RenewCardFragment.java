/*
 * Dashboard card that shows how close the app license is to expiry and offers renewal.
 * onCreateView inflates the card and wires its views and click listeners. Each onResume recomputes
 * the card's state text and button visibility from the build info and LicenseReminder, and closes
 * the card when no renewal is due. The action button opens the renewal screens, while the extend
 * button, shown only when the subscription has expired, opens a license screen after a network
 * check. onDestroyView drops every view reference, so the setters must not run again until
 * onCreateView has.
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

import com.bratavio.java.event.EventSource;
import com.bratavio.java.reminder.LicenseReminder;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.views.CardAnimationView;

public class RenewCardFragment extends DashboardCard implements View.OnClickListener {

    private View rootView;
    private ImageView closeButton, summaryIcon;
    private CardView cardView;
    private TextView titleView, stateView, subTextView, actionDescView;
    private Button actionButton, extendButton;
    private LinearLayout actionLayout;
    private CardAnimationView animationView;
    private View separator;
    private boolean enabled = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutResources.frg_card_renew, container, false);
        closeButton = (ImageView) rootView.findViewById(ViewIds.ivClose);
        summaryIcon = (ImageView) rootView.findViewById(ViewIds.ivSummary);
        cardView = (CardView) rootView.findViewById(ViewIds.cvCard);
        titleView = (TextView) rootView.findViewById(ViewIds.tvTitle);
        stateView = (TextView) rootView.findViewById(ViewIds.tvState);
        subTextView = (TextView) rootView.findViewById(ViewIds.tvSubText);
        actionDescView = (TextView) rootView.findViewById(ViewIds.tvActionDesc);
        actionButton = (Button) rootView.findViewById(ViewIds.btnAction);
        animationView = (CardAnimationView) rootView.findViewById(ViewIds.cvAnimation);
        extendButton = (Button) rootView.findViewById(ViewIds.btnExtend);
        separator = rootView.findViewById(ViewIds.btnSeperator);
        actionLayout = (LinearLayout) rootView.findViewById(ViewIds.llbtnAction);


        closeButton.setOnClickListener(this);
        summaryIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The category comes from getAnimationCategory(), which always returns 6 for this card.
        animationView.setAnimationCategory(getAnimationCategory(), 3, false);
        // The listener is this card, whose onAnimationCompleted does nothing.
        animationView.setAnimationCompletedListener(this, 0L);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedBundle) {

        super.onViewCreated(view, savedBundle);

        setTitle(getString(StringResources.app_name));
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is rebuilt on every resume, so changes in license status or remaining days show
        // whenever the card comes back into view.
        refreshCardState();
        setPage(3);
    }

    private void refreshCardState() {
        EventSource licenseCode= ApplicationManager.getInstance().getBuildInfo();
        // Holds whether the subscription has expired; every branch below that shows a warning
        // passes it to setExtendVisible.
        boolean isFreeVaraint = LicenseCardManager.isSubscriptionExpired();

        LogHelper.log("REGISTRATION", 1, "**** CARD - Renew: "+licenseCode.getProductKey()+":"+licenseCode.isExpired()+":"+ LicenseReminder.getInstance().daysUntilExpiry());

        // Branches are tried in order: expired, expiring soon, exactly one day left, 2 to 29 days
        // left, and otherwise the normal state. For example, 12 days left skips the first three
        // checks and shows the about-to-expire text formatted with "12".
        if(licenseCode != null && licenseCode.isExpired()) {
            // This condition arises when license has expired
            setState(getString(StringResources.phone_msg_notif_license_expired_ticker));
            setActionText(getString(StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isFreeVaraint);
        }
        else if(licenseCode.isExpiringSoon()){
            setState(getString(StringResources.msg_license_about_to_expire_today));
            setActionText(getString(StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isFreeVaraint);
            notifyCardOpened();
        } else if(LicenseReminder.getInstance().daysUntilExpiry() == 1) {
            setState(getString(StringResources.msg_license_about_to_expire_1, "1"));
            setActionText(getString(StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isFreeVaraint);
            notifyCardOpened();
        }
        else if(LicenseReminder.getInstance().daysUntilExpiry() > 1 && LicenseReminder.getInstance().daysUntilExpiry() < 30) {
           setState(getString(StringResources.msg_license_about_to_expire, ""+LicenseReminder.getInstance().daysUntilExpiry()));
            setActionText(getString(StringResources.phone_msg_notif_license_expired_desc));
            setExtendVisible(isFreeVaraint);
            notifyCardOpened();
        }else {
            //its a continue state
            setState(getString(StringResources.msg_dlg_act_success_expiry, ApplicationManager.getInstance().getFormattedBuildDate()));
            setExtendVisible(false);
            setActionVisible(false);
            notifyCardOpened();
            closeCard();
        }
    }

    /**
     * Separator and extend button are shown or hidden together, and the click listener is removed
     * while hidden so a hidden button cannot start the extend flow.
     */
    private void setExtendVisible(boolean isFreeVaraint) {
        if(isFreeVaraint)
        {
            separator.setVisibility(View.VISIBLE);

            extendButton.setVisibility(View.VISIBLE);
            extendButton.setOnClickListener(this);

        }
        else {
            separator.setVisibility(View.GONE);

            extendButton.setVisibility(View.GONE);
            extendButton.setOnClickListener(null);
        }
    }

    /**
     * Set title for the card
     *
     * @param title
     */
    public void setTitle(String title) {
        // A null title leaves the current text unchanged.
        if (title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Set state for the card
     *
     * @param state
     */
    public void setState(String state) {
        // A null state leaves the current text and visibility unchanged.
        if (state != null) {
            stateView.setText(state);
            stateView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Set action text for the card
     *
     * @param actionText
     */
    public void setActionText(String actionText) {
        // A null text hides the action with INVISIBLE, so the row keeps its space in the layout.
        if (actionText != null) {
            actionButton.setText(actionText);
            actionButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set visibility of action
     *
     * @param visible
     */
    public void setActionVisible(boolean visible) {

        // INVISIBLE rather than GONE, matching setActionText, so hiding the action does not shift
        // the card's layout.
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClosing() {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
       if(id == ViewIds.btnAction){
            openRenewPage();


       }else if( id == ViewIds.btnExtend){
           // Any non-zero result from the connection check shows the no-network dialog; only zero
           // leads on to the license intent, which is started only when it is not null.
           if(NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), 1)!=0) {
              showDialog(NetworkErrorDialogFactory.createNoNetworkDialog(), null);
           }
           else {
               Intent intent = LicenseCardManager.createFragmentIntent(getActivity());
               if (intent != null) {
                   startActivity(intent);
               }
           }
       }
    }

    @Override
    public void onConfigClicked() {
       // The analytics event is sent even when no settings intent is returned.
       final Intent intent = LicenseHelper.createSettingsIntent(getActivity());
        if (intent != null) {
           getActivity().startActivity(intent);
        }
        AnalyticsTracker.getInstance().sendEvent("Registration","Card Operations","Renew card config clicked",null);

    }

    @Override
    public int getCardId() {
        final int lastCardId;
        // Any daysRemaining other than -1 is returned as the id, so 5 gives 5; otherwise the id is
        // 3 for an expired build and 2 for all other cases.
        if (LicenseReminder.getInstance().daysRemaining != -1) {
            LogHelper.log("REGISTRATION", 1, "**** Returned lastCardId = "+ LicenseReminder.getInstance().daysRemaining);
            lastCardId = LicenseReminder.getInstance().daysRemaining;
        } else if (ApplicationManager.getInstance().getBuildInfo().isExpired()) {
            LogHelper.log("REGISTRATION", 1, "**** Returned expired id");
            lastCardId = 3;
        } else {
            LogHelper.log("REGISTRATION", 1, "**** Returned near expury id");
            lastCardId = 2;
        }

        return lastCardId;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }
    @Override
    public String getAnalyticsName(){
        return "Registration:RenewNow";
    }

    private void openRenewPage() {
        final Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_DONT_SHOW_CARD", true);
        // The screen manager is reset and loaded with the renewal flow, and its first screen names
        // the fragment the new activity opens. When there is no screen, no activity starts, but
        // the analytics event is still sent.
        ScreenManager screenManager = ScreenManager.reset();
        screenManager.reloadRenewScreens();
        final String screenReference = screenManager.nextScreen();
        if (screenReference != null) {
            intent.putExtra("EXTRA_FRAGMENT_NAME", screenReference);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        AnalyticsTracker.getInstance().sendEvent("Registration","Functionality","Renew from card",null);

    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the views lets the fragment outlive its view hierarchy without holding it. Any
        // later call to refreshCardState or a setter before onCreateView runs again would hit
        // these null fields.
        rootView = null;
        closeButton = null;
        summaryIcon = null;
        cardView = null;
        titleView = null;
        stateView = null;
        subTextView = null;
        actionDescView = null;
        actionButton = null;
        animationView = null;
        extendButton = null;
        separator = null;
        actionLayout = null;

    }

}
