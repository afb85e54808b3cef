/*
 * Dashboard promo card for App Access that shows a get-started prompt until some app is locked,
 * then switches to a result text. Both card actions go through an optional password gate. Each
 * action sets its own pending flag and launches the gate. resumePendingLaunch consumes the flag
 * once the gate succeeds or is skipped, and opens the matching screen inside
 * BaseActionBarActivity. A cancelled gate or a destroyed view clears both flags.
 */
package com.bratavio.platform.appaccess.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessStrings2;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;

public class AppAccessPromoCardFragment extends PromoCardFragment
{

    private final int passwordRequestCode = 700;
    private boolean pendingAppLockSetup;
    private boolean pendingPasswordSetup;

    public AppAccessPromoCardFragment()
    {
        pendingAppLockSetup = false;
        pendingPasswordSetup = false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        setTitle(AppAccessStrings2.aa_title_capital);
        setStateLevel(3);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Lock state is checked again on each resume, so after a setup flow the card switches to
        // its result text.
        if(AppAccessController.getInstance().hasLockedApps())
        {
            setActionVisible(false);
            setActionDesc(AppAccessStrings2.aa_msg_promo_card_result);
            openSummary();
            notifyDashboardClosed();
            return;
        } else
        {
            setActionText(AppAccessStrings2.aa_get_go);
            setActionDesc(AppAccessStrings2.aa_promo_card_subtitle);
            return;
        }
    }

    @Override
    public void shareCard()
    {
        // This flag is consumed by resumePendingLaunch, which opens the LockAppFlowFragment screen
        // for it.
        pendingPasswordSetup = true;
        launchPasswordGate();
    }

    private void launchPasswordGate()
    {
        Intent intent = SettingsFacade.createLaunchIntent(getActivity());
        // With the device lock off, or with no gate intent available, the pending action runs at
        // once without a password prompt.
        if(!SettingsFacade.isLockEnabled() || intent == null)
        {
            resumePendingLaunch();
        } else
        {
            Bundle bundle = new Bundle();
            bundle.putString(SettingsFacade.getScreenTitleKey(), getStringRes(AppAccessStrings2.aa_title));
            intent.putExtras(bundle);
            // Request code 700 must match the check in onActivityResult. Result codes other than
            // -1 and 0 leave the pending flag set until the next gate result or onDestroyView.
            startActivityForResult(intent, 700);
        }
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        if(700 == i)
        {
            // -1 is RESULT_OK, 0 is RESULT_CANCELED
            switch(j)
            {
            case -1:
                resumePendingLaunch();
                break;
            case 0:
                pendingAppLockSetup = false;
                pendingPasswordSetup = false;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Runs at most one pending action and clears its flag before opening the screen, so a repeated
     * result does not reopen it. pendingAppLockSetup is checked first and opens the
     * AppSettingsFragment screen. pendingPasswordSetup opens the LockAppFlowFragment flow. With
     * neither flag set, nothing happens.
     */
    private void resumePendingLaunch()
    {
        if(pendingAppLockSetup)
        {
            pendingAppLockSetup = false;
            openPasswordSetup();
        } else
        if(pendingPasswordSetup)
        {
            pendingPasswordSetup = false;
            openAppLockSetup();
            return;
        }
    }

    private void openAppLockSetup()
    {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", LockAppFlowFragment.class.getName());
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        // The request is started from the host activity, so the result for request code 1 goes to
        // the activity rather than to this fragment's onActivityResult.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void openConfig()
    {
        // This flag is consumed by resumePendingLaunch, which opens the AppSettingsFragment screen
        // for it.
        pendingAppLockSetup = true;
        launchPasswordGate();
    }

    private void openPasswordSetup()
    {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", AppSettingsFragment.class.getName());
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public String getAnalyticsName()
    {
        // The resource string is appended directly after "App Access", with no separator added
        // here.
        return (new StringBuilder()).append("App Access").append(getStringRes(AppAccessStrings2.aa_analytics_promo_card)).toString();
    }

    @Override
    public int getCardId()
    {
        return 49;
    }

    @Override
    public int getAnimationCategory()
    {
        return 5;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardanimationview)
    {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // With both flags cleared, a gate result that arrives after the view is gone makes
        // resumePendingLaunch do nothing.
        pendingAppLockSetup = false;
        pendingPasswordSetup = false;
    }
}
