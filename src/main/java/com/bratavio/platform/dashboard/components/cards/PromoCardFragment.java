/*
 * A base dashboard card. It inflates one shared card layout, binds its views and gives subclasses
 * and the dashboard setters that fill in the texts, show or hide parts of the card, and set a
 * state level. The state level colours the action button and retunes the animation. Clicks are
 * routed by view id: the action button goes to shareCard, the close icon to an analytics event,
 * the onCardClosed hook and removal from the hosting ScrDashboard, and the summary icon to an
 * analytics event and openConfig. Every setter uses views bound in onCreateView, so it must run
 * after that and before onDestroy clears them.
 */
package com.bratavio.platform.dashboard.components.cards;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.cards.CardSummary;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.AnimationListener;
import com.bratavio.platform.views.CardAnimationView;

public abstract class PromoCardFragment extends BaseFragment implements View.OnClickListener, CardSummary, AnimationListener {
    /**
     * View references are bound once in onCreateView and set to null in onDestroy.
     */
    private View rootView;
    private ImageView closeIcon;
    private ImageView summaryIcon;
    private CardView cardView;
    private TextView titleText;
    private TextView stateText;
    private TextView subText;
    private TextView actionDescText;
    private Button actionButton;
    private CardAnimationView animationView;
    /**
     * Forwarded to ScrDashboard.removeCard when the card is closed; the constructor starts it at
     * true.
     */
    private boolean dismissable;
    /**
     * Last level passed to setStateLevel; updateAnimation and stopAnimation reuse it.
     */
    private int stateLevel;

    public PromoCardFragment() {
        this.dismissable = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(LayoutRes.frg_promotional_card, container, false);
        this.closeIcon = (ImageView)this.rootView.findViewById(ViewIds.ivClose);
        this.summaryIcon = (ImageView)this.rootView.findViewById(ViewIds.ivSummary);
        this.cardView = (CardView)this.rootView.findViewById(ViewIds.cvCard);
        this.titleText = (TextView)this.rootView.findViewById(ViewIds.tvTitle);
        this.stateText = (TextView)this.rootView.findViewById(ViewIds.tvState);
        this.subText = (TextView)this.rootView.findViewById(ViewIds.tvSubText);
        this.actionDescText = (TextView)this.rootView.findViewById(ViewIds.tvActionDesc);
        this.actionButton = (Button)this.rootView.findViewById(ViewIds.btnAction);
        this.animationView = (CardAnimationView)this.rootView.findViewById(ViewIds.cvAnimation);
        // One listener serves all three clickable views; onClick tells them apart by id.
        this.closeIcon.setOnClickListener(this);
        this.summaryIcon.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        // Registers this fragment as the animation's AnimationListener.
        this.animationView.setAnimationCompletedListener(this, 0L);
        return this.rootView;
    }

    public void setTitle(final String s) {
        // A null title leaves the previous text in place and does not hide the view, unlike
        // setSubText.
        if (s != null) {
            this.titleText.setText(s);
        }
    }

    public void setTitle(final int n) {
        // -1 means no resource and leaves the title unchanged; any other value is used as a string
        // resource id.
        if (n != -1) {
            this.titleText.setText(n);
        }
    }

    public void setStateText(final String s) {
        // Null neither clears nor hides the state text; setStateVisible(false) is the way to hide
        // it.
        if (s != null) {
            this.stateText.setText(s);
            this.stateText.setVisibility(View.VISIBLE);
        }
    }

    public void setStateText(final int n) {
        if (n != -1) {
            this.stateText.setText(n);
            this.stateText.setVisibility(View.VISIBLE);
        }
    }

    public void setSubText(final String s) {
        if (s != null) {
            this.subText.setText(s);
            this.subText.setVisibility(View.VISIBLE);
        }
        else {
            this.subText.setVisibility(View.GONE);
        }
    }

    public void setSubText(final int n) {
        if (n != -1) {
            this.subText.setText(n);
            this.subText.setVisibility(View.VISIBLE);
        }
        else {
            this.subText.setVisibility(View.GONE);
        }
    }

    public void setActionDesc(final String s) {
        if (s != null) {
            this.actionDescText.setText(s);
            this.actionDescText.setVisibility(View.VISIBLE);
        }
        else {
            this.actionDescText.setVisibility(View.GONE);
        }
    }

