/*
 * Builds the intents and launcher broadcasts that open the vault and its secure camera, and reacts
 * to intruder-capture events. Each shortcut method wraps a launch intent from
 * getShortcutLaunchIntent or getShortcutCameraIntent in an install-shortcut broadcast.
 * getLaunchIntent sends the user through the password screen from SettingsFacade when one exists,
 * and otherwise opens ScrVaultSettings directly. processIntruderEvent raises a capped image count,
 * adds a dashboard card and posts a notification that reads the same count. The permission helpers
 * build a wizard intent and read back its boolean result array.
 */
package com.bratavio.platform.vault.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.GalleryVaultUtils;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.VaultDrawables;
import com.bratavio.platform.vault.IntegerResources;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.activities.ScrSecureCameraNoDisplayActivity;
import com.bratavio.platform.vault.ui.activities.ScrVaultNoDisplayActivity;
import com.bratavio.platform.vault.ui.activities.ScrVaultSettings;
import com.bratavio.platform.vault.ui.intruder.IntruderCardFragment;

import java.util.ArrayList;

/**
 * VaultUiHelper helps in providing ui related interaction with Phone apps.
 */
public class VaultUiHelper {

    /**
     * allowRepeat is passed as the launcher's "duplicate" extra, which tells the launcher whether
     * to add another icon when one with this name already exists.
     */
    public static void createVaultShortcut(boolean allowRepeat) {
        LogHelper.log("VAULT", 3, "VaultUiHelper : createVaultShortcut()");
        //Create the shortcut
        //Create the intent to launch from the shortcut
        final Intent shortcutLaunchIntent = VaultUiHelper.getShortcutLaunchIntent();

        // Create the shortcut intent
        final Intent shortcutIntent = new Intent();
        // The launch intent is nested as the shortcut's target; the outer intent is only the
        // broadcast the launcher receives.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutLaunchIntent);

        // Set the shortcut name
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                ResourceUtils.getString(VaultStrings.lbl_vault_title));

