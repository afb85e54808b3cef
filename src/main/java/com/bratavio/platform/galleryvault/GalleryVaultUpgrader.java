/*
 * Starts gallery vault upgrades: upgradeIfNeeded may launch UpgradeTask on a new thread and may
 * drop the gallery table, while the task toggles the upgrading flag and clears the shared
 * instance.
 */
package com.bratavio.platform.galleryvault;

public class GalleryVaultUpgrader {

	boolean upgrading = false;

	static GalleryVaultUpgrader instance = null;

	private GalleryVaultUpgrader() {

	}

	public static GalleryVaultUpgrader getInstance() {
		if (null == instance) {
			instance = new GalleryVaultUpgrader();
		}
		return instance;
	}

	public boolean isUpgrading() {
		return upgrading;
	}

	public void startUpgrade() {
		(new Thread(new UpgradeTask(this))).start();
	}

	public void upgradeIfNeeded(int oldVersion, int newVersion) {
		// For example, 3 to 20 starts the upgrade and also drops the table, while 20 to 21 does
		// neither.
		if (oldVersion < newVersion && oldVersion <= 3) {
			startUpgrade();
		}
		if (oldVersion <= 19) {
			GalleryVaultController.dropGalleryTable();
		}
	}

}
