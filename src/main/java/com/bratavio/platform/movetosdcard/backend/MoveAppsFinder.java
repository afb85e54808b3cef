/*
 * Singleton that decides when to look for apps that could be moved off internal storage and starts
 * that search on a background thread. The constructor registers it with ApplicationManager for
 * several codes. handle reacts to app-change codes by checking internal free space, and to storage
 * codes by adding or removing one registration. findAppsToMove gates the search on API level,
 * storage permission and a one-day interval kept in SecurePrefs, and reset unregisters and drops
 * the instance.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.os.Build;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.MoveDataUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MoveAppsFinder implements Handler2 {

	List<ApplicationInformation> appsToMove;
	private static MoveAppsFinder instance;

	final Comparator<? super ApplicationInformation> sizeComparator = new ApplicationSizeComparator(this);

	/**
	 * Code 30 is registered every time; codes 40 and 17 only when removable storage is present at
	 * construction.
	 */
	private MoveAppsFinder() {
		ApplicationManager.getInstance().addNotifier(30,
				this, 1000);
		if (DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())) {
			ApplicationManager.getInstance().addNotifier(
					40, this,
					650);
			ApplicationManager.getInstance().addNotifier(17, this,
					0);
		}
	}

	/**
	 * Created on first call; after reset the next call builds a new instance and repeats the
	 * registrations.
	 */
	public static MoveAppsFinder getInstance() {
		if (instance == null)
			instance = new MoveAppsFinder();
		return instance;
	}

	public void findAppsToMove() {
		// Only API level 19 returns here; any other level goes on to the permission check.
		if (Build.VERSION.SDK_INT == 19) {
			LogHelper
					.log("CAT_MOVE_DATA", 1,
							"findAppsToMove not supported on kitkat and above");
			return;
		}
		if (!MoveDataUtil.hasStoragePermissions()) {
			LogHelper
					.log("CAT_MOVE_DATA", 1,
							"checking for app to move : permission denied");
			return;
		}

		long lastChecked = SecurePrefs.getLong2(
				ApplicationManager.getAppContext(), "Mobsec",
				"PREF_MOVE_APPS_LAST_ADDED", -1l);

		LogHelper
				.log("CAT_MOVE_DATA", 1,
						"checkForPhotos last shown date : "
								+ new Date(lastChecked));

		Date date = new Date();

		long diff = date.getTime() - lastChecked;
		LogHelper.log("CAT_MOVE_DATA", 1,
				"date diff" + diff);
		// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day: a stored time 10 hours old skips the
		// search, and the -1 default (nothing stored) always starts it.
		if ((lastChecked != -1) && (diff < 24 * 60 * 60 * 1000)) {
			LogHelper.log("CAT_MOVE_DATA", 1,
					"findAppsToMove Card already shown");
			return;
		} else {
			// Nothing here waits for the search thread to finish.
			new Thread(new AppsToMoveSearcher(this)).start();
		}
	}
	
	public static boolean isOnSdCard(String packageNae)
	{
		 return AppUtils
					.isAppOnExternalStorage(ApplicationManager.getAppContext(),
							packageNae);

	}
	
	public String resolveSdCardPath(String packageName)
	{
		return AppUtils.getSourceDirectory(ApplicationManager.getAppContext(),
				packageName);
	}

	@Override
	public int handle(int what, Object info) {
		// Until isOsUpgraded is true, every code is answered with 2 and nothing else runs.
		if (!ApplicationManager.getInstance().isOsUpgraded())
			return 2;
		switch (what) {
		case 24:
		case 32:
		case 50: {
				LogHelper.log("CAT_MOVE_DATA", 3,
						"Application modified");
			long totalspace = StorageUtils
					.getAllInternalTotalSpace(ApplicationManager.getAppContext());
			long freeSpace = StorageUtils
					.getAllInternalFreeSpace(ApplicationManager.getAppContext());
			// Free share of internal space as a whole percent: 3 GB free of 10 GB gives 30, below
			// 35, so a search is attempted.
			int percentage = (int) ((float) freeSpace / (float) totalspace * 100f);
			if (percentage < 35) {
				findAppsToMove();
			}
		}
			break;
		// Re-adds the code 40 registration when removable storage is present; codes 16 and 34
		// remove it when storage is absent.
		case 15: {
			if (DeviceInfo.hasRemovableStorage(ApplicationManager
					.getAppContext())) {
				LogHelper
						.log("CAT_MOVE_DATA", 1,
								"Adding File monitor listener as  external Sdcard is present");
				ApplicationManager.getInstance().addNotifier(
						40, this,
						650);
			}
		}
			break;
		case 16:
		case 34: {
			if (!DeviceInfo.hasRemovableStorage(ApplicationManager
					.getAppContext())) {
				LogHelper
						.log("CAT_MOVE_DATA", 1,
								"Removing File monitor as no external SdCard is present");
				ApplicationManager.getInstance().removeNotifier(
						40, this,
						650);

			}
		}
			break;
		default:
			// Codes not acted on return 3; handled codes break to the final return of 2.
			return 3;
		}
		return 2;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		ApplicationManager.getInstance().removeNotifier(
				40, this,
				650);
		ApplicationManager.getInstance().removeNotifier(
				30, this, 1000);
	}

	public List<ApplicationInformation> getAppsToMove() {

		// Returned as stored, with no copy; null until assigned.
		return appsToMove;
	}

	/**
	 * Removes codes 40 and 17, the two registrations tied to removable storage.
	 */
	private void resetMonitors() {
		ApplicationManager.getInstance().removeNotifier(
				40, this,
				650);
		ApplicationManager.getInstance().removeNotifier(17, this,
				0);
	}

	public void reset() {
		resetMonitors();
		// Notifier 30 is removed here as well.
		ApplicationManager.getInstance().removeNotifier(
				30, this, 1000);
		instance = null;
	}
}
