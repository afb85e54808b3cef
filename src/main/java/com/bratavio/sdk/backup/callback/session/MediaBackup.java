package com.bratavio.sdk.backup.callback.session;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.api.FileIdsResult;
import com.bratavio.sdk.backup.api.ItemRecord;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.error.BackupError;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.backup.service.BackupService;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.ConnectionConfig;
import com.bratavio.sdk.transfer.model.RestoreInput;
import com.bratavio.sdk.transfer.model.TransferTask;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Media (types 4 pictures, 5 music, 6 video) between the media store and the backup server:
 * which files need a backup, uploading them by media-store id, which backed-up files are missing
 * on the phone, and downloading those back into the media store. The media cache (BackupCache
 * "MediaBackup" table) remembers what was uploaded.
 */
public final class MediaBackup {

	/** Chunk size FileUtils.computeMd5 hashes files with, as BackupCache does. */
	private static final int HASH_CHUNK = 261120;

	private MediaBackup() {
	}

	static Uri contentUri(int type) {
		switch (type) {
		case 4:
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		case 5:
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		case 6:
			return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		default:
			return null;
		}
	}

	/**
	 * Scans the media store for the type and reports each file to the listener by media-store id:
	 * onFileFound for a file not backed up yet (or changed since), onFileSkipped for one the cache
	 * already holds unchanged.
	 */
	public static void backupMediaType(Context context, int type, ProgressListener listener) throws ErrorCodeException {
		Uri uri = contentUri(type);
		if (uri == null) {
			throw new ErrorCodeException("Unknown media type " + type, 315);
		}
		BackupSession session = BackupSession.getInstance();
		BackupCache cache = BackupCache.getInstance();
		cache.open(context.getApplicationContext());
		session.openCursor(context, uri);
		try {
			ConnectionConfig media;
			while ((media = session.fetchMediaInfo(context, -1, type)) != null) {
				String path = media.getMessage();
				if (CalendarHelper.isEmpty(path) || !new File(path).exists()) {
					continue;
				}
				ConnectionConfig cached = cache.getMediaEntryByPath(type, path);
				boolean unchanged = cached != null && cached.getStatusCode() == media.getStatusCode()
						&& cached.getMaxConnections() == media.getMaxConnections();
				if (unchanged) {
					listener.onFileSkipped(media.getSessionId(), path, media.getStatusCode());
				} else {
					listener.onFileFound(media.getSessionId(), path, media.getStatusCode());
				}
			}
		} finally {
			session.closeCursor();
		}
	}

	/**
	 * Uploads the media-store files with the given ids. item holds the type, the network type
	 * (count) and whether it runs as an automatic backup (enabled). The task's position is 1 on
	 * success, its state the number of files uploaded, its size their bytes and its priority the
	 * number that failed.
	 */
	public static TransferTask backupMediaIds(Context context, BaseRecord item, String serverUrl, LoginDetail loginDetail,
			BackupLogger listener, ArrayList<Integer> mediaIds) throws ErrorCodeException {
		int type = item.getBaseId();
		if (mediaIds == null || mediaIds.isEmpty()) {
			return CalendarHelper.createEvent(2, type, 1, 305);
		}
		BackupCache cache = BackupCache.getInstance();
		cache.open(context.getApplicationContext());
		int uploaded = 0;
		int failed = 0;
		long bytes = 0;
		int lastError = -1;
		for (Integer mediaId : mediaIds) {
			ConnectionConfig media = BackupSession.getInstance().fetchMediaInfo(context, mediaId, type);
			if (media == null || CalendarHelper.isEmpty(media.getMessage())) {
				failed++;
				continue;
			}
			File file = new File(media.getMessage());
			String hash = FileUtils.computeMd5(file.getAbsolutePath(), HASH_CHUNK);
			int storageType = FileUtils.storageTypeOf(context, media.getMessage());
			BaseMessage[] response;
			try {
				response = BackupService.uploadFile(context, serverUrl, file, type,
						describe(context, media, storageType, hash), item.getCount(), loginDetail, item.isEnabled(), listener);
			} catch (BackupException e) {
				LogHelper.logException("BACKUP", 5, "MediaBackup : upload failed " + file, e);
				failed++;
				continue;
			}
			if (response == null || response.length == 0 || 1 != response[0].retryCount) {
				if (response != null && response.length > 0) {
					lastError = response[0].resultCode;
					if (101 == lastError) {
						throw new ErrorCodeException("Internet not available ", 307, 101);
					} else if (15 == lastError) {
						throw new ErrorCodeException("Backup Limit reach ", 308, 15);
					}
				}
				failed++;
				continue;
			}
			int serverId = (response instanceof ItemRecord[]) ? ((ItemRecord) response[0]).getPosition() : -1;
			ConnectionConfig record = new ConnectionConfig(media.getSessionId(), serverId, hash, System.currentTimeMillis(),
					media.getToken(), media.getStatusCode(), media.getMessage(), type,
					storageType, media.getChunkSize(), media.getMaxConnections());
			if (cache.getMediaEntryByPath(type, media.getMessage()) != null) {
				cache.updateMediaRecord(record, Integer.toString(media.getSessionId()));
			} else {
				cache.saveMediaRecord(record);
			}
			uploaded++;
			bytes += file.length();
		}
		TransferTask task = (uploaded == 0 && failed > 0)
				? CalendarHelper.createEvent(2, type, 2, lastError == -1 ? 304 : 309)
				: CalendarHelper.createEvent(2, type, 1, -1);
		task.setState(uploaded);
		task.setSize(bytes);
		task.setPriority(failed);
		return task;
	}

