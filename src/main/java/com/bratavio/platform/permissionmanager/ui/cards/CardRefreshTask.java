/*
 * Runnable that calls PermissionController.notifyPermissionChanged() when run and keeps the
 * PermissionWizardFragment given at construction.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import com.bratavio.platform.permissionmanager.sync.PermissionController;

class CardRefreshTask implements Runnable {
	final PermissionWizardFragment wizardFragment;

	CardRefreshTask(PermissionWizardFragment permissionwizardfragment) {
		wizardFragment = permissionwizardfragment;
	}

	@Override
	public void run() {
		PermissionController.notifyPermissionChanged();
	}
}