    public void setActionDesc(final int n) {
        if (n != -1) {
            this.actionDescText.setText(n);
            this.actionDescText.setVisibility(View.VISIBLE);
        }
        else {
            this.actionDescText.setVisibility(View.GONE);
        }
    }

    public void setActionText(final String s) {
        if (s != null) {
            this.actionButton.setText(s);
            this.actionButton.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE, so the button keeps its place in the layout while the
            // texts collapse.
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setActionText(final int n) {
        if (n != -1) {
            this.actionButton.setText(n);
            this.actionButton.setVisibility(View.VISIBLE);
        }
        else {
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setActionVisible(final boolean b) {
        if (b) {
            this.actionButton.setVisibility(View.VISIBLE);
        }
        else {
            this.actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // The action button sends no analytics event and goes straight to the subclass's
        // shareCard.
        if (id == ViewIds.btnAction) {
            this.shareCard();
        }
        else if (id == ViewIds.ivClose) {
            // Order: the analytics event first, then the subclass cleanup hook, and only then the
            // request to the dashboard to remove the card.
            GoogleAnalyticsTracker.getInstance().sendEvent("Dashboard", "Card Closed", this.getAnalyticsName(), null);
            this.onCardClosed();
            this.notifyDashboardClosed();
        }
        else if (id == ViewIds.ivSummary) {
            GoogleAnalyticsTracker.getInstance().sendEvent("Dashboard", "Config Clicked", this.getAnalyticsName(), null);
            this.openConfig();
        }
    }

    public void setDismissable(final boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * Empty by default; a subclass override runs before notifyDashboardClosed.
     */
    public void onCardClosed() {
    }

    /**
     * Does nothing when the fragment has no activity or its host is not a ScrDashboard, since
     * instanceof fails for null and for other classes.
     */
    public final void notifyDashboardClosed() {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof ScrDashboard) {
            ((ScrDashboard)activity).removeCard(this.getCardId(), this.dismissable);
        }
    }

    public void setSummaryVisible(final boolean b) {
        if (b) {
            this.summaryIcon.setVisibility(View.VISIBLE);
        }
        else {
            this.summaryIcon.setVisibility(View.GONE);
        }
    }

    public void setStateLevel(final int stateLevel) {
        // The level is stored before updateAnimation runs, because that method reads the field.
        this.stateLevel = stateLevel;
        // CardStateMapper turns the level into a colour resource id, which getColor then resolves
        // to the colour value for the button text.
        final int state = CardStateMapper.mapToState(stateLevel);
        final int color = this.getResources().getColor(state);
        this.actionButton.setTextColor(color);
        this.updateAnimation(stateLevel);
    }

    public abstract void shareCard();

    public abstract void openConfig();

    @Override
    public void refresh() {
    }

    /**
     * Unlike notifyDashboardClosed, this calls removeCardOnRefresh and sends no dismissable flag.
     */
    public void openSummary() {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof ScrDashboard) {
            ((ScrDashboard)activity).removeCardOnRefresh(this.getCardId());
        }
    }

    public void startAnimation() {
        this.animationView.startAnimation();
    }

    public void updateAnimation(final int n) {
        // Uses the subclass's getAnimationCategory and the stored stateLevel field, with false as
        // the third argument.
        this.animationView.setAnimationCategory(this.getAnimationCategory(), this.stateLevel, false);
    }

    public void stopAnimation() {
        // Stops the animation at the level last stored by setStateLevel.
        this.animationView.stopAnimation(this.stateLevel);
    }

    public void setStateVisible(final boolean b) {
        if (b) {
            this.stateText.setVisibility(View.VISIBLE);
        }
        else {
            this.stateText.setVisibility(View.GONE);
        }
    }

    public void setSubVisible(final boolean b) {
        if (b) {
            this.subText.setVisibility(View.VISIBLE);
        }
        else {
            this.subText.setVisibility(View.GONE);
        }
    }

    public void setActionDescVisible(final boolean b) {
        if (b) {
            this.actionDescText.setVisibility(View.VISIBLE);
        }
        else {
            this.actionDescText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // After the super call, every view reference is set to null, so any setter called after
        // this throws a NullPointerException.
        super.onDestroy();
        try {
            this.animationView = null;
            this.cardView = null;
            this.rootView = null;
            this.closeIcon = null;
            this.summaryIcon = null;
            this.titleText = null;
            this.stateText = null;
            this.subText = null;
            this.actionDescText = null;
            this.actionButton = null;
        }
        catch (Exception ex) {}
    }
}