	/**
	 * The description a media upload starts with, which the server lists back in GetFileIds:
	 * the path relative to its storage root, the storage type, size, modification time and hash.
	 */
	static byte[] describe(Context context, ConnectionConfig media, int storageType, String hash) {
		String path = media.getMessage();
		String root = storageType == 0 ? StorageUtils.getInternalStoragePath(context.getApplicationContext())
				: StorageUtils.getExternalStoragePath(context.getApplicationContext());
		String relative = (root != null && path.startsWith(root)) ? path.substring(root.length()) : path;
		try {
			JSONObject description = new JSONObject();
			description.put("displayName", relative);
			description.put("storageType", storageType);
			description.put("fileSize", media.getStatusCode());
			description.put("dateModified", media.getMaxConnections());
			description.put("fileHash", hash == null ? "" : hash);
			return description.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			return new byte[0];
		}
	}

	/**
	 * Asks the server which files of the type it holds and reports each one the phone lacks:
	 * onProgress(server file id, path relative to its storage, size, storage type). No network
	 * throws ServiceException, another refused exchange NetworkException.
	 */
	public static void restoreStat(Context context, int type, String serverUrl, int networkType, ProgressListener2 listener,
			LoginDetail loginDetail) throws NetworkException, ServiceException, BackupException, ErrorCodeException {
		// GetFileIds needs a session; initBackup, which runs first, has logged out again.
		try {
			BackupService.login(context, serverUrl, loginDetail, networkType);
		} catch (BackupError e) {
			throw new BackupException(e.getMessage());
		}
		BaseMessage response = BackupService.getFileIds(context, serverUrl, type, networkType, loginDetail);
		if (response == null) {
			throw new ErrorCodeException("Empty server response ", 306);
		}
		if (1 != response.retryCount) {
			// 101 is no network; any other code is a failed exchange with the server.
			if (101 == response.resultCode) {
				throw new ServiceException("Internet not available");
			}
			throw new NetworkException("Unknown server response : " + response.resultCode);
		}
		if (!(response instanceof FileIdsResult)) {
			return;
		}
		FileIdsResult ids = (FileIdsResult) response;
		if (ids.fileIds == null || ids.displayNames == null) {
			return;
		}
		for (int i = 0; i < ids.fileIds.length && i < ids.displayNames.length; i++) {
			int storage = (ids.storageTypes != null && i < ids.storageTypes.length && ids.storageTypes[i] != null)
					? ids.storageTypes[i] : 0;
			long size = (ids.fileSizes != null && i < ids.fileSizes.length && ids.fileSizes[i] != null) ? ids.fileSizes[i] : 0;
			String devicePath = FileUtils.resolveStoragePath(context, ids.displayNames[i], storage);
			if (!CalendarHelper.isEmpty(devicePath) && new File(devicePath).exists()) {
				continue;
			}
			listener.onProgress(ids.fileIds[i], ids.displayNames[i], size, storage);
		}
	}

	/**
	 * Downloads the given server files to their paths and adds them to the media store. The task's
	 * state is the number of files restored, its size their bytes and its priority the number that
	 * failed.
	 */
	public static TransferTask restoreMediaIds(Context context, BaseRecord item, String serverUrl, LoginDetail loginDetail,
			BackupLogger listener, ArrayList<RestoreInput> files, String dataKey) throws ErrorCodeException {
		int type = item.getBaseId();
		if (files == null || files.isEmpty()) {
			return CalendarHelper.createEvent(3, type, 1, 305);
		}
		int restored = 0;
		int failed = 0;
		long bytes = 0;
		ArrayList<String> paths = new ArrayList<String>();
		for (RestoreInput input : files) {
			String path = input.getRestoreLocation();
			File target = new File(path);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			BaseMessage response;
			try {
				response = BackupService.downloadFileWithType(context, serverUrl, input.getServerFileId(), type, path,
						item.getCount(), loginDetail, listener);
			} catch (BackupException | StorageException e) {
				LogHelper.logException("BACKUP", 5, "MediaBackup : download failed " + path, e);
				failed++;
				continue;
			}
			if (response == null || 1 != response.retryCount || !target.exists()) {
				if (response != null && 101 == response.resultCode) {
					throw new ErrorCodeException("Internet not available ", 307, 101);
				}
				failed++;
				continue;
			}
			restored++;
			bytes += target.length();
			paths.add(path);
		}
		if (!paths.isEmpty()) {
			MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
		}
		TransferTask task = (restored == 0 && failed > 0) ? CalendarHelper.createEvent(3, type, 2, 304)
				: CalendarHelper.createEvent(3, type, 1, -1);
		task.setState(restored);
		task.setSize(bytes);
		task.setPriority(failed);
		return task;
	}
}
