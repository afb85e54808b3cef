/*
 * Shows a dashboard card that offers the premium upgrade. onCreateView inflates the layout, caches
 * its text views and button, and routes button clicks to onClick. Each onResume rebuilds the
 * content through updateCardState: a lapsed premium shows a valid-till date and closes the card,
 * and otherwise the feature lines and button are filled in. Both the button and the config action
 * start the intent from LicenseHelper, and only the button also sends an analytics event. The
 * cached views exist only between onCreateView and onDestroyView, so the setters need a created
 * view.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.license.R;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PremiumCard extends DashboardCard implements View.OnClickListener {
    private TextView titleView;
    private TextView stateView;
    private TextView actionBkpView;
    private TextView actionAtView;
    private TextView vaultView;
    private TextView appAccessView;
    private View rootView;
    private Button actionButton;

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public int getCardId() {
        return 71;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onConfigClicked() {
        openPremiumUrl();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.frg_premium_card, viewGroup, false);
        this.titleView = (TextView) this.rootView.findViewById(R.id.tvTitle);
        this.stateView = (TextView) this.rootView.findViewById(R.id.tvState);
        this.actionBkpView = (TextView) this.rootView.findViewById(R.id.tvActionBkp);
        this.actionAtView = (TextView) this.rootView.findViewById(R.id.tvActionAT);
        this.vaultView = (TextView) this.rootView.findViewById(R.id.tvActionVault);
        this.appAccessView = (TextView) this.rootView.findViewById(R.id.tvActionAppAccess);
        this.actionButton = (Button) this.rootView.findViewById(R.id.btnAction);
        // The card itself is the listener, so button taps reach onClick below.
        this.actionButton.setOnClickListener(this);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after super.onViewCreated, when titleView has already been bound in onCreateView.
        setTitle(ResourceUtils.getString(R.string.premium_card_head));
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:GoPremium";
    }

    @Override
    public void onClick(View view) {
        // Only the action button is handled, and any other view id is ignored.
        if (view.getId() == R.id.btnAction) {
            openPremiumUrl();
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", "premium from card", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the card reflects the current premium state each time it
        // returns to the foreground.
        updateCardState();
        setPage(3);
    }

    private void updateCardState() {
        // On the lapsed path, the state line shows the formatted release date, the four feature
        // lines and the button are hidden, the card is marked opened and closed, and the return
        // skips the offer setup below.
        if (ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()) {
            setState(getFormattedString(R.string.msg_premium_valid_till, ApplicationManager.getInstance().getFormattedReleaseDate()));
            // INVISIBLE keeps each line's layout space, unlike the GONE that setActionText uses
            // for a null string.
            this.actionBkpView.setVisibility(View.INVISIBLE);
            this.actionAtView.setVisibility(View.INVISIBLE);
            this.vaultView.setVisibility(View.INVISIBLE);
            this.appAccessView.setVisibility(View.INVISIBLE);
            setActionVisible(false);
            notifyCardOpened();
            closeCard();
            setSummaryVisible(false);
            return;
        }

            // The offer path makes all four feature lines visible through setActionText and shows
            // the summary and the button with its text.
            setState(getString(R.string.premium_card_title));
            setActionText(this.actionBkpView, ResourceUtils.getString(R.string.premium_card_action_text_bkp));
            setActionText(this.actionAtView, ResourceUtils.getString(R.string.premium_card_action_text_adv_at));
            setActionText(this.vaultView, ResourceUtils.getString(R.string.premium_card_action_text_vault));
            setActionText(this.appAccessView, ResourceUtils.getString(R.string.premium_card_action_text_app_access));
            setSummaryVisible(true);
            setButtonText(getString(R.string.premium_card_button));

    }

    private void openPremiumUrl() {
        startActivity(LicenseHelper.createFragmentIntent());
    }

    /**
     * A null title leaves the current text in place.
     */
    public void setTitle(String title) {
        if (title != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * A null state leaves both text and visibility unchanged, while a non-null state also makes
     * the line visible.
     */
    public void setState(String state) {
        if (state != null) {
            this.stateView.setText(state);
            this.stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null view is ignored, and a null string removes the line with GONE.
     */
    public void setActionText(TextView textView, String str) {
        if (textView != null) {
            if (str != null) {
                textView.setText(str);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null text hides the button with INVISIBLE and keeps its previous text.
     */
    public void setButtonText(String buttonText) {
        if (buttonText != null) {
            this.actionButton.setText(buttonText);
            this.actionButton.setVisibility(View.VISIBLE);
        } else {
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only visibility, and the button text stays as set by setButtonText.
     */
    public void setActionVisible(boolean visible) {
        if (visible) {
            this.actionButton.setVisibility(View.VISIBLE);
        } else {
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After these fields are cleared, the setters other than setActionText would throw a
        // NullPointerException until onCreateView binds the views again.
        this.rootView = null;
        this.titleView = null;
        this.stateView = null;
        this.actionBkpView = null;
        this.actionAtView = null;
        this.vaultView = null;
        this.appAccessView = null;
        this.actionButton = null;
    }
}
