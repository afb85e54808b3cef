/*
 * Shows a one-button dialog telling the user to restore vault data before uninstalling, hosted by
 * an activity that exists only for it. Both the OK button and dismissal finish the activity
 * through the two listeners in this package.
 */
package com.bratavio.platform.vault.ui.activities;

import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.vault.VaultDrawables;
import com.bratavio.platform.vault.VaultStrings;

public class ScrVaultRestorePrivateDataDialog extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		LogHelper.log("VAULT", 3, "ScrVaultRestorePrivateDataDialog : onCreate()");
		
		Analytics.getInstance().sendScreenView("Vault"+getString(VaultStrings.analytics_vault_restore_private_data_screen));

		// Window animations are turned off here and in each later lifecycle callback, so the host
		// activity opening and closing is not seen, only the dialog.
		overridePendingTransition(0, 0);
		
		BaseDialogFragment dialog=new BaseDialogFragment();
		dialog.setTitle(VaultStrings.app_name);
		dialog.setIcon(VaultDrawables.ic_appicon);
		dialog.setDescription(VaultStrings.lbl_vault_info_restore_before_uninstallation);
		// Touches outside don't close the dialog, which leaves OK or another dismissal as the way
		// out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveButton(VaultStrings.btn_ok, new RestoreDialogButtonListener(this));
		dialog.setDismissListener(new RestoreDialogDismissListener(this));
		FragmentHelper.showDialogFragment(this,dialog,null);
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
}
