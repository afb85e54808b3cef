/*
 * Button callbacks for the backup-on-Wi-Fi dialog of BackupOptionsFragment, which act only when
 * operationType is 2 or 6 and otherwise just return true. Positive starts backup with the current
 * selection. Negative defers the selected media to Wi-Fi, then goes on with the remaining
 * categories or closes.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

class WifiBackupDialogListener implements ButtonListener {

	final BackupOptionsFragment owner;

	WifiBackupDialogListener(BackupOptionsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dlg) {
		if ((2 == owner.operationType)
				|| (6 == owner.operationType)) {
			owner.startBackup();
		}

		return true;

	}

	@Override
	public boolean onNegativeClick(DialogFragment dlg) {
		if ((2 == owner.operationType)
				|| (6 == owner.operationType)) {

			/* Log Google analytics event */
			GoogleAnalyticsTracker.getInstance().sendEvent("Backup", "Setting Changed",
					ResourceUtils.getString(BackupStrings.phone_ga_bkup_backup_on_wifi), null);

			// Each checked media box adds its own flag (pictures 1, music 2, video 4) and is
			// unchecked, so startBackup below no longer includes it. For example, pictures plus
			// video adds flags 1 and 4.
			if (owner.pictureCheckBox.isChecked()) {
				BackupController.getInstance().addFlag(1);
				owner.pictureCheckBox.setChecked(false);
			}
			if (owner.musicCheckBox.isChecked()) {
				BackupController.getInstance().addFlag(2);
				owner.musicCheckBox.setChecked(false);
			}
			if (owner.videoCheckBox.isChecked()) {
				BackupController.getInstance().addFlag(4);
				owner.videoCheckBox.setChecked(false);
			}

			// With no contacts, calendar or message box left checked, nothing is backed up now, so
			// the user gets a toast and the activity closes.
			if (owner.contactCheckBox.isChecked() || owner.calendarCheckBox.isChecked()
					|| owner.messageCheckBox.isChecked()) {
				/* If any of The contact/sms/calender is checked */
				owner.startBackup();
			} else {
				/* Just toast and dismiss */
				UiUtils.makeToast(BackupStrings.msg_backup_on_wifi, Toast.LENGTH_LONG);
				owner.finishActivity();
			}
		}
		return true;
	}

}
