/*
 * Shows a dashboard card that lists device settings flagged by SecurityAdviserMonitor and offers
 * one button to revert them. On every resume, updateSummary tests five conditions, each pairing a
 * live setting read with a monitor flag, plus a skipped card id from AdviserSettings. It then
 * shows either an all-clear state or the flagged settings with a fix button. Pressing the button
 * runs fixInsecureSettings, which re-tests the same conditions, toggles each matching setting,
 * opens the skipped card's settings screen, then rewrites the card text and hides the button. View
 * fields are bound in onCreateView and cleared in onDestroyView, so the private setters only work
 * between those two calls.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.apps.util.BluetoothUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.MobileDataHelper;
import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.AdviserSettings;
import com.bratavio.platform.securityadviser.cards.SecurityAdviserMonitor;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * The card is both the click listener for its own views and the completion listener for its
 * animation view.
 */
public class InsecureSettingCard extends DashboardCard implements View.OnClickListener {

    /**
     * These four views are bound in onCreateView and nulled in onDestroyView; the private setters
     * dereference them with no null check.
     */
    private TextView actionDesc;
    private Button actionButton;
    private TextView title;
    private TextView state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the layout is returned unattached and the fragment
        // framework adds it to the container.
        View view = inflater.inflate(SecurityAdviserLayouts.frg_promotional_card, container, false);
        ImageView ivClosebutton = (ImageView) view.findViewById(ViewIds.ivClose);
        ImageView ivSummary = (ImageView) view.findViewById(ViewIds.ivSummary);
        title = (TextView) view.findViewById(ViewIds.tvTitle);
        state = (TextView) view.findViewById(ViewIds.tvState);
        actionDesc = (TextView) view.findViewById(ViewIds.tvActionDesc);
        actionButton = (Button) view.findViewById(ViewIds.btnAction);
        CardAnimationView cvAnimationView = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);

        // All three clickable views share onClick, which acts only on the action button id.
        ivClosebutton.setOnClickListener(this);
        ivSummary.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // The animation is driven by getAnimationCategory(), so changing that return value also
        // changes what the card animates.
        cvAnimationView.setAnimationCategory(getAnimationCategory(), 3, false);
        cvAnimationView.setAnimationCompletedListener(this, 0L);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogHelper.log("SECURITY ADVISER", 3, "InsecureSettingCardCreating");
        setTitle(SecurityAdviserStrings.card_title_sa);
        setPage(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume, so the card reflects settings changed elsewhere, including
        // after returning from a settings screen opened by fixInsecureSettings.
        updateSummary();
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onConfigClicked() {
        // Opens the full adviser screen from the card's config action.
        Intent secScr = new Intent(getActivity(), ScrSecurityAdviser.class);
        getActivity().startActivity(secScr);
    }

    @Override
    public int getCardId() {
        return 0X0a;
    }

    @Override
    public int getAnimationCategory() {
        return 0X06;
    }

    @Override
    public String getAnalyticsName() {
        return "Security Adviser:" + getString(SecurityAdviserStrings.ga_sa_insecure_card);
    }

    // Reverts the flagged settings and describes what was changed on the card.
    private void fixInsecureSettings() {
        GoogleAnalyticsTracker.getInstance().sendEvent("Security Adviser", "Setting Changed", getString(SecurityAdviserStrings.ga_sa_insecure_card) + " " + getString(SecurityAdviserStrings.ga_subtitle_sa_action_taken), null);
        // Collects the text for each setting reverted below; if no branch fires it stays a single
        // space.
        String fixedSettings = " ";

        // Each block repeats the matching condition from updateSummary, so a setting is changed
        // here only if the summary listed it, unless the state changed in between. Master sync is
        // set to the negation of its current value, which is true here, so it ends up off. This
        // branch assigns rather than appends, restarting the string with its own leading space.
        if (MobileDataHelper.isMasterSyncEnabled() && SecurityAdviserMonitor.settingFiveChanged) {
            LogHelper.log("SECURITY ADVISER", Log.DEBUG, "enable isAccountSyncActive : ");
            MobileDataHelper.setMasterSyncEnabled(!MobileDataHelper.isMasterSyncEnabled());
            fixedSettings = " " + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_accsync_on) + "\n";
        }
        // Runs only when antitheft is configured and the device is below Lollipop; in that case
        // the action taken is SecurityCardManager.enableWifi.
        if (!(SecurityCardManager.isWifiCardShown()) && SecurityAdviserMonitor.settingEightChanged && AntitheftUtil.checkAntitheftConfigured() && !DeviceInfo.isLollipopOrLater()) {
            LogHelper.log("SECURITY ADVISER", Log.DEBUG, "enable antitheft : ");
            SecurityCardManager.enableWifi();
            fixedSettings = fixedSettings + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_at_on) + ", ";
        }
        if (!(SecurityCardManager.isVirusProtectionEnabled()) && SecurityAdviserMonitor.settingSevenChanged && !DeviceInfo.isLollipopOrLater()) {
            LogHelper.log("SECURITY ADVISER", Log.DEBUG, "enable antiVirus : ");
            SecurityCardManager.enableVirusProtection();
            fixedSettings = fixedSettings + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_vp_on) + ", ";
        }
        // When Wi-Fi is judged not secure, Wi-Fi is switched off by passing false to
        // setWifiEnabled2.
        if (!(SecurityCardManager.isWifiSecure()) && SecurityAdviserMonitor.settingThreeChanged) {
            LogHelper.log("SECURITY ADVISER", Log.DEBUG, "enable Wifi : ");
            WifiHelper.setWifiEnabled2(ApplicationManager.getAppContext(), false);
            fixedSettings = fixedSettings + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_wifi_on) + ", ";
        }
        // Bluetooth text is appended without a trailing separator. For example, if sync and
        // Bluetooth both fire, the result is " " + sync text + "\n" + Bluetooth text.
        if (BluetoothUtils.isBluetoothEnabled() && SecurityAdviserMonitor.settingFourChanged) {
            LogHelper.log("SECURITY ADVISER", Log.DEBUG, "enable Bluetooth : ");
            BluetoothUtils.setBluetoothEnabled(false);
            fixedSettings = fixedSettings + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_bluetooth_on);
        }
        // A value of -1 means there is no skipped card; any other id selects the settings intent
        // to launch and the name added to the description.
        int cardId = AdviserSettings.getSkipedCard();
        String settingName = "";
        if (cardId != -1) {
            Intent intent = SecurityCardManager.getSettingsIntent(cardId);
            if (intent != null) {
                // On SecurityException a toast is shown and the method returns before the card
                // text is updated. State and description keep their summary values and the button
                // stays visible, while settings toggled above remain toggled.
                try {
                    launchIntent(intent);
                } catch (SecurityException e) {
                    LogHelper.logException("SECURITY ADVISER", Log.WARN, "SecurityException:", e);
                    UiUtils.makeToast(ResourceUtils.getString(SecurityAdviserStrings.phone_msg_sa_screen_lock_crash), Toast.LENGTH_LONG);
                    return;
                } catch (Exception e) {
                    LogHelper.log("SECURITY ADVISER", 1, "exception:" + e + " Device maufacturer " + DeviceInfo.getManufacturer() + " :Device model " + DeviceInfo.getModel());
                    // Fall back to the general system settings screen
                    Intent settingsIntent = SecurityCardManager.createSystemSettingsIntent();
                    try {
                        launchIntent(settingsIntent);
                    } catch (Exception ex) {
                        LogHelper.logException("SECURITY ADVISER", Log.WARN, "Unable to launch system setting ", ex);
                        UiUtils.makeToast(ResourceUtils.getString(SecurityAdviserStrings.phone_msg_sa_setting_screen), Toast.LENGTH_LONG);
                        return;
                    }
                }
            }
            // Security is checked after the settings screen has been launched, and the result
            // selects the insecure or secure suffix added to the setting name.
            if (!(SecurityCardManager.isCardSecure(cardId))) {
                settingName = SecurityCardManager.getSettingName(cardId) + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting);
            } else {
                settingName = SecurityCardManager.getSettingName(cardId) + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_secure_setting);
            }
        }
        // Any path that reaches here hides the button and calls notifyCardOpened, even when none
        // of the five conditions held.
        setStateText(SecurityAdviserStrings.phone_card_sa_insecure_setting_on);
        setActionDesc(fixedSettings + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_action_on) + " " + settingName);
        setButtonVisible(false);
        notifyCardOpened();
    }

    private void updateSummary() {
        // Stays true only if none of the five conditions holds; the skipped card id never changes
        // it.
        Boolean updateActionOptionForSetting = true;
        String actionTakenOnSetting = ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_action_off);
        // Each matching condition appends its text and a comma. For example, with Wi-Fi and
        // Bluetooth flagged it becomes " " + Wi-Fi text + "," + Bluetooth text + ",", followed by
        // the skipped card name if there is one. The first branch assigns instead, replacing the
        // initial space with its own.
        String settingName = " ";

        if (MobileDataHelper.isMasterSyncEnabled() && SecurityAdviserMonitor.settingFiveChanged) {
            settingName = " " + ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_accsync_off) + ",";
            updateActionOptionForSetting = false;
        }
        if (!(SecurityCardManager.isWifiCardShown()) && SecurityAdviserMonitor.settingEightChanged && AntitheftUtil.checkAntitheftConfigured() && !DeviceInfo.isLollipopOrLater()) {
            settingName += ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_at_off) + ",";
            updateActionOptionForSetting = false;
        }
        if (!(SecurityCardManager.isVirusProtectionEnabled()) && SecurityAdviserMonitor.settingSevenChanged && !DeviceInfo.isLollipopOrLater()) {
            settingName += ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_vp_off) + ",";
            updateActionOptionForSetting = false;
        }
        if (!(SecurityCardManager.isWifiSecure()) && SecurityAdviserMonitor.settingThreeChanged) {
            settingName += ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_wifi_off) + ",";
            updateActionOptionForSetting = false;
        }
        if (BluetoothUtils.isBluetoothEnabled() && SecurityAdviserMonitor.settingFourChanged) {
            settingName += ResourceUtils.getString(SecurityAdviserStrings.phone_card_sa_insecure_setting_bluetooth_off) + ",";
            updateActionOptionForSetting = false;
        }
        int cardId = AdviserSettings.getSkipedCard();
        if (cardId != -1) {
            settingName += SecurityCardManager.getSettingName(cardId);
        }
        // In the all-clear branch settingName is built but not shown, so a skipped card alone
        // still yields the all-on state.
        if (updateActionOptionForSetting) {
            setStateText(SecurityAdviserStrings.phone_card_sa_insecure_setting_action_all_on);
            setActionDescRes(SecurityAdviserStrings.phone_card_sa_insecure_setting_action_on);
            setButtonVisible(false);
            notifyCardOpened();
        } else {
            setStateText(SecurityAdviserStrings.phone_card_sa_insecure_setting_off);
            setActionDesc(actionTakenOnSetting + settingName);
            // setButtonText also makes the button visible, undoing a hide from an earlier
            // all-clear or fix.
            setButtonText(SecurityAdviserStrings.sa_fix_btn);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks on the close and summary icons match no branch and do nothing.
        int clickedId = v.getId();
        if (clickedId == ViewIds.btnAction) {
            fixInsecureSettings();
        }
    }

    /**
     * -1 is the "no resource" value for these setters; in that case the title keeps its current
     * text.
     */
    private void setTitle(int titleResId) {
        if (titleResId != -1) {
            title.setText(titleResId);
        }
    }

    /**
     * With -1 the state view keeps both its text and its current visibility.
     */
    private void setStateText(int stateResId) {
        if (stateResId != -1) {
            state.setText(stateResId);
            state.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null hides the description with GONE, so it takes no layout space.
     */
    private void setActionDesc(String text) {
        if (text != null) {
            actionDesc.setText(text);
            actionDesc.setVisibility(View.VISIBLE);
        } else {
            actionDesc.setVisibility(View.GONE);
        }
    }

    /**
     * With -1 the button is made INVISIBLE, which keeps its layout space.
     */
    private void setButtonText(int textId) {
        if (textId != -1) {
            actionButton.setText(textId);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setActionDescRes(int textId) {
        if (textId != -1) {
            actionDesc.setText(textId);
            actionDesc.setVisibility(View.VISIBLE);
        } else {
            actionDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the card layout does not shift when the button
     * disappears.
     */
    private void setButtonVisible(boolean show) {
        if (show == true) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing happens when the animation completes; the listener is registered only because
     * onCreateView passes this card.
     */
    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the destroyed view hierarchy be collected while the
        // fragment instance lives on; the next onCreateView binds them again.
        actionDesc = null;
        actionButton = null;
        title = null;
        state = null;
    }
}
