package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.permissionmanager.sync.PermissionController;
import com.bratavio.platform.permissionmanager.ui.activities.ScrPermissionWizard;
import com.bratavio.platform.permissionmanager.ui.cards.PermissionWizardFragment;
import com.bratavio.sdk.permission.PermissionSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission helpers shared by the feature screens: grant checks, the permission wizard
 * (ScrPermissionWizard hosting PermissionWizardFragment) and the re-check that runs when the app
 * comes back to the foreground.
 * <p>
 * The wizard reads the permissions to ask for from its fragment arguments under
 * {@link #requestedPermissionsKey} and returns one grant flag per requested permission, in the
 * same order, as a boolean array extra under {@link #permissionStatusKey}.
 */
public class PermissionUtil {

    /** Fragment-argument key of the ArrayList of permissions the wizard asks for. */
    public static final String requestedPermissionsKey = "requested_permissions";
    public static final String REQUESTED_PERMISSIONS_KEY = requestedPermissionsKey;

    /** Result-extra key of the boolean[] grant flags the wizard returns. */
    public static final String permissionStatusKey = "permission_status";
    public static final String PERMISSION_STATUS_KEY = permissionStatusKey;

    /** Preference file in which the permission sync keeps the last seen grant of each permission. */
    private static final String PERMISSION_PREFS = "permissionPrefs";

    /** Set when the last activity stops; the next activity start then re-checks the grants. */
    private static volatile boolean permissionChecked;

    private PermissionUtil() {
    }

    /** True when every given permission (runtime or special, see PermissionSdk) is granted. */
    public static boolean hasAllPermissions(String... permissions) {
        ArrayList<String> denied = PermissionSdk.getDeniedPermissions(ApplicationManager.getAppContext(),
                permissions);
        return denied != null && denied.isEmpty();
    }

    /** One grant flag per permission, in order; null for a null array. */
    public static boolean[] checkPermissions(Context context, String... permissions) {
        return PermissionSdk.arePermissionsGranted(context, permissions);
    }

    /** The given permissions that are not granted, in order; null for a null array. */
    public static ArrayList<String> getDeniedPermissions(Context context, String... permissions) {
        return PermissionSdk.getDeniedPermissions(context, permissions);
    }

    public static ArrayList<String> getDeniedPermissions(Context context, List<String> permissions) {
        if (permissions == null) {
            return null;
        }
        return PermissionSdk.getDeniedPermissions(context, permissions.toArray(new String[permissions.size()]));
    }

    public static ArrayList<String> getMissingPermissions(Context context, String[] permissions) {
        return getDeniedPermissions(context, permissions);
    }

    /**
     * The intent that opens the permission wizard. The caller adds the permissions to ask for as
     * "EXTRA_FRAGMENT_ARGS" (a Bundle holding them under requestedPermissionsKey).
     */
    public static Intent createPermissionWizardIntent(Context context) {
        Intent intent = new Intent(context, ScrPermissionWizard.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", PermissionWizardFragment.class.getName());
        return intent;
    }

    /**
     * Opens the wizard for the accessibility service from outside an activity (a new task).
     */
    public static void openPermissionWizard() {
        Context context = ApplicationManager.getAppContext();
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("ACCESSIBILITY_SERVICE");
        Intent intent = createPermissionWizardIntent(context);
        Bundle args = new Bundle();
        args.putStringArrayList(requestedPermissionsKey, permissions);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logException("PERMISSION", 5, "PermissionUtil: openPermissionWizard()", e);
        }
    }

    /** Opens the system screen of this app, where the user grants its permissions. */
    public static void showPermissionScreen() {
        Context context = ApplicationManager.getAppContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logException("PERMISSION", 5, "PermissionUtil: showPermissionScreen()", e);
        }
    }

    /**
     * Forgets the stored grant state after the user refused a request, so the next permission
     * sync takes the current grants as its baseline instead of reporting them as revoked.
     */
    public static void clearPermissionState() {
        SecurePrefs.clear(ApplicationManager.getAppContext(), PERMISSION_PREFS);
    }

    public static boolean isPermissionChecked() {
        return permissionChecked;
    }

    public static void setPermissionChecked(boolean checked) {
        permissionChecked = checked;
    }

    /**
     * Re-checks the grants when the app comes back to the foreground: revoked runtime permissions
     * add the permission card, changed special accesses are synced (both on their own threads).
     */
    public static void checkPermissionStatus() {
        PermissionController.syncPermissions(true);
        PermissionController.syncSpecialPermissions();
    }

    /** The same re-check, started by BaseFragmentActivity. */
    public static void checkPermissionStatus2() {
        checkPermissionStatus();
    }
}
