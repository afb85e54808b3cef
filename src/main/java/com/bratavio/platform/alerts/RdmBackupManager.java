/*
 * Bridges remote device-management commands to the backup subsystem and supplies helpers for the
 * backup screens. The backup, restore and delete entry points take an input of the form
 * selection[;wifi] and turn the selection into a six-slot 0/1 array with parseSelection. They hand
 * that array to the singleton manager in the settings2 package and report each outcome through
 * PushUtils.logEvent, keyed by the request token. getBackupSettings builds a settings message from
 * the same configured and selected checks. The remaining methods gate work on BackupController's
 * current operation code, start activities with FLAG_ACTIVITY_NEW_TASK, schedule the restore-card
 * timer task and keep one flag in SecurePrefs.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.common.utils.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.settings2.BackupSettings;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.backup.ui.activities.ScrBackupActivity;
import com.bratavio.platform.backup.ui.progress.BackupProgressController;
import com.bratavio.platform.backup.ui.progress.BackupStorageFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.settings.SettingsCache;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static; the same-named manager in the settings2 package is always written with
 * its full name, because the simple name would resolve to this class.
 */
public class RdmBackupManager {
	private static boolean[] backupSelection = new boolean[6];
	private static String restoreHash = null;

	/**
	 * Validates the server input, builds the selection array and starts a backup through the
	 * settings2 manager. Logged codes: 799 for blank or unusable input or any exception, 846 when
	 * no slot ends up selected, 827 when the parsed array is null or not six long.
	 */
	public static void startBackup(String requestToken, String input) {
		try {
			LogHelper.log("BACKUP", 1,
					"Starting RDM backup : " + requestToken + " :: " + input);

			if (StringUtils.isBlank(input)) {
				LogHelper.log("BACKUP", 1,
						"Starting RDM backup failed : Invalid input");
				PushUtils.logEvent(requestToken, 799, null);
			} else {
				int selectedType = 0;
				String wifiSetting = null;

				// Text before the first ';' is the selection and the second piece is the WiFi
				// setting, for example "3;1" gives input "3" and wifiSetting "1". An input such as
				// "3;" splits into one piece, so parts[1] throws and the catch logs 799.
				if (input.contains(";")) {
					String[] parts = input.split(";");
					input = parts[0];
					wifiSetting = parts[1];
				}
				// Only rejected when both pieces are blank. ";1" passes this check, but
				// parseSelection("") then fails in Integer.parseInt and the catch logs 799.
				if (StringUtils.isBlank(input)
						&& StringUtils.isBlank(wifiSetting)) {
					LogHelper
							.log("BACKUP", 1,
									"Starting RDM backup failed : Invalid input for GPRS/WiFi");
					PushUtils.logEvent(requestToken, 799, null);
				} else {
					LogHelper.log("BACKUP", 1, "RDM backup input : " + input);
					LogHelper.log("BACKUP", 1, "RDM backup WiFi input : "
							+ wifiSetting);
					// Slots follow the order noted on createEmptySelection, and a slot is 1 only
					// if BackupController reports that type as configured.
					int[] parseSelection = parseSelection(input);

					if (parseSelection != null && 6 == parseSelection.length) {
						LogHelper.log("BACKUP", 1, "RDM backup input type : "
								+ Arrays.toString(parseSelection));
						int[] flags = parseSelection;
						int count = parseSelection.length;

						// Looks for any slot equal to 1. An all-zero array, for example when every
						// requested type is unconfigured, takes the 846 branch below.
						for (int index = 0; index < count; ++index) {
							int flag = flags[index];

							if (1 == flag) {
								selectedType = 1;
								break;
							}
						}
						if (0 == selectedType) {
							PushUtils.logEvent(requestToken, 846, null);
						} else {
							// The settings2 manager is registered as notifier 29 before the
							// operation is started on it.
							ApplicationManager.getInstance().addNotifier(29, com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance(), 0);
							com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().startBackup(requestToken,
									parseSelection, wifiSetting);
						}
					} else {
						LogHelper
								.log("BACKUP", 1,
										"Starting RDM backup failed : Error while parsing server input");
						PushUtils.logEvent(requestToken, 827, null);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, including a bad number or an out-of-range group index from
			// parseSelection, lands here. The running flag is cleared and 799 is reported.
			LogHelper.log("BACKUP", 5,
					"Error while performing RDM backup " + ex);
			com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().setBackupRunning(false);
			PushUtils.logEvent(requestToken, 799, null);
		}
	}

	/**
	 * Same flow as startBackup, without the WiFi logging and without passing wifiSetting on. SMS
	 * may be dropped from the selection first, and the settings2 manager's startRestore receives
	 * only the selection array.
	 */
	public static void startRestore(String requestToken, String input) {
		try {
			LogHelper.log("BACKUP", 1,
					"Starting RDM restore : " + requestToken + " :: " + input);

			if (StringUtils.isBlank(input)) {
				LogHelper.log("BACKUP", 1,
						"Starting RDM restore failed : Invalid input");
				PushUtils.logEvent(requestToken, 799, null);
			} else {
				int selectedType = 0;
				String wifiSetting = null;

				if (input.contains(";")) {
					String[] parts = input.split(";");
					input = parts[0];
					wifiSetting = parts[1];
				}
				if (StringUtils.isBlank(input)
						&& StringUtils.isBlank(wifiSetting)) {
					LogHelper
							.log("BACKUP", 1,
									"Starting RDM restore failed : Invalid input for GPRS/WiFi");
					PushUtils.logEvent(requestToken, 799, null);
				} else {
					int[] parseSelection = parseSelection(input);

					if (parseSelection != null && 6 == parseSelection.length) {
						LogHelper.log("BACKUP", 1, "RDM restore input type : "
								+ Arrays.toString(parseSelection));

						// Slot 2 is SMS. On devices with SMS support, restoring it is skipped
						// unless this app is the default SMS app. Clearing the slot here can leave
						// an all-zero array, which then reports 846 instead of starting.
						if (1 == parseSelection[2]) {
							DefaultSmsAppHelper smsAppHelper = new DefaultSmsAppHelper();

							if (smsAppHelper.isSmsSupported()
									&& !smsAppHelper.isDefaultSmsApp()) {
								LogHelper
										.log("BACKUP", 1,
												"RDM restore : Skipping SMS restore as app is not default app");
								parseSelection[2] = 0;
							}
						}
						int[] flags = parseSelection;
						int count = parseSelection.length;

						for (int index = 0; index < count; ++index) {
							int restoreFlag = flags[index];

							if (1 == restoreFlag) {
								selectedType = 1;
								break;
							}
						}
						if (0 == selectedType) {
							PushUtils.logEvent(requestToken, 846, null);
						} else {
							ApplicationManager.getInstance().addNotifier(29, com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance(), 0);
							com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().startRestore(requestToken,
									parseSelection);
						}
					} else {
						LogHelper
								.log("BACKUP", 1,
										"Starting RDM restore failed : Error while parsing server input");
						PushUtils.logEvent(requestToken, 827, null);
					}
				}
			}
		} catch (Exception ex) {
			// Reports 799 after clearing a running flag on the settings2 manager.
			LogHelper.log("BACKUP", 5,
					"Error while performing RDM restore " + ex);
			com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().setDeleteRunning(false);
			PushUtils.logEvent(requestToken, 799, null);
		}
	}

	/**
	 * Same validation and selection flow as startBackup, ending in the settings2 manager's
	 * startDelete with the parsed array. The WiFi piece is split off but not passed on.
	 */
	public static void startDelete(String requestToken, String input) {
		try {
			LogHelper.log("BACKUP", 1,
					"Starting RDM delete : " + requestToken + " :: " + input);

			if (StringUtils.isBlank(input)) {
				LogHelper.log("BACKUP", 1,
						"Starting RDM delete failed : Invalid input");
				PushUtils.logEvent(requestToken, 799, null);
			} else {
				int selectedType = 0;
				String wifiSetting = null;

				if (input.contains(";")) {
					String[] parts = input.split(";");
					input = parts[0];
					wifiSetting = parts[1];
				}
				if (StringUtils.isBlank(input)
						&& StringUtils.isBlank(wifiSetting)) {
					LogHelper
							.log("BACKUP", 1,
									"Starting RDM delete failed : Invalid input for GPRS/WiFi");
					PushUtils.logEvent(requestToken, 799, null);
				} else {
					int[] parseSelection = parseSelection(input);

					if (parseSelection != null && 6 == parseSelection.length) {
						LogHelper.log("BACKUP", 1, "RDM delete input type : "
								+ Arrays.toString(parseSelection));
						int[] flags = parseSelection;
						int count = parseSelection.length;

						for (int index = 0; index < count; ++index) {
							int deleteFlag = flags[index];

							if (1 == deleteFlag) {
								selectedType = 1;
								break;
							}
						}
						if (0 == selectedType) {
							PushUtils.logEvent(requestToken, 846, null);
						} else {
							ApplicationManager.getInstance().addNotifier(29, com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance(), 0);
							com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().startDelete(requestToken,
									parseSelection);
						}
					} else {
						LogHelper
								.log("BACKUP", 1,
										"Starting RDM delete failed : Error while parsing server input");
						PushUtils.logEvent(requestToken, 827, null);
					}
				}
			}
		} catch (Exception ex) {
			LogHelper.log("BACKUP", 5,
					"Error while performing RDM delete " + ex);
			com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().setRestoreRunning(false);
			PushUtils.logEvent(requestToken, 799, null);
		}
	}

	// Index order: contacts, calendar, SMS, pictures, music, videos
	private static int[] createEmptySelection() {
		int[] flags = new int[6];

		for (int i = 0; i < 6; ++i) {
			flags[i] = 0;
		}
		return flags;
	}

	/**
	 * Turns a PermissionGroup ordinal, or a comma-separated list of them, into the six-slot array.
	 * Non-numeric text throws NumberFormatException and an ordinal past the enum's size throws
	 * ArrayIndexOutOfBoundsException, both left to the caller's catch. Duplicate items just set
	 * the same slot again.
	 */
	private static int[] parseSelection(String input) {
		int[] selection;

		if (input.contains(",")) {
			String[] item = input.split(",");
			PermissionGroup[] selectionValues = PermissionGroup.values();
			selection = createEmptySelection();

			int i = 0;

			while (true) {
				if (i < item.length) {
					// Each list item is an ordinal into PermissionGroup.values(), not a slot
					// index. The switch below maps the group to its slot.
					PermissionGroup group = selectionValues[Integer
							.parseInt(item[i])];

					// ALL anywhere in the list discards the slots set so far, replaces them with
					// every configured type, and stops reading the remaining items.
					if (PermissionGroup.ALL == group) {
						selection = buildFullSelection();
						break;
					}
					switch (group) {
					case CONTACTS:
						// A requested type is only marked when it is configured. Otherwise the
						// slot stays 0, so an unconfigured request does not count as a selection.
						if (BackupController.getInstance()
								.isContactsConfigured()) {
							selection[0] = 1;
						} else {
							selection[0] = 0;
						}
						break;
					case CALENDAR:
						if (BackupController.getInstance()
								.isCalendarConfigured()) {
							selection[1] = 1;
						} else {
							selection[1] = 0;
						}
						break;
					case SMS:
						if (BackupController.getInstance().isSmsConfigured()) {
							selection[2] = 1;
						} else {
							selection[2] = 0;
						}
						break;
					case PICTURES:
						if (BackupController.getInstance()
								.isPictureConfigured()) {
							selection[3] = 1;
						} else {
							selection[3] = 0;
						}
						break;
					case MUSIC:
						if (BackupController.getInstance().isMusicConfigured()) {
							selection[4] = 1;
						} else {
							selection[4] = 0;
						}
						break;
					case VIDEOS:
						if (BackupController.getInstance().isVideoConfigured()) {
							selection[5] = 1;
						} else {
							selection[5] = 0;
						}
						break;
					default:
						break;
					}
					++i;
					continue;
				}
				break;
			}
		} else {
			// Without a comma, the whole input is one ordinal. The same ALL and per-group rules
			// apply.
			PermissionGroup selectionType = PermissionGroup.values()[Integer
					.parseInt(input)];

			if (PermissionGroup.ALL == selectionType) {
				selection = buildFullSelection();
			} else {
				selection = createEmptySelection();
				switch (selectionType) {
				case CONTACTS:
					if (BackupController.getInstance().isContactsConfigured()) {
						selection[0] = 1;
					} else {
						selection[0] = 0;
					}
					break;
				case CALENDAR:
					if (BackupController.getInstance().isCalendarConfigured()) {
						selection[1] = 1;
					} else {
						selection[1] = 0;
					}
					break;
				case SMS:
					if (BackupController.getInstance().isSmsConfigured()) {
						selection[2] = 1;
					} else {
						selection[2] = 0;
					}
					break;
				case PICTURES:
					if (BackupController.getInstance().isPictureConfigured()) {
						selection[3] = 1;
					} else {
						selection[3] = 0;
					}
					break;
				case MUSIC:
					if (BackupController.getInstance().isMusicConfigured()) {
						selection[4] = 1;
					} else {
						selection[4] = 0;
					}
					break;
				case VIDEOS:
					if (BackupController.getInstance().isVideoConfigured()) {
						selection[5] = 1;
					} else {
						selection[5] = 0;
					}
					break;
				default:
					break;
				}
			}
		}
		return selection;
	}

	/**
	 * Sets each slot to 1 exactly when BackupController reports that type as configured, in the
	 * slot order used throughout this class.
	 */
	private static int[] buildFullSelection() {
		int[] capabilities = new int[6];
		BackupController controller = BackupController.getInstance();

		if (controller.isContactsConfigured()) {
			capabilities[0] = 1;
		} else {
			capabilities[0] = 0;
		}
		if (controller.isCalendarConfigured()) {
			capabilities[1] = 1;
		} else {
			capabilities[1] = 0;
		}
		if (controller.isSmsConfigured()) {
			capabilities[2] = 1;
		} else {
			capabilities[2] = 0;
		}
		if (controller.isPictureConfigured()) {
			capabilities[3] = 1;
		} else {
			capabilities[3] = 0;
		}
		if (controller.isMusicConfigured()) {
			capabilities[4] = 1;
		} else {
			capabilities[4] = 0;
		}
		if (controller.isVideoConfigured()) {
			capabilities[5] = 1;
		} else {
			capabilities[5] = 0;
		}
		return capabilities;
	}

	/**
	 * Builds the BackupSettings message sent back to the server. A type is reported as enabled
	 * only if it is configured and also selected in the settings2 manager. Returns null if
	 * anything throws, so callers must handle a null message.
	 */
	public static JsonMessage getBackupSettings() {
		int bkfrequency = 15;
		Boolean mediaOverWifiOnly = Boolean.valueOf(false);
		Boolean smsEnabled = Boolean.valueOf(false);
		Boolean calendarEnabled = Boolean.valueOf(false);
		Boolean contactsEnabled = Boolean.valueOf(false);
		Boolean musicEnabled = Boolean.valueOf(false);
		Boolean picturesEnabled = Boolean.valueOf(false);
		Boolean videosEnabled = Boolean.valueOf(false);
		BackupSettings backupSettings = null;
		try {
			BackupController controller = BackupController.getInstance();
			com.bratavio.platform.backup.settings2.RdmBackupManager cloudManager = com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance();

			// SMS is reported only in modern mode or when the SIM is supported, and in either
			// case only when SMS is configured.
			if ((FeatureFlags.isModernMode() || SettingsCache.getInstance()
					.isSimSupported()) && controller.isSmsConfigured()) {
				smsEnabled = Boolean.valueOf(cloudManager.isSmsSelected());
			}
			if (controller.isCalendarConfigured()) {
				calendarEnabled = Boolean.valueOf(cloudManager.isCalendarSelected());
			}
			if (controller.isContactsConfigured()) {
				contactsEnabled = Boolean.valueOf(cloudManager.isContactsSelected());
			}
			if (controller.isMusicConfigured()) {
				musicEnabled = Boolean.valueOf(cloudManager.isMusicSelected());
			}
			if (controller.isPictureConfigured()) {
				picturesEnabled = Boolean.valueOf(cloudManager.isPicturesSelected());
			}
			if (controller.isVideoConfigured()) {
				videosEnabled = Boolean.valueOf(cloudManager.isVideosSelected());
			}
			// The frequency comes from the settings2 manager. The schedule comes from the older
			// settings package, so both stores must agree for the message to make sense.
			int frequency = cloudManager.getBackupFrequency();
			boolean autoBackupOn = cloudManager.isAutoBackupOn();
			AutoBackupChargingHandler schedule = com.bratavio.platform.backup.settings.BackupSettings
					.loadSchedule(ApplicationManager.getAppContext());
			Integer hour = null;
			Integer minute = null;
			Integer weekDay = null;
			Integer monthDay = null;

			// Frequency is given in days
			if (schedule != null) {
				// Only the schedule fields that fit the frequency are filled: 1 gives hour and
				// minute, 7 or 15 add the weekday, and 30 adds the day of the month. Any other
				// value leaves all four null.
				switch (frequency) {
				case 1:
					hour = schedule.getHour();
					minute = schedule.getMinute();
					break;

				case 7:
				case 15:
					weekDay = schedule.getWeekDay();
					hour = schedule.getHour();
					minute = schedule.getMinute();
					break;

				case 30:
					monthDay = schedule.getMonthDay();
					hour = schedule.getHour();
					minute = schedule.getMinute();
					break;

				default:
					break;
				}
			}

			// In effect bkfrequency always ends up equal to frequency; the starting value of 15
			// never survives past this line.
			if (frequency != bkfrequency)
				bkfrequency = frequency;
			// The WiFi-only flag is only read when at least one media type is enabled; otherwise
			// it stays false. Any non-zero stored value counts as true.
			if (musicEnabled.booleanValue() || picturesEnabled.booleanValue()
					|| videosEnabled.booleanValue()) {
				if (com.bratavio.platform.backup.settings.BackupSettings.getAutoBackupOnWifiData() != 0)
					mediaOverWifiOnly = Boolean.valueOf(true);
				else
					mediaOverWifiOnly = Boolean.valueOf(false);
			}

			backupSettings = new BackupSettings(autoBackupOn, smsEnabled,
					calendarEnabled, contactsEnabled, musicEnabled,
					picturesEnabled, videosEnabled, bkfrequency, monthDay,
					weekDay, hour, minute, mediaOverWifiOnly);
		} catch (Exception ex) {
			// Logs the failure; backupSettings is still null here and is returned as such.
			LogHelper.logException("BACKUP", 5,
					"Error while getting backup setting msg", ex);
		}
		return backupSettings;
	}

	/**
	 * Returns true and shows a toast when a cloud operation flag is set on the settings2 manager,
	 * or when BackupController's error code is anything other than -1. Returns false only when all
	 * three flags are clear and the code is -1.
	 */
	public static boolean checkAndNotifyBusy() {
		String errorMsg = null;
		boolean isBusy = true;

		if (com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().isBackupRunning()) {
			errorMsg = ResourceUtils
					.getString(BackupStrings.msg_bkup_cloud_backup_in_progress);
			UiUtils.makeToast(errorMsg, 0);
		} else if (com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().isDeleteRunning()) {
			errorMsg = ResourceUtils
					.getString(BackupStrings.msg_bkup_cloud_restore_in_progress);
			UiUtils.makeToast(errorMsg, 0);
		} else if (com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().isRestoreRunning()) {
			errorMsg = ResourceUtils
					.getString(BackupStrings.msg_bkup_cloud_delete_in_progress);
			UiUtils.makeToast(errorMsg, 0);
		} else {
			// -1 is the idle value. Any other code is passed to showOperationBusyMessage, which
			// shows a toast only for the codes it knows.
			int operationCode = BackupController.getInstance().getErrorCode();

			if (-1 != operationCode) {
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : " + operationCode);
				showOperationBusyMessage(operationCode);
			} else {
				isBusy = false;
			}
		}
		return isBusy;
	}

	/**
	 * Delegates to the settings2 manager's processSettingsMessage and returns its result
	 * unchanged.
	 */
	public static String resolveLabel(String ref) {
		return com.bratavio.platform.backup.settings2.RdmBackupManager.getInstance().processSettingsMessage(ref);
	}

	public static String getLastBackupDate() {
		long lastBackup = com.bratavio.platform.backup.settings.BackupSettings.getLastBackupTime();

		// A stored time of 0 or less means no backup has been recorded, and null is returned
		// instead of a formatted date such as "Mar 05, 2021".
		return lastBackup > 0L ? DateTimeUtils.formatMillisWithPattern(
				lastBackup, "MMM dd, yyyy") : null;
	}

	/**
	 * Decides between the backup-and-format screen and the system reset screen. Policy 12 off
	 * always gives the reset screen. With feature code 12 supported, the build must also be active
	 * and not expired. In every path to ScrBackupActivity, canStartOperation(6) must pass first,
	 * and it may show its own busy toast.
	 */
	public static void launchFormatBackupScreen() {

		LogHelper.log("BACKUP", 1,
				"launchFormatBackupScreen :"
						+ ApplicationManager.getInstance()
								.getPolicyHandler()
								.isEnabled(12));
		if (ApplicationManager.getInstance().getPolicyHandler()
				.isEnabled(12)) {
			if (FeatureFlags.isSupportedCode(12)) {
				if (ApplicationManager.getInstance().getBuildInfo().isActive()
						&& !ApplicationManager.getInstance().getBuildInfo()
								.isExpired()) {
					if (canStartOperation(6)) {
						launchScrBackupActivity();
					}
				} else {
					launchResetScreen();
				}
			} else {
				if (canStartOperation(6)) {
					launchScrBackupActivity();
				}
			}
		} else {
			launchResetScreen();
		}

	}

	/**
	 * Opens system settings for one specific device and manufacturer pair and the privacy settings
	 * screen everywhere else. Launch failures are only logged.
	 */
	private static void launchResetScreen() {
		LogHelper.log("BACKUP", 1,
				"launchFormatBackupScreen :" + "launching reset screen");

		if ("EG111".equals(Build.DEVICE)
				&& "MICROMAX".equals(Build.MANUFACTURER)) {
			try {
				Intent i = new Intent(
						"android.settings.SETTINGS");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ApplicationManager.getInstance().getContext()
						.startActivity(i);
			} catch (Exception ex) {
				LogHelper.logException(
						"BACKUP",
						5,
						"Error launching system's \"Backup and reset\" screen for Micromax canvas",
						ex);

			}
		} else {
			try {
				Intent i = new Intent("android.settings.PRIVACY_SETTINGS");

				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationManager.getInstance().getContext()
						.startActivity(i);
			} catch (Exception ex) {
				LogHelper.logException("BACKUP", 5,
						"Error launching system's \"Backup and reset\" screen",
						ex);
			}
		}
	}

	/**
	 * Runs a RestoreCardTimerTask once, 1000 * 30 = 30000 ms (30 seconds) after this call, on a
	 * new Timer thread.
	 */
	public static void scheduleCardRemoval(boolean afterRegistration) {
		final RestoreCardTimerTask restoreCardTimerTasks = new RestoreCardTimerTask(
				afterRegistration);
		final Timer removeNotificationTimer = new Timer();
		removeNotificationTimer
				.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							restoreCardTimerTasks.run();
						} finally {
							// Cancelling in finally ends the Timer's thread even if the task
							// throws, so each call leaves no timer running after it fires.
							removeNotificationTimer.cancel();
						}
					}
				}, 1000 * 30);
	}

	/**
	 * Adds the restore card only when policy 12 is enabled and BackupController has data to
	 * restore. The policy is checked again just before the card is added.
	 */
	static void addRestoreCard(boolean afterRegistration) {
		LogHelper.log("BACKUP", 1,
				"addRestoreCard :" + "is service licensed "
						+ ApplicationManager.getInstance()
								.getPolicyHandler()
								.isEnabled(12));
		if (ApplicationManager.getInstance().getPolicyHandler()
				.isEnabled(12)) {
			if (BackupController.getInstance().hasDataToRestore()) {
				// The after-registration flag is saved before the card exists, so
				// isAfterRegistrationRestore reflects this call when the card is shown.
				setAfterRegistrationRestore(afterRegistration);
				LogHelper.log("BACKUP", 1, "Adding restore card : "
						+ afterRegistration);
				if (!ApplicationManager.getInstance().getPolicyHandler()
						.isEnabled(12)) {
					LogHelper.log("BACKUP", 1,
							"BackupBroadcastReceiver :" + "app not accessible  ");
				} else {
					// Record 5 is cleared before the card is added.
					BackupController.getInstance().clearLastRecord(5);

					// Card id 29 is used after registration and 28 otherwise. The same id is
					// passed to the notification below so the two stay matched.
					int cardIdentity = 29;
					if (afterRegistration == true) {
						DashboardCardManager.getInstance().addCard(
								BackupProgressController.class,
								cardIdentity);
					} else {
						cardIdentity = 28;
						DashboardCardManager.getInstance().addCard(
								BackupProgressController.class,
								cardIdentity);
					}
					// Notification 8004 is only shown when SettingsFacade reports index 2 as set;
					// the card itself is added either way.
					if (SettingsFacade.isIndexSet(2)) {
						BackupHelper
								.showCardNotification(
										8004,
										BackupStrings.storage_bkup_notification_restore_card_text,
										BackupStrings.storage_bkup_notification_manual_bkup_card_title,
										BackupStrings.storage_bkup_notification_restore_card_text,
										BackupStrings.storage_bkup_notification_manual_bkup_card_title,
										BackupStrings.storage_bkup_notification_restore_card_text,
										cardIdentity);
					}
				}
			}
		}
	}

	/**
	 * Opens the base action bar activity and names BackupStorageFragment in an extra for it to
	 * host. NEW_TASK is needed because the start may come from a non-activity context.
	 */
	public static void launchBackupActivity() {
		Intent activity = new Intent(ApplicationManager.getAppContext(),
				BaseActionBarActivity.class);

		activity.putExtra("EXTRA_FRAGMENT_NAME",
				BackupStorageFragment.class.getName());
		activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationManager.getInstance().getContext()
				.startActivity(activity);
	}

	/**
	 * Starts ScrBackupActivity with setting id 6, the same operation type that
	 * launchFormatBackupScreen checks with canStartOperation.
	 */
	private static void launchScrBackupActivity() {
		Intent intent = new Intent(ApplicationManager.getInstance()
				.getContext(), ScrBackupActivity.class);

		intent.putExtra("EXTRA_SETTING_ID", 6);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationManager.getInstance().getContext()
				.startActivity(intent);
	}

	/**
	 * Defaults to false when setAfterRegistrationRestore has never stored a value.
	 */
	public static boolean isAfterRegistrationRestore() {
		return SecurePrefs.getBoolean(ApplicationManager.getAppContext(),
				"Mobsec",
				"EXTRA_IS_AFTER_REGISTRATION_RESTORE", false);
	}

	public static void setAfterRegistrationRestore(boolean afterRegistration) {
		SecurePrefs.putBoolean(ApplicationManager.getAppContext(),
				"Mobsec",
				"EXTRA_IS_AFTER_REGISTRATION_RESTORE", afterRegistration);
	}

	/**
	 * Returns LicenseHelper's status message as the version info.
	 */
	public static String getBackupVersionInfo() {
		return LicenseHelper.getStatusMessage();
	}

	/**
	 * Returns true, with a toast, when the build is expired or when feature 34 is supported and
	 * the build is inactive or expired. For an expired build the toast is skipped if the status
	 * message is empty. Returns false otherwise.
	 */
	public static boolean checkLicenseExpiry() {
		boolean isLicenseExire = true;
		if ((ApplicationManager.getInstance().getBuildInfo() != null)
				&& ((ApplicationManager.getInstance().getBuildInfo()
						.isExpired()))) {
			LicenseHelper licenseHelper = new LicenseHelper();
			String msgLicenseExpired = LicenseHelper.getStatusMessage();

			if (!TextUtils.isEmpty(msgLicenseExpired)) {
				UiUtils.makeToast(msgLicenseExpired, 0);
			}
		} else if (FeatureFlags
				.isSupportedCode(34)
				&& ((!ApplicationManager.getInstance().getBuildInfo()
						.isActive()) || ApplicationManager.getInstance()
						.getBuildInfo().isExpired())) {
			UiUtils.makeToast(BackupStrings.msg_premium_expired, 0);
		} else {
			isLicenseExire = false;
		}
		return isLicenseExire;
	}

	/**
	 * Decides whether operation type opType may start, given BackupController's current operation
	 * code, and shows a busy toast when it refuses. For example, with code 302 and a current type
	 * in the first group, opType 3 returns true, while opType 2 shows the restore busy message and
	 * returns false.
	 */
	public static boolean canStartOperation(int opType) {
		boolean canStart = false;

		LogHelper.log("BACKUP", 1, "Checking operation for type : " + opType);
		int operationCode = BackupController.getInstance().getErrorCode();

		if (-1 != operationCode) {
			LogHelper.log("BACKUP", 1,
					"Some operation is going : Operation code : " + operationCode);

			// Codes 301, 302 and 303 each let exactly one opType (2, 3 or 4) run alongside them,
			// and only when the current type is in the first group.
			switch (operationCode) {
			case 301:
				if (BackupController.getInstance().isCurrentTypeInFirstGroup()
						&& 2 == opType) {
					canStart = true;
					return canStart;
				}
				showOperationBusyMessage(operationCode);
				return canStart;
			case 302:
				if (BackupController.getInstance().isCurrentTypeInFirstGroup()
						&& 3 == opType) {
					canStart = true;
					return canStart;
				}
				showOperationBusyMessage(operationCode);
				return canStart;
			case 303:
				if (BackupController.getInstance().isCurrentTypeInFirstGroup()
						&& 4 == opType) {
					canStart = true;
					return canStart;
				}
				showOperationBusyMessage(operationCode);
				return canStart;
			// These codes always refuse, whatever opType is.
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 324:
			case 325:
				showOperationBusyMessage(operationCode);
				return canStart;
			default:
				break;
			}
		}
		// Reached when the code is -1 or not listed above. opType 4 skips the isBusy(true) check;
		// any other type is refused without a toast while the controller is busy.
		if (4 == opType || !BackupController.getInstance().isBusy(true)) {
			canStart = true;
			return canStart;
		} else {
			LogHelper.log("BACKUP", 1, "Move data/ Secure delete is going");
			return canStart;
		}
	}

	/**
	 * Builds a toast message for an operation code. Codes with no branch leave the buffer empty,
	 * and no toast is shown for them.
	 */
	public static void showOperationBusyMessage(int opType) {
		StringBuffer sb = new StringBuffer();

		// 301 and 321 share the backup label with the background-running text. 322 to 325 use the
		// cancel-in-progress format, filled with the label for auto backup, backup, restore or
		// delete.
		if (301 != opType && 321 != opType) {
			if (302 == opType) {
				sb.append(ResourceUtils
						.getString(BackupStrings.lbl_restore));
				sb.append(" ");
				sb.append(ResourceUtils
						.getString(BackupStrings.msg_backup_operation_running_in_background));
			} else if (303 == opType) {
				sb.append(ResourceUtils
						.getString(BackupStrings.lbl_delete));
				sb.append(" ");
				sb.append(ResourceUtils
						.getString(BackupStrings.msg_backup_operation_running_in_background));
			} else if (317 == opType) {
				sb.append(ResourceUtils
						.getString(BackupStrings.lbl_auto_backup));
				sb.append(" ");
				sb.append(ResourceUtils
						.getString(BackupStrings.msg_backup_operation_running_in_background));
			} else if (318 == opType) {
				sb.append(ResourceUtils
						.getString(BackupStrings.msg_bkup_cloud_backup_in_progress));
			} else if (319 == opType) {
				sb.append(ResourceUtils
						.getString(BackupStrings.msg_bkup_cloud_restore_in_progress));
			} else if (320 == opType) {
				sb.append(ResourceUtils
						.getString(BackupStrings.msg_bkup_cloud_delete_in_progress));
			} else if (322 == opType) {
				sb.append(ResourceUtils
						.getFormattedString(
								BackupStrings.storage_msg_cancel_in_progress,
								new Object[] { ResourceUtils
										.getString(BackupStrings.lbl_auto_backup) }));
			} else if (323 == opType) {
				sb.append(ResourceUtils
						.getFormattedString(
								BackupStrings.storage_msg_cancel_in_progress,
								new Object[] { ResourceUtils
										.getString(BackupStrings.lbl_backup) }));
			} else if (324 == opType) {
				sb.append(ResourceUtils
						.getFormattedString(
								BackupStrings.storage_msg_cancel_in_progress,
								new Object[] { ResourceUtils
										.getString(BackupStrings.lbl_restore) }));
			} else if (325 == opType) {
				sb.append(ResourceUtils
						.getFormattedString(
								BackupStrings.storage_msg_cancel_in_progress,
								new Object[] { ResourceUtils
										.getString(BackupStrings.lbl_delete) }));
			}
		} else {
			sb.append(ResourceUtils
					.getString(BackupStrings.lbl_backup));
			sb.append(" ");
			sb.append(ResourceUtils
					.getString(BackupStrings.msg_backup_operation_running_in_background));
		}
		// Skipping a blank buffer keeps unknown codes from producing an empty toast.
		if (!StringUtils.isBlank(sb.toString())) {
			UiUtils.makeToast(sb.toString(), 1);
		}
	}

	/**
	 * Maps an option code to a day count: 1 to 1, 2 to 7, 3 to 30 and 4 to 15. Any other code
	 * gives 0. These day counts are the frequencies that getBackupSettings switches on.
	 */
	public static int mapDaysToSetting(int freaquency) {
		int backupFrequency;

		switch (freaquency) {
		case 1:
			backupFrequency = 1;
			break;

		case 2:
			backupFrequency = 7;
			break;

		case 3:
			backupFrequency = 30;
			break;

		case 4:
			backupFrequency = 15;
			break;

		default:
			backupFrequency = 0;
			break;
		}
		return backupFrequency;
	}

}
