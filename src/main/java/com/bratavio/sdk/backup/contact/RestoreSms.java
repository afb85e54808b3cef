package com.bratavio.sdk.backup.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.transfer.model.TransferTask;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Restores the SMS backup (data type 3): downloads the file SmsBackupTask uploaded and puts each
 * message back into the SMS provider, skipping messages the phone still has (same address, date
 * and text). Each record of the file is a BinaryPacket frame: a two-digit header length, the
 * header ";type;content length;name length;digest", the name ("sms_<id>") and the message as JSON
 * with the keys SmsBackupTask writes.
 */
class RestoreSms extends BasicRestore {

	private static final Uri SMS_URI = Uri.parse("content://sms");

	private static final String SMS_DIR = BackupManager.getRestorePath(SdkCore.getContext()) + "Sms" + File.separator;

	private String downloadedFile;

	RestoreSms(BackupLogger logger) {
		super(3, logger);
		contactManager = new SmsSource();
	}

	@Override
	public boolean isReady(Context context) {
		return FileUtils.createDirectory(context, SMS_DIR);
	}

	@Override
	public Object downloadFile(Context context, String backupId, int version, LoginDetail loginDetail)
			throws BackupException, ErrorCodeException {
		checkInterrupted();
		downloadedFile = SMS_DIR + "temp.txt";
		return createBasicData(context, backupId, downloadedFile, version, loginDetail);
	}

	@Override
	public Object downloadFile(Context context, String backupId, int version, LoginDetail loginDetail,
			boolean isRootPrivilegeRequired) throws ErrorCodeException {
		File file = downloadedFile == null ? null : new File(downloadedFile);
		if (file == null || !file.exists()) {
			// Nothing was on the server for SMS.
			TransferTask task = CalendarHelper.createEvent(3, 3, 1, -1);
			task.setErrorCode(305);
			return task;
		}
		int restored = 0;
		long bytes = 0;
		ContentResolver resolver = context.getContentResolver();
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			while (true) {
				checkInterrupted();
				byte[] headerLength = new byte[2];
				try {
					in.readFully(headerLength);
				} catch (EOFException end) {
					break;
				}
				byte[] header = new byte[Integer.parseInt(new String(headerLength).trim())];
				in.readFully(header);
				String[] fields = new String(header).split(";");
				if (fields.length < 4) {
					throw new IOException("Incomplete record header in SMS restore file");
				}
				byte[] name = new byte[Integer.parseInt(fields[3])];
				in.readFully(name);
				byte[] content = new byte[Integer.parseInt(fields[2])];
				in.readFully(content);
				bytes += content.length;
				if (restoreMessage(resolver, new String(content))) {
					restored++;
				}
			}
		} catch (SecurityException se) {
			throw se;
		} catch (IOException | JSONException | NumberFormatException e) {
			LogHelper.logException("BACKUP", 5, "RestoreSms : bad SMS restore file", e);
			return CalendarHelper.createEvent(3, 3, 2, 304);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogHelper.log("BACKUP", 3, "RestoreSms : close failed");
				}
			}
		}
		TransferTask task = CalendarHelper.createEvent(3, 3, 1, -1);
		task.setState(restored);
		task.setSize(bytes);
		if (restored == 0) {
			task.setErrorCode(305);
		}
		return task;
	}

	/** Inserts one message unless the phone already has it; true when inserted. */
	private boolean restoreMessage(ContentResolver resolver, String json) throws JSONException {
		JSONObject sms = new JSONObject(json);
		String address = sms.optString("Address", null);
		long date = sms.optLong("Date", 0L);
		String body = sms.optString("Body", "");
		Cursor existing = resolver.query(SMS_URI, new String[] { "_id" }, "address=? AND date=? AND body=?",
				new String[] { address, Long.toString(date), body }, null);
		if (existing != null) {
			try {
				if (existing.getCount() > 0) {
					return false;
				}
			} finally {
				existing.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("body", body);
		values.put("type", sms.optInt("Type", 1));
		values.put("read", sms.optInt("read", 1));
		String serviceCenter = sms.optString("Service_Center", null);
		if (serviceCenter != null) {
			values.put("service_center", serviceCenter);
		}
		return resolver.insert(SMS_URI, values) != null;
	}

	@Override
	public boolean isAvailable(Context context) {
		downloadedFile = null;
		clearRestorePath();
		return FileUtils.deleteDirectory(context, SMS_DIR);
	}

	/** The SMS provider seen as the data source createBasicData opens before a restore. */
	private static final class SmsSource implements com.bratavio.sdk.backup.callback.calendar.CalendarDataSource {
		@Override
		public boolean eventExists(Context context, String eventId) {
			return false;
		}

		@Override
		public Object getEvent(Context context, int currentIndex) {
			return null;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public void close() {
		}

		@Override
		public boolean initialize(Context context) {
			return true;
		}

		@Override
		public void loadEvents(Context context) {
		}
	}
}
