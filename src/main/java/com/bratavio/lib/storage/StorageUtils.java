/*
 * Finds the device's storage volumes and mount points and reports their paths and sizes. On API
 * levels above GINGERBREAD_MR1, volume lists come from StorageManager's getVolumeList, called
 * through reflection. On older levels they come from /proc/mounts or a fixed /storage/emmc path.
 * getInternalStoragePath and getExternalStoragePath take the first entry of the non-removable and
 * removable lists, and the size helpers pass such paths to StatFs or File space queries, giving 0
 * when a query throws. Other helpers scan /mnt, /storage and similar parents for card-like folders
 * and build app-private and shared-storage paths with StorageFile; no state is kept, so every list
 * is rebuilt on each call.
 */
package com.bratavio.lib.storage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class StorageUtils
{
	/**
	 * Stores three paths under the preference name appPrefs: the first non-removable volume, the
	 * first removable volume (which is null when none is found), and the app's files directory.
	 */
	public static void initStoragePaths(Context context, String appPrefs)
	{
		// A null or blank preference name falls back to "Mobsec", so the three values always land
		// under some name.
		if (appPrefs == null || appPrefs.trim().equals(""))
			appPrefs = "Mobsec";

		SecurePrefs.putString2(context, appPrefs, "internal", getInternalStoragePath(context));
		SecurePrefs.putString2(context, appPrefs, "external", getExternalStoragePath(context));
		SecurePrefs.putString2(context, appPrefs, "projectPath", context.getFilesDir().getAbsolutePath());
	}

	public static final String getInternalStoragePath(Context context)
	{
		final ArrayList<String> paths = StorageUtils.getStoragePathList(context);
		// Falls back to the primary external storage directory when no non-removable volume passes
		// the checks in getVolumePathIfMatch, so this never returns null.
		return (paths != null && paths.size() > 0) ? paths.get(0) : Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static final String getEmmcPath()
	{
		// Fixed path tried on older API levels; when it is absent the primary external storage
		// directory is returned instead.
		File file = new File("/storage/emmc");
		return file.exists() ? file.getPath() : Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static final ArrayList<String> getStoragePathList(Context context)
	{
		ArrayList<String> paths = new ArrayList<String>();

		// Above GINGERBREAD_MR1 the list holds only non-removable volumes that are directories
		// with non-zero total space, and it can be empty; on older levels it holds exactly one
		// entry from getEmmcPath.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			paths = getStorageVolumePaths(context, false);
		else
			paths.add(getEmmcPath());

		return paths;
	}

    /**
     * Calls StorageManager.getVolumeList by reflection and keeps the path of each volume whose
     * removable flag equals the argument. On a reflection failure the error is logged and the
     * paths gathered so far are returned, so callers get an empty or partial list rather than an
     * exception.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final ArrayList<String> getStorageVolumePaths(Context context, boolean removable)
    {
		final ArrayList<String> paths = new ArrayList<String>();

		try
		{
			StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumeList = sm.getClass().getMethod("getVolumeList", new Class<?>[] {});
			getVolumeList.setAccessible(true);
			StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(sm, new Object[] {});

			for (StorageVolume vol : volumes) 
			{
				// A volume that does not match, or fails a check, yields null and is skipped.
				String path = getVolumePathIfMatch(vol, removable);
				if (path != null)
					paths.add(path);
			}
		}
		catch (NoSuchMethodException e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getStoragePathList():NoSuchMethodException: ", e); }
		catch (InvocationTargetException e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getStoragePathList():InvocationTargetException: ", e); }
		catch (IllegalAccessException e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getStoragePathList():IllegalAccessException: ", e); }

		return paths;
    }

	/**
	 * Returns the volume's path only when its isRemovable result equals removable and the path is
	 * a directory with non-zero total space; every other outcome, including a reflection failure,
	 * returns null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static final String getVolumePathIfMatch(StorageVolume volume, boolean removable)
    {
		try
		{
			Method isRemovable = volume.getClass().getMethod("isRemovable", new Class<?>[] {});
			isRemovable.setAccessible(true);

			// The Boolean result is unboxed and compared by value, e.g. a removable card passes
			// with removable=true while the built-in volume does not.
			if (removable == (Boolean)isRemovable.invoke(volume, new Object[] {}))
			{
				Method getPath = volume.getClass().getMethod("getPath", new Class<?>[] {});
				getPath.setAccessible(true);
				String path = (String) getPath.invoke(volume, new Object[]{});
				File file = new File(path);

				// File.getTotalSpace returns 0 when the path names no partition, so such entries
				// are dropped here.
				if (file.isDirectory() && file.getTotalSpace() > 0)
					return path;
			}
		}
		catch (NoSuchMethodException e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getStorageVolumePath():NoSuchMethodException: ", e); }
		catch (InvocationTargetException e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getStorageVolumePath():InvocationTargetException: ", e); }
		catch (IllegalAccessException e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getStorageVolumePath():IllegalAccessException: ", e); }

		return null;
    }

	public static final String getExternalStoragePath(Context context)
    {
		final ArrayList<String> paths = getExternalStoragePaths(context);
		// Returns null, not a fallback, when no removable volume is found; getStorageType and
		// getAvailableSpace check for that.
		return (paths != null && paths.size() > 0) ? paths.get(0) : null;
    }

	public static ArrayList<String> getExternalStoragePaths(Context context)
	{
		ArrayList<String> extPaths = new ArrayList<String>();

		// On older levels the removable list is built from /proc/mounts instead. Each mount point,
		// plus the data directory that getMountPoints appends, must pass isExternalCandidate.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			extPaths = getStorageVolumePaths(context, true);
		else
		{
			ArrayList<String> mountPaths = getMountPoints();
			for (String path : mountPaths)
			{
				File file = new File(path);
				if (isExternalCandidate(file))
					extPaths.add(path);
			}
		}
		return extPaths;
	}

    @SuppressLint("DefaultLocale")
	@SuppressWarnings("ConstantConditions")
	private static final boolean isExternalCandidate(File file)
    {
		// Accepts a readable, writable directory that is not the getEmmcPath result, /mnt/obb or
		// /mnt/asec, and whose name does not start with a dot. The path tests are exact string
		// matches against File.getPath().
		return file.isDirectory() &&
				file.canRead() &&
				file.canWrite() &&
				!file.getPath().equals(getEmmcPath()) &&	//emmc path is not external / removable
				!file.getPath().equals("/mnt/obb") &&		//obb path is not external
				!file.getPath().equals("/mnt/asec") &&		//asec path is not external
				!file.getName().startsWith(".");
    }

	/**
	 * Reads /proc/mounts line by line and keeps the mount point of each line whose device starts
	 * with /dev/block/vold/. Mount points ending in asec or obb, and unreadable ones, are skipped.
	 * The data directory is appended in every case, so the list is never empty, even when
	 * /proc/mounts is missing.
	 */
	public static final ArrayList<String> getMountPoints()
	{
		final ArrayList<String> paths = new ArrayList<String>();
		File file = new File("/proc/mounts");
		if (file.exists() && file.canRead())
		{
			BufferedReader r = null;
			try
			{
				r = new BufferedReader(new FileReader(file));
				for (String line; (line = r.readLine()) != null;)
				{
					if (line.startsWith("/dev/block/vold/"))
					{
						// Each line is space-separated as device, mount point, type and options;
						// e.g. "/dev/block/vold/x /mnt/sdcard vfat rw 0 0" gives /mnt/sdcard.
						String path = line.split(" ")[1];
						// endsWith also drops any other mount point whose name merely ends in
						// those letters.
						if (!path.endsWith("asec") && !path.endsWith("obb"))
						{
							if (new File(path).canRead())
							{
								paths.add(path);
							}
							else
								LogHelper.log("STORAGE_UTIL", 5, "QhStorageUtils.getPaths(): Can't read: " + path);
						}
					}
				}
			}
			catch (Exception e)
			{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getPaths(): ", e); }
			finally
			{
 				// The reader is closed whether or not reading failed; a failure to close is only
 				// logged.
 				if (r != null)
				{
					try { r.close(); }
					catch (IOException e)
 					{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils.getPaths(): finally: ", e); }
				}
			}
		}
		else
			LogHelper.log("STORAGE_UTIL", 5, "QhStorageUtils.getPaths(): '/proc/mounts' not found or not readable");
		// Added after the scan, so it is always the last entry.
		paths.add(getDataDirectoryPath());
		return paths;
	}

	public static final String getRootDirectoryPath()
	{
		return Environment.getRootDirectory().getAbsolutePath();
	}

	public static final String getDataDirectoryPath()
	{
		return Environment.getDataDirectory().getAbsolutePath();
	}

	public static final String getDownloadCachePath()
	{
		return Environment.getDownloadCacheDirectory().getAbsolutePath();
	}

	public static final boolean isOnExternalStorage(Context context, File file)
    {
		// True when the file's canonical path begins with one of the removable paths from
		// getExternalStoragePaths.
		return getSdCardFolderForFile(context, file) != null;
    }

	@SuppressWarnings("ConstantConditions")
    public static final String getSdCardFolderForFile(Context context, File file)
    {
        final ArrayList<String> sdCardPaths = getExternalStoragePaths(context);
		if (sdCardPaths != null)
        {
			try 
			{
				LogHelper.log("STORAGE_UTIL", 1, "getExtSdCardFolder() : File : " + file.getCanonicalPath());
				for (String sdCardPath : sdCardPaths)
				{
					if(file.getCanonicalPath().startsWith(sdCardPath))
						return sdCardPath;
				}
			}
			catch (IOException e)
			{
				LogHelper.logException("STORAGE_UTIL", 1, "getExtSdCardFolder()", e);
			}
        }
        return null;
    }

	/**
	 * Appends data, a separator, the package name and a trailing separator to the combineDirPath
	 * result for the external storage root and Android. The result is the app's folder under
	 * Android on shared storage.
	 */
	public static final String getAppExternalDataPath(Context context)
	{
		StringBuilder buf = new StringBuilder(StorageFile.combineDirPath(getExternalStorageCanonicalPath(), "Android"));
		buf.append("data").append(File.separator).append(context.getPackageName()).append(File.separator);
		return buf.toString();
	}

	/**
	 * Prefers the canonical path so that a symlinked mount point compares equal to resolved paths;
	 * if resolving fails, the absolute path is used, so a value is always returned.
	 */
	public static final String getExternalStorageCanonicalPath()
	{
		String path;
		try { path = Environment.getExternalStorageDirectory().getCanonicalPath(); }
		catch (IOException e)
		{ path = Environment.getExternalStorageDirectory().getAbsolutePath(); }
		return path;
	}

	@SuppressLint("NewApi")
	public static final String getAppExternalFilesPath(Context context)
	{
		String path;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			path = getAppExternalDataPath(context);
		else
		{
			File file = context.getExternalFilesDir(null);
			path = (file == null) ?
					getAppExternalDataPath(context) :
					StorageFile.combineDirPath(file.getParent(), "");
		}
		return path;
	}

	public static final boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		// A read-only mount still counts as mounted, so writes can fail even when this returns
		// true.
		return Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static final boolean isStorageAvailable(Context context)
	{
		final ArrayList<String> paths = getStoragePathList(context);
		// Always true on levels up to GINGERBREAD_MR1, where getStoragePathList holds one entry.
		// On later levels the mount state is checked only when no non-removable volume is found.
		return (paths != null && paths.size() > 0) ? true : isExternalStorageMounted();
	}

	public static final long getExternalTotalBytes()
	{
		return getTotalBytesOfPath(getExternalStorageCanonicalPath());
	}

	public static final long getExternalAvailableBytes()
	{
		return getAvailableBytesOfPath(getExternalStorageCanonicalPath());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static final long getTotalBytesOfPath(String path)
	{
		long size = 0;
		try
		{
			StatFs stat = new StatFs(path);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				size = ((long)stat.getBlockCount() * (long)stat.getBlockSize());
			else
				size = (stat.getBlockCountLong() * stat.getBlockSizeLong());
		}
		catch (Exception e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils:getSizeOfPath: " + path, e); }
		return size;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static final long getAvailableBytesOfPath(String path)
	{
		long size = 0;
		try
		{
			StatFs stat = new StatFs(path);
			// Available blocks count only what apps may use, which can be less than the free block
			// count that getUsedBytesOfPath works from.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				size = ((long)stat.getAvailableBlocks() * (long)stat.getBlockSize());
			else
				size = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
		}
		catch (Exception e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils:getAvailableSizeOfPath: " + path, e); }
		return size;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static final long getUsedBytesOfPath(String path)
	{
		long size = 0;
		try
		{
			StatFs stat = new StatFs(path);
			// Used space is total minus free blocks, so free blocks reserved for the system are
			// not counted as used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				size = ((stat.getBlockCount() - stat.getFreeBlocks())  * (long)stat.getBlockSize());
			else
				size = (stat.getTotalBytes() - stat.getFreeBytes());
		}
		catch (Exception e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils:getUsedSizeOfPath: ", e); }
		return size;
	}

	/*
	 * 0 for internal storage, 1 for external storage, 2 otherwise
	 */
	public static final short getStorageType(Context context, String path)
	{
		if (path.startsWith(getInternalStoragePath(context)))
			return (short)0;
		String externalPath = getExternalStoragePath(context);
		return (externalPath != null && path.startsWith(externalPath)) ? (short)1 : (short)2;
	}

	/**
	 * volumeType follows the 0/1 codes of getStorageType. Any other value, or a missing removable
	 * volume, leaves the result at 0.
	 */
	public static final long getAvailableSpace(Context context, int volumeType)
	{
		long availableSize = 0;
		try
		{
			if (volumeType == 0)
				availableSize = getAvailableBytesOfPath(getInternalStoragePath(context));
			else if (1 == volumeType)
			{
				String path = getExternalStoragePath(context);
				if (path != null)
					availableSize = getAvailableBytesOfPath(path);
			}
		}
		catch (Exception e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils:getAvailableSpace", e); }
		return availableSize;
	}

	public static final long getDataAvailableBytes()
	{
		return getAvailableBytesOfPath(Environment.getDataDirectory().getAbsolutePath());
	}

	public static final long getDataTotalBytes()
	{
		return getTotalBytesOfPath(Environment.getDataDirectory().getAbsolutePath());
	}

	/**
	 * @param volName volume UUID, or 'primary' for the primary volume
	 * @return Storage path
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("ConstantConditions")
	public static final String findVolumePath(Context context, String volName)
	{
		String path = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return path;

		try
		{
			final StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");

			final Method getUuid = storageVolumeClazz.getMethod("getUuid");
			final Method getPath = storageVolumeClazz.getMethod("getPath");
			final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
			final Object result = getVolumeList.invoke(storageManager);

			String uuid;
			// java.lang.reflect.Array reads the returned array without casting it to a typed
			// array.
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++)
			{
				final Object storageVolumeElement = Array.get(result, i);
				uuid = (String)getUuid.invoke(storageVolumeElement);
				// primary volume?
				if ((Boolean)isPrimary.invoke(storageVolumeElement) && "primary".equals(volName))
				{
					path = (String)getPath.invoke(storageVolumeElement);
					break;
				}

				if (uuid != null && uuid.equals(volName))
				{
					path = (String)getPath.invoke(storageVolumeElement);
					break;
				}
			}
		}
		catch (Exception ex)
        { path = null; }
		return path;
	}

	/**
	 * Sums File.getFreeSpace over the non-removable volume list, skipping paths that no longer
	 * exist or are not directories. getFreeSpace counts all free bytes, not only those the app may
	 * use.
	 */
	public static final long getAllInternalFreeSpace(Context context)
	{
		long totalInternalSpace = 0;

		final ArrayList<String> internalStoragePathList = getStoragePathList(context);
		if (internalStoragePathList != null)
		{
			File rootDirectory = null;
			for (String path : internalStoragePathList)
			{
				rootDirectory = new File(path);
				if (rootDirectory.exists() && rootDirectory.isDirectory())
				{
					LogHelper.log("STORAGE_UTIL", 1, "getAllInternalStorageFreeSpace : " + rootDirectory.getPath() + ", " + "rootDirectory.getFreeSpace(): " + rootDirectory.getFreeSpace());
					totalInternalSpace = totalInternalSpace + rootDirectory.getFreeSpace();
				}
			}
		}
		return totalInternalSpace;
	}

	/**
	 * Same walk as getAllInternalFreeSpace, but adding each directory's total partition size.
	 */
	public static final long getAllInternalTotalSpace(Context context)
	{
		long totalInternalSpace = 0;

		final ArrayList<String> internalStoragePathList = getStoragePathList(context);
		if (internalStoragePathList != null)
		{
			File rootDirectory = null;
			for (String path : internalStoragePathList)
			{
				rootDirectory = new File(path);
				if (rootDirectory.exists() && rootDirectory.isDirectory())
				{
					LogHelper.log("STORAGE_UTIL", 1, "getAllInternalStorageTotalSpace : " + rootDirectory.getPath());
					totalInternalSpace = totalInternalSpace + rootDirectory.getTotalSpace();
				}
			}
		}
		return totalInternalSpace;
	}

	/**
	 * Sums free bytes over the removable paths. On older levels that list can include the data
	 * directory appended by getMountPoints, when it passes isExternalCandidate, and then its free
	 * space is counted too.
	 */
	public static final long getAllExternalFreeSpace(Context context)
	{
		long totalExternalSpace = 0;

		final ArrayList<String> internalStoragePathList = getExternalStoragePaths(context);
		if (internalStoragePathList != null)
		{
			File rootDirectory = null;
			for (String path : internalStoragePathList)
			{
				rootDirectory = new File(path);
				if (rootDirectory.exists() && rootDirectory.isDirectory())
				{
					LogHelper.log("STORAGE_UTIL", 1, "getAllExternalStorageFreeSpace : " + rootDirectory.getPath());
					totalExternalSpace = totalExternalSpace + rootDirectory.getFreeSpace();
				}
			}
		}
		LogHelper.log("STORAGE_UTIL", 1, "getAllExternalStorageFreeSpace : Size :" + totalExternalSpace);
		return totalExternalSpace;
	}

	public static final long getAllExternalTotalSpace(Context context)
	{
		long totalExternalSpace = 0;

		final ArrayList<String> internalStoragePathList = getExternalStoragePaths(context);
		if (internalStoragePathList != null)
		{
			File rootDirectory = null;
			for (String path : internalStoragePathList)
			{
				rootDirectory = new File(path);
				if (rootDirectory.exists() && rootDirectory.isDirectory())
				{
					LogHelper.log("STORAGE_UTIL", 1, "getAllExternalStorageTotalSpace : " + rootDirectory.getPath());
					totalExternalSpace = totalExternalSpace + rootDirectory.getTotalSpace();
				}
			}
		}
		LogHelper.log("STORAGE_UTIL", 1, "getAllExternalStorageTotalSpace : Size :" + totalExternalSpace);
		return totalExternalSpace;
	}

	/**
	 * Adds the StatFs available bytes of every non-removable path and then every removable path.
	 * Any exception discards the partial sum and returns 0.
	 */
	public static final long getTotalAvailableSpace2(Context context, boolean writableDrivesOnly)
	{
		long size = 0;
		try
		{
			ArrayList<String> sdCardPaths;

			final ArrayList<String> internalStoragePathList = getStoragePathList(context);
			if(internalStoragePathList != null && internalStoragePathList.size() > 0)
			{
				for (String path : internalStoragePathList)
				{
					// The condition reduces to writableDrivesOnly && !canWrite, e.g. a read-only
					// card is skipped only when writableDrivesOnly is true; when false, every path
					// is counted.
					if (writableDrivesOnly && (!writableDrivesOnly || !new File(path).canWrite()))
						continue;

					size += getAvailableBytesOfPath(path);
				}
			}

			sdCardPaths = getExternalStoragePaths(context);
			if (sdCardPaths != null && sdCardPaths.size() > 0)
			{
				for (String path : sdCardPaths)
				{
					if (writableDrivesOnly && (!writableDrivesOnly || !new File(path).canWrite()))
						continue;

					size += getAvailableBytesOfPath(path);
				}
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("STORAGE_UTIL", 5, "QhStorageUtils::getTotalAvailableSpace(): ", e);
			size = 0;
		}
		
		return size;
	}

	/**
	 * Below KITKAT, sums StatFs totals over getMountPoints, which includes the data directory.
	 * Later levels call getVolumePaths by reflection and sum getTotalSpace for each path that
	 * exists. A failure partway is logged, and the sum reached so far is returned.
	 */
	public static final long getTotalSize(Context context)
	{
		long totalSize = 0;
		try
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				for(String path : getMountPoints())
					totalSize += getTotalBytesOfPath(path);
			}
			else
			{
				StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
				Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
				getVolumePaths.setAccessible(true);
				// Passing a null Object[] invokes the method with no arguments.
				String mPaths[] = (String[]) getVolumePaths.invoke(sm, (Object[]) null);
				if (mPaths != null)
				{
					for (String aPath : mPaths)
					{
						File file = new File(aPath);
						if(file.exists()) //check mount status of storage path
							totalSize += file.getTotalSpace();
					}
				}
			}
		}
		catch (Exception e)
		{ LogHelper.logException("STORAGE_UTIL", 5, "SystemInfo.getTotalSize(): ", e); }
		return  totalSize;
	}

	/**
	 * True only for a readable directory with at least one entry. A null path, a plain file, and a
	 * directory whose listing fails or is empty all give false.
	 */
	public static final boolean isNonEmptyDir(String dirPath)
	{
		if (dirPath == null)
			return false;

		File file = new File(dirPath);
		boolean valid = file.isDirectory() && file.canRead();
		if (valid)
		{
			String[] files = file.list();
			valid = ((files != null) && (files.length > 0));
		}
		return valid;
	}

	@SuppressLint("DefaultLocale")
	public static final ArrayList<File> findSdCardDirs(FileFilter customFilter)
	{
		List<String> possibleParentPaths =
				Arrays.asList("/storage/", "/mnt/", "/removable/", "/data/");	//list of possible parent dirs for external storage
		List<String> customNames = 
				Arrays.asList(
					"sdcard1",
					"extsdcard",
					"external_sd",
					"microsd",
                    "emmc",
                    "ext_sd",
                    "sdext",
                    "sdext1",
                    "sdext2",
                    "sdext3",
                    "sdext4");
		
		File mntDir;			//parent dir for external storage
		ArrayList<File> mntDirs;		//filtered potential sdcard dirs
		File[] _curChildren;	//all children under a parent dir
		File[] curChildren;	   //filtered correct sdcard children

		mntDirs = new ArrayList<File>();
		
		for (String curPath : possibleParentPaths) //Iterate likely parents
		{
			mntDir = new File(curPath);
			if (mntDir.isDirectory() && mntDir.canRead())	//parent can exist
			{
				// listFiles returns null when the directory cannot be listed, which is checked
				// below.
				_curChildren = mntDir.listFiles(customFilter);	//get children
				if(_curChildren != null)
				{
					curChildren = _curChildren;
					for (File fChild : curChildren) //iterate through children
					{
						if ((fChild.isDirectory()) && //is directory?
								(fChild.canRead()) && (customNames.contains(fChild.getName().toLowerCase())))
						{
                            try
                            {
                                String canonicalPath = fChild.getCanonicalPath();
                                if(!containsPath(mntDirs, canonicalPath))
                                    mntDirs.add(new File(canonicalPath));
                            }
                            catch (IOException e)
                            {
                                String absolutePath = fChild.getAbsolutePath();
                                if(!containsPath(mntDirs, absolutePath))
                                    mntDirs.add(new File(absolutePath));
                            }
						}
					}
				}
			}
		}

		return mntDirs;	//give back all matches
	}

    /**
     * Compares the path against each file's absolute path by exact string equality; a null list
     * gives false.
     */
    public static final boolean containsPath(ArrayList<File> files, String path)
    {
        if(files != null)
        {
            for(File file : files)
                if(file.getAbsolutePath().equals(path))
                    return true;
        }
        return false;
    }

	/**
	 * Adds the system root, data and download cache directories when each is a readable, non-empty
	 * directory, then appends the paths from getSdCardDirPaths without checking for overlap with
	 * the first three.
	 */
	public static final ArrayList<String> getAllStoragePaths()
	{
		final ArrayList<String> storagePaths = new ArrayList<String>(16);
		String path;

		path = getRootDirectoryPath();
		if(isNonEmptyDir(path))
			storagePaths.add(path);

		path = getDataDirectoryPath();
		if(isNonEmptyDir(path))
            storagePaths.add(path);

		path = getDownloadCachePath();
		if(isNonEmptyDir(path))
            storagePaths.add(path);

        storagePaths.addAll(getSdCardDirPaths());
		return storagePaths;
	}

	public static final ArrayList<String> getSdCardDirPaths()
	{
		return listStoragePaths(new StorageFilter());
	}

	/*
	 * @return list of paths under '/mnt' and '/storage'
	 */
	@SuppressLint("DefaultLocale")
	public static final ArrayList<String> listStoragePaths(FilenameFilter customFilter)
	{
		boolean mntDirEmpty;
		boolean storageDirEmpty;
		File mntDir = new File("/mnt/");	//parent dir for external storage
		File storageDir = new File("/storage");	//parent dir for external storage
		File[] mntDirFiles = mntDir.listFiles(customFilter); //get children
		File[] storageDirFiles = storageDir.listFiles(customFilter); //get children
		if ((mntDirFiles == null) || (mntDirFiles.length == 0))
			mntDirEmpty = true;
		else
			mntDirEmpty = false;
		if ((storageDirFiles == null) || (storageDirFiles.length == 0))
			storageDirEmpty = true;
		else
			storageDirEmpty = false;
		ArrayList<String> storagePaths = new ArrayList<String>();	//return array
		// The primary storage path is added only when /mnt yields no filtered children and shared
		// storage is mounted; an empty /storage does not trigger it.
		if (mntDirEmpty && isExternalStorageMounted())
		{
			storagePaths.add(getExternalStorageCanonicalPath());
		}
		if (mntDirEmpty == false) {	//mount parent contains children
			for (File fi : mntDirFiles) { //iterate over children
				if (fi.isDirectory() && fi.canRead()) { 
					try //add contained files
					{
						String fiPath = fi.getCanonicalPath();
						if (storagePaths.contains(fiPath) == false)
							storagePaths.add(fiPath);
					}
					catch (IOException e) //exception
					{
						String str = fi.getAbsolutePath();
						if (storagePaths.contains(str) == false)
							storagePaths.add(str);
					}
				}
			}
		}
		if (storageDirEmpty == false) {	//storage parent dir contains children
			for (File fi : storageDirFiles) { //iterate over children
				if (fi.isDirectory() && fi.canRead()) { 
					try
					{
						String fiPath = fi.getCanonicalPath();
						if (storagePaths.contains(fiPath) == false)
							storagePaths.add(fiPath);
					}
					catch (IOException e) //exception
					{
						String str = fi.getAbsolutePath();
						if (storagePaths.contains(str) == false)
							storagePaths.add(str);
					}
				}
			}
		}
		storagePaths.trimToSize();
		return storagePaths;
	}

	public static final ArrayList<String> getStorageDirsByFilter() 
	{	//uses custom filter to list valid mount paths from /mnt and /storage paths
		// Same listing as getSdCardDirPaths, but with a ContactRecord instance as the filename
		// filter.
		return listStoragePaths(new ContactRecord());
	}

	public static String getExternalChildPath(Context context, String filename)
	{
		// Joins filename onto the package folder from getAppExternalFilesPath with combineDirPath,
		// whereas getInternalChildPath uses combinePath.
		return StorageFile.combineDirPath(getAppExternalFilesPath(context), filename);
	}

	public static final String getInternalChildPath(Context context, String filename)
	{
		return StorageFile.combinePath(getInternalRootPath(context), filename);
	}

	public static final String getInternalRootPath(Context context)
	{
		// The parent of getFilesDir is the app's private data folder, so paths built from this sit
		// beside files/, not inside it.
		return StorageFile.combineDirPath(context.getFilesDir().getParent(), "");
	}

	public static final String getInternalSubPath(Context context, String filename, String subFolderName)
	{
		// The subfolder is joined with a plain separator before combinePath adds filename, so
		// subFolderName is used exactly as given.
		return StorageFile.combinePath(getInternalRootPath(context) + File.separator + subFolderName, filename);
	}

	public static String getInternalFilePath(Context context, String filename)
	{
		// Uses combineDirPath on filename, unlike getInternalChildPath, which uses combinePath on
		// the same root.
		return StorageFile.combineDirPath(getInternalRootPath(context), filename);
	}

	/** The app's private data root (as getInternalRootPath), ending with a separator. */
	public static final String getInternalDirPath(Context context)
	{
		return getInternalRootPath(context);
	}

	/** The file in a subfolder of the app's private data root (as getInternalSubPath). */
	public static final String getInternalSubdirFilePath(Context context, String filename, String subFolderName)
	{
		return getInternalSubPath(context, filename, subFolderName);
	}

	/** The "log" folder in the app's external files directory, ending with a separator. */
	public static final String getExternalLogDirPath(Context context)
	{
		return StorageFile.combineDirPath(getAppExternalFilesPath(context), "log");
	}
}
