/*
 * Receives media shared into the vault through ACTION_SEND or ACTION_SEND_MULTIPLE and leads the
 * user to a batch import. onCreate collects the Uris and applies the media count, expiry and
 * license gates. It then either validates a single item with ImportMediaTask or goes straight to
 * the confirmation dialog. Pressing OK runs more license checks and asks for storage permissions
 * through a wizard activity if any are denied. ImportMediaTask2 starts with all Uris either at
 * once or from onActivityResult, once the wizard reports every permission granted. Cancel, a
 * denied permission or a failed check finishes the activity.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.DismissListener;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.ui.ScrDummyTask;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

public class ScrGalleryVaultMoveToVault extends BaseFragmentActivity implements DismissListener, ButtonListener
{
    /**
     * Filled by readIntentData. ACTION_SEND_MULTIPLE replaces the list with the extra's own list,
     * which can be null, hence the null checks that follow.
     */
    private ArrayList<Uri> selectedUris  = new ArrayList<Uri>();
    /**
     * Request code for the permission wizard; onActivityResult compares against it to recognize
     * the wizard's reply.
     */
    private int            requestCode   = 506;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        LogHelper.log("CAT_GALLERY_VAULT", 3, "ShareToVault : onCreate");

        // Read Intent Data and hold
        readIntentData();

        // An empty selection, for example from an unknown action or a missing EXTRA_STREAM, ends
        // with the invalid-selection toast and finish.
        if ((selectedUris != null) && (selectedUris.size() > 0))
        {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "ShareToVault : onCreate() : Selected count: " + (selectedUris == null ? 0 : selectedUris.size()));

            // The gate applies only when the controller reports the limit reached for this many
            // items; otherwise the whole limit branch is skipped.
            boolean maxLimit = GalleryVaultController.isMaxMediaCountReached(selectedUris == null ? 0 : selectedUris.size());

            if (maxLimit)
            {
                // An expired build stops here with a warning toast, and nothing is imported.
                boolean versionExpired = ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isExpired();
                if (versionExpired)
                {
                    UiUtils.showToast(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_expiry_warning), 10), Toast.LENGTH_LONG);
                    finish();
                    return;
                }

                if (FeatureFlags.isSupportedCode(36))
                {
                    // Only a build activated on the server but not active locally passes. For
                    // example, activated and active gives false and shows the premium dialog.
                    boolean allowed = ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer() && !ApplicationManager.getInstance().getBuildInfo().isActive();
                    if (!allowed)
                    {
                        showPremiumDialog();
                        // The activity stays open behind the premium dialog, which is given a
                        // dismiss listener built around this activity.
                        return;
                    }
                }

            }

            // A single item is validated in the background first; two or more items skip
            // validation and go straight to the dialog.
            if (selectedUris != null && 1 == selectedUris.size())
            {
                ImportMediaTask task = new ImportMediaTask(ScrGalleryVaultMoveToVault.this, ScrGalleryVaultMoveToVault.this);
                // From Honeycomb onward the thread pool executor lets this task run alongside
                // other AsyncTasks instead of waiting on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Uri[] { selectedUris.get(0) });
                else
                    task.execute(selectedUris.get(0));
            }
            else
            {
                showMoveConfirmationDialog();
            }
        }
        else
        {
            UiUtils.showToast(GalleryVaultResources.toast_msg_gv_invalid_selection, (Toast.LENGTH_LONG));
            finish();
        }

    }

    /**
     * Show move confirmation dialog.
     */
    public void showMoveConfirmationDialog()
    {
        // OK leads to onPositiveClick and Cancel to onNegativeClick, which finishes; dismissal
        // goes to the empty onDismiss2.
        BaseDialogFragment deleteMediaDialog = new BaseDialogFragment();
        deleteMediaDialog.setIcon(Drawables.ic_appicon);
        deleteMediaDialog.setTitle(GalleryVaultResources.app_name);
        deleteMediaDialog.setDescription(GalleryVaultResources.lbl_gv_move_media_confirmation);
        deleteMediaDialog.setPositiveButton(GalleryVaultResources.btn_ok, this);
        deleteMediaDialog.setNegativeButton(GalleryVaultResources.btn_cancel, this);
        deleteMediaDialog.setDismissListener(this);
        deleteMediaDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog)
    {
        // Starting ScrDummyTask does not wait for it; the next lines read the build info again
        // right away.
        if (ApplicationManager.getInstance().getBuildInfo() == null)
        {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "ShareToVault : licenseInfo is null");
            startActivity(new Intent(ScrGalleryVaultMoveToVault.this, ScrDummyTask.class));
        }

        EventSource licenseInfo = ApplicationManager.getInstance().getBuildInfo();
        // Checks run in order: a missing or inactive license first, then isEnabled, and both
        // finish with a toast. Only the remaining case proceeds to import.
        if (licenseInfo == null || !licenseInfo.isActive())
        {
            UiUtils.showToast(GalleryVaultResources.msg_notification_not_activated, Toast.LENGTH_SHORT);
            finish();
        }
        else if (licenseInfo.isEnabled())
        {
            UiUtils.showToast(GalleryVaultResources.msg_gv_piracy_warning, Toast.LENGTH_SHORT);
            finish();
        }
        else
        {
            // When permissions are missing the wizard is launched instead, and the import resumes
            // in onActivityResult.
            if (checkStorageWritePermissions())
            {
                startBatchImport();
            }

            // Sent whenever the license checks pass, whether or not permissions were already
            // granted.
            GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(GalleryVaultResources.analytics_vault_media_added_using_share_option), null);
        }

        return true;
    }

    public void startBatchImport()
    {
        // The whole list is passed as one argument, so ImportMediaTask2 receives every Uri in a
        // single execute call.
        if ((selectedUris != null && selectedUris.size() > 0))
        {
            ImportMediaTask2 task = new ImportMediaTask2(ScrGalleryVaultMoveToVault.this, ScrGalleryVaultMoveToVault.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedUris);
            }
            else
            {
                task.execute(selectedUris);
            }
        }
    }

    @Override
    public void onDismiss2(DialogFragment dialog)
    {
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog)
    {
        // Cancel closes the screen without importing anything.
        this.finish();
        return true;
    }

    public boolean checkStorageWritePermissions()
    {
        boolean writeAllowed = true;
        // All three entries are checked; only the denied names go to the wizard under
        // PermissionUtil.requestedPermissionsKey.
        String[] requestPermissionFor = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, "L_WRITE_SD_CARD" };
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(this, requestPermissionFor);
        if (deniedPermissions != null && !deniedPermissions.isEmpty())
        {
            Intent permissionWizardIntent = PermissionUtil.createPermissionWizardIntent(this);
            Bundle permissionWizardArgs = new Bundle();
            permissionWizardArgs.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
            permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", permissionWizardArgs);
            startActivityForResult(permissionWizardIntent, requestCode);
            writeAllowed = false;
        }
        // True means the caller may import now; false means the wizard's result will arrive
        // through onActivityResult with requestCode.
        return writeAllowed;
    }

    /**
     * Reads the shared media from the Intent
     */
    public void readIntentData()
    {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "ShareToVault : retrieve data from Intent");

        Intent intent = getIntent();
        // Returning early leaves selectedUris empty, which onCreate treats as an invalid
        // selection.
        if (intent == null)
        {
            LogHelper.log("CAT_GALLERY_VAULT", 5, "ShareToVault : retrieve data from Intent : intent null");
            return;
        }

        String action = intent.getAction();
        if (action == null)
        {
            LogHelper.log("CAT_GALLERY_VAULT", 5, "ShareToVault : retrieve data from Intent : action null");
            return;
        }
        LogHelper.log("CAT_GALLERY_VAULT", 1, "ShareToVault : retrieve data from Intent : Action: " + action);

        Bundle bundle = intent.getExtras();
        if (action.equals(Intent.ACTION_SEND))
        {
            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM))
            {
                Uri srcUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                // ACTION_SEND appends to the initially empty list, so it yields exactly one entry.
                selectedUris.add(srcUri);
            }
        }
        else if (action.equals(Intent.ACTION_SEND_MULTIPLE))
        {
            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM))
            {
                ArrayList<Uri> srcUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                // This replaces the list rather than appending to it; getParcelableArrayList may
                // return null, which leaves selectedUris null.
                this.selectedUris = srcUris;
            }
        }
    }

    /**
     * Show premium dialog if the current media count is same or more than max free limit
     */
    void showPremiumDialog()
    {
        BaseDialogFragment fragment = PremiumDialogHelper.buildPremiumDialog();
        // When the helper returns null, no dialog appears.
        if (fragment != null)
        {
            LogHelper.log("CAT_GALLERY_VAULT", 3, "ShareToVault : showPremiumDialog");
            fragment.setDismissListener(new CloseActivityListener(this));
            fragment.setDescription(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_media_limit_reached_for_free), 10));
            fragment.setIcon(Drawables.ic_appicon);
            showDialogFragment(fragment, null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Zero animation resources suppress the transition; the same call repeats in each
        // lifecycle step below.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // check if activity is result of the storage permission request
        if (this.requestCode == requestCode)
        {
            // A wizard result without data leaves the activity open and starts nothing.
            if (data == null)
            {
                return;
            }

            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (permissionStatus != null)
            {
                // A single false status finishes the activity; for example, {true, false, true}
                // stops at index 1. An empty array counts as all granted and starts the import.
                for (int index = 0; index < permissionStatus.length; index++)
                {
                    if (!permissionStatus[index])
                    {
                        finish();
                        return;
                    }
                }
                // all permissions granted, start the import
                startBatchImport();
                return;
            }
        }
    }
}
