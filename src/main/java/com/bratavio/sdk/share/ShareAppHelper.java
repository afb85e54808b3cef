/*
 * Copies the app's own installed APK into a share folder in internal storage and hands it to other
 * apps through SEND intents. The folder and file names come from the app label with spaces
 * removed, so the label "My App" gives MyAppFileShare/MyApp.apk. copyApkFile2 writes that copy,
 * and getApkFilePathOnSDCard2 rebuilds the same path to find it. The senders use the installed APK
 * path from getApkFilePath2 when no copy exists. On API 24 and later, URIs come from a
 * FileProvider with authority packageName + ".provider", and below that from file URIs. One shared
 * exclusion list keeps the Bluetooth and WiFi Direct handlers out of the general share list.
 */
package com.bratavio.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ShareAppHelper
{
	/**
	 * Returns true only when copyTo reports success. A blank label skips the copy entirely and
	 * returns false.
	 */
	static boolean
	copyApkFile2( Context context )
	{
		LogHelper.log( "SHARE_APP_SDK", 3, "ShareAppHelper: copyApkFile()" );
		boolean copied = false;
		String internalPath = StorageUtils.getInternalStoragePath( context );
		LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: internalPath: " + internalPath );

		String label = getAppLabel( context, context.getPackageName() );
		// getAppLabel returns "" when the package is not found, and a label of only spaces trims
		// to length 0, so both cases fail this check.
		if ( (label != null) && (label.trim().length() >= 1) )
		{
			// getApkFilePathOnSDCard2 builds this same name, so any change here must be made there
			// too, or the copy will no longer be found.
			String folderName = label.replace( " ", "" );
			String shareDirPath = internalPath + StorageFile.separator + folderName + "FileShare";
			StorageFile shareDir = new StorageFile( shareDirPath );

			try
			{
				if ( !shareDir.exists() )
				{
					// The mkdirs result is only logged. If the folder cannot be made, this shows
					// up later as a failed copy.
					LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: Share Directory create status: " + shareDir.mkdirs(context) );
				}
				StorageFile apkFile = new StorageFile( getApkFilePath2( context ) );
				String destPath = shareDir.getAbsolutePath() + StorageFile.separator + folderName + ".apk";
				LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: destPath: " + destPath );
				StorageFile destFile = new StorageFile( destPath );
				// An earlier copy is deleted first so that the new copy replaces it.
				if ( destFile.exists() )
				{
					destFile.delete(context);
					LogHelper.log( "SHARE_APP_SDK", 3, "ShareAppHelper: Apk exists on SDCard: rewriting apk" );
				}

				copied = apkFile.copyTo(context, destPath);
			} catch (IOException localIOException)
			{
				LogHelper.log( "SHARE_APP_SDK", 5, "ShareAppHelper: copyApkFile():  IOException: " + localIOException.getLocalizedMessage() );
			} catch (StorageException localQhFileException)
			{
				LogHelper.log( "SHARE_APP_SDK", 5, "ShareAppHelper: copyApkFile():  QhFileException: " + localQhFileException.getLocalizedMessage() );
			}

			LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: copyApkFile(): to SDCard status: " + copied );

			// Cleanup runs only after a failed copy. deleteShareApkFile2 finds a target only if
			// some file exists at the copy path, so when nothing was written it deletes nothing.
			if ( !copied )
			{
				LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: copyApkFile(): failed so deleting partial copy" );
				deleteShareApkFile2(context);
			}
		}

		return copied;
	}

	/**
	 * Finds the copy through getApkFilePathOnSDCard2 and asks for its parent share folder to be
	 * deleted, not just the APK. Returns false when there is no copy or when any exception is
	 * caught.
	 */
	static boolean
	deleteShareApkFile2( Context context )
	{
		LogHelper.log( "SHARE_APP_SDK", 3, "ShareAppHelper: deleteShareApkFile()" );
		boolean result = false;

		String apkPath = getApkFilePathOnSDCard2(context);
		if ( apkPath == null )
		{
			LogHelper.log( "SHARE_APP_SDK", 5, "ShareAppHelper: deleteShareApkFile(): apk path is null, so returning" );
		}
		else
		{
			try
			{
				StorageFile deleteFile = new StorageFile(apkPath).getParentFile();
				boolean deleteDir = deleteFile.delete(context);
				LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: deleteShareApkFile(): deleteDir result=" + deleteDir );
				result = deleteDir;
			}
			catch ( Exception e )
			{
				LogHelper.log( "SHARE_APP_SDK", 5, "ShareAppHelper: deleteShareApkFile(): Exception: " + e );
			}
		}
		return result;
	}

	/**
	 * Always returns a one-element array. It prefers the copied APK and otherwise uses the
	 * installed APK path.
	 */
	static Uri[]
	getApkFileUris( Context context )
	{
		Uri[] arrayOfUri = new Uri[1];

		String apkPath = getApkFilePathOnSDCard2(context);
		if ( apkPath == null )
		{
			apkPath = getApkFilePath2(context);
		}
		StorageFile file = new StorageFile( apkPath );

		int sdkVersion = android.os.Build.VERSION.SDK_INT;

		Uri uri;
		if ( 24 > sdkVersion )
		{
			 uri = file.getUri2();
		}
		else
		{
			try
			{
				String packageName = context.getPackageName();
				String pkgNameStr = ".provider";
				String pkgName = packageName + pkgNameStr;
				File apkFile = file.getFile();
				// FileProvider throws when the authority is not declared or the file is outside
				// its configured paths. The catch then uses the plain file URI.
				uri = FileProvider.getUriForFile(context, pkgName, apkFile);
			}
			catch ( Exception e )
			{
				uri = file.getUri2();
			}
		}

		arrayOfUri[0] = uri;
		String uriStr = arrayOfUri[0] != null ? arrayOfUri[0].toString() : "null";
		LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: getAPKFileUri(): URI: " + uriStr );
		return arrayOfUri;
	}

	static boolean
	hasShareTargets( Context context )
	{
		boolean bool = false;
		// A null list counts as no targets, so the method returns true only for a non-empty
		// result.
		List<ResolveInfo> list = queryShareActivities(context);
		if(list != null)
		{
			bool = list.size() > 0;
		}
		return bool;
	}

    static void startBluetooth2( Context context )
    {
        LogHelper.log( "SHARE_APP_SDK", 3, "ShareAppHelper: startBluetooth()" );

        // Code 1 selects the Bluetooth package filters in startShareIntent.
        startShareIntent( context, 1 );
    }

    static void startWifiDirect2( Context context )
    {
        LogHelper.log( "SHARE_APP_SDK", 3, "ShareAppHelper: startWifiDirect()" );

        // Code 2 selects the WiFi Direct package filters in startShareIntent.
        startShareIntent( context, 2 );
    }

	/**
	 * For code 1 it matches "com.android.bluetooth" exactly, or any package containing
	 * "bluetooth". For code 2 it matches the FileShareClient package exactly, or any package
	 * containing "com.mobisystems". Any other code returns without doing anything. It launches the
	 * first matching activity in resolve order, and if none matches, nothing starts and nothing is
	 * logged.
	 */
	private static void startShareIntent( Context context, int sharePackage )
	{
		String appPkg = "";
		String appPkg2 = "";

		if ( sharePackage == 1 )
		{
			appPkg = "com.android.bluetooth";
			appPkg2 = "bluetooth";
		}
		else if ( sharePackage == 2 )
		{
			appPkg = "com.sec.android.app.FileShareClient";
			appPkg2 = "com.mobisystems";
		}
		else
		{
			return;
		}

		String apkPath = getApkFilePathOnSDCard2(context);
		if ( apkPath == null )
		{
			apkPath = getApkFilePath2( context );
		}

		LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: APK transfer path: " + apkPath );

		Intent intent = new Intent( "android.intent.action.SEND" );
		// Handlers are looked up with type text/plain, and this same intent is then sent carrying
		// the APK stream.
		intent.setType( "text/plain" );

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

		if ( !resolveInfoList.isEmpty() )
		{
			Uri imagePath;
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			if ( 24 > sdkVersion )
			{
				imagePath = Uri.fromFile( new File(apkPath) );
			}
			else
			{

				String packageName = context.getPackageName();
				String pkgName = packageName + ".provider";
				File file = new File(apkPath);
				try
				{
					imagePath = FileProvider.getUriForFile( context, pkgName, file );
					// Grant flags are added only when a content URI was built. The file-URI
					// fallbacks send none.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				catch ( Exception e )
				{
					imagePath = Uri.fromFile( new File(apkPath) );
				}
			}

			for ( ResolveInfo resolveInfo : resolveInfoList )
			{
				String l_pkgApp = resolveInfo.activityInfo.packageName;
				if ( l_pkgApp.equals( appPkg ) || l_pkgApp.contains( appPkg2 ) )
				{
					intent.putExtra( "android.intent.extra.STREAM", imagePath );
					// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
					// Context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setPackage(l_pkgApp);
					// Naming the exact activity sends the intent straight to that handler, so no
					// chooser is shown.
					intent.setClassName( l_pkgApp, resolveInfo.activityInfo.name );
					context.startActivity( intent );
					break;
				}
			}
		}
	}

	/**
	 * shareParams must be non-null. Its null fields become "". The single APK attachment, the APK
	 * MIME type and the shared exclusion list go into a FeedbackReport, which UiUtils turns into a
	 * chooser intent. A null result means no chooser is launched, and exceptions from building or
	 * starting it are only logged.
	 */
	static void launchOtherApps2(Context context, ShareParams shareParams)
	{
		LogHelper.log("SHARE_APP_SDK", 3, "ShareAppHelper: launchOtherApps()");

		String apkPath = getApkFilePathOnSDCard2(context);
		if (apkPath == null) {
			apkPath = getApkFilePath2(context);
		}

		LogHelper.log("SHARE_APP_SDK", 1, "ShareAppHelper: APK transfer path: " + apkPath);

		String subject = shareParams.subject != null ? shareParams.subject : "";
		String text = shareParams.text != null ? shareParams.text : "";
		String title = shareParams.title != null ? shareParams.title : "";

		LogHelper.log("SHARE_APP_SDK", 3, "ShareAppHelper: START OTHER APPS FOR SHARING");

		Uri uri;
		if (24 > android.os.Build.VERSION.SDK_INT) {
			uri = Uri.fromFile(new File(apkPath));
		} else {
			try {
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(apkPath));
			} catch (Exception e) {
				uri = Uri.fromFile(new File(apkPath));
			}
		}
		String mimeType = "application/vnd.android.package-archive";
		String action = "android.intent.action.SEND";

		// Uses the same MIME type, action and exclusions as queryShareActivities, so
		// hasShareTargets reflects what this chooser would offer.
		FeedbackReport feedbackReport = new FeedbackReport();
		feedbackReport.subject = subject;
		feedbackReport.text = text;
		feedbackReport.chooserTitle = title;
		feedbackReport.mimeType = mimeType;
		feedbackReport.action = action;
		feedbackReport.excludedPackages = getExcludedPackages(context);

		ArrayList<Uri> attachments = new ArrayList<>();
		attachments.add(uri);
		attachments.trimToSize();
		feedbackReport.attachments = attachments;
		feedbackReport.emailAddresses = null;

		try {
			Intent intent = UiUtils.createChooserIntentIfAny(context, feedbackReport);
			if (intent != null) {
				// Needed for a content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			LogHelper.log("SHARE_APP_SDK", 5, "ShareAppHelper: Exception:" + e);
		}
	}

	/**
	 * Finds this app's own launcher activity and returns its publicSourceDir, which is the
	 * installed APK. If the app has no launcher activity, it returns "", and callers then build
	 * Files and URIs from an empty path.
	 */
	private static String getApkFilePath2( Context context )
	{
		Intent it = new Intent( "android.intent.action.MAIN", null );
		it.addCategory( "android.intent.category.LAUNCHER" );

		String apkPath = "";

		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities( it, 0 );

		for ( ResolveInfo resolveInfo : launchers )
		{
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			if ( !packageName.equals( context.getPackageName() ) )
			{
				continue;
			}
			// apkPath is "" before this line, so the concatenation yields publicSourceDir
			// unchanged. The break keeps it from appending a second match.
			apkPath = apkPath + resolveInfo.activityInfo.applicationInfo.publicSourceDir;
			break;
		}

		LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: getApkFilePath(): path: " + apkPath );
		return apkPath;
	}

	/**
	 * Returns the absolute path of the copied APK only when that file exists. It returns null when
	 * the file is missing or the label is blank, which tells callers to fall back to the installed
	 * APK.
	 */
	private static String getApkFilePathOnSDCard2( Context context )
	{
		LogHelper.log( "SHARE_APP_SDK", 3, "ShareAppHelper: getApkFilePathOnSDCard()" );
		String result = null;

		String internalPath = StorageUtils.getInternalStoragePath( context );

		String appLabel = getAppLabel( context, context.getPackageName() );
		if ( (appLabel != null) && (appLabel.trim().length() >= 1) )
		{
			String folderName = appLabel.replace( " ", "" );
			String shareDirPath = internalPath + StorageFile.separator + folderName + "FileShare";
			String apkPath = new StorageFile( shareDirPath ).getAbsolutePath() + StorageFile.separator + folderName + ".apk";
			StorageFile storageFile = new StorageFile( apkPath );
			if ( storageFile.exists() )
			{
				LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: Return copy apk path: " + storageFile.getAbsolutePath() );
				result = storageFile.getAbsolutePath();
			}
			else
			{
				LogHelper.log( "SHARE_APP_SDK", 5, "ShareAppHelper: Returning apk copy path=null, as does not exist!" );
			}
		}
		return result;
	}

	private static List<ResolveInfo>
	queryShareActivities( Context context )
	{
		// Fills only the fields needed to resolve share activities. Subject, text and attachments
		// are left unset.
		FeedbackReport message = new FeedbackReport();
		message.mimeType = "application/vnd.android.package-archive";
		message.action = "android.intent.action.SEND";
		message.excludedPackages = getExcludedPackages(context);
		return UiUtils.queryShareActivities( context, message );
	}

	/**
	 * Package list passed to UiUtils as excluded packages. The com.google.android.gm package is added
	 * only when installed and isGmailVersionSupported returns false.
	 */
	private static ArrayList<String>
	getExcludedPackages( Context context )
	{
		// The "bluetooth" and "com.mobisystems" entries mirror the filters in startShareIntent, so
		// the Bluetooth and WiFi Direct handlers do not also show up among the other apps. This
		// app's own package is excluded as well.
		ArrayList<String> packages = new ArrayList<>();
		packages.add( "com.bratavio" );
		packages.add( context.getPackageName() );
		packages.add( "com.android.bluetooth" );
		packages.add( "bluetooth" );
		packages.add( "com.sec.android.app.FileShareClient" );
		packages.add( "com.mobisystems" );
		if ( AppUtils.isAppInstalled( context, "com.google.android.gm" ) &&
			!UiUtils.isGmailVersionSupported( context ) )
		{
			LogHelper.log( "SHARE_APP_SDK", 1, "ShareAppHelper: GMAIL version supported" );
			packages.add( "com.google.android.gm" );
		}
		packages.trimToSize();
		return packages;
	}

	/**
	 * Returns the application label, or "" when the package is not found.
	 */
	private static String
	getAppLabel( Context appContext, String packageName )
	{
		String label = "";
		PackageManager packageManager = appContext.getPackageManager();
		try
		{
			// NameNotFoundException leaves label as "", which the callers treat as a blank label.
			label = packageManager.getApplicationLabel( packageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA ) ).toString();
		}
		catch ( PackageManager.NameNotFoundException localNameNotFoundException )
		{
			// Unexpected error.
		}
		return label;
	}
}
