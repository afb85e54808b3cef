package com.bratavio.platform.backup.ui.progress;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.apps.version.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupState;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.ArrayList;

public class BackupOptionsFragment extends BaseFragment implements
		android.view.View.OnClickListener, BackupDecider
{

	CheckBox contactCheckBox;
	CheckBox calendarCheck;
	CheckBox messageCheckBox;
	CheckBox pictureCheckBox;
	CheckBox musicCheckBox;
	CheckBox videoCheckBox;
	int operationType;
	private ImageView pictureIcon;
	private ImageView musicIcon;

	private ProgressBar loadingBar;

	private ViewGroup pictureRow;
	private ProgressBar pictureProgress;
	private TextView pictureSizeText;
	private long imageBytes;
	private int imageCount;

	private ViewGroup musicRow;
	private ProgressBar musicProgress;
	private TextView musicSizeText;
	private long videoBytes;
	private int videoCount;

	private long availableBytes;
	private long totalSelectedBytes;
	private int selectedCount;

	private TextView infoText;
	private TextView batteryMessageText;
	private Button actionButton;
	private Button dialogButton;

	private Handler handler;

	private boolean storagePermitted;
	private long appBytes;
	private int appCount;
	private final int requestCode;
	private ArrayList<String> pendingPermissions;

	private void updateSpaceInfo()
	{
		// Totals are rebuilt from zero on every call. Only the three media boxes count, and only
		// for types 2 and 3.
		totalSelectedBytes = 0;
		selectedCount = 0;

		if ((2 == operationType) || (3 == operationType))
		{
			if (pictureCheckBox.isChecked())
			{
				totalSelectedBytes += imageBytes;
				selectedCount += imageCount;
			}

			if (musicCheckBox.isChecked())
			{
				totalSelectedBytes += videoBytes;
				selectedCount += videoCount;
			}

			if (videoCheckBox.isChecked())
			{
				totalSelectedBytes += appBytes;
				selectedCount += appCount;
			}
		}

		// Read after the totals, because type 2 compares the two.
		availableBytes = BackupController.getSdkConfig().getAvailableBytes();

		if (6 != operationType)
		{
			if (2 == operationType)
			{
				if (totalSelectedBytes > availableBytes)
				{
					infoText.setText(ResourceUtils
							.getString3(BackupStrings.phone_lbl_sd_bkp_space_insufficient)
							+ " "
							+ SizeFormatter
									.formatDouble(availableBytes));
				}
				else
				{
					infoText.setText(ResourceUtils
							.getString3(BackupStrings.phone_lbl_sd_bkp_space_sufficient)
							+ " "
							+ SizeFormatter
									.formatDouble(availableBytes));
				}
			}
			else if (3 == operationType)
			{
				// For type 3 the shown space is external plus internal free space. For example, 2
				// GB plus 5 GB shows 7 GB.
				long freeSpace = StorageUtils
						.getAllExternalFreeSpace(ApplicationManager
								.getAppContext())
						+ StorageUtils
								.getAllInternalFreeSpace(ApplicationManager
										.getAppContext());

				infoText.setText(ResourceUtils
						.getString3(BackupStrings.phone_lbl_sd_bkp_space_sufficient)
						+ " "
						+ SizeFormatter.formatDouble(freeSpace));
			}
			else if (4 == operationType)
			{
				// Type 4 always shows the sufficient message with availableBytes. Type 6 leaves
				// infoText unchanged.
				infoText.setText(ResourceUtils
						.getString3(BackupStrings.phone_lbl_sd_bkp_space_sufficient)
						+ " "
						+ SizeFormatter.formatDouble(availableBytes));
			}
		}
	}

	private void updateBatteryText()
	{

		int batteryPercentage = DeviceInfo
				.getBatteryLevel(ApplicationManager.getAppContext());
		// The threshold is strict: 29 percent gives the insufficient text and 30 gives the
		// sufficient one.
		if (30 > batteryPercentage)
		{
			batteryMessageText.setText(ResourceUtils
					.getString3(BackupStrings.phone_lbl_sd_bkp_battery_insufficient)
					+ " "
					+ String.format(
							ResourceUtils
									.getString3(BackupStrings.phone_lbl_sd_battery_percentage),
							batteryPercentage));
		}
		else
		{
			batteryMessageText.setText(ResourceUtils
					.getString3(BackupStrings.phone_lbl_sd_bkp_battery_sufficient)
					+ " "
					+ String.format(
							ResourceUtils
									.getString3(BackupStrings.phone_lbl_sd_battery_percentage),
							batteryPercentage));
		}
	}

	/**
	 * Recurses so that nested groups and their children get the same enabled state as root.
	 */
	private void setGroupEnabled(ViewGroup root, boolean isEnabled)
	{
		root.setEnabled(isEnabled);

		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			view.setEnabled(isEnabled);

			if (view instanceof ViewGroup)
			{
				setGroupEnabled((ViewGroup) view, isEnabled);
			}
		}
	}

	private int[] getCheckedStates()
	{
		// The order is contact, calendar, message, picture, music, video. For example, only
		// contacts and pictures checked gives {1,0,0,1,0,0}.
		return new int[] { (contactCheckBox.isChecked() ? 1 : 0),
				(calendarCheck.isChecked() ? 1 : 0),
				(messageCheckBox.isChecked() ? 1 : 0),
				(pictureCheckBox.isChecked() ? 1 : 0),
				(musicCheckBox.isChecked() ? 1 : 0),
				(videoCheckBox.isChecked() ? 1 : 0) };
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Paired with onStop, so the fragment receives decide calls only while it is started.
		BackupController.getInstance().registerListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		unregisterListener();
	}

	private void unregisterListener()
	{
		// Called from onStop, pairing with the registration in onStart.
		BackupController.getInstance().cleanUpAfterCompletion();
	}

	final void requestStartService()
	{
		// The purchase link opens only when checkNetworkAndWarn returns false.
		if (!UiUtils.checkNetworkAndWarn())
		{
			BackupController.purchaseBackupLink(getOwnerActivity());
		}
	}

	final void finishActivity()
	{
		getOwnerActivity().finish();
	}

	final void openSettingsFragment()
	{
		Intent intent = new Intent(getOwnerActivity(),
				BaseActionBarActivity.class);
		// The target activity receives the fragment to show by class name under this extra.
		intent.putExtra("EXTRA_FRAGMENT_NAME",
				BackupSettingsFragment.class.getName());
		startActivity(intent);
	}

	/**
	 * Shows a toast while a backup, restore or delete is still running, then
	 * defers to the base class. Returns false at once while a backup runs
	 * for operation type 6.
	 */
	@Override
	public boolean getLocationInfo()
	{
		boolean isPresent = false;

		int state = BackupController.getInstance().getState();
		// getState returns an int compared against BackupState ordinals, so reordering that enum
		// changes these checks.
		if (BackupState.STATE_IDLE.ordinal() != state)
		{
			if ((6 == operationType) && (BackupState.STATE_BACKUP.ordinal() == state))
			{
				return isPresent;
			}
			else if ((BackupState.STATE_BACKUP.ordinal() == state)
					|| (BackupState.STATE_RESTORE.ordinal() == state)
					|| (BackupState.STATE_DELETE.ordinal() == state))
			{
				UiUtils.makeToast(
						BackupStrings.storage_toast_action_in_background,
						Toast.LENGTH_SHORT);
			}
		}

		isPresent = super.getLocationInfo();

		return isPresent;
	}

	@Override
	public int decide(int event, BackupResult backupResult)
	{
		// Stays 3 for a null result or when isCancellableType rejects the file count. It becomes 1
		// only when isCancellableType accepts it.
		int decide = 3;

		if (backupResult == null)
		{
			LogHelper.log("BACKUP", 1,
					"UI : Skip event " + event + " as result empty");
		}
		else
		{
			switch (event)
			{
			case 115:
				if (isCancellableType(backupResult.getFileCount()))
				{
					// UI work for events 113 to 116 is posted to handler rather than done on the
					// caller's thread.
					handler.post(new DialogResetTask(this, backupResult));
					decide = 1;
				}
				break;

			case 113:
				LogHelper.log("BACKUP", 1,
						"UI : Got 'BACKUP_INITIALIZE' event for operation : "
								+ operationType);
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new BackupStatusRunnable(this, backupResult));
					decide = 1;
				}
				break;

			case 116:
				LogHelper.log("BACKUP", 1,
						"UI : Got 'BACKUP_COMPLETE' event for operation : "
								+ operationType);
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new ProgressUpdateTask(this, backupResult));
					decide = 1;
				}
				break;

			case 114:
				LogHelper.log("BACKUP", 1,
						"UI : Got 'BACKUP_IN_PROGRESS' event for operation : "
								+ operationType);
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new BackupRefreshRunnable(this, backupResult));
					decide = 1;
				}
				break;

			default:
				if (isCancellableType(backupResult.getFileCount()))
				{
					decide = 1;
				}
				break;
			}
		}
		return decide;
	}

	private void requestPermissions()
	{
		if (StringUtils.isBlank(actionButton.getText().toString()))
		{
			LogHelper.log("BACKUP", 5,
					"UI(Permission) : Invalid operation for type : "
							+ operationType + " : Empty operation");
		}
		else
		{
			String activeText = null;

			// Type 6 takes its action text from dialogButton, but the blank check above reads
			// actionButton.
			if (6 == operationType)
			{
				activeText = dialogButton.getText().toString().trim();
			}
			else
			{
				activeText = actionButton.getText().toString().trim();
			}

			// Below Lollipop no permission check is made and the operation runs at once.
			if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)
			{
				if (6 == operationType)
				{
					onActionButtonClicked();
				}
				else
				{
					dispatchOperation(false);
				}
			}
			else if (((Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT) || (Build.VERSION_CODES.LOLLIPOP_MR1 == Build.VERSION.SDK_INT))
					&& ((ResourceUtils
							.getString3(BackupStrings.phone_title_backup_data)
							.equals(activeText))
					|| (ResourceUtils.getString3(
							BackupStrings.storage_format_phone)
							.equals(activeText))))
			{
				if (6 == operationType)
				{
					onActionButtonClicked();
				}
				else
				{
					dispatchOperation(false);
				}
			}
			else if ((ResourceUtils
					.getString3(BackupStrings.phone_title_backup_data)
					.equals(activeText))
					|| (ResourceUtils
							.getString3(BackupStrings.phone_title_restore_data)
							.equals(activeText))
					|| (ResourceUtils.getString3(
							BackupStrings.storage_format_phone)
							.equals(activeText)))
			{
				LogHelper.log("BACKUP", 5,
						"UI : Checking permission");

				ArrayList<String> toBeVerifiedPermissions = new ArrayList<String>();

				if (contactCheckBox.isChecked())
				{
					toBeVerifiedPermissions
							.add("android.permission.READ_CONTACTS");
					toBeVerifiedPermissions
							.add("android.permission.WRITE_CONTACTS");
				}

				if (calendarCheck.isChecked())
				{
					toBeVerifiedPermissions
							.add("android.permission.READ_CALENDAR");
					toBeVerifiedPermissions
							.add("android.permission.WRITE_CALENDAR");

					// GET_ACCOUNTS is requested with calendar only for type 3.
					if (3 == operationType)
					{
						toBeVerifiedPermissions
								.add("android.permission.GET_ACCOUNTS");
					}
				}

				if (messageCheckBox.isChecked())
				{
					// For types 2 and 6, a message backup also needs contact permissions.
					if (2 == operationType || 6 == operationType)
					{
						toBeVerifiedPermissions
								.add("android.permission.READ_CONTACTS");
						toBeVerifiedPermissions
								.add("android.permission.WRITE_CONTACTS");
					}

					toBeVerifiedPermissions.add("android.permission.READ_SMS");
				}

				if (pictureCheckBox.isChecked()
						|| musicCheckBox.isChecked()
						|| videoCheckBox.isChecked())
				{
					toBeVerifiedPermissions
							.add("android.permission.READ_EXTERNAL_STORAGE");
					toBeVerifiedPermissions
							.add("android.permission.WRITE_EXTERNAL_STORAGE");

					// Added only from Lollipop on, alongside the two storage permissions.
					if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
					{
						toBeVerifiedPermissions
								.add("L_WRITE_SD_CARD");
					}
				}

				// The list can hold duplicates, such as both contact permissions when contacts and
				// messages are both checked. indexOf later returns the first match.
				ArrayList<String> deniedPermissions = PermissionUtil
						.getDeniedPermissions(getHostActivity()
								.getApplicationContext(), toBeVerifiedPermissions
								.toArray(new String[toBeVerifiedPermissions
										.size()]));

				if ((null != deniedPermissions) && !deniedPermissions.isEmpty())
				{
					// Kept so applyPermissionResults can find each denied permission's result at
					// the same index.
					pendingPermissions = deniedPermissions;

					Intent askMorePermissionActivity = PermissionUtil
							.createPermissionWizardIntent(getHostActivity());
					Bundle fragmentArgs = new Bundle();
					fragmentArgs.putStringArrayList(
							PermissionUtil.requestedPermissionsKey,
							deniedPermissions);
					askMorePermissionActivity.putExtra(
							"EXTRA_FRAGMENT_ARGS",
							fragmentArgs);
					// 501 identifies this request when the permission wizard's result comes back.
					startActivityForResult(askMorePermissionActivity,
							501);
				}
				else
				{
					if (6 == operationType)
					{
						onActionButtonClicked();
					}
					else
					{
						dispatchOperation(false);
					}

				}
			}
			else
			{
				if (6 == operationType)
				{
					onActionButtonClicked();
				}
				else
				{
					dispatchOperation(false);
				}
			}
		}
	}

	private void applyPermissionResults(boolean[] result)
	{
		// Results are matched to pendingPermissions by index, so both must have the same length;
		// otherwise only an error is logged and no box changes.
		if ((null != pendingPermissions) && (null != result)
				&& (pendingPermissions.size() == result.length))
		{
			boolean contactsOk = false;

			int readContactIndex = pendingPermissions
					.indexOf("android.permission.READ_CONTACTS");
			int writeContactIndex = pendingPermissions
					.indexOf("android.permission.WRITE_CONTACTS");
			if ((-1 != readContactIndex) && (-1 != writeContactIndex))
			{
				if (result[readContactIndex] && result[writeContactIndex])
				{
					contactsOk = true;
				}
				else
				{
					if (contactCheckBox.isChecked())
					{
						contactCheckBox.toggle();
					}
				}
			}
			else
			{	// contacts were not requested, so a checked contact or message box counts as granted
				if (contactCheckBox.isChecked())
				{
					contactsOk = true;
				}
				else if (messageCheckBox.isChecked())
				{
					contactsOk = true;
				}
			}

			int readCalendarIndex = pendingPermissions
					.indexOf("android.permission.READ_CALENDAR");
			int writeCalendarIndex = pendingPermissions
					.indexOf("android.permission.WRITE_CALENDAR");
			int getAccountIndex = pendingPermissions
					.indexOf("android.permission.GET_ACCOUNTS");
			if (-1 != readCalendarIndex && -1 != writeCalendarIndex)
			{
				if ((result[readCalendarIndex] && result[writeCalendarIndex])
						&& ((-1 == getAccountIndex) || result[getAccountIndex]))
				{
					// Nothing to do
				}
				else
				{
					// Toggles whatever state calendarCheck has, without checking whether it is
					// checked.
					calendarCheck.toggle();
				}
			}
			else
			{	// calendar permissions were not requested; only a denied accounts permission unchecks it
				if ((-1 != getAccountIndex) && !result[getAccountIndex])
				{
					calendarCheck.toggle();
				}
			}

			int readSmsIndex = pendingPermissions
					.indexOf("android.permission.READ_SMS");
			if (-1 != readSmsIndex)
			{
				if (contactsOk && result[readSmsIndex])
				{
					// Nothing to do
				}
				else
				{
					// Messages need READ_SMS and the contact permissions. Losing either changes
					// the box.
					messageCheckBox.toggle();
				}
			}
			else if (messageCheckBox.isChecked())
			{ // in case message checkbox was checked and contact permission is denied then message checkbox should be toggled
				if(!contactsOk)
					this.messageCheckBox.toggle();
			}

			int readExternalIndex = pendingPermissions
					.indexOf("android.permission.READ_EXTERNAL_STORAGE");
			int writeExternalIndex = pendingPermissions
					.indexOf("android.permission.WRITE_EXTERNAL_STORAGE");
			if ((-1 != readExternalIndex) && (-1 != writeExternalIndex))
			{
				// Set whenever both storage permissions were in the request, before their results
				// are read.
				storagePermitted = true;

				if (result[readExternalIndex] && result[writeExternalIndex])
				{
					// Nothing to do
				}
				else
				{
					if (pictureCheckBox.isChecked())
					{
						pictureCheckBox.toggle();
					}

					if (musicCheckBox.isChecked())
					{
						musicCheckBox.toggle();
					}

					if (videoCheckBox.isChecked())
					{
						videoCheckBox.toggle();
					}
				}
			}

			// A denied entry unchecks all three media boxes, as a denied storage pair does.
			int writeHoneycombIndex = pendingPermissions
					.indexOf("L_WRITE_SD_CARD");
			if (-1 != writeHoneycombIndex)
			{
				if (result[writeHoneycombIndex])
				{
					// Nothing to do
				}
				else
				{
					if (pictureCheckBox.isChecked())
					{
						pictureCheckBox.toggle();
					}

					if (musicCheckBox.isChecked())
					{
						musicCheckBox.toggle();
					}

					if (videoCheckBox.isChecked())
					{
						videoCheckBox.toggle();
					}
				}
			}

			if (6 == operationType)
			{
				// Type 6 continues through onActionButtonClicked, whatever was granted.
				onActionButtonClicked();
			}
			else
			{
				// The button is refreshed before its enabled state is read, so boxes unchecked
				// above are taken into account.
				updateActionButton();

				if (actionButton.isEnabled())
				{
					dispatchOperation(storagePermitted);
				}
				else
				{
					LogHelper.log("BACKUP", 5,
							"UI : All permissions denied");
					// Reached when no operation can start after the denials.
					PermissionUtil.clearPermissionState();
				}
			}
		}
		else
		{
			LogHelper.log("BACKUP", 5,
					"UI : Required permission error");
		}
	}

	/**
	 * Returns six 0/1 flags. If the flags are null or fewer than six, all six are 0.
	 */
	private int[] getPermissionStates()
	{
		int[] states = new int[6];

		boolean[] normals = ApplicationManager.getInstance().getBuildInfo()
				.getPermissionFlags();
		// Only the first six flags are used, and any extra entries are ignored.
		if ((null != normals) && (6 <= normals.length))
		{
			states[0] = normals[0] ? 1 : 0;
			states[1] = normals[1] ? 1 : 0;
			states[2] = normals[2] ? 1 : 0;
			states[3] = normals[3] ? 1 : 0;
			states[4] = normals[4] ? 1 : 0;
			states[5] = normals[5] ? 1 : 0;
		}
		else
		{
			states[0] = 0;
			states[1] = 0;
			states[2] = 0;
			states[3] = 0;
			states[4] = 0;
			states[5] = 0;
		}

		return states;
	}
}
