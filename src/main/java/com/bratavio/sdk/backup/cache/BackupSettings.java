/*
 * Keeps backup state in the "BackupSettings" store through SecurePrefs, using SdkCore's context
 * for every read and write. Single values such as the device id, password, last backup time and
 * size limit sit under fixed keys. Per-type values are keyed by the type id plus a suffix, so type
 * 3 keeps its item count under "3_c" and its size under "3_s". loadBackupData and saveBackupData
 * move these per-type values to and from a BoxedArrays of parallel id, count and size arrays, and
 * clearAll empties the SharedPreferences file of the same name.
 */
package com.bratavio.sdk.backup.cache;

import android.content.SharedPreferences;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.transfer.model.BoxedArrays;

public class BackupSettings {

	/**
	 * Returns -1 when no device id has been stored.
	 */
	public static long getDeviceId() {
		return SecurePrefs.getLong(SdkCore.getContext(),
				"BackupSettings", "deviceId", -1L);
	}

	public static void setDeviceId(long l) {
		SecurePrefs.putLong(SdkCore.getContext(),
				"BackupSettings", "deviceId", l);
	}

	/**
	 * Returns null when no password has been stored.
	 */
	public static String getPasswd() {
		return SecurePrefs.getString(SdkCore.getContext(),
				"BackupSettings", "passwd", null);
	}

	public static void setPasswd(String s) {
		SecurePrefs.putString(SdkCore.getContext(),
				"BackupSettings", "passwd", s);
	}

	public static void setLastBackupTime(long l) {
		SecurePrefs.putLong(SdkCore.getContext(),
				"BackupSettings", "LAST_BACKUP_TIME", l);
	}


	/**
	 * Removes the count and size keys only for the fixed ids 1 to 6, the same ids loadBackupData
	 * reads; keys for any other id are left in place.
	 */
	private static void clearItemPrefs() {
		Integer bkService[] = {1, 2, 3, 4, 5, 6};
		if (bkService != null && bkService.length > 0) {
			for (int i = 0; i < bkService.length; i++) {
				SecurePrefs.remove(SdkCore.getContext(),
						"BackupSettings", bkService[i] + "_c");
				SecurePrefs.remove(SdkCore.getContext(),
						"BackupSettings", bkService[i] + "_s");
			}
		}
	}

	/**
	 * Reads counts and sizes for ids 1 to 6 into arrays aligned by index, so itemCountArr[2] and
	 * size[2] belong to id 3, and a type with nothing stored gets -1 in both. Ids go to the int
	 * values, counts to the secondary ints and sizes to the long values, the same slots
	 * saveBackupData reads back.
	 */
	public static BoxedArrays loadBackupData() {
		Integer bkService[] = {1, 2, 3, 4, 5, 6};
		Integer itemCountArr[] = new Integer[bkService.length];
		Long size[] = new Long[bkService.length];

		for (int i = 0; i < bkService.length; i++) {
			itemCountArr[i] = SecurePrefs.getInt(SdkCore.getContext(),
					"BackupSettings", bkService[i] + "_c", -1);
			size[i] = SecurePrefs.getLong(SdkCore.getContext(),
					"BackupSettings", bkService[i] + "_s", -1L);
		}
		BoxedArrays boxedArrays = new BoxedArrays();
		boxedArrays.setSecondaryInts(itemCountArr);
		boxedArrays.setIntValues(bkService);
		boxedArrays.setLongValues(size);

		return boxedArrays;
	}

	/**
	 * A null argument only records a length of 0 and leaves the per-type keys as they are.
	 * Otherwise the keys for ids 1 to 6 are removed first, so any of those ids missing from the
	 * new arrays reads back as -1.
	 */
	public static void saveBackupData(BoxedArrays boxedArrays) {
		if (boxedArrays == null) {
			setFileTypesLength(0);
			return;
		} else {
			clearItemPrefs();
			Integer itemCountArr[] = boxedArrays.getSecondaryInts();
			Integer bkService[] = boxedArrays.getIntValues();
			Long size[] = boxedArrays.getLongValues();

			// A null or empty id array records no length and writes no per-type values.
			if (bkService != null && bkService.length > 0) {
				setFileTypesLength(bkService.length);

				// The count and size arrays must be at least as long as the id array.
				for (int i = 0; i < bkService.length; i++) {
					// Index i pairs each id with the count and size at the same position, so ids
					// {2, 5} write "2_c", "2_s", "5_c" and "5_s".
					SecurePrefs.putInt(SdkCore.getContext(),
							"BackupSettings", bkService[i] + "_c", itemCountArr[i]);
					SecurePrefs.putLong(SdkCore.getContext(),
							"BackupSettings", bkService[i] + "_s", size[i]);
				}
			}

		}
	}

	private static void setFileTypesLength(int iFILETYPES) {
		SecurePrefs.putInt(SdkCore.getContext()
				, "BackupSettings", "FILE_TYPES_LENGTH", iFILETYPES);
	}

	/**
	 * A count of -1 also resets that type's size to 0, so a type marked as not stored keeps no old
	 * size; any other count leaves the size unchanged.
	 */
	public static void setItemEntry(int itemType, int itemCount) {
		if (itemCount == -1) {
			SecurePrefs.putLong(SdkCore.getContext(),
					"BackupSettings", itemType + "_s", 0L);
		}
		SecurePrefs.putInt(SdkCore.getContext(),
				"BackupSettings", itemType + "_c", itemCount);
	}

	/**
	 * Returns total item count for particular data type
	 *
	 * @param itemType : Type of the item
	 * @return : Returns total number of items, -1 if not stored
	 */
	public static int getItemCount(int itemType) {
		return SecurePrefs.getInt(SdkCore.getContext(),
				"BackupSettings", itemType + "_c", -1);
	}

	/**
	 * Stores the local item count of particular item type
	 *
	 * @param itemType        : Type of the item
	 * @param totalLocalCount : total number of the item present in device
	 */
	public static void setLocalItemCount(int itemType, int totalLocalCount) {
		// Uses the "_c_local" suffix, kept apart from the "_c" count that getItemCount and
		// loadBackupData read.
		SecurePrefs.putInt(SdkCore.getContext(),
				"BackupSettings", itemType + "_c_local",
				totalLocalCount);

	}

	public static void setBackupHistoryReceived(boolean received) {
		SecurePrefs.putBoolean(SdkCore.getContext(),
				"BackupSettings", "BACKUP_HISTORY_RECEIVED",
				received);
	}

	/**
	 * Returns 0 when no limit has been stored.
	 */
	public static long getMaxBackupSize() {
		return SecurePrefs.getLong(SdkCore.getContext(),
				"BackupSettings", "MAX_BACKUP_SIZE", 0L);
	}

	public static void setMaxBackupSize(long l) {
		SecurePrefs.putLong(SdkCore.getContext(),
				"BackupSettings", "MAX_BACKUP_SIZE", l);
	}

	public static void clearAll() {
		// Opens the file in private mode and commits synchronously, so the clear is written before
		// the method returns.
		SharedPreferences sharedPreferences = SdkCore.getContext()
				.getSharedPreferences("BackupSettings", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor != null) {
			editor.clear().commit();
		}
	}
}