        // Set the shortcut icon
        final Intent.ShortcutIconResource shortcutImageResource = Intent.ShortcutIconResource
                .fromContext(ApplicationManager.getInstance().getContext(),
                        VaultDrawables.ic_vault_shortcut);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutImageResource);

        // This is the launcher's install-shortcut action, and the broadcast goes out from the
        // application context, so no activity has to be in the foreground.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", allowRepeat);

        // Broadcast the shortcut addition
        ApplicationManager.getInstance().getContext().sendBroadcast(shortcutIntent);
    }

    /**
     * Follows the same steps as createVaultShortcut but uses the secure camera launch intent, name
     * and icon.
     */
    public static void createSecureCameraShortcut(boolean allowRepeat) {
        LogHelper.log("VAULT", 3, "VaultUiHelper : createSecureCameraShortcut()");
        //Create the shortcut
        //Create the intent to launch from the shortcut
        final Intent shortcutLaunchIntent = VaultUiHelper.getShortcutCameraIntent();

        // Create the shortcut intent
        final Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutLaunchIntent);

        // Set the shortcut name
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                ResourceUtils.getString(VaultStrings.lbl_vault_secure_camera));

        // Set the shortcut icon
        final Intent.ShortcutIconResource shortcutImageResource = Intent.ShortcutIconResource
                .fromContext(ApplicationManager.getInstance().getContext(),
                        VaultDrawables.ic_secure_camera);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutImageResource);

        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", allowRepeat);

        // Broadcast the shortcut addition
        ApplicationManager.getInstance().getContext().sendBroadcast(shortcutIntent);
    }

    /**
     * On Xiaomi devices the intent is implicit and carries only a custom action, so it resolves to
     * whatever component declares that action; elsewhere it names ScrVaultNoDisplayActivity
     * explicitly.
     */
    public static Intent getShortcutLaunchIntent() {
        LogHelper.log("VAULT", 3, "VaultUiHelper : getShortcutLaunchIntent()");

        final Intent intent;

        // equalsIgnoreCase means "xiaomi" and "XIAOMI" match as well.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            intent = new Intent();
            intent.setAction("com.bratavio.ACTION_VAULT_SHORTCUT");
        } else {
            intent = new Intent(ApplicationManager.getInstance().getContext(),
                    ScrVaultNoDisplayActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
        }

        // CLEAR_TASK only takes effect together with NEW_TASK, so a shortcut tap starts a fresh
        // task and removes any activities already in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    /**
     * Mirrors getShortcutLaunchIntent, using the secure camera action on Xiaomi and
     * ScrSecureCameraNoDisplayActivity elsewhere, with the same flags.
     */
    public static Intent getShortcutCameraIntent() {
        LogHelper.log("VAULT", 3, "VaultUiHelper : getShortcutCameraIntent()");

        final Intent intent;

        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            intent = new Intent();
            intent.setAction("com.bratavio.ACTION_VAULT_SHORTCUT_SC");
        } else {
            intent = new Intent(ApplicationManager.getInstance().getContext(),
                    ScrSecureCameraNoDisplayActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    /**
     * Returns either the password screen intent or a direct ScrVaultSettings intent. newTask is
     * used only in the password branch, and only on the dashboard intent.
     */
    public static Intent getLaunchIntent(boolean newTask) {

        LogHelper.log("VAULT", 3, "ScrVaultNoDisplayActivity : getLaunchIntent() : ");
        final Intent resultIntent;
        Intent passwordIntent = SettingsFacade.createLaunchIntent(ApplicationManager.getInstance()
                .getContext());

        // A null intent from SettingsFacade.createLaunchIntent is the sign that no password screen
        // is available.
        if (passwordIntent != null) {
            LogHelper.log("VAULT", 1, "ScrVaultNoDisplayActivity : getLaunchIntent() : " +
                    "password intent is non-null");
            //Set your title string
            passwordIntent.putExtra(SettingsFacade.getScreenTitleKey(),
                    ResourceUtils.getString(VaultStrings.lbl_vault_title));

            final Intent launchIntent = new Intent(ApplicationManager.getInstance()
                    .getContext(), ScrDashboard.class);

            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (newTask) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // The dashboard intent comes first and the non-camera vault settings intent second.
            // The password screen receives both under the key from getNextIntentKey.
            final Intent nextIntents[] = {launchIntent, getVaultSettingsIntent(false)};
            passwordIntent.putExtra(SettingsFacade.getNextIntentKey(), nextIntents);
            //Set up intruder capture flow
            if (SettingsFacade.isIntruderCaptureEnabled()) {
                // Intruder capture is requested only when SettingsFacade reports it enabled. The
                // allowed wrong attempts come from an integer resource rather than a constant.
                passwordIntent.putExtra(SettingsFacade.getDoIntruderCaptureKey(), true);
                passwordIntent.putExtra(SettingsFacade.getPasswordFailAttemptKey(),
                        ResourceUtils.getInteger(IntegerResources.wrong_password_attempts));
                // The bundle holds the folder name ".Vault" and the broadcast action string under
                // the keys "keyFolder" and "keyAction".
                final Bundle bundle = new Bundle();
                bundle.putString("keyFolder", ".Vault");
                bundle.putString("keyAction", "com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED");
                passwordIntent.putExtra(SettingsFacade.getIntruderCaptureBundleKey(), bundle);
            }
            resultIntent = passwordIntent;
        } else {
            LogHelper.log("VAULT", 1, "ScrVaultNoDisplayActivity : getLaunchIntent() : " +
                    "password intent is null");
            // Unlike getVaultSettingsIntent, this branch sets no action and no flags.
            final Intent vaultIntent = new Intent(ApplicationManager.getInstance().getContext(),
                    ScrVaultSettings.class);
            vaultIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            // The intruder bundle is optional; when getIntruderBundle2 returns null the extra is
            // left out.
            final Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
            if (intruderBundle != null) {
                vaultIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
            }
            resultIntent = vaultIntent;
        }
        return resultIntent;
    }

    /**
     * With secureCamera true, the intent opens the gallery vault base activity on its settings
     * fragment with the SECURE_CAMERA and OPEN_CAMERA flags. With false, it opens
     * ScrVaultSettings. Both cases then get the same shared extras, ACTION_VIEW and NEW_TASK.
     */
    public static Intent getVaultSettingsIntent(boolean secureCamera) {

        final Intent intent;

        if (secureCamera) {
            intent = new Intent(ApplicationManager.getInstance().getContext(), GalleryVaultUtils
                    .getBaseActivityClass());
            intent.putExtra("EXTRA_FRAGMENT_NAME",
                    GalleryVaultUtils.getSettingsFragmentName());
            intent.putExtra("SECURE_CAMERA", true);
            intent.putExtra("OPEN_CAMERA", true);
        } else {
            intent = new Intent(ApplicationManager.getInstance().getContext(),
                    ScrVaultSettings.class);
        }
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        final Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
        if (intruderBundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
        }
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-activity context; CLEAR_TASK is not
        // added, so an existing task is kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Order matters: the count is raised first, because the notification checks that the count is
     * above zero and prints it. The card is added with 53, the same number the notification uses
     * in setNumber.
     */
    public static void processIntruderEvent() {
        LogHelper.log("VAULT", 3,
                "VaultUiHelper : processIntruderEvent()");
        increaseNoOfIntruderImageCount();
        DashboardCardManager.getInstance().addCard(IntruderCardFragment.class, 53);
        showVaultIntruderNotification();
    }

    public static void showVaultIntruderNotification() {
        LogHelper.log("VAULT", 3,
                "VaultUiHelper : showVaultIntruderNotification()");
        // The notification is posted only when settings index 6 is set and at least one intruder
        // image has been counted.
        if (SettingsFacade.isIndexSet(6)
                && VaultHelper.getIntruderImageCount() > 0) {
            LogHelper.log("VAULT", 1,
                    "VaultUiHelper : showVaultIntruderNotification() : Add Notification");
            NotificationBuilder notificationBuilder = new NotificationBuilder();
            notificationBuilder.setNotificationId(4500);
            notificationBuilder.setOngoing(false);
            // The stored count fills the format string; with a stored count of 3, the text shows
            // 3.
            final String summaryText = String.format(ResourceUtils.getString(VaultStrings.lbl_vault_intruder_notification_description), VaultHelper.getIntruderImageCount());
            notificationBuilder.setTitle(ResourceUtils.getString(VaultStrings.notification_title_intruder_found));
            notificationBuilder.setTicker(summaryText);
            notificationBuilder.setText(summaryText);
            notificationBuilder.setSubTitle(ResourceUtils.getString(VaultStrings.notification_title_intruder_found));
            notificationBuilder.setSummaryText(summaryText);
            notificationBuilder.setNumber(53);
            NotificationHelper.showNotificationWithCallback(ApplicationManager.getAppContext(),
                    notificationBuilder, NotificationType.CARD);
        }
    }

    /**
     * Reads the count, adds one and stores it, but only while it is below 5. For example, 4
     * becomes 5, and at 5 nothing is written, so a sixth event leaves it at 5.
     */
    public static void increaseNoOfIntruderImageCount() {
        int noOfImages = VaultHelper.getIntruderImageCount();
        LogHelper.log("VAULT", 1,
                "VaultUiHelper : increaseNoOfIntruderImageCount() : previous image count: " + noOfImages);
        //Limit the counter to show max 5 images.
        if (5 > noOfImages) {
            noOfImages++;
            VaultHelper.setIntruderImageCount(noOfImages);
        }
    }

    /**
     * Returns null when the list is null or empty, so callers must check before starting it.
     * Otherwise the list travels in a Bundle under PermissionUtil's key inside
     * "EXTRA_FRAGMENT_ARGS".
     */
    public static final Intent getFragmentIntent(Context context,
                                                 ArrayList<String> requestedPermissions) {

        Intent intent = null;
        if (requestedPermissions != null && requestedPermissions.size() > 0) {
            intent = PermissionUtil.createPermissionWizardIntent(context);
            final Bundle arg = new Bundle();
            arg.putStringArrayList(PermissionUtil.requestedPermissionsKey, requestedPermissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", arg);
        }
        return intent;
    }

    /**
     * Builds a new list on each call, holding CAMERA then SYSTEM_ALERT_WINDOW.
     */
    public static final ArrayList<String> getRequiredPermissions() {

        final ArrayList<String> requiredPermissions = new ArrayList<>();

        requiredPermissions.add(Manifest.permission.CAMERA);
        requiredPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);

        return requiredPermissions;
    }

    /**
     * data must carry the status array under permissionStatusKey, and index i of that array
     * matches index i of requiredPermissions. The method returns true at the first denied entry
     * when requiredPermissions is null, or when the denied permission is not in
     * getRequiredPermissions. Otherwise it returns false. Example: [CAMERA, READ_CONTACTS] with
     * [true, false] returns true, while [CAMERA, SYSTEM_ALERT_WINDOW] with [false, true] returns
     * false.
     */
    public static final boolean hasAllPermissions(Intent data, ArrayList<String> requiredPermissions) {

        boolean hasAllPermissionsGrantedExceptOverlay = false;
        final boolean permissionStatus[] = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
        final ArrayList<String> vaultPermissions = getRequiredPermissions();

        for (int i = 0; i < permissionStatus.length; i++) {

            //case when required permissions are denied from user
            if (!permissionStatus[i]) {
                if (requiredPermissions == null) {
                    return true;
                }
                // Camera permission denied: add the intruder promo card
                if (Manifest.permission.CAMERA.equals(requiredPermissions.get(i))) {
                    // The promo card is added for each denied camera entry, even when the method
                    // goes on to return false.
                    GalleryIntruderUtil.addIntruderPromoCard();
                }

                // A denied permission outside the vault's own permissions
                if (!vaultPermissions.contains(requiredPermissions.get(i))) {
                    return true;
                }
            }
        }
        return hasAllPermissionsGrantedExceptOverlay;
    }

    /**
     * The request code is 1, so the result arrives in the given activity's onActivityResult with
     * that code. No action or NEW_TASK flag is set here.
     */
    public static final void openVaultSettingsForResult(Activity activity) {
        final Intent intent = new Intent(activity, ScrVaultSettings.class);
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        final Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
        if (intruderBundle != null) {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
        }
        activity.startActivityForResult(intent, 1);
    }
}
