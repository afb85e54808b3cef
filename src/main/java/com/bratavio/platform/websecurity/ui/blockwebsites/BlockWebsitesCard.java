/*
 * Dashboard promo card that offers to turn on parental-control website blocking and opens its
 * settings. refresh shows one of two states: a result text with the button hidden once parental
 * control is on, or a prompt text with a visible button. The card action first checks the
 * accessibility permissions on Marshmallow and later, sending any denied ones to a permission
 * wizard. Only after that does it reach performOnClickAction, which checks the license policy and
 * the engine before it enables the feature. openConfig goes through the same policy check, then
 * reaches the settings screen directly or through the lock screen, and onActivityResult continues
 * each flow by its request code.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.platform.websecurity.CallRecord;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.controller.WebSecurityController;
import com.bratavio.platform.websecurity.controller.WebSecurityEngineHelper;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.platform.websecurity.ui.activities.ScrPcSettings;

import java.util.ArrayList;

public class BlockWebsitesCard extends PromoCardFragment{

    private final int cardId = 1;

    @Override
    public String getAnalyticsName() {
        // The resource string is appended directly after the fixed prefix, with no separator.
        return "Block Websites" + ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_parental_control_card);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setStateLevel(3);
        setTitle(ResourceUtils.getString(WebSecurityStrings.lbl_bp_card_title_text));

    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {

    }

    @Override
    public int getCardId() {
        return 12;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    private void showResultScreen(){
        LogHelper.log("WEB SECURITY", 1, " showResultScreen");
        setActionDesc(ResourceUtils.getString(WebSecurityStrings.lbl_pc_card_result_action_text));
        setActionVisible(false);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (WebSecuritySettingsController.isParentalControl()) {
            showResultScreen();
        } else {
            setActionDesc(ResourceUtils.getString(WebSecurityStrings.lbl_pc_card_action_text));
            setActionVisible(true);
            setActionText(ResourceUtils.getString(WebSecurityStrings.lbl_pc_card_button_text));
        }
    }

    @Override
    public void shareCard() {
        LogHelper.log("WEB SECURITY", 1, "Enable Parental Control from card");

        // Before Marshmallow the permission check is skipped and the action runs at once.
        if (DeviceInfo.isMarshmallowOrLater() &&
                !PermissionUtil.hasAllPermissions(CallRecord.accessibilityPermissions)) {
            startPermissionFlow();
        } else {
            performOnClickAction();
        }
    }

    /**
     * Returns true when nothing is denied, so the caller may enable right away. Returns false when
     * the wizard was launched, and the flow then resumes in onActivityResult under request code
     * 102.
     */
    private boolean startPermissionFlow() {
        boolean okToEnable = true;
        //check if necessary permissions have been gotten.
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions
                (getHostContext(), CallRecord.accessibilityPermissions);
        // A null or empty denied list counts as all granted, so no wizard is shown.
        if ((deniedPermissions != null) && deniedPermissions.size() > 0) {
            //start Interactive wizard.
            Intent intent = PermissionUtil.createPermissionWizardIntent(getHostActivity());
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
            // The denied list is wrapped in a Bundle under EXTRA_FRAGMENT_ARGS, where the wizard
            // reads its requested permissions.
            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
            startActivityForResult(intent, 102);
            okToEnable = false;
        }
        return okToEnable;
    }

    public void performOnClickAction() {
        LogHelper.log("WEB SECURITY", 1, " performOnClickAction");

        // When the policy handler reports id 8 as disabled, the license status message is toasted
        // if it is not blank, and nothing else happens.
        if (ApplicationManager.getInstance().getPolicyHandler().isEnabled(8) == false) {
            String message = LicenseHelper.getStatusMessage();
            if(!StringUtils.isBlank(message)) {
                UiUtils.makeToast(message, Toast.LENGTH_SHORT);
            }
            return;
        }

        // If the engine is not enabled, parental control is left off and the card keeps its prompt
        // state. The service is switched off, the init-failed string is shown, and the service is
        // switched on again.
        if (!WebSecurityEngineHelper.isEnabled()) {
            LogHelper.log("WEB SECURITY", 1, "FRG PC bowsing card is isEngineActivated false");
            WebSecurityController.setWebSecurityServiceEnabled(false);
            UiUtils.showSuccessToast(WebSecurityStrings.lbl_pc_websec_init_failed, Toast.LENGTH_LONG);
            WebSecurityController.setWebSecurityServiceEnabled(true);
        } else {
            LogHelper.log("WEB SECURITY", 1, "FRG PC bowsing card is isEngineActivated true");
            // The setting is stored before showResultScreen, so a later refresh also lands in the
            // result state.
            WebSecuritySettingsController.setParentalControl(true);
            showResultScreen();
            openSummary();
            String title = "Block Websites";
            String category = "Setting Changed";
            // The enabled-format string is filled with the block-websites string, and then a space
            // and the card string are appended.
            String action = String.format(ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_enabled),
                    ResourceUtils.getString(WebSecurityStrings.analytics_block_websites)) + " " + ResourceUtils
                    .getString(WebSecurityStrings.analytics_block_websites_card);
            GoogleAnalyticsTracker.getInstance().sendEvent(title, category, action, null);
        }
    }

    @Override
    public void openConfig() {
        LogHelper.log("WEB SECURITY", 1, "Config clicked from Parental Control card");

        // Same license gate as performOnClickAction, so settings cannot be opened while id 8 is
        // disabled.
        if (ApplicationManager.getInstance().getPolicyHandler().isEnabled(8) == false) {
            String message = LicenseHelper.getStatusMessage();
            if(!StringUtils.isBlank(message)) {
                UiUtils.makeToast(message, Toast.LENGTH_SHORT);
            }
            return;
        }

        openSettings();
    }

    private void openSettings() {

        final Intent lockIntent = SettingsFacade.createLaunchIntent(getHostContext());
        // The lock screen is used only when the lock is enabled and the facade returned an intent.
        // Otherwise settings open directly, flagged as password protected. Both paths use request
        // code 1.
        if (SettingsFacade.isLockEnabled() && lockIntent != null) {
            startActivityForResult(lockIntent, 1);
        }else{
            Intent iSettings = new Intent(getHostContext(), ScrPcSettings.class);
            iSettings.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            startActivityForResult(iSettings, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; canceled or other results are ignored for every request code.
        switch (resultCode) {
            case Activity.RESULT_OK:
            {
                // An OK result for code 1 launches the settings screen with the password-protected
                // flag.
                if(1 == requestCode){
                    Intent iSettings = new Intent(getHostContext(), ScrPcSettings.class);
                    iSettings.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    startActivityForResult(iSettings,1);
                }else if (100 == requestCode) {
                    // For code 100 the permission check runs again, and the feature is enabled
                    // only if nothing is still denied.
                    boolean okToEnable = startPermissionFlow();
                    if (okToEnable) {
                        performOnClickAction();
                    }
                } else if (102 == requestCode) {
                    LogHelper.log("WEB SECURITY", 1, " REQUEST_CODE_PERMISSION");
                    // got response from permission wizard.
                    // proceed with enabling only if all permissions have been granted.
                    boolean allPermGranted = true;

                    // all permission granted or not.
                    if (data != null) {
                        // When the intent or the array is missing, allPermGranted stays true. For
                        // example, [true, false] stops at the second entry and sets it false.
                        boolean[] permResponses = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
                        if (permResponses != null) {
                            for (boolean response : permResponses) {
                                if (!response) {
                                    allPermGranted = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (allPermGranted) {
                        performOnClickAction();
                    } else {
                        // On any refusal, the stored permission state is cleared and parental
                        // control stays off.
                        PermissionUtil.clearPermissionState();
                    }
                }
                break;
            }
        }
    }
}
