/*
 * Builds a settings list with a master toggle (id 0) and two entries (ids 1 and 2) that open the
 * risk and secure screens, all driven by SecurityCardManager.isSecurityOffCardVisible(). onCreate2
 * adds the items once, onSettingItemClick flips the toggle or launches a screen, and updateToggles
 * re-enables entries 1 and 2 whenever the status is read again. While the status is false, tapping
 * an entry shows a toast instead of opening a screen. The two toast fields let each toast be
 * cancelled on a later tap and in onDestroyView.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

/**
 * Security Adviser settings screen with a master toggle and entries for the risk and
 * secure settings.
 */
public class SecurityAdviserFragment extends SettingsFragment {

    /**
     * Last toast shown for a tap on the risk entry while the feature is off; held so it can be
     * cancelled.
     */
    private Toast riskToast;
    private Toast secureToast;

    /**
     * Analytics screen name: the fixed "Security Adviser:" prefix followed by the localized
     * subtitle string.
     */
    @Override
    public String getAnalyticsName() {
        return "Security Adviser:"
                + getStringRes(SecurityAdviserStrings.ga_subtitle_sa_setting);
    }

    /**
     * Sets the screen title.
     * @param view
     * @param savedState
     */
    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The cast requires the host to be a BaseActionBarActivity, as ScrSecurityAdviser is; any
        // other host throws ClassCastException here.
        BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
        baseActionBarActivity.setTitle(SecurityAdviserStrings.phone_title_sm_security_advisor);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        LogHelper.log("SECURITY ADVISER", 1, "FrgSecurityAdviserSummary:" +
                "onCreate :savedInstanceState "
                        + savedInstanceState);
        // Items are added only on a fresh create, so a restored instance does not add the three
        // entries a second time.
        if (savedInstanceState == null) {
            // The toggle starts checked exactly when the manager reports the security-off card as
            // visible.
            addItem(new ToggleSettingItem(0, getActivity().getResources()
                    .getString(SecurityAdviserStrings.title_sa),
                    getActivity().getResources()
                            .getString(SecurityAdviserStrings.subtext_sa),
                    SecurityCardManager.isSecurityOffCardVisible()));
            SettingsItem item = new StringSettingItem(1, getActivity().getResources()
                    .getString(SecurityAdviserStrings.subtitle_sa_risk),
                    getActivity().getResources()
                            .getString(SecurityAdviserStrings.subtext_sa_risk));
            // Only the risk entry is marked selectable here; the secure entry keeps the
            // StringSettingItem default.
            item.selectable = true;
            addItem(item);
            item = new StringSettingItem(2, getActivity().getResources()
                    .getString(SecurityAdviserStrings.subtitle_sa_secure),
                    getActivity().getResources()
                            .getString(SecurityAdviserStrings.subtext_sa_secure));
            addItem(item);
            // Syncs the enabled state of entries 1 and 2 with the toggle's initial value before
            // the list is first shown.
            updateToggles(SecurityCardManager.isSecurityOffCardVisible());
        }
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view,
                                   SettingsItem item, SettingViewHolder holder) {
        // Dispatches on the item's view type, not on its id.
        switch (item.getViewType()) {
            case 0:
                // Reads the checkbox state before flipping it, so !isChecked is the new value; it
                // is written to both the item and the checkbox so the model and the view agree.
                boolean isChecked = ((SettingCheckBoxViewHolder) holder).checkBox.isChecked();
                ((ToggleSettingItem) item).checked2 = !isChecked;
                ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(!isChecked);
                SecurityCardManager.handleSecurityOffCardEvent(!isChecked, 0);
                // The status is read back from the manager rather than taken from !isChecked, so
                // entries 1 and 2 follow whatever state handleSecurityOffCardEvent settled on.
                updateToggles(SecurityCardManager.isSecurityOffCardVisible());
                LogHelper.log("SECURITY ADVISER", Log.DEBUG, "Security Advisor ->"
                        + "Setting "
                        + " security Advisor to "
                        + SecurityCardManager.isSecurityOffCardVisible());
                // The enable or disable analytics label is chosen from the status after the
                // change.
                if (SecurityCardManager.isSecurityOffCardVisible()) {

                    GoogleAnalyticsTracker.getInstance()
                            .sendEvent("Security Adviser",
                                    "Setting Changed",
                                    getStringRes(SecurityAdviserStrings
                                            .ga_security_adviser_setting_click_enable),
                                    null);
                } else {
                    GoogleAnalyticsTracker.getInstance()
                            .sendEvent("Security Adviser",
                                    "Setting Changed",
                                    getStringRes(SecurityAdviserStrings
                                            .ga_security_adviser_setting_click_disable),
                                    null);
                }
                break;
            case 1:
                // While the feature is off, the tap only shows a toast and returns, so no screen
                // opens and no analytics event is sent.
                if (!SecurityCardManager.isSecurityOffCardVisible()) {
                    // Cancels the earlier toast before its reference is replaced, so rapid taps
                    // don't stack several long toasts.
                    if (riskToast != null) {
                        riskToast.cancel();
                    }
                    riskToast = UiUtils.makeToast(
                            ResourceUtils
                                    .getString(
                                            SecurityAdviserStrings
                                                    .sa_feature_risk_setting_disable),
                            Toast.LENGTH_LONG);
                    return;
                }
                // Opens the generic host activity, which picks the fragment to show from the
                // EXTRA_FRAGMENT_NAME class name.
                Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME",
                        RiskSettingFragment.class.getName());
                startActivity(intent);
                GoogleAnalyticsTracker.getInstance().sendEvent(
                        "Security Adviser",
                        "Setting Changed",
                        getStringRes(SecurityAdviserStrings
                                .ga_security_adviser_risk_setting_click),
                        null);
                break;
            case 2:
                // Same guard as the risk entry, with its own toast field so the two messages are
                // cancelled independently.
                if (!SecurityCardManager.isSecurityOffCardVisible()) {
                    if (secureToast != null) {
                        secureToast.cancel();
                    }
                    secureToast = UiUtils.makeToast(
                            ResourceUtils.getString(
                                    SecurityAdviserStrings
                                            .sa_feature_secure_setting_disable),
                            Toast.LENGTH_LONG);
                    return;
                }
                intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME",
                        SecurityRiskFragment.class.getName());
                startActivity(intent);
                GoogleAnalyticsTracker.getInstance()
                        .sendEvent("Security Adviser",
                                "Setting Changed",
                                getStringRes(SecurityAdviserStrings
                                        .ga_security_adviser_secure_setting_click),
                                null);
        }
    }

    /**
     * Enables or disables the risk and secure entries and refreshes the list.
     */
    private void updateToggles(boolean securityOffCardItemStatus) {
        // Entries 1 and 2 are always enabled or disabled together, mirroring the master toggle.
        setItemEnabled(1, securityOffCardItemStatus);
        setItemEnabled(2, securityOffCardItemStatus);
        // Redraws every row, because enabling two items changes several rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any toast still tracked so it does not stay on screen after the view is gone.
        if (riskToast != null) {
            riskToast.cancel();
        }
        if (secureToast != null) {
            secureToast.cancel();
        }
    }

}
