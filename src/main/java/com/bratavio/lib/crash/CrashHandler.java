/*
 * Registers itself as the process-wide default uncaught exception handler, builds a plain-text
 * crash report and saves it to a cache file, then calls the handler that was the default before
 * construction. Application info and both cache directories are captured once in the constructor.
 * Device info, the stack trace and, for resource errors, memory stats and a heap dump are gathered
 * only when a crash happens. The report goes to the external cache directory when external storage
 * is mounted, and to the internal cache directory otherwise.
 */
package com.bratavio.lib.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.Surface;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.lib.storage.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Custom exception handler to collect stack traces.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	// The previous default exception handler.
	private Thread.UncaughtExceptionHandler defaultHandler;
	// General application information.
	private String __appInfo;
	// The cache directory.
	private File cacheDir;
	// The external cache directory, used while external storage is mounted.
	private File externalCacheDir;
	// The application context.
	private Context context;

	/** Create a new crash handler and register it as the default one. */
	public CrashHandler(final Context context) {
		this.context = context;
		// The previous handler must be read before the registration below replaces it; reading it
		// afterwards would return this object, and uncaughtException would end up calling itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Computed once here, so at crash time the report needs no package manager query.
		__appInfo = getAppInfo(context);
		cacheDir = context.getCacheDir();
		externalCacheDir = context.getExternalCacheDir();

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	// Returns general application config information.
	private String getAppInfo(final Context context) {
		String text = "";
		PackageInfo packageInfo;

		try {
			final PackageManager manager = context.getPackageManager();
			packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the application section is an empty string, but the
			// rest of the report is still built.
			return text;
		}

		final StringBuilder info = new StringBuilder();
		info.append("Application Info").append(":\n========");
		info.append("\nVersion Code").append(": ").append(packageInfo.versionCode);
		info.append("\nVersion Name").append(": ").append(packageInfo.versionName);
		info.append("\nPackage Name").append(": ").append(packageInfo.packageName);
		info.append("\nApplication Dir").append(": ");
		// When there is no files directory, the line ends right after the colon.
		if ((context != null) && (context.getFilesDir() != null)) {
			info.append(context.getFilesDir().getParent());
		}
		text = info.toString();

		return text;
	}

	// Return general device information.
	private String getDeviceInfo() {
		final StringBuilder info = new StringBuilder();
		info.append("Device Info").append(":\n========");
		info.append("\nVersion SDK").append(": ").append(Build.VERSION.SDK_INT);
		info.append("\nVersion Release").append(": ").append(Build.VERSION.RELEASE);
		info.append("\nVersion Codename").append(": ").append(Build.VERSION.CODENAME);
		info.append("\nBoard").append(": ").append(Build.BOARD);
		info.append("\nBrand").append(": ").append(Build.BRAND);
		info.append("\nCPU ABI").append(": ").append(Build.CPU_ABI);
		info.append("\nCPU ABI2").append(": ").append(Build.CPU_ABI2);
		info.append("\nDevice").append(": ").append(Build.DEVICE);
		info.append("\nDisplay").append(": ").append(Build.DISPLAY);
		info.append("\nFinger Print").append(": ").append(Build.FINGERPRINT);
		info.append("\nHardware").append(": ").append(Build.HARDWARE);
		info.append("\nHost").append(": ").append(Build.HOST);
		info.append("\nID").append(": ").append(Build.ID);
		info.append("\nManufacturer").append(": ").append(Build.MANUFACTURER);
		info.append("\nModel").append(": ").append(Build.MODEL);
		info.append("\nProduct").append(": ").append(Build.PRODUCT);
		info.append("\nSerial").append(": ").append(Build.SERIAL);
		info.append("\nTags").append(": ").append(Build.TAGS);
		info.append("\nBuild Time").append(": ").append(Build.TIME);
		info.append("\nType").append(": ").append(Build.TYPE);
		info.append("\nUser").append(": ").append(Build.USER);
		info.append("\nTotal Internal memory").append(": ").append(StorageUtils.getDataTotalBytes());
		info.append("\nAvailable Internal memory").append(": ")
				.append(StorageUtils.getDataAvailableBytes());

		return info.toString();
	}

	// Returns memory information of the process.
	private String getMemoryInfo() {
		final Debug.MemoryInfo info = new Debug.MemoryInfo();
		// Fills the MemoryInfo object in place; its Pss and Dirty values are in kilobytes.
		Debug.getMemoryInfo(info);

		final StringBuilder msg = new StringBuilder();
		msg.append("Memory Info:").append("\n========");
		msg.append("\nDalvik Pss").append(": ").append(info.dalvikPss);
		msg.append("\nDalvik Private Dirty").append(": ").append(info.dalvikPrivateDirty);
		msg.append("\nDalvik Shared Dirty").append(": ").append(info.dalvikSharedDirty);
		msg.append("\nNative Pss").append(": ").append(info.nativePss);
		msg.append("\nNative Private Dirty").append(": ").append(info.nativePrivateDirty);
		msg.append("\nNative Shared Dirty").append(": ").append(info.nativeSharedDirty);
		msg.append("\nOther Pss").append(": ").append(info.otherPss);
		msg.append("\nOther Private Dirty").append(": ").append(info.otherPrivateDirty);
		msg.append("\nOther Shared Dirty").append(": ").append(info.otherSharedDirty);

		return msg.toString();
	}

	/**
	 * Writes a heap dump under the given name in a cache directory and returns a report section
	 * with its path and outcome. Any exception becomes text in the returned section instead of
	 * propagating, so the crash report can still be saved.
	 */
	private String dumpHprof(final String hprof_file_path) {
		final StringBuilder builder = new StringBuilder();

		try {
			// The dump targets the external cache directory, or the cache directory when there is none.
			// The path is added to the report before dumping, so it appears even if the dump
			// fails.
			final File dump_file = new File(externalCacheDir != null ? externalCacheDir : cacheDir, hprof_file_path);

			final String path = dump_file.getPath();

			builder.append("HPROF:\n========\n");
			builder.append(path);

			// Dangerous in OutOfMemoryError.
			Debug.dumpHprofData(path);

			// Reached only when dumpHprofData returned without throwing.
			builder.append("\nDump complete");
		} catch (final Exception ex) {
			builder.append(ex.toString());
			builder.append("\nDump failed");
		}

		return builder.toString();
	}

	/**
	 * Assembles the report in a fixed order: header with time, application info, device info,
	 * stack, an optional memory section, and footer. It saves the report before handing over to
	 * the previous handler.
	 */
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		final long time = System.currentTimeMillis();
		// The pattern has only year, month and day, so all crashes on the same day share one
		// report file name.
		final String timestamp = CrashHandler.formatDate(time, "yy_MM_dd");
		final String fileName = "crash_" + timestamp;

		final StringBuilder msg = new StringBuilder();
		msg.append("****************\n");
		msg.append("Error report collected: ").append(new Date(time)).append("\n\n");
		msg.append(__appInfo).append("\n\n");
		msg.append(getDeviceInfo()).append("\n\n");

		// stack
		msg.append("Stack").append(":\n========\n");
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// printStackTrace also writes the chain of causes, so wrapped errors keep their root cause
		// in the report.
		ex.printStackTrace(printWriter);
		// Closing flushes the PrintWriter into the StringWriter before its text is read.
		printWriter.close();
		msg.append(result.toString());
		msg.append("\n\n");

		// memory
		if (isResourceError(ex)) {
			msg.append(getMemoryInfo());
			msg.append("\n\n");

			// The fixed name dump.hprof is resolved by dumpHprof against the external cache
			// directory, or the cache directory when there is none.
			msg.append(dumpHprof("dump.hprof"));
			msg.append("\n\n");
		}

		msg.append("\nEnd of report");
		msg.append("\n****************\n").append("\n\n");

		saveReport(fileName + ".txt", msg.toString());

		// Called last, so the platform's normal crash handling still runs after the report is
		// written.
		defaultHandler.uncaughtException(thread, ex);
	}

	// Returns whether the given exception is resource-related (out of memory, graphics resources, ...).
	private boolean isResourceError(final Throwable ex) {
		// The && short-circuits, so the SurfaceTexture check is evaluated only on Honeycomb and
		// later.
		return (ex instanceof OutOfMemoryError) ||
				(ex instanceof Surface.OutOfResourcesException) ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && ex instanceof SurfaceTexture.OutOfResourcesException);
	}

	// Save the report to the filesystem.
	private void saveReport(final String filename, final String report) {
		try {
			final String state = Environment.getExternalStorageState();
			File target;

			// Only the mounted state selects the external cache directory; any other state writes
			// to the internal cache directory.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				target = new File(externalCacheDir, filename);
			} else {
				target = new File(cacheDir, filename);
			}

			// getBytes encodes the report with the platform default charset.
			final ByteArrayInputStream input = new ByteArrayInputStream(report.getBytes());
			final FileOutputStream output;
			try {
				output = (FileOutputStream) new StorageFile(target).getOutputStream(context, true);
			} catch (final StorageException ex) {
				// If the storage layer refuses to open the file, the report is dropped without
				// notice. IOExceptions are also swallowed, so saveReport never throws and the
				// previous handler is still reached.
				return;
			}

			// copy closes both streams.
			StreamUtils.copy(input, output);
		} catch (final IOException e) {
			// ignore
		}
	}

	/**
	 * Formats a date with the given pattern.
	 * @param date The date to format.
	 * @param format The format.
	 * @return The formatted date.
	 */
	private static final String formatDate(final long date, final String format) {
		final Date when = new Date(date);
		// A new formatter is built on every call with the default locale, so no SimpleDateFormat
		// instance is shared between threads.
		final SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(when);
	}
}
