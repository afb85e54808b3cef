/*
 * A dashboard card whose content depends on the boolean preference PREF_IS_RDM_ACTIVATED in the
 * "Mobsec" store, re-read on every resume. When the flag is set, the card shows a success
 * description, hides its action and opens its summary. When it is not set, the card shows an
 * action button and a prompt text instead. The share action opens the URL from
 * ServerUrls.getMobCloudUrl, and the config action starts anti-theft setup through AntitheftUtil.
 */
package com.bratavio.platform.rdm.ui.card;

import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.rdm.PushControlMessages;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.views.CardAnimationView;

public class ActivatedInfoCard extends PromoCardFragment
{
    @Override
    public void onViewCreated(View cv, Bundle savedInstanceState) {
        super.onViewCreated(cv, savedInstanceState);
        // The state level is applied once per created view, while the text content is rebuilt on
        // each resume.
        setStateLevel(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading here means a change to the flag made elsewhere appears when the user comes
        // back to this screen.
        updateCardContent();
    }

    private void updateCardContent() {
        // A missing key reads as false, so a fresh install takes the not-activated branch.
        final boolean isRdmActivated = PreferenceStore.getBoolean(ApplicationManager.getAppContext(),"Mobsec","PREF_IS_RDM_ACTIVATED",false);
        LogHelper.log("AT", 1, "FrgAtRDMActivatedInfoCard : setContent :isRdmActivated:"+isRdmActivated);
        setTitle(PushControlMessages.rdm_info_card_title);
        // Summary and state are hidden on every refresh; only the activated branch then calls
        // openSummary.
        setSummaryVisible(false);
        setStateVisible(false);
        if (isRdmActivated){
            setActionDesc(ResourceUtils.getString(PushControlMessages.phone_msg_push_cloud_portal_activated_success));
            setActionVisible(false);
            /* Open summary */
            openSummary();
        }
        else {
            // This branch never calls setActionVisible, so the action stays as the base class set
            // it.
            setActionText(PushControlMessages.phone_button_rdm_activated_card);
            setActionDesc(PushControlMessages.rdm_portal_activated_action_text);
        }

    }

    @Override
    public void shareCard() {
        String rdmUrl = ServerUrls.getMobCloudUrl();
        LogHelper.log("AT", 1, "FrgAtRDMActivatedInfoCard : perform action:rdmUrl "+rdmUrl);
        UiHelper.openUrl(getActivity(), rdmUrl,PushControlMessages.at_rdm_link_title,PushControlMessages.ga_at_rdm_link,"Anti-theft", true);
    }
   @Override
    public void openConfig() {
        AntitheftUtil.initAntitheft(getActivity());
    }
    /**
     * User close the card.
     */
    @Override
    public void onCardClosed()
    {
    }

    @Override
    public int getCardId() {
        // A fixed identifier that the base card class uses through this override.
        return 75;
    }
    @Override
    public int getAnimationCategory() {
        return 0;
    }

    @Override
    public String getAnalyticsName() {
        // The analytics name is the "Anti-theft:" prefix followed by the localized activated
        // string.
        return "Anti-theft:" + ResourceUtils.getString(PushControlMessages.ga_at_antitheft_rdm_activated);
    }

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
	}

}
