/*
 * Reads media-store rows into ConnectionConfig objects. It can walk one shared cursor row by row,
 * or look up a single row by id. The caller opens the cursor with openCursor, then calls
 * fetchMediaInfo with uid -1 once per row, up to getCount times, and finally calls closeCursor.
 * The class is a singleton, so every caller shares the same cursor and its position.
 */
package com.bratavio.sdk.backup.callback.session;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.transfer.model.ConnectionConfig;

public class BackupSession {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BackupSession instance = null;
	/**
	 * fetchMediaInfo reads columns by index 0 to 5, so this order must match the getInt, getString
	 * and getLong calls there.
	 */
	protected final String[] projection = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME };
	protected Cursor cursor;

	public static BackupSession getInstance() {
		if (null == instance) {
			instance = new BackupSession();
		}
		return instance;
	}

	int getCount() {
		// Reports 0 when no cursor is open, including after closeCursor.
		return (null == cursor ? 0 : cursor.getCount());
	}

	public void openCursor(final Context ctx, final Uri uri) {
		try {
			cursor = ctx.getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
		} catch (SecurityException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error(SecurityException) while setting up media cursor", e);
			// A SecurityException is rethrown so that permission problems reach the caller. Any
			// other failure is only logged.
			throw e;
		} catch (Exception e) {
			LogHelper.logException("BACKUP",
					5,
					"Error while setting up media cursor", e);
		}
		if (null != cursor) {
			// Moves to row 0 so that the first fetchMediaInfo(-1) call reads the first row without
			// stepping first.
			cursor.moveToFirst();
		}
	}

	void closeCursor() {
		if (null != cursor) {
			cursor.close();
		}
		// Resetting to null makes getCount return 0 and makes fetchMediaInfo(-1) return null.
		cursor = null;
	}

	public ConnectionConfig fetchMediaInfo (final Context ctx, final long uid, final int type) {

		ConnectionConfig mi = null;
		int fileId = 0;
		long size = 0;
		int creationTime = 0;
		int modTime = 0;
		String strPath = null;
		String strDispName = null;

		try {
			// uid -1 reads the current row of the open cursor and advances it
			if (uid == -1) {
				if (null == cursor) {
					return null;
				}

				fileId = cursor.getInt(0);
				strPath = cursor.getString(1);
				size = cursor.getLong(2);
				creationTime = cursor.getInt(3);
				modTime = cursor.getInt(4);
				strDispName = cursor.getString(5);
			} else {
				Uri uri = null;
				Cursor cursor1 = null;

				// Type 4 selects images, 5 selects audio and 6 selects video.
				if (4 == type) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if (5 == type) {
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else if (6 == type) {
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				// Selects the one row whose _ID equals uid. For example, uid 42 gives the
				// selection "_id=42".
				cursor1 = ctx.getApplicationContext().getContentResolver().query(uri, projection, MediaStore.MediaColumns._ID + "=" + uid, null, null);

				if (null == cursor1) {
					return null;
				}
				// When no row matches, the temporary cursor is closed and null is returned.
				if (!cursor1.moveToFirst()) {
					cursor1.close();
					return null;
				}

				fileId = cursor1.getInt(0);
				strPath = cursor1.getString(1);
				size = cursor1.getLong(2);
				creationTime = cursor1.getInt(3);
				modTime = cursor1.getInt(4);
				strDispName = cursor1.getString(5);
				cursor1.close();
			}

			// Fields outside the projection are passed as 0 or null.
			mi = new ConnectionConfig(fileId, 0, null, 0, strDispName, size, strPath, 0, 0, creationTime, modTime);

			if (uid == -1) {
				// The cursor advances only after the record is built, so a read that throws leaves
				// it on the same row.
				cursor.moveToNext();
			}

		} catch (SecurityException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error(SecurityException) while getting media file details from device", e);
			// Other exceptions are logged, and mi is returned as it stands, which is null if the
			// failure came before it was built.
			throw e;
		} catch (Exception e) {
			LogHelper.logException("BACKUP",
					5,
					"Error while getting media file details from device", e);
		}
		return mi;
	}
}
