/*
 * Adds and removes a home-screen shortcut for the one-tap widget by broadcasting the launcher's
 * install and uninstall shortcut intents, and records the state in OptimizationSettings. Both
 * paths build the target intent through createShortcutIntent, so the uninstall request describes
 * the same intent that was installed. setEnabled maps a switch state to adding or removing.
 * isOneTapWidgetEnabled reads back the stored flag, which reflects the last call made here and not
 * what the launcher actually did.
 */
package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.DrawableIds;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.activities.ScrOptOneTapWidget;
import com.bratavio.platform.utils.UiUtils;

public class OneTapWidgetUtil {

    public static void addShortcut(Context context, boolean duplicateShortcut, boolean showToastOnSuccess) {
        Intent shortcutIntent = createShortcutIntent(context);

        // The "duplicate" extra set below passes on the caller's choice of whether the launcher
        // may add a second copy of an existing shortcut.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(OptimizationStrings.one_tap_widget_name_homescreen));

        // The icon is resolved through the application manager's context, not the caller's
        // context.
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                ApplicationManager.getInstance().getContext(), DrawableIds.ic_one_tap);

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.putExtra("duplicate", duplicateShortcut);
        context.sendBroadcast(intent);

        // The flag is set right after the broadcast is sent, with no check that any launcher
        // handled it.
        OptimizationSettings.setOneTapEnabled(context, true);

        if (showToastOnSuccess) {
            UiUtils.makeToast(OptimizationStrings.phone_lbl_optwidgets_added, Toast.LENGTH_SHORT);
        }
    }

    /**
     * API to remove the one tap widget icon from home screen
     * @param context Context
     */
    public static void removeShortcut(Context context) {

        Intent shortcutIntent = createShortcutIntent(context);

        // The name and intent are rebuilt exactly as in addShortcut because the uninstall request
        // identifies the shortcut by them.
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(
                OptimizationStrings.one_tap_widget_name_homescreen));
        context.sendBroadcast(intent);

        OptimizationSettings.setOneTapEnabled(context, false);
    }

    private static Intent createShortcutIntent(Context context) {
        Intent shortcutIntent;

        // On the matching manufacturer the shortcut carries only a custom action and no component,
        // so whichever component handles that action opens. On other devices the shortcut points
        // directly at ScrOptOneTapWidget with ACTION_VIEW.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { // Xiaomi devices get an action-only intent
            shortcutIntent = new Intent();
            shortcutIntent.setAction("com.bratavio.ACTION_ONE_TAP_SHORTCUT");
        } else {
            shortcutIntent = new Intent(context, ScrOptOneTapWidget.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
        }
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK is only available from API 14, so it is added only on those versions.
        // Together with NEW_TASK it clears the existing task before launching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return shortcutIntent;
    }

    public static void setEnabled(Context context, boolean isChecked) {
        LogHelper.log("OPTIMIZATION", 3,
                "OptimizationUiUtil: setOneTapEnabled = " + isChecked);
        if (isChecked) {
            // Turning the switch on adds the shortcut without allowing duplicates and without a
            // toast.
            addShortcut(context, false, false);
        } else {
            removeShortcut(context);
        }
    }

    public static boolean isOneTapWidgetEnabled(Context context) {
        return OptimizationSettings.isOneTapEnabled(context);
    }
}
