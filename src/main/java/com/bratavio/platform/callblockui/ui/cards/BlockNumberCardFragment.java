/*
 * Shows a dashboard card that invites the user to turn on call blocking, with a title, a
 * description and an activate button. The views are looked up in onCreateView, and onResume uses
 * them to switch the card to its completed state when feature 5 is supported. Otherwise onResume
 * only logs. Both the activate button and the card's config action open the call-block settings
 * screen through the intent built by CallBlockUtil.
 */
package com.bratavio.platform.callblockui.ui.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.views.CardAnimationView;

/**Dashboard card that prompts the user to activate call blocking.*/

public class BlockNumberCardFragment
        extends DashboardCard
        implements View.OnClickListener
{
    private Button activateButton;
    private TextView actionDesc;
    private LinearLayout actionLayout;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater paramAnonymousLayoutInflater, ViewGroup paramAnonymousViewGroup, Bundle paramAnonymousBundle)
    {
        LogHelper.log("CALL_BLOCKER", 1, "onCreateView()");

        // The layout is inflated without attaching it to the parent, because the fragment
        // framework adds the returned view to the container itself.
        View localView = paramAnonymousLayoutInflater.inflate(LayoutRes.card_frg_block_number, paramAnonymousViewGroup, false);
        this.activateButton = ((Button)localView.findViewById(ResourceIds.btnActivateCall));
        this.actionDesc = ((TextView)localView.findViewById(ResourceIds.tvActionDesc));
        this.titleView = ((TextView)localView.findViewById(ResourceIds.tvTitle));
        // The activate button is the only view given this listener, so onClick needs no check on
        // which view was clicked.
        this.activateButton.setOnClickListener(this);
        this.actionLayout = ((LinearLayout)localView.findViewById(ResourceIds.rlbtnAction));
        return localView;
    }


    @Override
    public void onViewCreated(View paramView, Bundle paramBundle)
    {
        super.onViewCreated(paramView, paramBundle);
        setPage(3);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When the feature is already supported, the text is switched to the success wording and
        // the actions are hidden before closeCard is called.
        if (ApplicationManager.getInstance().isFeatureSupported(5)) {
            notifyCardOpened();
            titleView.setText(getString(StringRes.lbl_activate_call_block_complete));
            actionDesc.setText(getString(StringRes.desc_activate_call_block_success));
            // INVISIBLE keeps the space the button and action row take up, so the card's height
            // does not change when they are hidden.
            activateButton.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
            closeCard();
        } else {
            LogHelper.log("CALL_BLOCKER", 3, "Feature is not running.");
        }
    }

    @Override
    public int getCardId()
    {
        return 87;
    }

    @Override
    public void onConfigClicked()
    {
        super.onConfigClicked();
        startActivity(CallBlockUtil.getCallBlockSettingsIntent());
    }

    @Override
    public int getAnimationCategory()
    {
        return 5;
    }

    @Override
    public String getAnalyticsName()
    {
        return "Block Numbers: Card Block Number";
    }

    @Override
    public void onAnimationCompleted(CardAnimationView paramCardAnimationView)
    {
        LogHelper.log("CALL_BLOCKER", 1, "Card Animation Completed");
    }

    @Override
    public void onClick(View paramView)
    {
        // The settings screen is started first, and only then is the card reported as opened;
        // onResume also reports it as opened on its success path.
        startActivity(CallBlockUtil.getCallBlockSettingsIntent());
        notifyCardOpened();
    }
}
