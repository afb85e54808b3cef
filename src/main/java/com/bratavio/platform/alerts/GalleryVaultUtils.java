package com.bratavio.platform.alerts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.GalleryVaultUpgrader;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultBaseActivity;
import com.bratavio.platform.galleryvault.ui.fullscreen.SystemFoldersFragment;
import com.bratavio.platform.galleryvault.ui.fullscreen.VaultGalleryFragment;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * The gallery vault seen from the vault screens, the vault card and the vault service.
 */
public class GalleryVaultUtils {

    /** Free-tier limit of hidden media items. */
    private static final int FREE_MEDIA_LIMIT = 10;

    private GalleryVaultUtils() {
    }

    /** True while the vault's data is being upgraded (the screens say "upgrade in progress"). */
    public static boolean isVaultUpgrading() {
        return GalleryVaultUpgrader.getInstance().isUpgrading();
    }

    /** The gallery vault screen. */
    public static String getSettingsFragmentName() {
        return VaultGalleryFragment.class.getName();
    }

    /** The screen that picks phone folders to hide. */
    public static String getMediaFragmentName() {
        return SystemFoldersFragment.class.getName();
    }

    public static Class<?> getBaseActivityClass() {
        return ScrGalleryVaultBaseActivity.class;
    }

    /** The camera runtime permission is granted. */
    public static boolean hasOpenCameraPermission() {
        return ContextCompat.checkSelfPermission(ApplicationManager.getAppContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** As GalleryVaultController.isMaxMediaCountReached for the count. */
    public static boolean isMediaAllowed(int count) {
        return GalleryVaultController.isMaxMediaCountReached(count);
    }

    public static String formatExpiryWarning() {
        return String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_expiry_warning), FREE_MEDIA_LIMIT);
    }

    public static String formatMediaLimitMessage() {
        return String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_media_limit_reached_for_free),
                FREE_MEDIA_LIMIT);
    }

    /** True when the vault holds at least one media item. */
    public static boolean hasMediaInDatabase() {
        return GalleryVaultController.getMediaCount() > 0;
    }

    /** Removes every media item from the vault. */
    public static void deleteAllMedia() {
        com.bratavio.sdk.gallery.GalleryVaultController.deleteAllMedia(ApplicationManager.getAppContext());
    }
}
