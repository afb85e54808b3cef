package com.bratavio.platform.dashboard.components.cards;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.cards.CardSummary;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.AnimationListener;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Base class with the shared behaviour of dashboard cards.
 */
public abstract class DashboardCard extends BaseFragment implements CardSummary, AnimationListener {

    /**
     * The summary icon on the card.
     */
    private ImageView summaryView;

    /**
     * The container view of the card
     */
    private CardView cardView;

    /**
     * The button that closes the card
     */
    private ImageView closeView;

    /**
     * The page index set by setPage()
     */
    private int pageIndex;

    /**
     * The animation control for the card (may not be present)
     */
    private CardAnimationView animationView;

    /**
     * Passed to removeCard() when the card closes; it changes only through setExpanded().
     */
    private boolean expanded = false;

    /**
     * True after pauseAnimation(); while it is true, setPage() stores the index but does not
     * forward it to the animation view.
     */
    private boolean animationPaused = false;

    /**
     * Get references to the child views and set up the close and summary click listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeView = (ImageView) view.findViewById(ViewIds.ivClose);
        summaryView = (ImageView) view.findViewById(ViewIds.ivSummary);
        // Both icons are required, so a layout lacking either one fails to bind here.
        if (closeView == null || summaryView == null) {
            throw new RuntimeException("No view with id 'ivClose' found");
        }
        // Try to get the animation if it exists in this card
        cardView = (CardView) view.findViewById(ViewIds.cvCard);
        // cardView and animationView may be null; every later use of animationView checks for null
        // first.
        animationView = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);

        closeView.setOnClickListener(new CloseClickListener(this));
        summaryView.setOnClickListener(new ConfigClickListener(this));
        if (animationView != null) {
            animationView.setAnimationCompletedListener(this, 0L);
        }
        // A card restored from saved state starts with its animation unpaused.
        if (savedInstanceState != null) {
            animationPaused = false;
        }
    }


    public void setExpanded(boolean expand) {
        expanded = expand;
    }



    /**
     * Called before closeCard() when the close button is clicked. Override to handle any cleanup needed.
     */
    public void onClosing() {
    }

    /**
     * Closes this card by asking the dashboard to remove it. You may override this method if it is
     * necessary to take another action before the card is actually removed, just make sure to call
     * the parent's closeCard() method to have this removal happen.
     */
    public void closeCard() {
        // Mark the dashboard as busy while the card is closing
        setDashboardLoading(true);

        // The card is removed only when the host is a ScrDashboard; otherwise, including when
        // detached, only the analytics event is sent. The loading flag set above is cleared in
        // pauseAnimation().
        FragmentActivity parent = getActivity();
        if (parent instanceof ScrDashboard) {
            ScrDashboard dashboard = (ScrDashboard) parent;
            dashboard.removeCard(getCardId(), expanded);
        }

        AnalyticsTracker.getInstance().sendEvent("Dashboard", "Card Closed", getAnalyticsName(), null);
    }

    public void onConfigClicked() {
    }

    /**
     * Toggles the visibility of the summary image
     *
     * @param visible true if the image should be shown
     */
    public void setSummaryVisible(boolean visible) {
        if (summaryView != null) {
            if (visible) {
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sets the current page index for the fragment and passes it to the animation view
     * (if one exists and isn't paused).
     *
     * @param page the page index provided by the dashboard host
     */
    public void setPage(int page) {
        // The index is stored even while paused, so resumeAnimation() and refreshPage() use the
        // latest page.
        pageIndex = page;
        if (animationView != null && !animationPaused) {
            animationView.setAnimationCategory(getAnimationCategory(), pageIndex, false);
        }
    }

    /**
     * Resumes the animation for the current page (if this card has one)
     */
    public void resumeAnimation() {
        if (animationView != null) {
            animationView.stopAnimation(pageIndex);
            animationPaused = false;
        }
    }

    /**
     * Pauses the current animation (if this card has one)
     */
    public void pauseAnimation() {
        if (animationView != null) {
            // Repeated pause calls act once, but the loading flag is cleared on every call.
            if (!animationPaused) {
                animationView.startAnimation();
                animationPaused = true;
            }
        }
        setDashboardLoading(false);
    }

    /**
     * Tells the dashboard that this card was opened.
     */
    public void notifyCardOpened() {
        FragmentActivity parent = getActivity();
        if (parent instanceof ScrDashboard) {
            ((ScrDashboard) parent).removeCardOnRefresh(getCardId());
        }
    }

    /**
     * Does nothing unless the activity is a ScrDashboard, which includes the case where the
     * fragment is detached.
     */
    public void setDashboardLoading(boolean enabled) {
        FragmentActivity parent = getActivity();
        if (parent instanceof ScrDashboard) {
            ((ScrDashboard) parent).setRunning(enabled);
        }
    }

    /**
     * Does nothing by default; override to refresh the card.
     */
    @Override
    public void refresh() {
    }

    /**
     * Resets the animation (if this card has one) for the current page.
     */
    public void refreshPage() {
        if (animationView != null) {
            animationView.setInitialState(pageIndex);
        }
    }


    /**
     * Passes this card's id to the dashboard as the pending card.
     */
    public void notifyCardDismissed() {
        FragmentActivity parent = getActivity();
        if (parent != null) {
            if (parent instanceof ScrDashboard) {
                ScrDashboard host = (ScrDashboard) parent;
                host.setPendingCardId(getCardId());
            }
        }
    }

    @Override
    public void onDestroy() {
        // All view references are cleared, so later calls such as setSummaryVisible(), setPage()
        // and refreshPage() skip their view work through their null checks.
        super.onDestroy();
        try {
            animationView = null;
            cardView = null;
            closeView = null;
            summaryView = null;
        } catch (Exception e) {

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden triggers nothing; only the visible case reaches onCardVisible().
        if (isVisibleToUser && isAdded()) {
            onCardVisible();
        }
    }

    /**
     * Override to take some action when the card comes within view
     */
    protected void onCardVisible() {
    }

    /**
     * Final so subclasses cannot change how the enabled state is read.
     */
    public final boolean isCardEnabled() {
        return isResumed();
    }

}
