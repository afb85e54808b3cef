package com.bratavio.sdk.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.standin.backupserver.BackupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Back up now and restore of a photo: the picture MediaStore lists is uploaded to the loopback backup
 * server and, once deleted on the phone, written back with the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupTest {

	private BackupServerStandIn server;
	private Context context;
	static File photo;
	static boolean deleteBeforeUpload;
	static long size;

	/** Images table with the one photo of the test. */
	public static class FakeMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (deleteBeforeUpload && selection != null && selection.equals(MediaStore.MediaColumns._ID + "=1")) {
				photo.delete();
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			boolean images = uri.getPath() != null && uri.getPath().contains("/images/");
			boolean match = selection == null || selection.equals(MediaStore.MediaColumns._ID + "=1")
					|| (args != null && args.length == 1 && args[0].equals(photo.getPath()));
			if (images && match) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					switch (projection[i]) {
						case MediaStore.MediaColumns._ID: row[i] = 1; break;
						case MediaStore.MediaColumns.DATA: row[i] = photo.getPath(); break;
						case MediaStore.MediaColumns.SIZE: row[i] = size > 0 ? size : photo.length(); break;
						case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = photo.getName(); break;
						default: row[i] = photo.lastModified() / 1000; break;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		deleteBeforeUpload = false;
		size = 0;
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		photo = new File(dir, "beach.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xFF, (byte) 0xD9 });
		}
		server = new BackupServerStandIn();
		SdkCore.initialize(context, "TEST-PRODUCT-KEY", server.start(), true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void photoBackedUpThenDeletedIsRestored() throws Exception {
		BackupInput input = new BackupInput(1, 2);
		input.setInputTypes(new int[] { 0, 0, 0, 1, 0, 0 });

		SdkEntry.verifyDevice(context, false, true, input);
		SdkEntry.startScan(context, input, null);

		assertEquals(1, server.storedCount(4));

		byte[] original = Files.readAllBytes(photo.toPath());
		photo.delete();
		for (String root : new String[] { StorageUtils.getInternalStoragePath(context), StorageUtils.getExternalStoragePath(context) }) {
			if (root != null) {
				ShadowStatFs.registerStats(root, 1000, 1000, 1000);
			}
		}
		BackupInput restore = new BackupInput(4, 3);
		restore.setInputTypes(new int[] { 0, 0, 0, 1, 0, 0 });
		SdkEntry.fetchReport(context, restore, true);
		SdkEntry.startScanAlt(context, restore, null);

		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void initAfterAPhotoBackupFetchesTheLastBackupDate() throws Exception {
		BackupInput input = new BackupInput(1, 2);
		input.setInputTypes(new int[] { 0, 0, 0, 1, 0, 0 });
		SdkEntry.verifyDevice(context, false, true, input);
		SdkEntry.startScan(context, input, null);

		SdkEntry.verifyDevice(context, false, true, input);

		assertEquals(1, server.operationCount("LastBackupDate"));
	}

	@Test
	public void photoDeletedBeforeItsUploadIsNotBackedUpEmpty() throws Exception {
		BackupInput input = new BackupInput(1, 2);
		input.setInputTypes(new int[] { 0, 0, 0, 1, 0, 0 });
		SdkEntry.verifyDevice(context, false, true, input);
		deleteBeforeUpload = true;

		SdkEntry.startScan(context, input, null);

		assertEquals(0, server.storedCount(4));
	}

	@Test
	public void photoLargerThanTheBackupSpaceIsNotSent() throws Exception {
		server.setMaxBackupSize(4);
		BackupInput input = new BackupInput(1, 2);
		input.setInputTypes(new int[] { 0, 0, 0, 1, 0, 0 });
		SdkEntry.verifyDevice(context, false, true, input);

		BackupResult result = SdkEntry.startScan(context, input, null);

		assertEquals(0, server.storedCount(4));
		assertEquals(6, result.getStatus());
	}

	@Test
	public void photoOfThreeGigabytesDoesNotFitOneGigabyteOfBackupSpace() throws Exception {
		size = 3000000000L;
		BackupInput input = new BackupInput(1, 2);
		input.setInputTypes(new int[] { 0, 0, 0, 1, 0, 0 });

		BackupResult init = SdkEntry.verifyDevice(context, false, true, input);

		assertEquals(308, init.getErrorCode());
	}
}
