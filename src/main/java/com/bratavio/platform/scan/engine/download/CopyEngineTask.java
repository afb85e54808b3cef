/*
 * Copies the native scan-engine files for this device's CPU type out of the app assets on a
 * background thread, which copyEngineFilesAsync starts. It reads the stored library directory name
 * and re-probes it when the name is blank or a copy is forced. It then compares that name with the
 * CPU type recorded by the last copy and clears the copied flag when they differ. When a copy
 * runs, the result is saved as event JSON through DownloadEngineHelper before the application is
 * notified.
 */
package com.bratavio.platform.scan.engine.download;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.utils.AppPrefsAndAssets;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.IOException;

final class CopyEngineTask implements Runnable
{
	/**
	 * When true, the ABI probe runs again even if a library directory name is already stored.
	 */
	final boolean forceCopy;

	CopyEngineTask(boolean doForceCopy)
	{
		forceCopy = doForceCopy;
	}

	@Override
	public void run() 
	{
		String libraryEngieName = DownloadEngineHelper.getLibraryEngineFiles();
		// updateSupportedEngineLibrary loads native libraries to find one that works and saves its
		// directory name, so the stored name is read again afterwards.
		if(StringUtils.isBlank(libraryEngieName) || forceCopy)
		{
			DownloadEngineHelper.updateSupportedEngineLibrary();
			libraryEngieName = DownloadEngineHelper.getLibraryEngineFiles();
		}
		LogHelper.log( "ENGINE", 1, "Supported CPU Type for engine file : " + libraryEngieName);
		if( libraryEngieName != null )
		{
			String oldEngineType = DownloadEngineHelper.getCpuTypeEngineFiles();
			LogHelper.log( "ENGINE", 1, "Previous CPU Type copied for engine file : " + oldEngineType);
			// A null old type, as on a first copy, skips the comparison and falls through to the
			// copied-flag check.
			if( oldEngineType != null )
			{
				if(oldEngineType.equals(libraryEngieName))
				{
					LogHelper.log("ENGINE", 1, "Previous & Current CPU type are same so returning");
					// This early return stores no event and sends no notification.
					return;
				}
				else
				{
					LogHelper.log("ENGINE", 1, "Previous & Current CPU type are different so downloading new one");
					// Clearing the flag forces the copy below, and clearing the event makes
					// isEngineDownloaded2 report its failure default until the new event is
					// stored.
					DownloadEngineHelper.setEngineFilesCopied( false );
					DownloadEngineHelper.setDownloadEngineFileEvent(null);// to clear last download event
				}
			}
			if ( DownloadEngineHelper.isEngineFilesCopied() )
			{
				//engine files already copied
				LogHelper.log( "ENGINE", 1, "Scan service engineCopied ");
			}
			else
			{
				ScanEngineFileDownloadEvent scanEngineFileDownloadEvent = new ScanEngineFileDownloadEvent();

				String engineDirectoryPath = DownloadEngineHelper.getEngineDirectory();
				String tempDirectoryPath = DownloadEngineHelper.getTempDirectory();

				// make engine and temp directories if not exist
				try
				{
					StorageFile engineDirectory = new StorageFile(engineDirectoryPath);
				    engineDirectory.mkdirs(ApplicationManager.getAppContext());

				    StorageFile tempDirectory = new StorageFile(tempDirectoryPath);
				    tempDirectory.mkdirs(ApplicationManager.getAppContext());
				}
				catch ( IOException e )
				{
					LogHelper.logException( "ENGINE", 5, "doCopyEngineFiles", e );
				}
				catch (StorageException e)
				{
					LogHelper.logException( "ENGINE", 5, "doCopyEngineFiles", e );
				}

				try
				{
					LogHelper.log( "ENGINE", 1, "Copying new engine files from asset library : " + libraryEngieName);
					// The shared "engine" tree is copied first, then the ABI-specific tree, and
					// both go into the same engine directory.
					AppPrefsAndAssets.copyAssetTree( "engine", engineDirectoryPath );
					AppPrefsAndAssets.copyAssetTree( libraryEngieName, engineDirectoryPath );

					// The flag and CPU type are saved only after both copies succeed, so the next
					// run with the same type returns early.
					DownloadEngineHelper.setEngineFilesCopied( true );
					DownloadEngineHelper.setCpuTypeEngineFiles( libraryEngieName );
					GoogleAnalyticsTracker.getInstance().sendEvent( "Anti Virus", "Functionality", 
																						ResourceUtils.getString( ScanConstants.analytics_av_supported_cup_type ) + libraryEngieName , null);
					// Success uses status 0 and failure uses status 2; the error value is 1 in
					// both cases.
					scanEngineFileDownloadEvent.setFinalStatus(0);
					scanEngineFileDownloadEvent.setFinalError(1);
				}
				catch (Exception e)
				{
					LogHelper.logException( "ENGINE", 5, "Could not load libscanapi.so", e );

					scanEngineFileDownloadEvent.setFinalStatus(2);
					scanEngineFileDownloadEvent.setFinalError(1);
				}
				// The event is stored before the notification, so a listener that calls
				// isEngineDownloaded2 sees this result.
				DownloadEngineHelper.storeScanEngineEventDetails2(scanEngineFileDownloadEvent);
				ApplicationManager.getInstance().notifyEvent(15, scanEngineFileDownloadEvent, 104);
			}
		}
		else
		{
			LogHelper.log( "ENGINE", 5, "Supported CPU Type for engine is not found");
		}
	}
}
