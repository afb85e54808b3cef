/*
 * Builds the vault dashboard card and the intents that open ScrVaultSettings. buildVaultCard
 * returns a card showing the calculating message and starts a background task. refreshVaultCard
 * queries private contacts, gallery media and the document vault, picks one of three statuses, and
 * publishes the rebuilt card through ApplicationManager.notifyEvent. Both builders use
 * isVaultCardVisible for the checked state and getIntruderBundle2, which adds intruder capture
 * options when that setting is on.
 */
package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.vault.IntegerResources;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.activities.ScrVaultSettings;

/**
 * Helper for Vault card construction and lifecycle management.
 */
public class VaultCardHelper {

    public static Object buildVaultCard() {
        DashboardActionEntry card = DashboardEntry.createAction(
                7, VaultStrings.lbl_vault_title_capital, 3,
                VaultStrings.msg_calculating, -1, null,
                buildVaultSettingsIntent(), true,
                getIntruderBundle2());
        card.setChecked(isVaultCardVisible());
        // The thread starts after the card is built, and the method returns without waiting for
        // it.
        new Thread(new DeferredDashboardTask()).start();
        return card;
    }

    public static final void refreshVaultCard() {
        boolean hasContacts = false;
        boolean hasMedia = false;
        boolean hasDocs = false;
        // queryOk turns false when any query throws, and it matters only when nothing was found.
        boolean queryOk = true;

        // Each source is only queried while nothing has been found yet
        try { hasContacts = PrivacyProtectionUtil.hasPrivateContacts(); } catch (Exception ex) { queryOk = false; }
        if (!hasContacts) { try { hasMedia = GalleryVaultUtils.hasMediaInDatabase(); } catch (Exception ex) { queryOk = false; } } else { hasMedia = true; }
        if (!hasContacts && !hasMedia) { try { hasDocs = DocumentVaultBridge.isDocumentVaultEnabled(); } catch (Exception ex) { queryOk = false; } }

        DashboardActionEntry card;
        // Traces: contacts throwing while media and docs return false gives the calculating card.
        // Contacts true sets hasMedia without a query and gives configured. All false with no
        // exception gives lbl_vault_sub_menu_status. A found source wins even if another query
        // threw.
        if (!hasContacts && !hasMedia && !hasDocs && !queryOk) {
            card = DashboardEntry.createAction(7, VaultStrings.lbl_vault_title_capital,
                    3, VaultStrings.msg_calculating, -1, null,
                    buildVaultSettingsIntent(), true,
                    getIntruderBundle2());
        } else if (hasContacts || hasMedia || hasDocs) {
            // Here the status string is the fifth argument with -1 as the fourth, the reverse of
            // the other two branches.
            card = DashboardEntry.createAction(7, VaultStrings.lbl_vault_title_capital,
                    3, -1, VaultStrings.lbl_vault_sub_menu_status_configured,
                    null, buildVaultSettingsIntent(), true,
                    getIntruderBundle2());
        } else {
            card = DashboardEntry.createAction(7, VaultStrings.lbl_vault_title_capital,
                    3, VaultStrings.lbl_vault_sub_menu_status, -1,
                    null, buildVaultSettingsIntent(), true,
                    getIntruderBundle2());
        }

        card.setChecked(isVaultCardVisible());
        // Unlike buildVaultCard, the card is not returned but published through ApplicationManager
        // as event 39 with 98.
        ApplicationManager.getInstance().notifyEvent(39, card, 98);
    }

    /**
     * Both card builders pass this result to setChecked; e.g. code 36 supported with premium
     * lapsed and not over gives false.
     */
    private static boolean isVaultCardVisible() {
        EventSource edition = ApplicationManager.getInstance().getBuildInfo();
        // Locked when either feature code is premium-only and premium is not purchased, or is
        // over (the same test as the web security and storage cards).
        return (FeatureFlags.isSupportedCode(36) || FeatureFlags.isSupportedCode(43))
                && (!edition.hasPremiumLapsed() || edition.isPremiumOrTrialOver());
    }

    private static Intent buildVaultSettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrVaultSettings.class);
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

        // Because this runs again here, buildVaultCard creates and logs two separate bundles per
        // call, one in the intent and one as the card argument.
        Bundle bundle = getIntruderBundle2();
        if (bundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
        }
        intent.addFlags(536870912);
        return intent;
    }

    public static Bundle getIntruderBundle2() {
        LogHelper.log("VAULT", 3, "VaultUtil : getIntruderBundle(): ");
        // Returns null when intruder capture is off, and both intent builders then leave out
        // EXTRA_INTRUDER_BUNDLE.
        if (!SettingsFacade.isIntruderCaptureEnabled()) {
            return null;
        }

        // All keys come from SettingsFacade, and the attempt limit is read from the
        // wrong_password_attempts resource on each call.
        Bundle bundle = new Bundle();
        bundle.putString(SettingsFacade.getScreenTitleKey(),
                ResourceUtils.getString(VaultStrings.lbl_vault_title_capital));
        bundle.putBoolean(SettingsFacade.getDoIntruderCaptureKey(), true);
        bundle.putInt(SettingsFacade.getPasswordFailAttemptKey(),
                ResourceUtils.getInteger(IntegerResources.wrong_password_attempts));

        Bundle cameraOpts = new Bundle();
        cameraOpts.putString("keyFolder", ".Vault");
        cameraOpts.putString("keyAction", "com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED");
        bundle.putBundle(SettingsFacade.getIntruderCaptureBundleKey(), cameraOpts);

        return bundle;
    }

    public static Intent buildVaultLaunchIntent(Context context) {
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrVaultSettings.class);
        // Unlike buildVaultSettingsIntent, this uses FLAG_ACTIVITY_CLEAR_TOP (67108864) rather
        // than SINGLE_TOP and sets no EXTRA_IS_PASSWORD_PROTECTED.
        intent.addFlags(67108864);

        Bundle bundle = getIntruderBundle2();
        if (bundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
        }
        return intent;
    }

    public static boolean isVaultEnabled() {
        return VaultHelper.isCaptureIntruderImageEnabled();
    }

    public static final void resetVault() {
        // Media are deleted first, so an exception there skips shutdownSdk, which swallows its own
        // exceptions.
        GalleryVaultUtils.deleteAllMedia();
        DocumentVaultBridge.shutdownSdk();
    }
}
