/*
 * Builds the vault settings screen and routes its item clicks. onCreate fills the list with seven
 * items, and their view-type numbers are the keys the click switch matches on. onResume sends the
 * user to a settings screen with request 2001 whenever the lock is off or the PIN reads as
 * corrupted, and a non-OK result finishes the activity. The contact, document, gallery and media
 * items open a password-protected screen by fragment name, the intruder item opens a gallery
 * intent, and any intruder bundle rides along. The last two items create home-screen shortcuts.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.DocumentVaultBridge;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.GalleryVaultUtils;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.VaultUiHelper;

public class VaultFragment extends SettingsFragment {
    private Toast toast;
    /**
     * Holds the latest no-front-camera toast, so a repeat tap can cancel it first and
     * onDestroyView can cancel it.
     */
    private Toast cameraToast;

    @Override
    public String getAnalyticsName() {
        // Screen name for analytics: the fixed prefix followed directly by the localized summary,
        // with no separator.
        return "Vault" + getString(VaultStrings.vault_summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, not onCreateView, so the items are added once per fragment instance
        // rather than on each rebuild of the view.
        populateMenuItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((BaseActionBarActivity) getActivity()).setTitle(getString(VaultStrings.lbl_vault_heading));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result for request code 2001 is handled in onActivityResult
        if (!(SettingsFacade.isLockEnabled()) || SettingsFacade.isPinCorrupted(false)) {
            // This check runs on every resume, so coming back with an OK result but still no lock
            // starts the settings screen again.
            startActivityForResult(
                    SettingsFacade.createSettingsScreenIntent(getContext()),
                    2001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including the cancel from pressing back, closes the
        // host activity instead of leaving this list open.
        if (2001 == requestCode && Activity.RESULT_OK != resultCode) {
            this.getActivity().finish();
        }
    }

    @Override
    public void onSettingItemClick(final SettingsListAdapter adapter, int position, View view,
            SettingsItem item, SettingViewHolder holder) {
        Intent intent;
        String fragmentName;
        // Fetched once per click whatever the case; each launching branch attaches it only when it
        // is non-null.
        Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
        // Cases match the view-type numbers given in populateMenuItems; a type with no case does
        // nothing.
        switch (item.getViewType()) {

            // Contact vault: a private-contact check that throws counts as having none, so the
            // receiver screen is picked instead of the vault activity.
            case 0: {
               boolean hasPrivateContact = false;
                try {
                    hasPrivateContact = PrivacyProtectionUtil.hasPrivateContacts();
                } catch (Exception e) {

                }
                if (hasPrivateContact)
                    fragmentName = PrivacyProtectionUtil.getVaultActivityName();
                else
                    fragmentName = PrivacyProtectionUtil.getVaultReceiverName();
                // A blank name means the module's screen is unavailable, so the tap is ignored
                // without feedback.
                if (StringUtils.isBlank(fragmentName)){
                    break;
                }
               Class basicActivityClass = PrivacyProtectionUtil.getVaultBaseActivityClass();
                // Without a base activity class nothing is launched.
                if (basicActivityClass!=null) {
                    intent = new Intent(getActivity(), basicActivityClass);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
                    intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    if(intruderBundle!=null){
                        intent.putExtra("EXTRA_INTRUDER_BUNDLE" , intruderBundle);

                    }
                   // Started through the activity with request code 1, so the result reaches the
                   // activity, not this fragment's onActivityResult.
                   getActivity().startActivityForResult(intent, 1);

                }
                break;
            }

            // Document vault: unlike the contact branch, a blank fragment name is logged before
            // returning.
            case 8: {
                fragmentName = DocumentVaultBridge.getDocumentVaultActivityName();
                if (StringUtils.isBlank(fragmentName)) {
                    LogHelper.log("VAULT", 1,
                            "Document vault module's home screen fragment not found.");
                    break;
                }

                // Missing storage only shows a toast; the screen is still launched below.
                if (!StorageUtils.isStorageAvailable(getActivity())) {
                    UiUtils.makeToast(VaultStrings.error_vault_no_storage_available, Toast.LENGTH_SHORT);
                }

                intent = new Intent(this.getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                if(intruderBundle!=null){
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE" , intruderBundle);

                }
                this.getActivity().startActivityForResult(intent, 1);

                break;
            }

            case 2: {
                // While isVaultUpgrading() is true, this shows only the upgrade-in-progress toast
                // and opens nothing.
                if (GalleryVaultUtils.isVaultUpgrading()) {
                    UiUtils.makeToast(VaultStrings.lbl_vault_upgrade_in_progress, Toast.LENGTH_SHORT);
                    break;
                }

                fragmentName = GalleryVaultUtils.getSettingsFragmentName();
               if (StringUtils.isBlank(fragmentName)){
                    break;
                }

                if (!StorageUtils.isStorageAvailable(getActivity())) {
                    UiUtils.makeToast(VaultStrings.error_vault_no_storage_available, Toast.LENGTH_SHORT);
                }
                // The activity class comes from the gallery module, whereas the document and
                // add-media items use BaseActionBarActivity directly.
                Class activityClass =GalleryVaultUtils.getBaseActivityClass();
                intent = new Intent(this.getActivity(), activityClass);
                intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
               intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                if(intruderBundle!=null){
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE" , intruderBundle);

                }
                this.getActivity().startActivityForResult(intent, 1);

                break;
            }

            // Add images and videos: same upgrade guard and storage toast as the gallery item, but
            // it opens the media fragment.
            case 3: {
                if (GalleryVaultUtils.isVaultUpgrading()) {
                    UiUtils.makeToast(VaultStrings.lbl_vault_upgrade_in_progress, Toast.LENGTH_SHORT);
                    break;
                }

                fragmentName = GalleryVaultUtils.getMediaFragmentName();
               if (StringUtils.isBlank(fragmentName)){
                    break;
                }

                if (!StorageUtils.isStorageAvailable(getActivity())) {
                    UiUtils.makeToast(VaultStrings.error_vault_no_storage_available, Toast.LENGTH_SHORT);
                }

                intent = new Intent(this.getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                if(intruderBundle!=null){
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE" , intruderBundle);

                }
               this.getActivity().startActivityForResult(intent, 1);

                break;
            }

            case 5: {
                // Type 5 is always built as a TextItem in populateMenuItems, so the cast holds;
                // enabled carries the front-camera check.
                TextItem textItem = (TextItem) item;
                if(textItem.enabled) {
                    intent = GalleryIntruderUtil.getIntruderGalleryIntent();
                    // A null intent skips the launch, the intruder cleanup and the analytics event
                    // together.
                    if (intent != null) {
                        intent.putExtra("keyFolder", ".Vault");
                        intent.putExtra("keyScreenTitle", ResourceUtils.getString(VaultStrings.lbl_vault_title));
                        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                        if(intruderBundle!=null){
                            intent.putExtra("EXTRA_INTRUDER_BUNDLE" , intruderBundle);

                        }
                        this.getActivity().startActivityForResult(intent, 1);
                        // Runs only after the gallery has been launched, so the intruder alerts
                        // stay until the user actually opens it.
                        notifyVaultOpened();
                        GoogleAnalyticsTracker.getInstance().sendEvent(
                                "Vault",
                                "Functionality",
                                getString(VaultStrings.analytics_vault_intruder_gallery_visited),
                                null);
                    }
                }else {
                    // Cancelling the previous toast first keeps repeated taps from stacking toasts
                    // on a device with no front camera.
                    if(cameraToast!=null){
                        cameraToast.cancel();
                    }
                    cameraToast = UiUtils.makeToast(VaultStrings.error_vault_front_camera_not_available, Toast.LENGTH_SHORT);}
                break;

            }
            case 6: {
                // Each tap creates the shortcut, confirms with a long toast and logs a
                // setting-changed event.
                VaultUiHelper.createVaultShortcut(true);
                UiUtils.makeToast(ResourceUtils.getString(VaultStrings.msg_vault_shortcut_created), Toast.LENGTH_LONG);
                String label = ResourceUtils.getString(VaultStrings.analytics_vault_create_vault_shortcut);
                // The event label is the shortcut's name substituted into the localized enabled
                // template.
                label = String.format(ResourceUtils.getString(VaultStrings.analytics_vault_enabled), label);
                GoogleAnalyticsTracker
                        .getInstance()
                        .sendEvent("Vault",
                                "Setting Changed", label, null);

                break;
            }
            case 7: {
                    VaultUiHelper.createSecureCameraShortcut(true);
                    UiUtils.makeToast(ResourceUtils.getString(VaultStrings.msg_vault_camera_shortcut_created), Toast.LENGTH_LONG);
                    String label2 = ResourceUtils.getString(VaultStrings.analytics_vault_create_secure_camera_shortcut);
                    label2 = String.format(ResourceUtils.getString(VaultStrings.analytics_vault_enabled), label2);
                    GoogleAnalyticsTracker
                            .getInstance()
                            .sendEvent("Vault",
                                    "Setting Changed", label2, null);
                    break;


            }
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toast != null) {
            toast.cancel();
            toast = null;
    }
        // Cancels a camera toast that is still showing so it does not outlive this view.
        if (cameraToast != null) {
            cameraToast.cancel();
            cameraToast = null;
        }
    }

    private void populateMenuItems() {

        // Chosen once when the items are built; KitKat and later get their own contact vault
        // description.
        String DESCRIPTION = DeviceInfo.isKitKatOrLater()? getString(VaultStrings.lbl_vault_contact_vault_description_above_kitkat)
                :getString(VaultStrings.lbl_vault_contact_vault_description);
        addItem(new StringSettingItem(
                0,
                getString(VaultStrings.lbl_vault_contact_vault_title),
               DESCRIPTION));

        addItem(new StringSettingItem(8,
                getString(VaultStrings.lbl_vault_document_vault_title),
                getString(VaultStrings.lbl_vault_document_vault_description)));

        addItem(new StringSettingItem(
                2,
                getString(VaultStrings.lbl_vault_gallery_vault_title),
                getString(VaultStrings.lbl_vault_gallery_vault_description)));

        addItem(new TextItem(
                3,
                getString(VaultStrings.lbl_vault_add_images_videos_to_vault)));

        // Fixes the intruder item's enabled flag at build time; the click handler reads it to open
        // the gallery or to show the no-camera toast.
        boolean hasFrontCamera = DeviceInfo.hasFrontCamera(ApplicationManager.getAppContext());
        addItem(new TextItem(
                5,
                getString(VaultStrings.lbl_vault_view_intruder_images),
                hasFrontCamera));
        TextItem textItem = new TextItem(
                6,
                getString(VaultStrings.lbl_vault_create_vault_shortcut), true);
        // Only the two shortcut items are marked selectable after construction; the others keep
        // what their constructors set.
        textItem.selectable=true;
        addItem(textItem);

        StringSettingItem stringSettingItem = new StringSettingItem(7,
                getString(VaultStrings.lbl_secure_camera),getString(VaultStrings.lbl_secure_camera_sub_text), true);
        stringSettingItem.selectable=true;
        addItem(stringSettingItem);


    }

    /**
     * Clears intruder alert state after the gallery opens: the stored intruder image count goes to
     * zero, notification 4500 is cancelled and dashboard card 53 is removed.
     */
    private void notifyVaultOpened() {
        VaultHelper.setIntruderImageCount(0);
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                4500);
        DashboardCardManager.getInstance().removeCard(53);
    }
}
