/*
 * Static helpers choose, copy and track the native scan-engine library for this device. They probe
 * the device ABIs by copying each candidate asset directory and loading its test library. The
 * state is shared through SecurePrefs group "PREF_ANTIVIRUS": the probed library directory, the
 * CPU type last copied, a copied flag and the last download event as JSON. startEngineDownload2
 * compares these values to decide whether EngineDownloader must start, and CopyEngineTask uses the
 * same values for the asset copy.
 */
package com.bratavio.platform.scan.engine.download;

import android.os.Build;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.EngineDownloader;
import com.bratavio.platform.utils.AppPrefsAndAssets;

import java.io.IOException;

public class DownloadEngineHelper
{
	/**
	 * Computed once when the class loads: true when this app's version code is 4 or higher, and
	 * then startEngineDownload2 starts a download even when the stored and probed types match.
	 */
	private static final boolean needsReinstall;

	static
	{
		needsReinstall = 4 <= AppUtils.getVersionCode2(ApplicationManager.getAppContext(), ApplicationManager.getAppContext()
				.getPackageName());
	}

	/**
	 * Does nothing while EngineDownloader reports a download in progress; otherwise it resolves
	 * the library name and then reports failure, starts a download or skips.
	 */
	public static void startEngineDownload2(boolean forceDownload)
	{
		LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload()");
		if (!EngineDownloader.getInstance().isDownloading())
		{
			LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : download engine");
			String supportedLibraryName = getLibraryEngineFiles();
			if (StringUtils.isBlank(supportedLibraryName) || forceDownload)
			{
				updateSupportedEngineLibrary();
				supportedLibraryName = getLibraryEngineFiles();
			}
			String oldEngineType = getCpuTypeEngineFiles();
			LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Previous CPU Type copied for engine file : " + oldEngineType);
			LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Supported CPU Type for engine file : " + supportedLibraryName);
			// A blank name after probing stores a failure event (status 2, error 1) and notifies,
			// so callers still get a result.
			if (StringUtils.isBlank(supportedLibraryName))
			{
				LogHelper.log("ENGINE", 5, "DownloadEngineHelper: startEngineDownload() : Supported CPU Type for engine is not found");
				ScanEngineFileDownloadEvent scanEngineFileDownloadEvent = new ScanEngineFileDownloadEvent();
				scanEngineFileDownloadEvent.setFinalStatus(2);
				scanEngineFileDownloadEvent.setFinalError(1);
				storeScanEngineEventDetails2(scanEngineFileDownloadEvent);
				ApplicationManager.getInstance().notifyEvent(
						15,
						scanEngineFileDownloadEvent,
						104);
			}
			else if (StringUtils.isBlank(oldEngineType)
					|| !oldEngineType.equals(supportedLibraryName)
					|| needsReinstall)
			{
				LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Current app need M compatible engine / Previous & Current engine different so downloading new one");
				// Stale flag and event are cleared before onStart, so the previous result is not
				// reported for the new download.
				setEngineFilesCopied(false);
				setDownloadEngineFileEvent(null);
				EngineDownloader.getInstance().onStart();
			}
			else
			{
				LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Previous & Current CPU type are same so download skip");
			}
		}
		else
		{
			LogHelper.log("ENGINE", 1, "DownloadEngineHelper: startEngineDownload() : Engine download is in progress");
		}
	}

	public static void stopEngineDownload2()
	{
		LogHelper.log("ENGINE", 1, "DownloadEngineHelper: stopEngineDownload()");
		EngineDownloader.getInstance().onStop();
	}

	/**
	 * Returns the stored event parsed from JSON, or a new event with status 2 and error 1 when
	 * none is stored, which matches the failure values used elsewhere.
	 */
	public static Object isEngineDownloaded2()
	{
		LogHelper.log("ENGINE", 1, "DownloadEngineHelper: isEngineDownloaded()");
		ScanEngineFileDownloadEvent scanEngineFileDownloadEvent = null;
		String eventJSon = getDownloadEngineFileEvent();
		if (eventJSon != null)
		{
			scanEngineFileDownloadEvent = ScanEngineFileDownloadEvent.fromJson(eventJSon);
		}
		else
		{
			scanEngineFileDownloadEvent = new ScanEngineFileDownloadEvent();
			scanEngineFileDownloadEvent.setFinalStatus(2);
			scanEngineFileDownloadEvent.setFinalError(1);
		}
		return scanEngineFileDownloadEvent;
	}

