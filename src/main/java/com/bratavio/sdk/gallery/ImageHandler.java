/*
 * Moves an image into a vault folder and back. lockImage calls copyToVault, which writes a
 * 1024-byte header from buildHeader, then the raw image bytes, into a file named by a timestamp.
 * It then saves a JPEG mini thumbnail from MediaStore beside that file, and both paths go into a
 * LockMediaInfo. unlockImage picks a free destination with originalFileFor and has restoreFile
 * copy everything after the first 1024 bytes back. If the SD card refuses writes, unlockImage
 * retries once on internal storage. Both directions give the new file the source file's
 * last-modified time.
 */
package com.bratavio.sdk.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

class ImageHandler
{
	/**
	 * Returns null for a blank folder, a missing source file, a missing thumbnail, or any failure
	 * other than StorageException. A StorageException is logged and rethrown, so callers can tell
	 * storage errors apart from the other failures.
	 */
	static LockMediaInfo lockImage(Context context, MediaInfo mediaInfo, String folderName) throws StorageException
	{
		if (VaultUtils.isBlank(folderName))
		{
			LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : folder empty");
			return null;
		}
		LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : lock image: mediaInfo: " + mediaInfo + " folderName: " + folderName);
		String[] filePaths;
		try
		{
			filePaths = copyToVault(context, mediaInfo, folderName);

			if (filePaths == null)
			{
				LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : Lock image : lock image info empty");
				return null;
			}
		}
		catch (StorageException e)
		{
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : lock image: ", e);
			throw e;
		}
		catch (Exception e)
		{
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : lock image: ", e);
			return null;
		}

		// copyToVault returns a non-null array only after both entries are set, so both indexes
		// are filled here.
		LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : lock image : Lock Media path: " + filePaths[0]);
		LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : lock image : Lock media thumbnail: " + filePaths[1]);

		LockMediaInfo lockMediaInfo = new LockMediaInfo(mediaInfo);
		lockMediaInfo.setLockedMediaPath(filePaths[0]);
		lockMediaInfo.setLockedMediaThumbPath(filePaths[1]);
		return lockMediaInfo;
	}

	/**
	 * Returns {vaultFilePath, thumbnailPath}, or null if the source file is missing or MediaStore
	 * gives no thumbnail. When the thumbnail is missing, the vault copy has already been written
	 * before null is returned.
	 */
	private static String[] copyToVault(Context context, MediaInfo mediaInfo, String folderName) throws StorageException, IOException
	{
		String[] filePaths = new String[2];
		StorageFile sFile = new StorageFile(mediaInfo.getMediaPath());
		if (!sFile.exists())
		{
			LogHelper.log("CAT_GALLERY_VAULT", 5, "ImageHandler : lock image media file : File not exists");
			return null;
		}

		// remember last modification date of the media file
		long lastModification = sFile.getLastModified();

		// copy media file into vault
		byte[] header = buildHeader(mediaInfo);

		// The vault file name is only the current time in millis, so folder "/v" gives
		// "/v/<millis>".
		filePaths[0] = new StringBuffer(folderName).append(File.separator).append(String.valueOf(System.currentTimeMillis())).toString();

		StorageFile newImgFile = new StorageFile(filePaths[0]);

		ByteBuffer headerBuffer = ByteBuffer.allocateDirect(4096);

		FileInputStream oldFileStream = (FileInputStream) sFile.getInputStream();
		FileChannel oldFileChannel = oldFileStream.getChannel();

		OutputStream vaultOutputStream = null;
		FileChannel vaultFileChannel = null;
		try
		{
			// The header is written and its channel closed before any image bytes go to the
			// stream. This gives the layout restoreFile expects: 1024 header bytes, then the
			// content.
			vaultOutputStream = newImgFile.getOutputStream(context, true);
			vaultFileChannel = newImgFile.getChannel2(context, false);
		}
		catch (StorageException e)
		{
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : lock image media file : ", e);
			throw e;
		}

		// The 4096-byte direct buffer holds the whole 1024-byte header, and flip sets the limit to
		// 1024, so exactly the header is written.
		headerBuffer.put(header, 0, header.length);
		headerBuffer.flip();
		vaultFileChannel.write(headerBuffer);
		vaultFileChannel.close();
		headerBuffer.clear();

		int readCount = 0;
		byte[] buff = new byte[1024];
		// A short read shrinks buff to readCount, so write(buff) emits only the bytes read; later
		// reads then use the smaller array.
		while ((readCount = oldFileStream.read(buff)) > 0)
		{
			if (readCount < 1024)
			{
				buff = Arrays.copyOf(buff, readCount);
			}
			vaultOutputStream.write(buff);
		}

		// updating new file last modification
		newImgFile.setLastModified(lastModification);

		if (oldFileStream != null)
		{
			oldFileStream.close();
		}
		if (oldFileChannel != null)
		{
			oldFileChannel.close();
		}
		if (vaultOutputStream != null)
		{
			vaultOutputStream.close();
		}
		if (vaultFileChannel != null)
		{
			vaultFileChannel.close();
		}

		// fetch the thumbnail of the original image from the media store
		Bitmap targetBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaInfo.getMediaId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
		if (null == targetBitmap)
		{
			LogHelper.log("CAT_GALLERY_VAULT", 5, "ImageHandler : lock image media file : bitmap is null");
			return null;
		}
		// The thumbnail path is the vault path plus "thumb", e.g. "/v/<millis>thumb".
		filePaths[1] = new StringBuffer(filePaths[0]).append("thumb").toString();
		OutputStream thumbnailOutputStream = null;
		try
		{
			thumbnailOutputStream = new StorageFile(filePaths[1]).getOutputStream(context, false);
		}
		catch (StorageException e)
		{
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : lock image media file : ", e);
			throw e;
		}

		// The thumbnail is saved as a quality-100 JPEG, and the bitmap is recycled afterwards to
		// free its pixels.
		targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailOutputStream);
		thumbnailOutputStream.flush();
		thumbnailOutputStream.close();

