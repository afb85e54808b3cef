/*
 * Ties the document vault to lifecycle callbacks and keeps the ScrDocVaultMoveToVault activity's
 * enabled state in line with the app's build info. onStart initializes the vault and registers
 * with ScreenStateMonitor, and onStop unregisters. onStarted enables the activity if it is not
 * already enabled. onFailed disables it and clears the vault when build info is missing or
 * inactive, then shuts the vault down. onUpdate runs upgrade steps chosen by the previous version,
 * handle syncs on bus id 43, and every enable or disable goes through setComponentEnabled.
 */
package com.bratavio.platform.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.documentvault.ui.activities.ScrDocVaultMoveToVault;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

public class DocumentVaultService implements TransactionListener, EventListener,
		Handler2, UpdateListener {

	@Override
	public void onStart() {
		// The vault is initialized before this object registers with ScreenStateMonitor in the
		// same call.
		DocumentVaultUtils.initVault();
		// BSM register
		ScreenStateMonitor.getInstance()
				.register(this, 1000);

	}

	/**
	 * Unregisters with the same arguments that onStart passed to register.
	 */
	@Override
	public void onStop() {
		// BSM unregister
		ScreenStateMonitor.getInstance().unregister(this,
				1000);

	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onStarted() {
		LogHelper.log("CAT_DOCUMENT_VAULT", 1,
				"DocumentVaultService::onInitialize().");
		Context context = ApplicationManager.getInstance().getContext();
		// Any state other than ENABLED, including the default and disabled states, leads to an
		// enable call, so nothing is written when the activity is already enabled.
		if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED != context.getPackageManager()
				.getComponentEnabledSetting(
						new ComponentName(context, ScrDocVaultMoveToVault.class))) {
			setComponentEnabled(true);
		}
	}

	@Override
	public void onFailed() {
		LogHelper.log("CAT_DOCUMENT_VAULT", 3,
				"DocumentVaultService::onDeinitialize().");

		EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
		// A null build info counts the same as an inactive one. Errors from clear are ignored so
		// that shutdown below still runs.
		if (null == buildInfo || false == buildInfo.isActive()) {
			setComponentEnabled(false);

			try {
				DocumentVaultManager.clear();
			}
			catch (Exception exc) {
			}
		}

		// Shutdown runs whether or not the vault was cleared.
		try {
			DocumentVaultManager.shutdown();
		}
		catch (Exception exc) {
		}
	}

	@Override
	public void onUpdate(int previousVersion, int newVersion) {
		LogHelper.log("CAT_DOCUMENT_VAULT", 1, "onUpgrade() : "
				+ previousVersion + " " + newVersion);

		// Equal or lower versions do nothing. For example, 3→20 runs both blocks, 10→20 runs only
		// the second, and 20→21 runs neither.
		if (previousVersion < newVersion) {
			Context context = ApplicationManager.getAppContext();

			if (previousVersion <= 3) {
				DocumentVaultUtils.initVault();
				EventSource buildInfo = ApplicationManager.getInstance()
						.getBuildInfo();

				// Unlike onStarted, the activity is enabled here only when build info is present
				// and active.
				if (null != buildInfo && buildInfo.isActive()) {
					setComponentEnabled(true);
				}
			}

			if (previousVersion <= 19) {
				DocumentVaultUtils.initVault();
				try {
					// A failure is logged with its trace and does not propagate out of onUpdate.
					DocumentVaultManager.recreateTable(context, ApplicationManager.getInstance()
							.getNetworkHelper(), "DocumentVault");
				}
				catch (Exception exc) {
					LogHelper.logWithTrace("CAT_DOCUMENT_VAULT",
							5, "onUpgrade(): Exception: " + exc.getMessage(), exc,
							true);
				}
			}
		}
	}

	@Override
	public int handle(int pid, Object data) {
		// Sync the vault on its bus event; 2 means handled, 3 not handled
		switch (pid) {
		case 43:
			// A sync failure is ignored, and the event is still reported as handled.
			try {
				DocumentVaultManager.sync();
			}
			catch (Exception exc) {
			}
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * DONT_KILL_APP keeps the app's process running when the activity's state changes.
	 */
	private void setComponentEnabled(boolean enable) {

		LogHelper.log("CAT_DOCUMENT_VAULT", 1,
				"DocumentVaultService : enableDisableComponent : enable: " + enable);

		ComponentName cn = new ComponentName(ApplicationManager.getInstance().getContext(),
				ScrDocVaultMoveToVault.class);

		if (enable) {
			ApplicationManager.getInstance().getContext().getPackageManager()
					.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
		}
		else {
			ApplicationManager.getInstance().getContext().getPackageManager()
					.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
		}
	}

}