	public static void storeScanEngineEventDetails2(ScanEngineFileDownloadEvent scanEngineFileDownloadEvent)
	{
		LogHelper.log("ENGINE", 1, "DownloadEngineHelper: storeScanEngineEventDetails()");
		setDownloadEngineFileEvent(scanEngineFileDownloadEvent.toJson());
	}

	/**
	 * Each call starts a new thread and returns at once; the outcome arrives through prefs and
	 * notifyEvent.
	 */
	public static void copyEngineFilesAsync( boolean doForceCopy )
	{
		LogHelper.log("ENGINE", 1, "Scan service doCopyEngineFiles() ");
		new Thread( new CopyEngineTask( doForceCopy ) ).start();
	}

	/**
	 * The engine directory is the "engine" path under the app's internal file storage, and the
	 * copy and probe code all use it.
	 */
	public static String getEngineDirectory()
	{
		return StorageUtils.getInternalFilePath( ApplicationManager.getAppContext(), "engine" );
	}

	public static String getTempDirectory()
	{
		return StorageUtils.getInternalFilePath( ApplicationManager.getAppContext(), "temp" );
	}

	/**
	 * Tries each ABI in Build.SUPPORTED_ABIS order on Lollipop and later, otherwise Build.CPU_ABI.
	 * For example, with {"arm64-v8a", "armeabi-v7a"} it tries libs_arm64-v8a, stops if that loads,
	 * else tries libs_armv7a. The fallback "libs_arm" set after a failure is replaced by the next
	 * iteration, so it only remains when the last ABI fails. A result is always stored, even when
	 * nothing loaded.
	 */
	public static void updateSupportedEngineLibrary()
	{
		LogHelper.log("ENGINE", 1, "Updating supported engine library");
		String supportedAbi = "";
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
		{
			if (Build.SUPPORTED_ABIS != null
					&& Build.SUPPORTED_ABIS.length > 0)
			{
				for ( String abi : Build.SUPPORTED_ABIS )
				{
					// Each probe copies that ABI's asset tree into the engine directory, so files
					// from failed probes stay there.
					supportedAbi = getLibDirForAbi( abi );

					if (loadEngineLibrary(supportedAbi))
					{
						LogHelper.log( "ENGINE", 1, "Successfully load lib 1 : " + supportedAbi);
						break;
					}
					else
					{
						supportedAbi = "libs_arm"; //default lib
					}
				}
			}
			else
			{
				supportedAbi = getLibDirForAbi( Build.CPU_ABI );

				if (loadEngineLibrary(supportedAbi))
				{
					LogHelper.log( "ENGINE", 1, "Successfully load lib 2 : " + supportedAbi );
				}
				else
				{
					supportedAbi = "libs_arm"; //default lib
				}
			}
		}
		else
		{
			supportedAbi = getLibDirForAbi( Build.CPU_ABI );

			if (loadEngineLibrary(supportedAbi))
			{
				LogHelper.log( "ENGINE", 1, "Successfully load lib 3 : " + supportedAbi );
			}
			else
			{
				supportedAbi = "libs_arm"; //default lib
			}
		}
		setLibraryEngineFiles(supportedAbi);
		LogHelper.log( "ENGINE", 1, "Successfully Updated supported engine library : " + supportedAbi );
	}

	/**
	 * Returns true only if the asset tree copies and libtestarch.so from the engine directory
	 * links into this process through System.load. A link error, an IOException or a
	 * StorageException gives false; other throwables propagate to the caller.
	 */
	private static boolean loadEngineLibrary(String supportedLibrary)
	{
		LogHelper.log("ENGINE", 1, "Loading engine lib : " + supportedLibrary);
		try
		{
			String engineDirectoryPath = getEngineDirectory();
			// make engine directory if not exists
			StorageFile engineDirectory = new StorageFile(engineDirectoryPath);
			engineDirectory.mkdirs(ApplicationManager.getAppContext());
			AppPrefsAndAssets.copyAssetTree( supportedLibrary, engineDirectoryPath );
			LogHelper.log( "ENGINE", 1, "File libtestarch.so copied from "+supportedLibrary+" to engine directory" );
			System.load(StorageFile.combinePath(engineDirectoryPath, "libtestarch.so"));
			return true;
		}
		catch ( UnsatisfiedLinkError ule )
		{
			LogHelper.logException( "ENGINE", 5, "Error while loading engine file : libtestarch.so", ule );
		}
		catch (IOException e)
		{
			LogHelper.logException( "ENGINE", 5, "Error while loading engine file ", e );
		}
		catch (StorageException e)
		{
			LogHelper.logException( "ENGINE", 5, "Error while loading engine file ", e );
		}
		return false;
	}

