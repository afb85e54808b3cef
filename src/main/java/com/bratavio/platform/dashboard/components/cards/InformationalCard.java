/*
 * An abstract dashboard card fragment. It inflates one shared card layout, keeps references to its
 * views, and lets subclasses fill in the title, state, sub and tip text. Clicks on the close,
 * summary, share and understand-why buttons each send an analytics event tagged with
 * getAnalyticsName() and then run the matching action. Closing calls the onCardClosed hook first
 * and then asks a ScrDashboard host to remove the card by getCardId(), passing refreshOnDismiss.
 * Every setter uses views captured in onCreateView, so it only works between onCreateView and
 * onDestroyView.
 */
package com.bratavio.platform.dashboard.components.cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dashboard.cards.CardSummary;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.appinvite.AppInviteHelper;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.ArrayList;

public abstract class InformationalCard extends BaseFragment implements View.OnClickListener, CardSummary {

    /**
     * Created in onCreateView and used for three roles in the understand-why dialog: its dismiss
     * listener, its positive button and its negative button.
     */
    private CardDismissListener dialogListener;
    private View rootView;
    private ImageView closeButton;
    private ImageView summaryButton;
    private TextView titleText;
    private TextView stateText;
    private TextView subText;
    private TextView tipText;
    private ImageView shareButton;
    private ImageView understandWhyButton;
    private CardView cardView;
    private CardAnimationView animationView;
    /**
     * Holds the last value passed to setCardState; updateAnimation reads it from here.
     */
    private int cardState;
    /**
     * Defaults to true and is read only when notifyCardClosed hands it to the dashboard's
     * removeCard.
     */
    private boolean refreshOnDismiss = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutRes.frg_informational_card, container, false);
        closeButton = (ImageView) rootView.findViewById(ViewIds.ivClose);
        summaryButton = (ImageView) rootView.findViewById(ViewIds.ivSummary);
        cardView = (CardView) rootView.findViewById(ViewIds.cvCard);
        titleText = (TextView) rootView.findViewById(ViewIds.tvTitle);
        stateText = (TextView) rootView.findViewById(ViewIds.tvState);
        subText = (TextView) rootView.findViewById(ViewIds.tvSubText);
        tipText = (TextView) rootView.findViewById(ViewIds.tvTip);
        shareButton = (ImageView) rootView.findViewById(ViewIds.btnShare);
        understandWhyButton = (ImageView) rootView.findViewById(ViewIds.btnUnderstandWhy);
        animationView = (CardAnimationView) rootView.findViewById(ViewIds.cvAnimation);

        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        closeButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        understandWhyButton.setOnClickListener(this);

        dialogListener = new CardDismissListener(this);

        return rootView;
    }

    /**
     * A null title leaves the current text as it is, while the other text setters hide their view
     * on null.
     */
    public void setTitle(String text) {
        if (text != null) {
            titleText.setText(text);
        }
    }

    /**
     * Null hides the state line with GONE, so it takes up no layout space; any other text shows
     * it.
     */
    public void setStateText(String text) {
        if (text != null) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(text);
        }
        else {
            stateText.setVisibility(View.GONE);
        }
    }

    /**
     * -1 means "no resource" and hides the line; any other value is used as a string resource id.
     */
    public void setStateText(int resId) {
        if (resId != -1) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(resId);
        }
        else {
            stateText.setVisibility(View.GONE);
        }
    }

    public void setSubText(String text) {
        if (text != null) {
            subText.setText(text);
            subText.setVisibility(View.VISIBLE);
        }
        else {
            subText.setVisibility(View.GONE);
        }
    }

    public void setSubText(int resId) {
        if (resId != -1) {
            subText.setText(resId);
            subText.setVisibility(View.VISIBLE);
        }
        else {
            subText.setVisibility(View.GONE);
        }
    }

    /**
     * This tip text is also what shareTip sends and what the understand-why dialog uses as its
     * title.
     */
    public void setTipText(String text) {
        if (text != null) {
            tipText.setText(text);
            tipText.setVisibility(View.VISIBLE);
        }
        else {
            tipText.setVisibility(View.GONE);
        }
    }

    public void setTipText(int resId) {
        if (resId != -1) {
            tipText.setText(resId);
            tipText.setVisibility(View.VISIBLE);
        }
        else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button gives up its space.
     */
    public void setShareVisible(boolean visible) {
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
        }
        else {
            shareButton.setVisibility(View.GONE);
        }
    }

    public void setUnderstandWhyVisible(boolean visible) {
        if (visible) {
            understandWhyButton.setVisibility(View.VISIBLE);
        }
        else {
            understandWhyButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        // Any other view id falls through every branch and does nothing.
        int viewId = view.getId();

        if (viewId == ViewIds.ivClose) {
            GoogleAnalyticsTracker.getInstance().sendEvent("Dashboard", "Card Closed", getAnalyticsName(), null);
            // The subclass hook runs before removal is requested from the dashboard.
            onCardClosed();
            notifyCardClosed();
        }
        else if (viewId == ViewIds.ivSummary) {
            GoogleAnalyticsTracker.getInstance().sendEvent("Dashboard", "Config Clicked", getAnalyticsName(), null);
            onConfigClicked();
        }
        else if (viewId == ViewIds.btnShare) {
            GoogleAnalyticsTracker.getInstance().sendEvent("Dashboard", "Share Tip", getAnalyticsName(), null);
            shareTip();
        }
        else if (viewId == ViewIds.btnUnderstandWhy) {
            GoogleAnalyticsTracker.getInstance().sendEvent("Dashboard", "Understand Why", getAnalyticsName(), null);
            showUnderstandWhyDialog();
        }
    }

    /**
     * The dialog takes the current tip text as its title and getDialogTitle() as its description.
     * Its dismiss, positive and negative callbacks all go to the shared CardDismissListener. The
     * cast requires the host activity to be a BaseFragmentActivity.
     */
    private void showUnderstandWhyDialog() {
        BaseDialogFragment dialog = new BaseDialogFragment();

        dialog.setTitle(tipText.getText());
        dialog.setDescription(getDialogTitle());
        dialog.setDismissListener(dialogListener);
        dialog.setPositiveButton(StringRes.btn_share, dialogListener);
        dialog.setNegativeButton(StringRes.btn_got_it, dialogListener);

        ((BaseFragmentActivity)getActivity()).showDialogFragment(dialog, "dialog");
    }

    void shareTip() {

        // This one-entry list becomes the report's excludedPackages.
        ArrayList<String> senderList = new ArrayList<String>(1);
        senderList.add("com.bratavio");

        FeedbackReport feedback = new FeedbackReport();
        feedback.subject = getString(StringRes.lbl_shrare_tip_subject);
        feedback.text = UiHelper.buildShareText(tipText.getText().toString());
        feedback.chooserTitle = getString(StringRes.title_share_tip);
        feedback.mimeType = "text/plain";
        feedback.excludedPackages = senderList;
        // Uses the standard send action with a plain-text MIME type.
        feedback.action = "android.intent.action.SEND";

        // Prefer the app-invite flow when a subclass provides an invite target
        AppInviteInfo inviteInfo = getInviteTarget();
        Intent shareIntent = null;
        if (inviteInfo != null) {
            shareIntent = AppInviteHelper.buildInviteIntent(getActivity(), feedback, inviteInfo);
        }
        else {
            shareIntent = com.bratavio.lib.feedback.UiUtils.createChooserIntent(getContext(), feedback);
        }

        // A null intent from either builder shows a short toast instead of starting an activity.
        if (shareIntent != null) {
            // NEW_TASK is added to the intent before it is started.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        } else {
            UiUtils.makeToast(StringRes.no_app_to_perform_action, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns null by default, which selects the chooser path in shareTip; subclasses override it
     * to use the invite flow.
     */
    protected AppInviteInfo getInviteTarget() {
        return null;
    }

    /**
     * The stored value has no effect until the card is closed through notifyCardClosed.
     */
    public void setRefreshOnDismiss(boolean refresh) {
        this.refreshOnDismiss = refresh;
    }

    //Called when card is about to be closed
    public void onCardClosed() {
    }

    /**
     * Declared final, so subclasses cannot change how removal is requested. If the host is not a
     * ScrDashboard, or getActivity() returns null after detach, instanceof is false and nothing
     * happens.
     */
    public final void notifyCardClosed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScrDashboard) {
            ((ScrDashboard) activity).removeCard(getCardId(), refreshOnDismiss);
        }
    }

    //Called when config button is clicked
    public void onConfigClicked() {
    }

    /**
     * Stores the state first, because updateAnimation reads the field rather than its argument.
     */
    public void setCardState(int cardState) {
        this.cardState = cardState;
        updateAnimation(cardState);
    }

    @Override
    public void refresh() {
        //Override if you need to refresh your card
    }

    /**
     * Passes the subclass's animation category together with the stored cardState to the animation
     * view.
     */
    public void updateAnimation(int viewId) {
        animationView.setAnimationCategory(getAnimationCategory(), cardState, false);
    }

    // Description shown in the "understand why" dialog
    public abstract String getDialogTitle();

    /**
     * Changes only visibility and keeps any tip text already set.
     */
    public void setTipVisible(boolean visible) {
        if (visible) {
            tipText.setVisibility(View.VISIBLE);
        }
        else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks a ScrDashboard host to remove this card on its next refresh; with any other host, or no
     * host, it does nothing.
     */
    public void notifyTitleChanged() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScrDashboard) {
            ((ScrDashboard) activity).removeCardOnRefresh(getCardId());
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment object can outlive its view, so the view references are dropped after super
        // returns. Until onCreateView runs again, the setters and updateAnimation would hit null
        // views.
        super.onDestroyView();

        try {
            animationView = null;
            cardView = null;
            rootView = null;
            closeButton = null;
            summaryButton = null;
            titleText = null;
            stateText = null;
            subText = null;
            tipText = null;
            shareButton = null;
            understandWhyButton = null;
        } catch (Exception e) {

        }

    }

}