		if (targetBitmap != null)
		{
			targetBitmap.recycle();
		}

		return filePaths;
	}

	// length-prefixed media info, truncated or zero-padded to 1024 bytes
	private static byte[] buildHeader(MediaInfo mediaInfo)
	{
		// This fixed size must match the 1024 bytes that restoreFile skips when unlocking.
		byte[] headerBuffer = new byte[1024];

		StringBuilder sb = new StringBuilder().append(mediaInfo.getMediaPath()).append("|").append(String.valueOf(mediaInfo.getMediaLatitude())).append("|")
				.append(String.valueOf(mediaInfo.getMediaLongitude())).append("|").append(String.valueOf(mediaInfo.getMediaDateTaken())).append("|")
				.append(String.valueOf(mediaInfo.getMediaDateModified())).append("|").append(String.valueOf(mediaInfo.getMediaOrientationValue()));
		LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : lock file header: " + sb.toString());
		// The prefix is the body's character count, so a 21-character body "/a.jpg|0.0|0.0|5|6|90"
		// becomes "21|/a.jpg|0.0|0.0|5|6|90".
		String headerLengthString = String.valueOf(sb.toString().length()) + "|" + sb.toString();

		byte[] src = headerLengthString.getBytes();
		// Longer text is cut off at 1024 bytes and shorter text leaves zero bytes after it. The
		// prefix counts characters, so it differs from the encoded byte length when the path has
		// multi-byte characters.
		System.arraycopy(src, 0, headerBuffer, 0, (src.length < headerBuffer.length ? src.length : headerBuffer.length));

		return headerBuffer;
	}

	/**
	 * Returns null when the locked file is missing or could not be written back, otherwise the
	 * destination path. Failures other than missing write permission propagate unchecked.
	 */
	static String unlockImage(Context context, LockMediaInfo lockMediaInfo)
	{
		LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : unlock image: lockMediaInfo: " + lockMediaInfo);
		StorageFile lockFile = new StorageFile(lockMediaInfo.getLockedMediaPath());
		if (!lockFile.exists())
		{
			LogHelper.log("CAT_GALLERY_VAULT", 5, "ImageHandler : unLock image : locked file does not exists");
			return null;
		}

		// originalFileFor does not reuse an occupied path: if the original file exists, a
		// timestamped name is used instead.
		StorageFile originalFile = originalFileFor(lockMediaInfo);
		try
		{
			restoreFile(context, lockFile, originalFile);
		}
		catch (NoWritePermissionException e)
		{
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : unlock image : NoWritePermissionException: ", e);
			// retry on internal storage instead of the external SD card
			String externalSdPath = VaultUtils.findSdCardRoot(context, originalFile.getAbsolutePath());
			String internalSdPath = StorageUtils.getInternalStoragePath(context);
			LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : unlock image : External SD path: " + externalSdPath + " Internal SD path: " + internalSdPath);
			if (VaultUtils.isBlank(externalSdPath) || VaultUtils.isBlank(internalSdPath))
			{
				return null;
			}
			lockMediaInfo.setLockedMediaOriginalPath(lockMediaInfo.getLockedMediaOriginalPath().replace(externalSdPath, internalSdPath));
			originalFile = originalFileFor(lockMediaInfo);
			try
			{
				restoreFile(context, lockFile, originalFile);
			}
			catch (NoWritePermissionException e1)
			{
				LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : unlock image : NoWritePermissionException: ", e1);
				return null;
			}
		}
		// This is the path actually written, which may carry a timestamp suffix that the stored
		// original path lacks.
		String output = originalFile.getAbsolutePath();
		return output;
	}

	/**
	 * Copies source without its 1024-byte header to destination and keeps the source's
	 * modification time. Only error code 5003 from opening the destination becomes
	 * NoWritePermissionException. Null arguments, IO errors and other storage errors are rethrown
	 * unchecked through sneakyThrow.
	 */
	static void restoreFile(Context context, StorageFile source, StorageFile destination) throws NoWritePermissionException
	{
		try
		{
			if (source == null || destination == null)
			{
				LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : unlock image fail : File empty");
				throw new IOException();
			}
			LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : unlock image : " + source.getAbsolutePath() + " : " + destination.getAbsolutePath());
			// saving last modification date from locked file
			long lastModification = source.getLastModified();

			FileInputStream sourceFileStream = (FileInputStream) source.getInputStream();
			FileChannel sourceFileChannel = sourceFileStream.getChannel();

			OutputStream destiOutputStream = null;
			try
			{
				destiOutputStream = destination.getOutputStream(context, false);
			}
			catch (StorageException se)
			{
				// Any other code is logged and rethrown, and the outer catch passes it on
				// unchecked.
				int errorCode = se.getCode();
				// 5003: no write permission on the destination
				if (5003 == errorCode)
					throw new NoWritePermissionException();
				LogHelper.logException("CAT_GALLERY_VAULT", 5, "ImageHandler : unlock image", se);
				throw se;
			}
			// This drops the header that buildHeader wrote at the start of the vault file.
			sourceFileStream.skip(1024);

			int readCount = 0;
			byte[] buff = new byte[1024];
			while ((readCount = sourceFileStream.read(buff)) > 0)
			{
				if (readCount < 1024)
				{
					buff = Arrays.copyOf(buff, readCount);
				}
				destiOutputStream.write(buff);
			}

			// updating new file last modification
			destination.setLastModified(lastModification);

			if (sourceFileStream != null)
			{
				sourceFileStream.close();
			}
			if (sourceFileChannel != null)
			{
				sourceFileChannel.close();
			}
			if (destiOutputStream != null)
			{
				destiOutputStream.close();
			}
		}
		catch (Throwable e)
		{
			// Catching Throwable also catches the NoWritePermissionException thrown above, which
			// sneakyThrow rethrows unchanged for unlockImage to handle.
			throw sneakyThrow(e);
		}
	}

	private static StorageFile originalFileFor(LockMediaInfo lockMediaInfo)
	{
		if (lockMediaInfo == null)
		{
			LogHelper.log("CAT_GALLERY_VAULT", 1, "ImageHandler : Original media file fail : Lock media empty");
			return null;
		}
		// A path that is not yet taken is returned as it is.
		StorageFile originalFile = new StorageFile(lockMediaInfo.getLockedMediaOriginalPath());
		if (!originalFile.exists())
		{
			return originalFile;
		}

		String originalFilePath = originalFile.getAbsolutePath();
		int lastDotPos = originalFilePath.lastIndexOf('.');
		// A dot that does not come after the last separator means there is no extension. So
		// "/dir.v2/file" becomes "/dir.v2/file_<millis>", while "/d/a.jpg" becomes
		// "/d/a_<millis>.jpg".
		if (lastDotPos <= originalFilePath.lastIndexOf(File.separatorChar))
		{
			// no extension: append the timestamp at the end
			lastDotPos = originalFilePath.length();
		}
		String prefix = originalFilePath.substring(0, lastDotPos);
		String postfix = originalFilePath.substring(lastDotPos);
		StringBuilder stringBuilder = new StringBuilder(prefix).append("_").append(System.currentTimeMillis()).append(postfix);
		originalFile = new StorageFile(stringBuilder.toString());
		return originalFile;
	}

	// rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Generic casts are erased at runtime, so the original throwable is thrown as it is. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
