/*
 * Groups static helpers for the intruder gallery: its activity intent, the permissions it needs,
 * adding its promo and low-storage dashboard cards, and a one-time move of stored gallery paths on
 * app upgrade. The promo card check uses the same permission list that getRequiredPermissions
 * returns.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.galleryintruder.ui.activities.ScrIntruderGalleryActivity;
import com.bratavio.platform.galleryintruder.ui.intruder.IntruderPromoCard;
import com.bratavio.platform.galleryintruder.ui.intruder.IntruderStorageCard;

public class GalleryIntruderUtil {
    public static Intent getIntruderGalleryIntent() {
        return new Intent(ApplicationManager.getAppContext(), ScrIntruderGalleryActivity.class);
    }

    public static String[] getRequiredPermissions() {
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.SYSTEM_ALERT_WINDOW"};
    }

    public static void addIntruderPromoCard() {
        LogHelper.log("INTRUDER_VIEW", 1, "GalleryIntruderUtil > addIntruderPromoCard ");
        // The promo card is added only on Marshmallow or later, and only while at least one
        // required permission is missing; older releases never get it.
        if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasAllPermissions(getRequiredPermissions())) {
            DashboardCardManager.getInstance().addCard(IntruderPromoCard.class, 84);
        }
    }

    public static void addLowMemoryCardForIntruder() {
        LogHelper.log("INTRUDER_VIEW", 1, "GalleryIntruderUtil > addLowMemoryCardForIntruder ");
        // Unlike the promo card, the storage card is added with no version or permission check.
        DashboardCardManager.getInstance().addCard(IntruderStorageCard.class, 76);
    }

    public static void intruderGalleryOnUpgrade(int oldVersionCode, int newVersionCode) {
        LogHelper.log("INTRUDER_VIEW", 1, "GalleryIntruderUtil > intruderGalleryOnUpgrade " + oldVersionCode + ":" + newVersionCode);
        // Migration runs only on a real upgrade from version code 11 or lower: 11 to 12 migrates,
        // while 12 to 13 or 11 to 11 does not.
        if (oldVersionCode < newVersionCode && oldVersionCode <= 11) {
            // Move the stored gallery paths from the "Mobsec" preferences to the "IntruderGallery" ones
            String legacyExternal = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "external", "");
            String legacyInternal = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "internal", "");
            String legacyProjectPath = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "projectPath", "");
            // All three legacy values are read and written to the new store before any old key is
            // removed, so the paths are never absent from both stores.
            PreferenceStore.putString(ApplicationManager.getAppContext(), "IntruderGallery", "external", legacyExternal);
            PreferenceStore.putString(ApplicationManager.getAppContext(), "IntruderGallery", "internal", legacyInternal);
            PreferenceStore.putString(ApplicationManager.getAppContext(), "IntruderGallery", "projectPath", legacyProjectPath);
            PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "external");
            PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "internal");
            PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "projectPath");
            // Reads the migrated values back from the new store only to log them.
            String path = PreferenceStore.getString(ApplicationManager.getAppContext(), "IntruderGallery", "external", "");
            LogHelper.log("INTRUDER_VIEW", 1, "GalleryIntruderUtil > intruderGalleryOnUpgrade : path" + PreferenceStore.getString(ApplicationManager.getAppContext(), "IntruderGallery", "internal", "") + " : " + path + " : " + PreferenceStore.getString(ApplicationManager.getAppContext(), "IntruderGallery", "projectPath", ""));
        }
    }
}
