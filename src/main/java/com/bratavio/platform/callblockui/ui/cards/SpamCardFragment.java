/*
 * Shows how many spam SMS entries are held in CallBlockManager.entries and offers view, delete and
 * add-keyword actions. onResume chooses between a result card, a promo card and a plain colour
 * state. It decides from the keywordAdded flag, the Android version, whether CallBlockerSdk is
 * initialised, the keyword count and CallBlockManager's card state. Delete may first ask to become
 * the default SMS app with request code 100, and then carries on in onActivityResult.
 * deleteSpamMessages hides the actions, pauses the animation and registers a SpamDeleteListener.
 * That listener writes the new card state and entries back into CallBlockManager and resumes the
 * animation, whose completion posts a RefreshTask.
 */
package com.bratavio.platform.callblockui.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.blocklist.BlockKeywordFragment;
import com.bratavio.platform.callblockui.ui.blocklist.ContactSmsFragment;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.callblock.BlockedListListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

/** This class used to show the number of spam messages.*/

public class SpamCardFragment
        extends DashboardCard
        implements View.OnClickListener
{


    private LinearLayout spamCardLayout;
    private Button addKeywordButton;
    private LinearLayout actionLayout;

    private Button viewButton;
    private Button deleteButton;
    /**
     * Set to the size of the SDK keyword list, and only in showPromoCard while the SDK is
     * initialised.
     */
    private int promoItemCount = 0;
    private int spamItemCount = 0;
    private TextView actionDesc;
    /**
     * Reset to false each time the view is created, and set to true once the add-keyword screen
     * has been opened. The next onResume then takes the keyword branch.
     */
    private boolean keywordAdded = false;

    /**
     * Refreshed on every resume from CallBlockerSdk.isInitialized(). It decides whether the
     * keyword count is read in showPromoCard and whether a delete listener is registered at all.
     */
    private boolean promoEnabled = false;
    private DefaultSmsAppHelper defaultSmsHelper = new DefaultSmsAppHelper();
    /**
     * This listener is registered with CallBlockerSdk on delete; SpamDeleteListener sets this
     * field to null after its result, and the next delete makes a new one.
     */
    BlockedListListener spamDeleteListener = new SpamDeleteListener(this);

    @Override
    public View onCreateView(LayoutInflater paramAnonymousLayoutInflater, ViewGroup paramAnonymousViewGroup, Bundle paramAnonymousBundle)
    {
        LogHelper.log("CALL_BLOCKER", 1, "onCreateView()");
        View localView = paramAnonymousLayoutInflater.inflate(LayoutRes.card_frg_delete_spam_msg, paramAnonymousViewGroup, false);
        this.keywordAdded = false;
        this.viewButton = ((Button)localView.findViewById(ResourceIds.btnView));
        this.deleteButton = ((Button)localView.findViewById(ResourceIds.btnDelete));
        this.addKeywordButton = ((Button)localView.findViewById(ResourceIds.btnAddKeyword));
        this.actionDesc = ((TextView)localView.findViewById(ResourceIds.tvActionDesc));
        this.deleteButton.setOnClickListener(this);
        this.viewButton.setOnClickListener(this);
        this.addKeywordButton.setOnClickListener(this);
        this.spamCardLayout = ((LinearLayout)localView.findViewById(ResourceIds.rlbtnSpamCard));
        this.actionLayout = ((LinearLayout)localView.findViewById(ResourceIds.rlbtnAction));
        return localView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        promoEnabled = CallBlockerSdk.isInitialized();
        // The count comes from the shared static entries list, which SpamDeleteListener replaces
        // after each deletion. A resume after a delete therefore shows the new count.
        spamItemCount = CallBlockManager.entries.size();
        // actionDesc is only assigned in onCreateView, so the guard skips the text while no view
        // exists.
        if (actionDesc != null) {
            actionDesc.setText(ResourceUtils.getFormattedString(StringRes.msg_spam_sms_card_action, new Object[] {spamItemCount}));
        }
        LogHelper.log("CALL_BLOCKER", 1, "Card Status : " + this.keywordAdded + ":" + CallBlockManager.getCardState() + ":" + this.promoEnabled);
        // Case trace: when a keyword was added, KitKat or later, an uninitialised SDK, or a
        // non-zero keyword count gives the result card. Only pre-KitKat with an initialised SDK
        // and zero keywords gives the promo card. When no keyword was added, any card state other
        // than -1 goes to showPromoCard, which on KitKat or later itself falls through to the
        // result card. A state of -1 only applies colour mode 1.
        if (keywordAdded) {
            if ((DeviceInfo.isKitKatOrLater()) || (!promoEnabled) || (CallBlockerSdk.getKeywordCount() != 0)) {
                showResultCard();
            } else {
                showPromoCard();
            }
        } else if (CallBlockManager.getCardState() != -1) {
            showPromoCard();
        } else {
            applyResultColor(1);
        }
    }

    /** This is used to show result messages of block numbers/ message */
    private void showResultCard()
    {
        String resultString = null;
        // Mode 2 remains only for card state 1 on KitKat or later and for the pre-KitKat path. For
        // example, state 2 shows the partial-success text with mode 1.
        int mode = 2;
        notifyCardOpened();
        if (DeviceInfo.isKitKatOrLater()) {
            if (CallBlockManager.getCardState() == 1) {
                resultString = ResourceUtils.getString(StringRes.msg_card_result_success);
            } else if (CallBlockManager.getCardState() == 2) {
                resultString = ResourceUtils.getString(StringRes.msg_card_result_partial_success);
                mode = 1;
            } else {
                resultString = ResourceUtils.getString(StringRes.msg_card_result_failed);
                mode = 1;
            }

        } else {
            // Before KitKat the card state is not consulted: a fixed keyword-result text is shown
            // and the card is closed.
            resultString = ResourceUtils.getString(StringRes.msg_card_add_keyword_result);
            closeCard();
        }
        LogHelper.log("CALL_BLOCKER", 1, "Show result card : " + resultString);
        // 0 is View.VISIBLE. It is needed because deleteSpamMessages sets this view to GONE.
        actionDesc.setVisibility(0);
        actionDesc.setText(resultString);
        applyResultColor(mode);
        hideActionLayout();
    }

    /**Used to show promo card on dashoard */
    final void showPromoCard()
    {
        String resultString = null;
        int mode = 2;
        // From KitKat on, the promo path always delegates to the result card, so the promo buttons
        // only ever appear on older releases.
        if (DeviceInfo.isKitKatOrLater()) {
            LogHelper.log("CALL_BLOCKER", 1, "Show result card for kikat and above: ");
            showResultCard();
        } else {
            setDashboardLoading(true);
            if (CallBlockManager.getCardState() == 1) {
                // Each promo text is the state message, a newline, then the add-keyword prompt.
                // The mode follows the same rule as in showResultCard: 2 for state 1, otherwise 1.
                resultString = ResourceUtils.getString(StringRes.msg_card_result_success) + "\n" + ResourceUtils.getString(StringRes.msg_card_add_keyword);
            } else if (CallBlockManager.getCardState() == 2) {
                resultString = ResourceUtils.getString(StringRes.msg_card_result_partial_success) + "\n" + ResourceUtils.getString(StringRes.msg_card_add_keyword);
                mode = 1;
            } else {
                resultString = ResourceUtils.getString(StringRes.msg_card_result_failed) + "\n" + ResourceUtils.getString(StringRes.msg_card_add_keyword);
                mode = 1;
            }
            LogHelper.log("CALL_BLOCKER", 1, "Show promo card : " + resultString);
            actionDesc.setVisibility(0);
            actionDesc.setText(resultString);
            if (promoEnabled) {
                promoItemCount = CallBlockerSdk.getKeywords().size();
            }
            showPromoButtons();
            applyResultColor(mode);
        }
    }

    private void showPromoButtons()
    {
        // 0 is View.VISIBLE and 8 is View.GONE. The spam card row is removed from the layout while
        // the action row and the add-keyword button are shown.
        actionLayout.setVisibility(0);
        addKeywordButton.setVisibility(0);
        spamCardLayout.setVisibility(8);
    }

    @Override
    public int getCardId()
    {
        return 78;
    }

    @Override
    public int getAnimationCategory()
    {
        return 5;
    }

    @Override
    public String getAnalyticsName()
    {
        // The name is built from a fixed prefix followed by a localised resource string.
        return "Block Numbers"
                + ResourceUtils.getString(StringRes.analytics_spam_sms_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView)
    {
        LogHelper.log("CALL_BLOCKER", 1, "Card Animation Completed");
        // SMS receivers are disabled every time the animation completes. Deletion resumes the
        // animation, so this also runs after every delete.
        defaultSmsHelper.disableSmsReceivers();
        // The animation can finish after the fragment has been detached, when getActivity()
        // returns null. The refresh is only posted while the fragment is still attached.
        if ((getActivity() != null) && (isAdded())) {
            getActivity().runOnUiThread(new RefreshTask(this));
        }
    }

    @Override
    public void onClick(View paramView)
    {
        // Checks run in order. If the call-block dialog is not allowed, the stored permission
        // state is cleared and no action runs. If feature 4 is unsupported, a short toast is shown
        // (duration 0 is Toast.LENGTH_SHORT). Only then does the click dispatch on the clicked
        // view's id.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else  if (!ApplicationManager.getInstance().isFeatureSupported(4)) {
            LogHelper.log("CALL_BLOCKER", 1, "antispam feature is off.");
            Toast.makeText(ApplicationManager.getAppContext(), ResourceUtils.getString(StringRes.msg_antispam_off), 0).show();
        } else if (ResourceIds.btnView == paramView.getId()) {

            Intent logIntent = new Intent(getActivity(), BaseActionBarActivity.class);
            logIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            logIntent.putExtra("EXTRA_FRAGMENT_NAME", ContactSmsFragment.class.getName());
            startActivity(logIntent);
        } else if (ResourceIds.btnDelete == paramView.getId()) {
            // If SMS is supported and this app is not the default SMS app, the current default
            // package is kept in a static field and becomes-default is requested with code 100.
            // The delete then continues in onActivityResult. Without SMS support the delete runs
            // directly.
            if (defaultSmsHelper.isSmsSupported())
            {
                if (defaultSmsHelper.isDefaultSmsApp()) {
                    deleteSpamMessages();
                } else {
                    DefaultSmsAppHelper.defaultSmsPackage = defaultSmsHelper.getDefaultSmsPackage();
                    defaultSmsHelper.requestDefaultSmsApp(this, 100);
                }
            } else {
                deleteSpamMessages();
            }
        } else if (ResourceIds.btnAddKeyword == paramView.getId()) {
            openAddKeyword();
            // The flag is set after the screen is launched, so the onResume that follows the
            // return shows the keyword-based result or promo card.
            keywordAdded = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            case 100:
                // -1 is Activity.RESULT_OK and 0 is Activity.RESULT_CANCELED. On cancel the
                // default-app status is checked again, and deletion still runs if it is now held.
                // Other result and request codes are ignored.
                if (resultCode == -1) {
                    deleteSpamMessages();
                } else if (resultCode == 0) {
                    if (defaultSmsHelper.isDefaultSmsApp()) {
                        deleteSpamMessages();
                    } else {
                        defaultSmsHelper.disableSmsReceivers();
                    }

                }
                break;
        }
    }

    /** This Function is used to delete Spam Messages*/
    private void deleteSpamMessages()
    {
        // The text and buttons are hidden and the animation paused while deletion runs;
        // SpamDeleteListener resumes the animation when it ends.
        actionDesc.setVisibility(View.GONE);
        actionLayout.setVisibility(View.INVISIBLE);
        pauseAnimation();
        // Without an initialised SDK no observer is registered and nothing is deleted, so the
        // animation is resumed here; its completion shows the card again.
        if (promoEnabled) {
            // The listener is recreated when it is null, so a repeated delete registers a fresh
            // instance.
            if (spamDeleteListener == null) {
                spamDeleteListener = new SpamDeleteListener(this);
            }
            CallBlockerSdk.registerObserver(spamDeleteListener);
        } else {
            resumeAnimation();
        }
        // The analytics event is sent whether or not an observer was registered.
        String eventAction = getString(StringRes.analytics_spam_sms_delete_action);
        AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", eventAction, null);
    }

    /** This Function is used to Open Add Keyword Screen*/
    private void openAddKeyword()
    {
        String eventAction = getString(StringRes.analytics_add_keyword_from_card);
        AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", eventAction, null);

        // The add-keyword screen is a BaseActionBarActivity told which fragment to host through
        // EXTRA_FRAGMENT_NAME, as the view button does with ContactSmsFragment. SINGLE_TOP reuses
        // an instance already at the top of the stack.
        Intent logIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        logIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logIntent.putExtra("EXTRA_FRAGMENT_NAME", BlockKeywordFragment.class.getName());
        startActivity(logIntent);
    }

    @Override
    public void onConfigClicked() {
        super.onConfigClicked();
        // The same permission gate as in onClick applies, so settings only open when the
        // call-block dialog is allowed.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {
            Intent callBlockSettings = new Intent(getActivity(), ScrCbSettings.class);
            callBlockSettings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(callBlockSettings);
        }
    }

    /** set the dashboard card color according to result - success/failure */
    private void applyResultColor(int paramInt)
    {
        // The mode is both mapped by CardStateMapper to a colour resource and passed to setPage as
        // the page number. For example, mode 1 sets page 1 and colours all three buttons with the
        // mapped colour, even buttons that are hidden.
        int colorRes = CardStateMapper.mapToState(paramInt);
        int color = getResources().getColor(colorRes);
        setPage(paramInt);
        deleteButton.setTextColor(color);
        viewButton.setTextColor(color);
        addKeywordButton.setTextColor(color);
    }

    private void hideActionLayout()
    {
        // INVISIBLE rather than GONE keeps the row's space in the card.
        actionLayout.setVisibility(View.INVISIBLE);
    }
}
