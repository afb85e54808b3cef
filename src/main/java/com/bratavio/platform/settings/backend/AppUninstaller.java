/*
 * Runs the uninstall flow in two stages. uninstallApp shows a non-cancelable wait dialog, calls
 * updateAdminState(true) on the protection service, sends an analytics event and starts a license
 * sync whose DeactivationCallback is given this instance. launchUninstallIntent is the later
 * stage: it calls updateAdminState(false), stops feature 23, closes the dialog and opens the
 * system uninstall screen for this app's own package.
 */
package com.bratavio.platform.settings.backend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.services.UninstallProtectionService;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

public class AppUninstaller {

	Context context;
	private WaitDialog progressDialog;
	private UninstallProtectionService uninstallService;

	public AppUninstaller(Context context) {
		this.context = context;
		// The looked-up object may be null, so every use of uninstallService below checks for null
		// first.
		uninstallService = (UninstallProtectionService) ApplicationManager.getInstance().getPolicyHandler().getFlag(23);
	}

	/**
	 * Shows a progress dialog and starts deactivating the app before it is
	 * uninstalled.
	 */
	public void uninstallApp() {
		// The dialog is shown before the sync starts, so it stays up for the whole deactivation
		// and is closed later by dismissProgressDialog.
		showProgressDialog();
		if (uninstallService != null) {
			uninstallService.updateAdminState(true);
		}
		GoogleAnalyticsTracker gaTracker = GoogleAnalyticsTracker.getInstance();
		String category = "General Settings";
		String action = "Functionality";
		String labelUninstall = ResourceUtils.getString(StringIds.gs_analytics_uninstall_app);
		gaTracker.sendEvent(category, action, labelUninstall, null);
		LogHelper.log("SETTINGS", 3, "FrgUninstallApp::starting deactivation process.");
		startDeactivation();
	}

	private void showProgressDialog() {
		try {
			// If the context is not an Activity, the cast throws, the generic catch logs it and no
			// dialog is shown.
			progressDialog = new WaitDialog((Activity) context);
			if (FeatureFlags.isNeitherSupported()) {
				progressDialog.setMessageResource(StringIds.msg_deactivate_progress_dlg);
			} else {
				progressDialog.setMessageResource(StringIds.msg_deactivate_processing_progress_dlg);
			}
			// Not cancelable, so the user cannot dismiss the dialog while deactivation is still
			// running.
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (IllegalArgumentException ex) {
			LogHelper.logException("SETTINGS", 5, "IllegalArgumentException occurred while showing dialog.", ex);
		} catch (Exception e) {
			LogHelper.logException("SETTINGS", 5, "Exception occurred while showing dialog.", e);
		}
	}

	public void dismissProgressDialog() {
		try {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
		} catch (IllegalArgumentException ex) {
			LogHelper.logException("SETTINGS", 5, "IllegalArgumentException occurred while removing dialog.", ex);
		} catch (Exception e) {
			LogHelper.logException("SETTINGS", 5, "Exception occurred while removing dialog.", e);
		} finally {
			// Nulling the field in finally makes later calls do nothing, even when dismiss threw.
			progressDialog = null;
		}
	}

	/**
	 * Starts the app deactivation; the callback is notified when it finishes.
	 */
	private void startDeactivation() {
		// The callback holds this instance, so it can reach launchUninstallIntent and
		// dismissProgressDialog once the sync ends.
		final DeactivationCallback callback = new DeactivationCallback(this);
		boolean monitoringEnabled = true;
		LicenseHelper.startSyncTask(callback, monitoringEnabled);
	}

	/** Final call to launch the un-install intent of app */
	final void launchUninstallIntent() {
		if (uninstallService != null) {
			uninstallService.updateAdminState(false);
		}
		TelephonyInfo.resetTelephony();

		boolean deviceGuardService = ApplicationManager.getInstance().isFeatureRunning(23);
		if (deviceGuardService) {
			ApplicationManager.getInstance().disableFeature(23);
		}

		Intent intent;
		// ACTION_UNINSTALL_PACKAGE exists from API 14 on; older releases fall back to
		// ACTION_DELETE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent = createUninstallIntent();
		} else {
			intent = new Intent(Intent.ACTION_DELETE);
		}
		Uri parse;
		String scheme = "package";
		String myPackage = ApplicationManager.getInstance().getAppContext().getPackageName();
		String capturedVideoUri = null;
		// Builds a "package:<own package name>" URI with no fragment, so the uninstall screen
		// targets this app.
		parse = Uri.fromParts(scheme, myPackage, capturedVideoUri);
		intent.setData(parse);
		// This is called before the uninstall activity is started.
		UninstallMonitor.ignoreNext();

		GalleryIntruderUtil.isRecordingEnabled(ApplicationManager.getInstance().getAppContext());
		// The activity is started from the application context, not an Activity, so it needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dismissProgressDialog();
		Context currentContext = ApplicationManager.getInstance().getAppContext();
		currentContext.startActivity(intent);
		// Finishing the calling activity assumes the stored context is an Activity.
		if (this.context != null) {
			((Activity) this.context).finish();
		}
	}

	@TargetApi(14)
	private static Intent createUninstallIntent() {
		return new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
	}
}
