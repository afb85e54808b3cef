/*
 * Collects the app's log files, device details and account details, and packages them as
 * attachments for a support email. A lazily created singleton works out every source and
 * destination path once, in its constructor. copyLogFiles copies internal logs to the external log
 * directory and moves matching crash files from the internal cache to the external cache.
 * createLogEmailIntent then rewrites the information file, dumps logcat, copies ANR traces and
 * gathers the external copies into one send intent, so it depends on copyLogFiles having run
 * first. deleteLogFiles removes every tracked path, and scheduleLogDeletion hands this instance to
 * a one-shot Timer task.
 */
package com.bratavio.platform.crashlog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logcat.reader.LogcatException;
import com.bratavio.lib.logcat.reader.LogcatReader;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.utils.ProductKeyFormatter;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogManager {
	/**
	 * Created on the first successful getInstance call and never reset, so all paths stay fixed
	 * for the life of the process.
	 */
	private static LogManager instance = null;
	/**
	 * The main log paths are static but assigned in the constructor, so they stay null until
	 * getInstance has built the instance once.
	 */
	public static String fonetasticLogPath;
	public static String fonetasticBakPath;
	public String tracesPath;
	public String informationPath;
	public String externalFonetasticLogPath;
	public String externalFonetasticBakPath;
	public String externalInformationPath;
	public static File sdDirectory = null;
	public static File logDirectory = null;
	public String actmodLogSourcePath;
	public String externalActmodLogPath;
	private String cloudScanApiSourcePath ;
	private String externalCloudScanApiLogPath ;
	private String modQhUpdSourcePath ;
	private String externalModQhUpdLogPath ;
	public String logcatDumpPath;
	public File externalCacheDir;
	/**
	 * Only buildSupportEmailBody reads this, to pick "Tablet" or "Phone" labels. It defaults to
	 * false, so the labels read "Phone" unless a caller sets it.
	 */
	public boolean isTablet = false;
	/**
	 * Holds the timer from the latest scheduleLogDeletion call, and cancelDeletionTimer acts only
	 * on that timer.
	 */
	Timer deletionTimer = null;


	/**
	 * File names are appended straight onto the StorageUtils directory paths, so those paths must
	 * end with a separator. Each internal source is paired with a same-named copy in the external
	 * log directory.
	 */
	private LogManager() {
		Context applicationContext = ApplicationManager.getAppContext();
		// The main log and its backup live in a "log" subdirectory of internal storage, which
		// copyLogFiles and ensureLogFile create when it is missing.
		fonetasticLogPath = StorageUtils.getInternalDirPath(applicationContext) + "log" + File.separator + "Fonetastic.log";
		fonetasticBakPath = StorageUtils.getInternalDirPath(applicationContext) + "log" + File.separator + "Fonetastic.bak";
		informationPath = StorageUtils.getInternalFilePath(applicationContext, "information.txt");
		externalFonetasticLogPath = StorageUtils.getExternalLogDirPath(applicationContext) + "Fonetastic.log";
		externalFonetasticBakPath = StorageUtils.getExternalLogDirPath(applicationContext) + "Fonetastic.bak";
		externalInformationPath = StorageUtils.getExternalLogDirPath(applicationContext) + "information.txt";
		logcatDumpPath = StorageUtils.getExternalLogDirPath(applicationContext) + "logcatdump.log";
		tracesPath = StorageUtils.getExternalLogDirPath(applicationContext) + "traces.txt";
		// The Android API returns null here when external storage is unavailable, which is why
		// createLogEmailIntent checks this field before listing it.
		externalCacheDir = applicationContext.getExternalCacheDir();
		actmodLogSourcePath =StorageUtils.getInternalSubdirFilePath(applicationContext, "actmod.log","register");
		externalActmodLogPath = StorageUtils.getExternalLogDirPath(applicationContext) + "actmod.log";
		cloudScanApiSourcePath =StorageUtils.getInternalFilePath(applicationContext, "cloudscanapi.log");
		externalCloudScanApiLogPath = StorageUtils.getExternalLogDirPath(applicationContext) + "cloudscanapi.log";
		modQhUpdSourcePath =StorageUtils.getInternalFilePath(applicationContext, "modqhupd.log");
		externalModQhUpdLogPath = StorageUtils.getExternalLogDirPath(applicationContext) + "modqhupd.log";
	}

	/**
	 * If the constructor throws, the exception is swallowed and null is returned, and the next
	 * call tries again.
	 */
	public static LogManager getInstance() {
		try {
			if (instance == null) {
				instance = new LogManager();

			}
		} catch (Exception e) {

		}
		return instance;
	}
	/**
	 * Overwrites each external copy (append is false) only when its source exists. An exception at
	 * any step skips the remaining copies and is logged, but moveCacheFilesToExternal still runs
	 * because it sits outside the try.
	 */
	public void copyLogFiles() {

		try {
			File irsSrc = new File(fonetasticLogPath);
			// Creating an empty main log here means an external copy of it always exists
			// afterwards, which createLogEmailIntent requires.
			if (!irsSrc.exists()) {
				// mkdir creates only the immediate parent, unlike the mkdirs call in
				// ensureLogFile.
				new File(irsSrc.getParent()).mkdir();
				irsSrc.createNewFile();
			}
			File sdPath = new File(StorageUtils.getExternalLogDirPath
					(ApplicationManager.getAppContext()));

			// The destination directory has to exist before any FileOutputStream opens there;
			// otherwise opening throws FileNotFoundException.
			if (sdPath.exists()) {
				LogHelper.log("GENERAL",
						3, "SD Directory exists");
			} else {
				sdPath.mkdirs();
				LogHelper.log("GENERAL",
						3, "SD Directory Created");
			}

			File actmodSrc = new File(actmodLogSourcePath);
			if (actmodSrc.exists()) {
				InputStream is = new FileInputStream(
						actmodSrc);
				// The nested try/finally blocks close both streams even when copyStream throws.
				try {
					OutputStream to = new FileOutputStream(
							externalActmodLogPath, false);
					try {
						copyStream(is, to);
						to.flush();
					} finally {
						to.close();
					}
				} finally {
					is.close();
				}
			}
			// The remaining copies follow the same pattern but close their streams only on the
			// normal path.
			if(new File(fonetasticLogPath).exists()){
				InputStream is = new FileInputStream(
						fonetasticLogPath);
				OutputStream to = new FileOutputStream(
						externalFonetasticLogPath, false);
				copyStream(is, to);
				is.close();
				to.flush();
				to.close();
			}
			if(new File(fonetasticBakPath).exists()){
				InputStream is = new FileInputStream(
						fonetasticBakPath);
				OutputStream to = new FileOutputStream(externalFonetasticBakPath, false);
				copyStream(is, to);
				is.close();
				to.flush();
				to.close();
			}
			if(new File(cloudScanApiSourcePath).exists()){
				InputStream is = new FileInputStream(cloudScanApiSourcePath);
				OutputStream to = new FileOutputStream(externalCloudScanApiLogPath,false);
				copyStream(is, to);
				is.close();
				to.flush();
				to.close();
			}
			if(new File(modQhUpdSourcePath).exists()){
				InputStream is = new FileInputStream(modQhUpdSourcePath);
				OutputStream to = new FileOutputStream(externalModQhUpdLogPath,false);
				copyStream(is, to);
				is.close();
				to.flush();
				to.close();
			}
		} catch (Exception e) {
			LogHelper.log("GENERAL",
					5, "QhLogManager::copyLogFiles(): "+e.getMessage());
		}
		moveCacheFilesToExternal();
	}

	/**
	 * Moves each internal-cache file that CrashLogFilter accepts into the external cache under the
	 * same name. The original is deleted only after the copy returns. A failure on one file is
	 * logged and the loop goes on, while a failure outside the per-file block ends the whole move.
	 */
	private void moveCacheFilesToExternal(){
		try
		{
			Context context = ApplicationManager.getInstance().getContext();
			File internal = context.getCacheDir();
			File external = context.getExternalCacheDir();
			File[] cacheFiles = internal.listFiles(new CrashLogFilter(this));
			// listFiles returns null when the directory can't be listed, so the null check covers
			// both that case and an empty cache.
			if (cacheFiles != null && cacheFiles.length > 0) {
				for (File f : cacheFiles) {
					String fileName = f.getName();
					File newFile = new File(external, fileName);
					try {
						FileInputStream is = new FileInputStream(f);
						FileOutputStream os = new FileOutputStream(newFile);
						StreamUtils.copy(is, os);
						// The original modification time is kept because createLogEmailIntent
						// picks the newest crash file by lastModified.
						newFile.setLastModified(f.lastModified());
						f.delete();
					} catch (IOException e) {
						LogHelper.log("GENERAL", 4,
								"Coudl not copy file " + fileName, e);
					}
				}
			}
		}catch(Exception e) {
			LogHelper.log("GENERAL",
					5, e.getMessage());

		}

	}

	/**
	 * Copies until read returns -1 and writes only len bytes per pass. For example, a 2500-byte
	 * source goes out as 1024, 1024 and 452 bytes. It neither flushes nor closes; callers do both.
	 */
	private void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[1024];
		while (true) {
			int len = in.read(buf);
			if (len == -1) {
				break;
			}
			out.write(buf, 0, len);
		}
	}

	/**
	 * Creates the main log and any missing parent directories. Every exception is ignored, so a
	 * caller can't tell whether the file exists afterwards.
	 */
	public void ensureLogFile() {
		try {
			File irsSrc = new File(fonetasticLogPath);
			if (irsSrc != null && !irsSrc.exists()) {
				irsSrc.getParentFile().mkdirs();
				irsSrc.createNewFile();
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Writes one application label per line under a header. On failure, "Unknown" is appended
	 * after whatever labels were already written.
	 */
	public String getInstalledApplicationsDetails() {

		StringBuilder sb = new StringBuilder();
		sb.append("Installed Application: \n______________________ \n");
		try {

			Context context = ApplicationManager.getInstance().getContext();
			final PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {

				sb.append(packageInfo.applicationInfo.loadLabel(pm)
						.toString());
				sb.append("\n");
			}
			sb.append("\n\n");
		} catch (Exception e) {
			sb.append("Unknown\n\n");
			LogHelper.log("GENERAL",
					5, " ", e);
		}
		return sb.toString();
	}

	/**
	 * Reads only the first line of /proc/meminfo and keeps its second and third
	 * whitespace-separated tokens. For example, "MemTotal:  3841236 kB" gives "3841236 kB". Only
	 * IOException is caught: an empty or short first line throws out of this method, and the catch
	 * in getDeviceDetails handles it.
	 */
	public String getMemoryInfo() {
		String memInfo = "Unknown";
		String result="";
		try {
			FileReader fstream = new FileReader("/proc/meminfo");
			BufferedReader in = new BufferedReader(fstream, 8192);
			String line = in.readLine();
			String[] tokens = line.split("\\s+");
			result = tokens[1] + " " + tokens[2];
			memInfo = result;

			in.close();
		} catch (IOException e) {
		}
		return memInfo;
	}

	/**
	 * Asks for at most 50 running services and appends each class name. On newer Android versions
	 * the platform returns only the caller's own services.
	 */
	public String getRunningServicesDetails() {
		StringBuilder sb = new StringBuilder();
		sb.append("Services on the mobile: \n_______________________ \n");

		try {
			final ActivityManager am = (ActivityManager) ApplicationManager.getInstance()
					.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningServiceInfo> services = am
					.getRunningServices(50);

			for (ActivityManager.RunningServiceInfo info : services) {

				sb.append(info.service.getClassName());
				sb.append("\n");
			}

		} catch (Exception e) {
			sb.append("Unknown");
		}
		return sb.toString();
	}

	/**
	 * Deletes the internal and external copies of every tracked path. deleteFile catches its own
	 * exceptions, so every delete is attempted even if an earlier one fails. Crash files in the
	 * external cache are not among them.
	 */
	public void deleteLogFiles() {
		try {
			deleteFile(fonetasticLogPath);
			deleteFile(externalFonetasticLogPath);
			deleteFile(fonetasticBakPath);
			deleteFile(externalFonetasticBakPath);
			deleteFile(informationPath);
			deleteFile(externalInformationPath);
			deleteFile(logcatDumpPath);
			deleteFile(actmodLogSourcePath);
			deleteFile(externalActmodLogPath);
			deleteFile(tracesPath);
			deleteFile(cloudScanApiSourcePath);
			deleteFile(externalCloudScanApiLogPath);
			deleteFile(modQhUpdSourcePath);
			deleteFile(externalModQhUpdLogPath);

		} catch (Exception e) {
			LogHelper.log("GENERAL",
					5, " ", e);
		}
	}

	/**
	 * Returns true only when the file existed and was deleted; a missing file gives false.
	 */
	private boolean deleteFile(String aFile) {
		boolean flag = false;
		try {
			File file = new File(aFile);
			if (file != null && file.exists()) {
				flag = file.delete();
			}
		} catch (Exception e) {
			LogHelper.log("GENERAL",
					5, " ", e);
		}
		return flag;
	}

	/**
	 * cancel drops the pending task and purge clears it from the timer's queue. The field keeps
	 * the cancelled timer, which can't take new tasks, so scheduleLogDeletion always builds a
	 * fresh one.
	 */
	public void cancelDeletionTimer() {
		if(deletionTimer!=null){
			LogHelper.log("ACTIVATION",
					1, "Reseting log file deletion timer.");
			deletionTimer.cancel();
			deletionTimer.purge();
		}
	}

	/**
	 * Schedules the log file deletion after 5 minutes.
	 */
	public void scheduleLogDeletion() {
		// Each call replaces the field without cancelling the previous timer. Call
		// cancelDeletionTimer first so only one deletion stays pending.
		LogHelper.log("ACTIVATION",
				1, "Starting timer log file deletion timer");
		deletionTimer = new Timer();
		TimerTask task = new DeletionTask(this);
		deletionTimer.schedule(task, 5*60*1000);
	}

	/**
	 * Creates an intent for emailing the log files and device details to support.
	 *
	 * @param subject subject passed on to the feedback report
	 * @return the intent, or null if a required attachment is missing or an error occurred
     */
	public Intent createLogEmailIntent(String subject) {
		Context applicationContext = ApplicationManager.getAppContext();

		Intent returnValue = null;
		try {
			// The subject becomes the app name plus "_LOGS: " plus the user name, or
			// "Unregistered!" when the build is not activated on the server.
			StringBuilder fileNamePrefix = new StringBuilder();
			fileNamePrefix.append(ApplicationManager.getInstance()
					.getAppContext().getString(
							AnalyticsStrings.app_name));
			fileNamePrefix.append("_LOGS: ");

			if (ApplicationManager.getInstance()
					.getBuildInfo().isActivatedOnServer()) {
				fileNamePrefix.append(ApplicationManager
						.getInstance().getBuildInfo()
						.getUserName());
			} else {
				fileNamePrefix.append("Unregistered!");
			}

			ArrayList<Uri> attachmentsList = new ArrayList<Uri>();
			// The information file is rewritten before the check below, so the attachment reflects
			// the current state.
			writeInformationFile();

			File irsInfoFile = new File(externalInformationPath);

			String mailBody;

			// information.txt and the main log are mandatory: if either is missing or unreadable,
			// null is returned and nothing else is collected.
			if (irsInfoFile.exists() && irsInfoFile.canRead()) {
				attachmentsList.add(Uri.fromFile(irsInfoFile));
			} else {
				LogHelper.log("LOGGER", 5,
						"Attachment error for information.txt");
				return returnValue;
			}

			// This reads the external copy, which exists only after copyLogFiles has run.
			File irsLog = new File(StorageUtils.getExternalLogDirPath(applicationContext)+ "Fonetastic.log");
			if (irsLog.exists() && irsLog.canRead()) {
				attachmentsList.add(Uri.fromFile(irsLog));
			} else {
				LogHelper.log("LOGGER", 5,
						"Attachment error for mobsec.log");
				return returnValue;
			}

			// The backup log is optional and is attached whenever it exists.
			File irsBakLog = new File(StorageUtils.getExternalLogDirPath(applicationContext)+ "Fonetastic.bak");
			if (irsBakLog.exists()) {
				attachmentsList.add(Uri.fromFile(irsBakLog));
			}

			// logcat dump
			File irsLogcatLog = new File(logcatDumpPath);
			// Logcat is dumped fresh into logcatDumpPath on each call. A failed dump deletes the
			// file, so it drops out of the attachments.
			dumpLogcat(irsLogcatLog);
			if (irsLogcatLog.exists() && irsLogcatLog.canRead()) {
				attachmentsList.add(Uri.fromFile(irsLogcatLog));
			}

			File tracesLog = new File(tracesPath);
			// copyAnrTraces deletes the destination when new traces belong to another process, so
			// that file is attached only for this package.
			copyAnrTraces(tracesLog);
			if (tracesLog.exists() && tracesLog.canRead()) {
				attachmentsList.add(Uri.fromFile(tracesLog));
			}

			// The remaining module logs are optional: a missing one is logged and skipped without
			// aborting.
			File irsActModLog = new File(StorageUtils.getExternalLogDirPath(applicationContext)+"actmod.log");
			if (irsActModLog.exists() && irsActModLog.canRead()) {
				attachmentsList.add(Uri.fromFile(irsActModLog));
			} else {
				LogHelper.log("LOGGER", 5,
						"Attachment error for actmod.log");
			}

				File irscloudScanModLog = new File(StorageUtils.getExternalLogDirPath(applicationContext)+"cloudscanapi.log");
			if (irscloudScanModLog.exists() && irscloudScanModLog.canRead()) {
				attachmentsList.add(Uri.fromFile(irscloudScanModLog));
			} else {
				LogHelper.log("LOGGER", 5,
						"Attachment error for cloudscanapi.log");
			}

			File irsmodqhupdModLog = new File(StorageUtils.getExternalLogDirPath(applicationContext)+"modqhupd.log");
			if (irsmodqhupdModLog.exists() && irsmodqhupdModLog.canRead()) {
				attachmentsList.add(Uri.fromFile(irsmodqhupdModLog));
			} else {
				LogHelper.log("LOGGER", 5,
						"Attachment error for modqhupd.log");
			}

			File[] logFiles = null;

			File externalCache = externalCacheDir;

			if (externalCache != null)
			  logFiles = externalCache.listFiles(new CrashFileFilter(this));

			// Only the newest crash file is attached. The scan keeps the largest lastModified
			// value, and because the comparison is strict, ties go to the earlier entry. For
			// example, timestamps 100, 300 and 300 select the second file.
			if (logFiles != null && logFiles.length > 0) {
				File latestLogFile = logFiles[0];
				long lastModified = latestLogFile.lastModified();
				for (int i = 1; i < logFiles.length; i++) {
					File file = logFiles[i];
					long fileModified = file.lastModified();
					if (lastModified < fileModified) {
						lastModified = fileModified;
						latestLogFile = file;
					}
				}

				if (latestLogFile.exists() && latestLogFile.canRead()) {
					attachmentsList.add(Uri.fromFile(latestLogFile));
				}
			}

			mailBody = buildSupportEmailBody();

			String commaSeperatedAddresses = ServerUrls
					.getSupportEmailUrl();
			// The support address from ServerUrls becomes the only element of the emailAddresses
			// array.
			String categories[] = { commaSeperatedAddresses };

			Uri[] fileArray = new Uri[attachmentsList.size()];
			for (int i = 0; i < attachmentsList.size(); i++) {
				fileArray[i] = attachmentsList.get(i);
			}

			// One package is excluded from the chooser through excludedPackages.
			ArrayList<String> recipientsList = new ArrayList<String>(1);

			recipientsList.add("com.bratavio");

			FeedbackReport data = new FeedbackReport();

			data.subject = fileNamePrefix.toString();
			data.text = mailBody;
			data.chooserTitle = subject;
			data.mimeType = "text/plain";
			// SEND_MULTIPLE is used because the report carries several attachments alongside the
			// text body.
			data.action = "android.intent.action.SEND_MULTIPLE";
			data.excludedPackages = recipientsList;
			data.attachments = attachmentsList;
			data.emailAddresses = categories;

			returnValue = UiUtils.createChooserIntentIfAny(
					applicationContext, data);
		} catch (Exception e) {
			LogHelper.log("GENERAL",5,  " ", e);
			Thread.currentThread().getStackTrace();
		}
		return returnValue;
	}

	/**
	 * Builds the greeting, OS and model, app version, database date, formatted product key,
	 * license dates, build type, a space for issue details, and the disclaimer strings. An
	 * exception stops the appending, but the partial body is still returned.
	 */
	private String buildSupportEmailBody() {
		StringBuilder mailBuilder = new StringBuilder();
		boolean isRegistered = StateUpdater.isFlagSet(1L);
		mailBuilder.append("Hello Technical Support,");
		mailBuilder.append("\n");
		mailBuilder.append("\n");
		mailBuilder.append("Following are the ");
		mailBuilder.append(ApplicationManager.getInstance().getAppContext()
				.getString(AnalyticsStrings.app_name));
		mailBuilder.append(" and device details.");
		mailBuilder.append("\n");
		mailBuilder.append("\n");
		try {
			mailBuilder.append(isTablet ? "Tablet OS: " : "Phone OS: ");
			mailBuilder.append(android.os.Build.VERSION.RELEASE);
			mailBuilder.append("\n");
			mailBuilder.append(isTablet ? "Tablet Model: " : "Phone Model: ");
			mailBuilder.append(android.os.Build.MODEL);
			mailBuilder.append("\n");
			mailBuilder.append(ApplicationManager.getInstance()
					.getAppContext().getString(
							AnalyticsStrings.app_name));
			mailBuilder.append(" Version: ");
			mailBuilder.append(AppUtils.getVersionName(
					ApplicationManager.getAppContext(),
					ApplicationManager.getAppContext()
							.getPackageName()));
			mailBuilder.append("\n");
			mailBuilder.append("Virus Database Date: ");
			// Two different checks gate these fields: the StateUpdater flag decides the database
			// date, while isActivatedOnServer decides the product key and license lines.
			if (isRegistered) {
				mailBuilder.append(DateTimeUtils.format(
						ScanUtil.getVirusDatabaseDate(), "dd/MM/yyyy"));
			} else{
				mailBuilder.append("Unregistered");
				}
			mailBuilder.append("\n");
			mailBuilder.append("Product Key: ");

			if (ApplicationManager.getInstance()
					.getBuildInfo().isActivatedOnServer()) {
				if (ApplicationManager.getInstance()
						.getBuildInfo().isTrial()) {
					mailBuilder.append("This is a trial copy.");
				} else {
					String key;
					// A feature flag picks whether the key comes from the build info's product key
					// or from the build number.
					if (FeatureFlags.useLicenseProductKey()) {
						key = ApplicationManager.getInstance().getBuildInfo()
								.getProductKey();
					} else {
						key = ApplicationManager.getInstance()
								.getBuildNumber();
					}
					// The key goes into an editable and is read back from the same object, so the
					// text that appears is whatever afterTextChanged leaves in it.
					SpannableStringBuilder editable = new SpannableStringBuilder(
							key);
					ProductKeyFormatter productKeyFormatter = new ProductKeyFormatter(
							
							null);
					productKeyFormatter.afterTextChanged(editable);

					mailBuilder.append(editable.toString());
				}
			} else {
				mailBuilder.append("Unregistered!");
			}
			mailBuilder.append("\n");

			if (ApplicationManager.getInstance()
					.getBuildInfo().isActivatedOnServer()) {
				mailBuilder.append("License Valid till: ");
				mailBuilder.append(ApplicationManager
						.getInstance().getFormattedBuildDate());
				mailBuilder.append("\n");
			}

			// The premium expiry line appears only in isAdvanceFdn builds whose build info reports
			// active.
			if (FeatureFlags.isAdvanceFdn()) {
				if (ApplicationManager.getInstance()
						.getBuildInfo()
						.isActive()) {
					mailBuilder.append("Premium Features Valid till: ");
					mailBuilder
							.append(ApplicationManager
									.getInstance()
									.getFormattedReleaseDate());
					mailBuilder.append("\n");
				}
			}
			mailBuilder.append("Build Type: ");
			mailBuilder.append(getBuildTypeName());
			mailBuilder.append("\n");
			mailBuilder.append("\n");
			mailBuilder.append("\n");
			mailBuilder.append("Please enter issue details here: ").append("\n").append("\n").append("\n").append("\n");
			mailBuilder.append(ApplicationManager.getInstance().getAppContext().getString(AnalyticsStrings.disclaimer_design)).append("\n");
			mailBuilder.append(ApplicationManager.getInstance().getAppContext().getString(AnalyticsStrings.disclaimer_text)).append("\n").append("\n");
			mailBuilder.append(ApplicationManager.getInstance().getAppContext().getString(AnalyticsStrings.disclaimer_content)).append("\n");
			mailBuilder.append(ApplicationManager.getInstance().getAppContext().getString(AnalyticsStrings.disclaimer_design));

		} catch (Exception e) {
			LogHelper.log("GENERAL",
					5, " ", e);
		}
		return mailBuilder.toString();
	}

	/**
	 * Maps the copy-type character to a tier name, then appends " - " and a distribution name.
	 * 'S', 'R' and 'Q' return "Not Applicable" with no suffix. For example, 'N' in a market build
	 * gives "Advanced - Market", and an unlisted character gives "Unknown - ...".
	 */
	private String getBuildTypeName() {
		StringBuilder mailBuilder = new StringBuilder();
		char builderType = ApplicationManager.getInstance()
				.getBuildInfo().getProductCopyType();

		switch (builderType) {
		case 'M':
			mailBuilder.append("Basic");
			break;
		case 'N':
			mailBuilder.append("Advanced");
			break;
		case 'P':
			mailBuilder.append("Enterprise");
			break;
		case 'K':
		case 'T':
		case 'U':
		case 'V':
			mailBuilder.append("Fonetastic");
			break;
		case 'S':
		case 'R':
		case 'Q':
			mailBuilder.append("Not Applicable");
			return mailBuilder.toString();
		default:
			mailBuilder.append("Unknown");
		}

		mailBuilder.append(" - ");

		// The flags are checked in order and the first true one wins, so a build that is both a
		// market build and paid reports "Market".
		if (FeatureFlags.isMarketBuild()) {
			mailBuilder.append("Market");
		} else if (FeatureFlags.isAdvanceFdn()) {
			mailBuilder.append("Free");
		} else if (FeatureFlags.isAdvancePaid()) {
			mailBuilder.append("Paid");
		} else if (FeatureFlags.isFpInternet()) {
			mailBuilder.append("Multi Device Internet");
		} else if (FeatureFlags.isFpTotal()) {
			mailBuilder.append("Multi Device Total");
		} else {
			mailBuilder.append("Unknown");
		}

		return mailBuilder.toString();
	}

	/**
	 * Deletes and recreates the external information file, then writes the user, device,
	 * application and service sections, each followed by a blank line. A failure part-way is
	 * logged and can leave a partial file that createLogEmailIntent still attaches.
	 */
	private void writeInformationFile() {

		OutputStreamWriter out = null;
		FileOutputStream fob = null;
		try {

			File file = new File(externalInformationPath);
			if (file != null) {
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				fob = new FileOutputStream(file, false);

				out = new OutputStreamWriter(fob);
				out.write(getUserDetails());
				out.write("\n");
				out.write(getDeviceDetails());
				out.write("\n");
				out.write(getInstalledApplicationsDetails());
				out.write("\n");
				out.write(getRunningServicesDetails());
				out.write("\n");
				out.flush();
				out.close();
				fob.close();
			}

		} catch (Exception e) {
			try {
				out.flush();
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				fob.close();
			} catch (Exception ex) {
			}
			LogHelper.log("GENERAL",
					5, " ", e);
		}

	}

	/**
	 * Writes labelled lines for manufacturer, model, OS release, external storage size, RAM,
	 * telephony identifiers and Wi-Fi MAC, then three values from LicenseManager2. Any exception
	 * appends "Unknown" after the lines already written.
	 */
	private String getDeviceDetails() {
		StringBuilder sb = new StringBuilder();
		sb.append("Device Details: \n_______________ \n");
		LicenseManager2 licenseManager;

		try {

			sb.append("Vendor Name: ");
			sb.append(Build.MANUFACTURER);
			sb.append("\n");

			sb.append("Model: ");
			sb.append(Build.MODEL);
			sb.append("\n");

			sb.append("Firmware Version: ");
			sb.append(Build.VERSION.RELEASE);
			sb.append("\n");

			sb.append("SDCard size: ");
			// Storage size is queried only while external storage is mounted; otherwise the line
			// reads "Not Available".
			if (StorageUtils.isExternalStorageMounted()) {
				sb.append(StorageUtils.getExternalTotalBytes());
				sb.append(" bytes");
			} else {
				sb.append("Not Available");
			}
			sb.append("\n");

			sb.append("RAM size: ");
			sb.append(getMemoryInfo());
			sb.append("\n");

			sb.append("IMEI Number: ");
			sb.append(TelephonyInfo.getInstance(
					ApplicationManager.getAppContext())
					.getImei1());
			sb.append("\n");

			sb.append("SIM Number: ");
			sb.append(TelephonyInfo.getInstance(
					ApplicationManager.getAppContext())
					.getImsi1());
			sb.append("\n");

			sb.append("WiFi MAC ID: ");
			sb.append(DeviceInfo
					.getWifiMacAddress(ApplicationManager.getAppContext()));
			sb.append("\n");

			licenseManager = LicenseManager2.getInstance();
			sb.append("IMEI Number Saved: ");
			sb.append(licenseManager.getCustomerId());
			sb.append("\n");

			sb.append("SIM Number Saved: ");
			sb.append(licenseManager.getLicenseCode());
			sb.append("\n");

			sb.append("WiFi MAC ID Saved: ");
			sb.append(licenseManager.getActivationCode());
			sb.append("\n");
			sb.append("\n");

		} catch (Exception e) {
			sb.append("Unknown\n\n");
			LogHelper.log("GENERAL",
					5, " ", e);
		}
		return sb.toString();
	}

	/**
	 * Most of the fields depend on the StateUpdater flag. An unregistered copy gets placeholder
	 * name and key text and no expiry or FCM ID lines, but build type, version and database date
	 * lines still follow.
	 */
	private String getUserDetails() {

		StringBuilder sb = new StringBuilder();
		sb.append("User Details:\n_____________\n");
		boolean isRegistered = StateUpdater
				.isFlagSet(1L);
		try {
			sb.append("UserName: ");
			if (isRegistered) {
				sb.append(ApplicationManager.getInstance()
						.getBuildInfo().getUserName());
			} else {
				sb.append("Unregistered!");
			}
			sb.append("\n");
			sb.append("Product Key: ");
			if (isRegistered) {
				String key;
				if (FeatureFlags.useLicenseProductKey()) {
					key = ApplicationManager.getInstance().getBuildInfo()
							.getProductKey();
				} else {
					key = ApplicationManager.getInstance()
							.getBuildNumber();
				}
				SpannableStringBuilder editable = new SpannableStringBuilder(
						key);
				ProductKeyFormatter productKeyFormatter = new ProductKeyFormatter(
						
						null);
				productKeyFormatter.afterTextChanged(editable);

				sb.append(editable.toString());
			} else {
				sb.append("Un-registered!");
			}
			sb.append("\n");

			// isAdvanceFdn builds show either the premium expiry date or a free-copy note,
			// depending on isActive; other builds show the build expiry date instead.
			if (isRegistered) {
				if (FeatureFlags.isAdvanceFdn()) {
					if (ApplicationManager.getInstance()
							.getBuildInfo()
							.isActive()) {
						sb.append("\n");
						sb.append("Premium Features Valid till: ");
						sb.append(ApplicationManager
								.getInstance()
								.getFormattedReleaseDate());
						sb.append("\n");
					} else {
						sb.append("\n");
						sb.append("This is a free copy. ");
						sb.append("\n");
					}
				} else {
					sb.append("Expiry Date: ");
					sb.append(ApplicationManager.getInstance()
							.getFormattedBuildDate());
					sb.append("\n");
				}

				sb.append("GCM ID: ");
				sb.append(FcmRegistrationFacade.getFcmId(ApplicationManager.getAppContext()));
				sb.append("\n");
			}

			sb.append("Build Type: ");
			sb.append(getBuildTypeName());
			sb.append("\n");
			sb.append(ApplicationManager.getInstance()
					.getAppContext().getString(
							AnalyticsStrings.app_name));
			sb.append("\n");
			sb.append("Version: ");
			sb.append(AppUtils.getVersionName(
					ApplicationManager.getAppContext(),
					ApplicationManager.getAppContext()
							.getPackageName()));
			sb.append("\n");

			sb.append("Virus Database Date: ");
			if (isRegistered) {
				sb.append(DateTimeUtils.format(
						ScanUtil.getVirusDatabaseDate(), "dd/MM/yyyy"));
			} else{
				sb.append("Unregistered");
			}
			sb.append("\n\n");

		} catch (Exception e) {
			sb.append("Unknown");
			LogHelper.log("GENERAL",
					5, " ", e);
		}
		return sb.toString();
	}

	/**
	 * The logger wraps a stream that truncates the destination and is given to LogcatReader as its
	 * listener before dump runs. If the file can't be opened, nothing is written and the stale
	 * file is left in place.
	 */
	private void dumpLogcat(File destination) {
		try {
			OutputStreamLogger targetLogger = new OutputStreamLogger(this,
					new FileOutputStream(destination));
			LogcatReader logcatReader = new LogcatReader();
			logcatReader.setListener(targetLogger);
			logcatReader.dump();
		} catch (FileNotFoundException e) {
		} catch (Exception e) { // LogcatException, which LogcatReader throws undeclared
			destination.delete();
		}
	}

	/**
	 * Uses the system traces file's modification time as a change marker, stored in default
	 * SharedPreferences. When the file is missing, lastModified returns 0, which equals the
	 * default, so nothing happens. For example, a stored value of 0 and a file time of 5000
	 * triggers processing and stores 5000; an unchanged file afterwards is skipped and the earlier
	 * destination stays as it is.
	 */
	private void copyAnrTraces(File destination) {
		final String TRACES_TXT_PATH = "/data/anr/traces.txt";
		final String ANR_TIMESTAMP_KEY = "/data/anr/traces/txt:timestamp";

		File file =  new File(TRACES_TXT_PATH);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext());


		boolean shouldCopy = false;
		long thisTimestamp = file.lastModified();
		long lastTimestamp = preferences.getLong(ANR_TIMESTAMP_KEY, 0);

		if(thisTimestamp != lastTimestamp){
			//Check if traces is for this package name
			try{
				String currentPackageName = ApplicationManager.getAppContext().getPackageName();
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				// Only the first line containing "Cmd line" is checked. If it names this package,
				// the copy goes ahead; if no such line exists, shouldCopy stays false and the
				// destination is deleted.
				String curLine = in.readLine();
				while(curLine!=null){
					if(curLine.contains("Cmd line")){
						if(curLine.contains(currentPackageName)){
							shouldCopy = true;
						}
						break;
					}
					curLine = in.readLine();
				}
				in.close();

			}catch(IOException e){
				LogHelper.log("LOGGER", 4, "reading traces.txt "+e.toString());
			}

			if(shouldCopy){
				try{
					StreamUtils.copy(new FileInputStream(file), new FileOutputStream(destination));
				}catch(Exception e){
					LogHelper.log("LOGGER", 4, "copying traces.txt "+e.toString());
				}
			}else{
				//Traces is for some other package
				destination.delete();
			}

			//Update the prefs..
			preferences.edit().putLong(ANR_TIMESTAMP_KEY, thisTimestamp).commit();
		}
	}
}