	/**
	 * Uses prefix matching, so longer names must be tested first: "armeabi-v7a" before "armeabi"
	 * and "x86_64" before "x86". For example, "x86_64" maps to libs_x86_64 rather than libs_x86.
	 * Any unmatched ABI maps to "libs_arm".
	 */
	private static String getLibDirForAbi(String supportedAbi)
	{
		String libDir;
		if (supportedAbi.startsWith("armeabi-v7a_64"))
		{
			libDir = "libs_armv7a_64";
		}
		else if (supportedAbi.startsWith("armeabi_64"))
		{
			libDir = "libs_arm_64";
		}
		else if (supportedAbi.startsWith("mips_64"))
		{
			libDir = "libs_mips_64";
		}
		else if (supportedAbi.startsWith("x86_64"))
		{
			libDir = "libs_x86_64";
		}
		else if (supportedAbi.startsWith("arm64-v8a"))
		{
			libDir = "libs_arm64-v8a";
		}
		else if (supportedAbi.startsWith("armeabi-v7a"))
		{
			libDir = "libs_armv7a";
		}
		else if (supportedAbi.startsWith("armeabi"))
		{
			libDir = "libs_arm";
		}
		else if (supportedAbi.startsWith("mips"))
		{
			libDir = "libs_mips";
		}
		else if (supportedAbi.startsWith("x86"))
		{
			libDir = "libs_x86";
		}
		else
		{
			libDir = "libs_arm"; //default lib
		}
		return libDir;
	}

	public static void setEngineFilesCopied( boolean bool )
	{
		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_ENGINE_FILES_COPIED", bool );
	}

	public static boolean isEngineFilesCopied()
	{
		return SecurePrefs.getBoolean2( ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_ENGINE_FILES_COPIED", false );
	}

	public static void setDownloadEngineFileEvent( String event )
	{
		SecurePrefs.putString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_DOWNLOAD_ENGINE_FILE_EVENT", event );
	}

	public static String getDownloadEngineFileEvent()
	{
		return SecurePrefs.getString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_DOWNLOAD_ENGINE_FILE_EVENT", null );
	}

	/**
	 * Stores the directory name chosen by the ABI probe, which names the asset tree to copy.
	 */
	public static void setLibraryEngineFiles( String cpuType )
	{
		SecurePrefs.putString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LIBRARY_ENGINE_FILES", cpuType );
	}

	public static String getLibraryEngineFiles()
	{
		return SecurePrefs.getString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_LIBRARY_ENGINE_FILES", null );
	}

	/**
	 * Stores the directory name used by the last successful copy, which is compared with the
	 * probed name to decide on a recopy or download.
	 */
	public static void setCpuTypeEngineFiles( String cpuType )
	{
		SecurePrefs.putString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_CPU_TYPE_ENGINE_FILES", cpuType );
	}

	public static String getCpuTypeEngineFiles()
	{
		return SecurePrefs.getString2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "PREF_CPU_TYPE_ENGINE_FILES", null );
	}

	/**
	 * Copies both asset trees on the calling thread. It clears the copied flag on IOException but
	 * never sets it on success, and it does not store an event or notify.
	 */
	public static void copyEngineFiles2()
	{
		LogHelper.log("ENGINE", 1, "DownloadEngineHelper : copyEngineFiles()");
		try
		{
			AppPrefsAndAssets.copyAssetTree( "engine", getEngineDirectory() );
			AppPrefsAndAssets.copyAssetTree( DownloadEngineHelper.getLibraryEngineFiles(), getEngineDirectory() );
		}
		catch ( IOException e )
		{
			LogHelper.logException("SCANNER", 5, "Error while copying so files", e);
			setEngineFilesCopied(false);
		}
	}
}
