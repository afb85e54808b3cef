/*
 * Takes file URIs from the intent that launched the activity and imports them into the vault on a
 * background ImportFileTask. onCreate extracts the URIs and finishes with a toast when there are
 * none. When hasEnoughEntries returns true for the count, the license checks run next and can
 * finish the activity or show the premium dialog instead. Otherwise a confirmation dialog appears.
 * Its OK handler checks activation, then requests missing storage permissions under request code
 * 1001 before importing, and onActivityResult resumes the import. Window transitions are switched
 * off in each lifecycle callback.
 */
package com.bratavio.platform.documentvault.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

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
import com.bratavio.platform.documentvault.DocumentVaultIcons;
import com.bratavio.platform.documentvault.DocumentVaultStrings;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.ui.ScrDummyTask;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.util.ArrayList;

public class ScrDocVaultMoveToVault extends BaseFragmentActivity implements DismissListener, ButtonListener {
    private Intent intent;
    /**
     * Starts empty, so if extractUris throws, the list is left empty and the empty check in
     * onCreate finishes the activity.
     */
    private ArrayList<Uri> selectedUris = new ArrayList();
    /**
     * Set in onPositiveClick before the permission request and read again in onActivityResult to
     * check what the result granted.
     */
    private ArrayList<String> requiredPermissions;

    private void moveSelectedFiles() {
        // Checked again here because this method is also reached from onActivityResult, not only
        // straight after onCreate's check.
        if (this.selectedUris == null || this.selectedUris.size() <= 0) {
            UiUtils.showToast(DocumentVaultStrings.toast_msg_dv_invalid_selection, 1);
            finish();
            return;
        }
        ImportFileTask asyncImportFile = new ImportFileTask(this, this);
        // From API 11 on, the task is queued on the shared thread-pool executor; older releases
        // only offer execute.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncImportFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new ArrayList[] {this.selectedUris});
        } else {
            asyncImportFile.execute(new ArrayList[] {this.selectedUris});
        }
        // Sent as soon as the task is started, so it counts import attempts, whatever the task's
        // outcome.
        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",
                ResourceUtils.getString(DocumentVaultStrings.analytics_vault_file_added_using_share_option), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows the activity without an enter or exit transition,
        // and the lifecycle callbacks below repeat it.
        overridePendingTransition(0, 0);
        this.intent = getIntent();
        LogHelper.log("CAT_DOCUMENT_VAULT", 3, "ScrDocVaultMoveToVault : onItemShare()");
        try {
            this.selectedUris = DocumentVaultManager.extractUris(this.intent);
        } catch (Exception e) {
            LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5, "ScrDocVaultMoveToVault : onItemShare():Exception: " + e.getMessage(), e, true);
        }
        if (this.selectedUris == null || this.selectedUris.size() <= 0) {
            UiUtils.showToast(DocumentVaultStrings.toast_msg_dv_invalid_selection, 1);
            finish();
            return;
        }
        LogHelper.log("CAT_DOCUMENT_VAULT", 1, "ScrDocVaultMoveToVault : onCreate() : Selected count: " + this.selectedUris.size());
        if (DocumentVaultUtils.hasEnoughEntries(this.selectedUris.size())) {
            EventSource licenseInfo = ApplicationManager.getInstance().getBuildInfo();
            if (licenseInfo == null) {
                return;
            }
            if (licenseInfo.isExpired()) {
                UiUtils.showToast(ResourceUtils.getFormattedString(DocumentVaultStrings.dv_toast_msg_expiry_warning, 10), 1);
                finish();
                return;
            } else if (FeatureFlags.isSupportedCode(43) && (!licenseInfo.isActive() || licenseInfo.isPremiumOrTrialOver())) {
                showPremiumDialog();
                return;
            }
        }
        // Reached when hasEnoughEntries is false for the count or when the license passes both
        // checks.
        showMoveConfirmation();
    }

    public void showMoveConfirmation() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setIcon(DocumentVaultIcons.ic_appicon);
        dialog.setTitle(DocumentVaultStrings.app_name);
        dialog.setDescription(DocumentVaultStrings.lbl_dv_move_media_confirmation);
        // Both buttons call back into this activity's onPositiveClick and onNegativeClick, which
        // finish or continue the flow.
        dialog.setPositiveButton(DocumentVaultStrings.btn_ok, this);
        dialog.setNegativeButton(DocumentVaultStrings.btn_cancel, this);
        dialog.setDismissListener(this);
        FragmentHelper.showDialogFragment(this, dialog, null);
    }

    @Override
    public boolean onPositiveClick(DialogFragment fragment) {
        // ScrDummyTask is started when build info is missing, and the info is then read again; if
        // it is still null, the not-activated branch below toasts and finishes.
        if (ApplicationManager.getInstance().getBuildInfo() == null) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 1, "ScrDocVaultMoveToVault : licenseInfo is null");
            startActivity(new Intent(this, ScrDummyTask.class));
        }
        EventSource licenseInfo = ApplicationManager.getInstance().getBuildInfo();
        if (licenseInfo == null || !licenseInfo.isActive()) {
            UiUtils.showToast(DocumentVaultStrings.msg_notification_not_activated, 0);
            finish();
        } else if (licenseInfo.isEnabled()) {
            UiUtils.showToast(DocumentVaultStrings.msg_dv_piracy_warning, 0);
            finish();
        } else {
            // getFragmentIntent is given the denied storage permissions; a null result means
            // nothing needs requesting, so the import starts at once.
            this.requiredPermissions = PermissionUtil.getDeniedPermissions(this, DocumentVaultUtils.getStoragePermissions());
            Intent intReq = DocumentVaultUtils.getFragmentIntent(this, this.requiredPermissions);
            if (intReq != null) {
                // Ask for the missing storage permissions first; the move continues in onActivityResult
                startActivityForResult(intReq, 1001);
            } else {
                moveSelectedFiles();
            }
        }
        // True is returned on every branch, including those that have already called finish.
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment fragment) {
        finish();
        return true;
    }

    void showPremiumDialog() {
        // If buildPremiumDialog returns null, nothing is shown and this method does not finish the
        // activity.
        BaseDialogFragment premiumDialog = PremiumDialogHelper.buildPremiumDialog();
        if (premiumDialog != null) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 3, "FrgGvSystemGallery : showPremiumDialog()");
            premiumDialog.setDismissListener(new FinishCallback(this));
            premiumDialog.setDescription(ResourceUtils.getFormattedString(DocumentVaultStrings.dv_file_limit_reached_for_free, 10));
            premiumDialog.setIcon(DocumentVaultIcons.ic_appicon);
            showDialogFragment(premiumDialog, null);
        }
    }

    @Override
    public void onDismiss2(DialogFragment dialogFragment) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with a non-null data intent is handled, and any other result leaves
        // the activity as it is.
        if (1001 == requestCode && data != null) {
            // If any permission is still missing, the stored permission state is cleared and the
            // activity finishes without importing.
            if (DocumentVaultUtils.hasMissingPermission(data, this.requiredPermissions)) {
                PermissionUtil.clearPermissionState();
                finish();
                return;
            }
            moveSelectedFiles();
        }
    }
}
