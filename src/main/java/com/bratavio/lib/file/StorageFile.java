/*
 * Wraps a java.io.File and carries out create, write, rename, move, copy and delete either through
 * plain File calls or, for paths on external storage, through the Storage Access Framework using a
 * persisted tree URI permission. The mutating methods pick their route the same way: API 21–22
 * external paths, or API 23+ external paths once isPermissionSettingDenied reports a failed write
 * test, resolve a DocumentFile through getDocumentFile2; API 19 external paths throw
 * StorageException with code 5003; all else uses File directly. isPathWritable runs the write test
 * and stores its outcome in SecurePrefs, the shared state that later routing reads. Checked
 * exceptions inside are rethrown unchanged through sneakyThrow.
 */
package com.bratavio.lib.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 *
 <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
 *
 */
public class StorageFile {
	public static final String separator = File.separator;
	/**
	 * The wrapped file; renameTo and moveTo replace it after success, so the same object then
	 * points at the new path.
	 */
	private File mFile;
	/**
	 * Explicit type from setMimeType; while null, getMimeType derives the type from the extension
	 * instead.
	 */
	private String mMimeType;

	public StorageFile(String pathname) {
		mFile = new File(pathname);
	}

	public StorageFile(String dirPath, String fileName) {
		mFile = new File(dirPath, fileName);
	}

	public StorageFile(StorageFile dir, String fileName) {
		// Built from the directory's absolute path, so a relative directory is resolved against
		// the working directory first.
		mFile = new File(dir.getAbsolutePath(), fileName);
	}

	public StorageFile(File file) {
		mFile = file;
	}

	public String getAbsolutePath() {
		return mFile.getAbsolutePath();
	}

	public String getName() {
		return mFile.getName();
	}

	public File getFile() {
		return mFile;
	}

	public Uri getUri2() {
		return Uri.fromFile(mFile);
	}

	/**
	 * Overrides the MIME type that would otherwise be guessed from the file
	 * extension.
	 */
	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	/**
	 * Takes the override first, otherwise looks up the lowercased extension in MimeTypeMap,
	 * reporting "image/jpeg" as "image/jpg"; anything unresolved falls back to "plain/text", so
	 * the result is never null. Example: "/a/Photo.JPG" gives "JPG", then "jpg", then
	 * "image/jpeg", returned as "image/jpg".
	 */
	public String getMimeType() {
		String type = null;
		if (mMimeType != null) {
			type = mMimeType;
		} else {
			String url = mFile.getAbsolutePath();
			// The dot is searched in the whole absolute path, not only in the file name.
			if (url.lastIndexOf(".") != -1) {
				String ext = url.substring(url.lastIndexOf(".") + 1);
				if (ext != null && !ext.trim().equals("")) {
					ext = ext.toLowerCase();
				}
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				type = mime.getMimeTypeFromExtension(ext);
				if (type != null && type.equals("image/jpeg")) {
					type = "image/jpg";
				}

			}
		}
		if (type == null) {
			type = "plain/text";
		}
		return type;
	}

	public boolean exists() {
		return mFile.exists();
	}

	/**
	 * On API 23+ this can create and remove a test file inside the path and record the outcome in
	 * preferences, which changes later routing.
	 */
	public boolean hasWriteAccess(Context context) {
		return isPathWritable(context, getAbsolutePath());
	}

	/**
	 * An existing regular file returns true at once. On the document route the result is whether
	 * the document exists after missing directories and the file were created; on the direct route
	 * parent directories are made first and the result is createNewFile's, which is false if
	 * anything already occupies the path.
	 */
	public boolean createFile(Context context) throws StorageException, IOException {
		try {
			boolean result = false;

			if (exists() && isFile()) {
				return true;
			}

			// Document route: API 21–22 on external storage, or API 23+ on external storage after
			// the recorded write test failed.
			if (isLollipopExternal(context) || (isMarshmallowExternal(context) && isPermissionSettingDenied(context))) {
				DocumentFile targetDocumentFile = getDocumentFile2(context, this, false, true, true);
				result = (targetDocumentFile == null) ? false
						: targetDocumentFile.exists();
				return result;
			}
			if (isKitkatExternal(context)) {
				StorageException storageException = new StorageException(
						"Cannot create external sd file on Kitkat");
				storageException.setCode(5003);
				throw storageException;
			}

			StorageFile parentFile = getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				if (!parentFile.mkdirs(context)) {
					log(Log.WARN, "Error creating directory: " + parentFile);
					return false;
				}
			}
			return mFile.createNewFile();
		} catch (Throwable throwable) {
			// sneakyThrow rethrows the original object, so callers receive the real IOException or
			// StorageException despite the RuntimeException type argument.
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}

	/**
	 * Same routing as createFile, but with createDirectory set so the last path part becomes a
	 * directory; an existing directory returns true at once.
	 */
	public boolean mkdirs(Context context) throws StorageException, IOException {
		try {
			boolean result = false;

			if (exists() && isDirectory()) {
				return true;
			}
			if (isLollipopExternal(context) || (isMarshmallowExternal(context) && isPermissionSettingDenied(context))) {
				DocumentFile targetDocumentFile = getDocumentFile2(context, this, true, true, true);
				result = (targetDocumentFile == null) ? false
						: targetDocumentFile.exists();
				return result;
			}
			if (isKitkatExternal(context)) {
				StorageException storageException = new StorageException(
						"Cannot create external sd file on Kitkat");
				storageException.setCode(5003);
				throw storageException;
			}
			return mFile.mkdirs();
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}
	
	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	public boolean isFile() {
		return mFile.isFile();
	}

	public boolean canRead() {
		return mFile.canRead();
	}
	
	public boolean setReadable(boolean readable) {
		return mFile.setReadable(readable);
	}

	public boolean canWrite() {
		return mFile.canWrite();
	}
	
	public boolean setWritable(boolean writable) {
		return mFile.setWritable(writable);
	}

	public boolean isExternalStorage(Context context) {
		return StorageUtils.isOnExternalStorage(context, mFile);
	}

	@Override
	public int hashCode() {
		return mFile.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object instanceof StorageFile) {
			StorageFile file = (StorageFile) object;
			// Compares absolute path strings without resolving "..", so "/a/../b" and "/b" are not
			// equal.
			return getAbsolutePath().equals(file.getAbsolutePath());
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "" + this.getClass().getSimpleName() + "{"
				+ getAbsolutePath() + "}";
	}

	public long getLastModified() {
		return mFile.lastModified();
	}

	/**
	 *
	 * @param time
	 *            as UnixTime
	 */
	public boolean setLastModified(long time) {
		return mFile.setLastModified(time);
	}

	/**
	 *  @return 0 if the file does not exist, -1 for a directory, else the file length
	 */
	public long getSize() {
		return !exists() ? 0 : isDirectory() ? -1 : mFile.length();
	}

	/**
	 *  @return the size rounded up to whole blocks of the file system, or the plain size if that fails
	 */
	public long getDiskUsage() {
		final long lSize = getSize();
		try {
			StatFs stat = new StatFs(getAbsolutePath());
			final int iBlockSize = stat.getBlockSize();
			// Rounds up to whole blocks: size 5000 with 4096-byte blocks gives ceil(1.22) = 2, so
			// 8192. A directory's -1 gives ceil(-0.0002) = -0.0, so 0. Any exception from StatFs
			// falls back to the plain size.
			final long lEffectiveSize = (long) (Math.ceil(((double) lSize / (double) iBlockSize)) * iBlockSize);		
			return lEffectiveSize;
		} catch (Exception e) {

		}     
		return lSize;
	}

	/**
	 * @return the entries of this directory, or null if this is a file or the
	 *         directory cannot be listed
	 */
	public StorageFile[] listFiles() {
		// A missing path is not a file either; listFiles then returns null and so does this
		// method.
		if (!isFile()) {
			File[] files = mFile.listFiles();
			if (files != null) {
				StorageFile[] list = new StorageFile[files.length];
				for (int i = 0; i < list.length; i++) {
					list[i] = new StorageFile(files[i]);
				}
				return list;
			}
		}
		return null;
	}

	/**
	 *
	 * @return true if dir is really empty
	 */
	public boolean isEmptyDirectory() {
		if (isDirectory()) {
			String[] filelist = mFile.list();
			// A directory whose listing fails counts as empty.
			return (filelist == null || filelist.length == 0) ? true : false;
		}
		return false;
	}

	public StorageFile getParentFile() {
		File parent = mFile.getParentFile();
		return parent == null ? null : new StorageFile(parent);
	}

	/**
	 * Walks up by cutting at the last "/" until an existing entry is found, starting with the path
	 * itself, so an existing file returns itself. Example: "/sdcard/a/b.txt" with only "/sdcard"
	 * present tries "/sdcard/a", then stops at "/sdcard".
	 */
	public StorageFile getExistingParent() {
		String parentPath = mFile.getAbsolutePath();
		File parent = new File(parentPath);
		while(!parent.exists() && parentPath.length()>0)
		{
			parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
			parent = new File(parentPath);  
		}
		return  parentPath.length() < 0? null : new StorageFile(parent.getAbsolutePath());
	}
	
	public long getFreeSpace()
	{
		// Measured on the nearest existing ancestor, so a file not yet created still gets a
		// figure.
		StorageFile file = getExistingParent();
		return  file == null? 0 : StorageUtils.getAvailableBytesOfPath(file.getAbsolutePath());
	}
	
	/**
	 * Copies this file to targetFilePath, overwriting it. Whether the document route is used
	 * depends on the target's storage, not the source's. The else branch meets the same conditions
	 * inside getOutputStream, so there it either throws for API 19 external or opens a plain
	 * truncating FileOutputStream. Returns false when no document is obtained.
	 */
	public boolean copyTo(Context context, String targetFilePath) throws StorageException, IOException {
    	InputStream inputStream = null;
		OutputStream outputStream = null;
	    try {

	        inputStream = getInputStream();
	        if (inputStream == null)
				return false;

	        StorageFile targetFile = new StorageFile(targetFilePath);
	        if ((isLollipop() && targetFile.isExternalStorage(context)) || (isMarshmallowOrLater() && targetFile.isExternalStorage(context) && isPermissionSettingDenied(context))){
	        	DocumentFile targetDocumentFile = getDocumentFile2(context, targetFile, false, true, true);
	        	if (targetDocumentFile == null)
					return false;
	        	
	        	outputStream = context.getContentResolver().openOutputStream(targetDocumentFile.getUri());
	        	copyStream(inputStream, outputStream);
	        } else {
	        	outputStream = targetFile.getOutputStream(context, false);
	        	if (inputStream instanceof FileInputStream && outputStream instanceof FileOutputStream) {
	        		FileInputStream fileInputStream = (FileInputStream)inputStream;
	        		FileOutputStream fileOutputStream = (FileOutputStream)outputStream;
	        		FileChannel inChannel = fileInputStream.getChannel();
	        		FileChannel outChannel = fileOutputStream.getChannel();
	        		// transferTo may move fewer bytes than requested; the rest is then copied by
	        		// streaming.
	        		long nTransferedSize = inChannel.transferTo(0, inChannel.size(), outChannel);
	        		if (nTransferedSize != inChannel.size()) {
	        			// FileInputStream shares its position with its channel, so moving the
	        			// channel makes the stream continue after the transferred bytes.
	        			inChannel.position(nTransferedSize);
	        			copyStream(inputStream, outputStream);
	        		}
	        	} else {
		        	copyStream(inputStream, outputStream);
	        	}
	        }
	        // Closing here lets a close failure propagate as an error; nulling stops finally from
	        // closing it a second time.
	        outputStream.close();
	        outputStream = null;
	        return true;
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		} finally {
			// Runs after success or failure and swallows close errors, so they never hide the
			// original exception.
			if (inputStream != null) {
                try {
                        inputStream.close();
                } catch (Exception e) {
                }
			}
			if (outputStream != null) {
                try {
                        outputStream.close();
                } catch (Exception e) {
                }
			}         
		}
	}
    
    /**
     * Copies in 4096-byte chunks until read returns -1; it neither flushes nor closes, and the
     * caller owns both streams.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[4096];
        int read;
        while ( (read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);
    }

	/**
	 * newName is a name in the same parent directory, not a path. For a missing file only the
	 * wrapped path changes and true is returned, with nothing touched on disk. The document route
	 * finds the existing document without creating anything and gives false if it is absent.
	 */
	public boolean renameTo(Context context, String newName) throws StorageException, IOException {
		try {
			boolean result = true;

			// A bare relative name has no parent, so the new file is then a bare relative name
			// too.
			File newFile = new File(mFile.getParentFile(), newName);

			if (!exists()) {
				mFile = newFile;
			}
			else if (isLollipopExternal(context) || (isMarshmallowExternal(context) && isPermissionSettingDenied(context))) {
				DocumentFile documentFile = getDocumentFile2(context, this, false, false, false);
				if (documentFile == null) {
					result = false;
				} else if (documentFile.renameTo(newName)) {
					mFile = newFile;
				} else {
					result = false;
				}
			}
			else if (isKitkatExternal(context)) {
				StorageException storageException = new StorageException(
						"Cannot rename external sd file on Kitkat");
				storageException.setCode(5003);
				throw storageException;
			}
			else if (mFile.renameTo(newFile)){
				mFile = newFile;
			}
			else {
				result = false;
			}

	    	return result;
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}
	
	public boolean moveTo(Context context, String targetFilePath) throws StorageException, IOException {
		boolean result = true;
    	// A plain rename is tried only off API 21–22 and off API 19 external storage, because of
    	// the short circuit; otherwise, or when the rename fails, it copies and then deletes the
    	// source. mFile moves to the target only after both succeed; if the copy works but the
    	// delete fails, the copy stays and false is returned.
    	if (isLollipop() || isKitkatExternal(context) || !mFile.renameTo(new File(targetFilePath))){
    		if (!copyTo(context, targetFilePath)){
    			result = false;
    		} else if (delete(context)){
    			mFile = new File(targetFilePath);
    		} else {
    			result = false;
    		}
    	} else {
    		mFile = new File(targetFilePath);
    	}
    	return result;
    }

	/**
	 * A missing file counts as deleted. On the direct route a directory's contents are removed
	 * first and the entry itself only if all of them went; for a plain file listFiles is null, so
	 * deleteRecursive reports true.
	 */
	public boolean delete(Context context) throws StorageException, IOException {
		try {
			boolean result = false;

			if (!exists()) {
				result = true;
			}
			else if (isLollipopExternal(context) || (isMarshmallowExternal(context) && isPermissionSettingDenied(context))) {
				// Passing isDirectory() as createDirectory adds a trailing "/" in
				// getDocumentFile2, so a directory that is itself the granted tree root still
				// matches its permission.
				DocumentFile document = getDocumentFile2(context, this, isDirectory(), false, false);
				if (document != null) {
					result = document.delete();
				}
			}
			else if (isKitkatExternal(context)) {
				StorageException storageException = new StorageException(
						"Cannot delete external sd file on Kitkat");
				storageException.setCode(5003);
				throw storageException;
			}
			else if (deleteRecursive(mFile)) {
				result = mFile.delete();
			}

	    	return result;
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}

	/**
	 * Deletes everything inside the given directory, descending into subdirectories.
	 * 
	 * @return true if every entry was deleted
	 */
	private boolean deleteRecursive(File fileOrDirectory) {
		// Empties each subdirectory before its own delete and continues past failures, so as much
		// as possible is removed; "&=" does not short-circuit the recursive call.
		boolean result = true;
		File[] files = fileOrDirectory.listFiles();
		if (files != null) {
			for (File child : files) {
				if (child.isDirectory()) {
					result &= deleteRecursive(child);
				}
				if (!child.delete()) {
					log(Log.WARN, "Failed to delete " + child);
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * False for a regular file or a failed listing, true for a missing path or an empty directory;
	 * otherwise true only if every entry's delete(context) succeeded. The directory itself
	 * remains.
	 */
	public boolean deleteChildren(Context context) throws StorageException, IOException {
		boolean result = false;
		
		if (isFile()) {
			return result;
		} 
		
		if(!exists()) {
			return true;
		}
		
		StorageFile[] storageFiles = listFiles();
		
		if(storageFiles != null) {
			result = true;			
			for (StorageFile storageFile : storageFiles) {
				result &= storageFile.delete(context);
			}
		}
		
		return result;
	}

	private static void log(int priority, String message) {
		logException(priority, message, null);
	}
	
	private static void logException(int priority, String message,
			Exception exception) {
	}
	
	 
	
	/**
	 *only checks if isFile() && mimetype.startsWith("image/")||mimetype.startsWith("video/")  
	 */
	public boolean isImage() {
		boolean result = false;
		if (isFile()){
			String mimetype = getMimeType();
			if (mimetype != null){
				result = isMediaMime(mimetype);
			}
		}
		return result;
	}
	
	/**
	 * only checks if mimetype.startsWith("image/")||mimetype.startsWith("video/")
	 */
	public static boolean isMediaMime(String mimetype) {
		// Case-insensitive: "IMAGE/PNG" counts.
		if (mimetype!=null && !mimetype.trim().equals("")){
			mimetype=mimetype.toLowerCase();
			return mimetype.startsWith("image/") || mimetype.startsWith("video/");
		} 
		return false;
	}

	/**
	* @return the text after the last "." of getAbsolutePath(), or null for a
	*         directory or a path without a "."
	*/
	public String getExtension() {
		// Unlike getMimeType, case is kept: "a.JPG" gives "JPG". A missing path is not a
		// directory, so it still gets an extension.
		if (!isDirectory()){
			String url = getAbsolutePath();
			
			String extension = null;
			if (url.lastIndexOf(".") != -1) {
				extension = url.substring(url.lastIndexOf(".") + 1);
			}
		    return extension;
		}
		return null;
	}

	/**
	 * Opens the file for writing, through the document tree on external
	 * storage where needed.
	 *
	 * @param context Context
	 * @return the stream, or null if no document could be obtained
	 */
	public OutputStream getOutputStream(Context context, boolean append) throws StorageException, IOException {
		// Only the document route can return null. On API 23+ external storage without a recorded
		// denial the direct route is used.
		try {
			OutputStream result = null;
			
			if (isLollipopExternal(context) || (isMarshmallowExternal(context) && isPermissionSettingDenied(context))) {
				DocumentFile targetDocumentFile = getDocumentFile2(context, this, false, true, true);
				if (targetDocumentFile == null) {
					result = null;
				} else {
					// ContentResolver modes: "w" writes from the start, "wa" appends.
					String mode = "w";
					if (append) {
						mode += "a";
					}
					result = context.getContentResolver().openOutputStream(targetDocumentFile.getUri(), mode);
				}
			} else if (isKitkatExternal(context)) {
				StorageException storageException = new StorageException(
						"Cannot write on external SD Card");
				storageException.setCode(5003);
				throw storageException;
			} else {
				StorageFile parentFile = getParentFile();
				if (parentFile != null) {
					// The mkdirs result is ignored; a missing parent then shows as
					// FileNotFoundException from FileOutputStream.
					parentFile.mkdirs(context);
				}
				result = new FileOutputStream(mFile, append);

			}
			
		    return result;
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}
	public InputStream getInputStream() throws FileNotFoundException
	{
		return new FileInputStream(mFile);
	}
	
	/**
	 * A channel on the file itself for reading, or for reading and writing in place (nothing is
	 * truncated), e.g. to rewrite the start of a file.
	 */
	public FileChannel getChannel(Context context, boolean writable) throws StorageException, IOException {
		// Always direct, whatever the storage; context is unused. Mode "rw" creates the file if it
		// is missing.
		return new java.io.RandomAccessFile(mFile, writable ? "rw" : "r").getChannel();
	}

	/**
	 * Opens a read-write descriptor on the document or the file. The direct route uses
	 * MODE_READ_WRITE without MODE_CREATE, so a missing file fails there. Without append the
	 * position is 0 and writes overwrite existing bytes without truncating.
	 */
	public FileChannel getChannel2(Context context, boolean append) throws StorageException, IOException {
		try {
			FileChannel result = null;
			
			if (isLollipopExternal(context) || (isMarshmallowExternal(context) && isPermissionSettingDenied(context))) {
				DocumentFile targetDocumentFile = getDocumentFile2(context, this, false, true, true);
				if (targetDocumentFile == null) {
					return null;
				} else {
					ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(targetDocumentFile.getUri(), "rw");
					FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
					result = fos.getChannel();
				}
			} else if (isKitkatExternal(context)) {
				StorageException storageException = new StorageException(
						"Cannot write on external SD Card");
				storageException.setCode(5003);
				throw storageException;
			} else {
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_WRITE);
				FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
				result = fos.getChannel();
			}
			
			if (append) {	
				result = result.position(result.size());
			}

		    return result;
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}
	
	/**
	 * Walks the persisted document tree that contains the given file down to
	 * the file's document, creating missing entries as requested.
	 *
	 * @param createDirectory
	 *            if true and the last part of the path is missing, it is
	 *            created as a directory
	 * @param createIntermediate
	 *            if true, missing directories along the path are created,
	 *            else an exception is thrown for them
	 * @param createFile
	 *            if true and the last part of the path is missing, it is
	 *            created as a file with the file's mime type
	 * @param context
	 *            Context
	 * @return the document, or null if it could not be obtained
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static DocumentFile getDocumentFile2(Context context, StorageFile file, boolean createDirectory, boolean createIntermediate, boolean createFile) {
		// Needs at least one persisted permission (else code 5002). It takes the first whose
		// resolved path is a directory prefix of the canonical path, then walks down with
		// findFile. Missing intermediate parts are created only with createIntermediate (else code
		// 5001); a missing last part becomes a directory if createDirectory, else a file if
		// createFile, else null is returned. Example: root "/storage/card" and
		// "/storage/card/Music/a.mp3" walk ["Music", "a.mp3"].
		try {
			DocumentFile returnFile = null;
			List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
			if (persistedUriPermissions == null || persistedUriPermissions.size() == 0)
			{
				throw new StorageException("Does not contain Lollipop permission", 5002);
			}
			final String fullPath = file.getFile().getCanonicalPath();
			// The trailing "/" lets a directory equal to the tree root pass the prefix test below.
			String pathContainsPermission = createDirectory && !fullPath.endsWith("/") ? fullPath+ "/" : fullPath;
			
			String rootPath = null;
			Uri permission = null;
			for (int i = 0; i < persistedUriPermissions.size(); i ++){
				String permissionPath = getFullPathFromTreeUri(context, persistedUriPermissions.get(i).getUri());
				if (permissionPath == null)
					continue;
				// Matching on "root/" keeps "/storage/ab" from matching "/storage/abc/x".
				String permissionPathDiv = permissionPath.endsWith("/") ? permissionPath : permissionPath + "/";
				if (pathContainsPermission.startsWith(permissionPathDiv))
				{
					rootPath = permissionPath;
					permission = persistedUriPermissions.get(i).getUri();
					break;
				}
			}
			if(rootPath == null)
			{
				throw new StorageException("Does not contain Lollipop permission", 5002);
			}
	
			DocumentFile document = DocumentFile.fromTreeUri(context, permission);
			if (document == null) {
				log(Log.WARN, "Error creating DocumentFile form uri : " + permission);
			}
			
			else if (fullPath.length() <= rootPath.length() + 1) {
				returnFile = document;
			}
			else{				
				// The +1 skips the separator after the root.
				String path = fullPath.substring(rootPath.length() + 1);
				String[] dirs=path.split("/");
			for (int i = 0; i < dirs.length; i++) {
				// A create call that returned null is caught here at the next part; on the last
				// part the null is returned directly.
				if (document == null) {
					log(Log.WARN, "getDocumentFile(): document is null");
					return null;
				}
				
				DocumentFile nextDocument = document.findFile(dirs[i]);
				if (nextDocument == null) {
					if(i < dirs.length -1){
						if (createIntermediate) {
							if (!document.canWrite()){
								StorageException storageException = new StorageException("The directory '" + document.getName() + "' cannot be written. path = " + fullPath);
								storageException.setCode(5002);
								throw storageException;
							}
							document = document.createDirectory(dirs[i]);
							continue;															
						} else {
							StorageException storageException = new StorageException();
							storageException.setCode(5001);
							throw storageException;
						}
					}else if (createDirectory){
						if (!document.canWrite()){
							StorageException storageException = new StorageException("The directory '" + document.getName() + "' cannot be written. path = " + fullPath);
							storageException.setCode(5002);
							throw storageException;
						}
						document = document.createDirectory(dirs[i]);
						continue;
					} else if (createFile){
						if (!document.canWrite()){
							StorageException storageException = new StorageException("The file '" + document.getName() + "' cannot be written. path = " + fullPath);
							storageException.setCode(5002);
							throw storageException;
						}
						if (file.getMimeType() == null){
							file.setMimeType("text/plain");
						}
						// The file's own MIME type becomes the document type.
						document = document.createFile(file.getMimeType(), dirs[i]);
						continue;
					}
				} 
				document = nextDocument;
			}
				returnFile = document;
			}
		    return returnFile;
		} catch (Throwable throwable) {
			throw StorageFile.<RuntimeException>sneakyThrow(throwable);
		}
	}
	
	private boolean isLollipopExternal(Context context) {
		return isLollipop() && isExternalStorage(context);
	}
	
	private boolean isMarshmallowExternal(Context context){
		return Build.VERSION.SDK_INT >= 23 && isExternalStorage(context);
	}
	
	private boolean isKitkatExternal(Context context) {
		// Matches API 19 exactly.
		return Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT && isExternalStorage(context);
	}
	
	/**
	 * True for API 21 and 22 only; API 23+ goes through isMarshmallowExternal plus the stored
	 * setting.
	 */
	private static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23;
	}
	
	private static boolean isMarshmallowOrLater(){return Build.VERSION.SDK_INT >= 23;}
	
	/**
	 * Values stored under "PERMISSION_SETTING"; only DENIED changes routing, and UNKNOWN is the
	 * default when nothing is stored.
	 */
	private static int PERMISSION_UNKNOWN = -1;
	private static int PERMISSION_GRANTED = 1;
	private static int PERMISSION_DENIED = 2; 
	
	// True when the last direct write test failed, so document access is needed
	public static boolean isPermissionSettingDenied(Context context){
		// Only isPathWritable changes the stored value; an unknown or granted setting both mean
		// direct access.
		if (PERMISSION_DENIED == SecurePrefs.getInt2(context, "Pref_QhFile", "PERMISSION_SETTING", PERMISSION_UNKNOWN)) {
			return true;
		}		
		return false;
	}
	
	private static void savePermissionSetting(Context context, int permissionSetting){
		SecurePrefs.putInt2(context, "Pref_QhFile", "PERMISSION_SETTING", permissionSetting);
	}
	
	@TargetApi(21)
	public static String getFullPathFromTreeUri(Context context, final Uri treeUri) {
		  if (treeUri == null)
			  return null;
		  String volumePath = StorageUtils.findVolumePath(context, getVolumeId(treeUri));
		  // A tree whose volume is not found resolves to null.
		  if (volumePath == null)
		    return null;
		  else if (volumePath.endsWith(File.separator))
			  volumePath = volumePath.substring(0, volumePath.length() - 1);

		  String documentPath = getDocumentPath(treeUri);
		  if (documentPath.endsWith(File.separator))
		    documentPath = documentPath.substring(0, documentPath.length() - 1);

		  if (documentPath.length() > 0) {
		    if (documentPath.startsWith(File.separator))
		      return volumePath + documentPath  ;
		    else
		      return volumePath + File.separator + documentPath ;
		  } else return volumePath;
	}
	
	
	@TargetApi(21)
	private static String getVolumeId(final Uri treeUri) {
	  final String docId = DocumentsContract.getTreeDocumentId(treeUri);
	  final String[] split = docId.split(":");
	  // The text before the first ":".
	  if (split.length > 0) return split[0];
	  else return null;
	}
	
	@TargetApi(21)
	private static String getDocumentPath(final Uri treeUri) {
	  final String docId = DocumentsContract.getTreeDocumentId(treeUri);
	  final String[] split = docId.split(":");
	  // The text between the first and second ":", or the separator when there is none, so a
	  // root-only tree resolves to its volume path.
	  if ((split.length >= 2) && (split[1] != null)) return split[1];
	  else return File.separator;
	}
	
	@TargetApi(19)
	public static void takePersistableUriPermission2(Context context, Uri uri){
		final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
	}
	
	/**
	 * Keeps the leading "/"-separated parts shared by every item, each followed by "/". Example:
	 * "/a/b/c" and "/a/b/d" split into ["", "a", "b", ...], giving "/", "/a/", then "/a/b/". A
	 * single item returns all of its parts, e.g. "/a/b" gives "/a/b/".
	 */
	public static String getCommonPath(List<String> items) {
		if (items == null)
			return null;
		
		String[][] parts = new String[items.size()][];
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) != null)
				parts[i] = items.get(i).split("/");
		}
		
		String common = "";
		
		for(int i = 0; i < parts[0].length; i++) {
			final String part = parts[0][i];
			for(int j = 1; j < items.size(); j++) {
				if(i >= parts[j].length || !part.equals(parts[j][i])) {
					return common;
				}
			}
			common += part + "/";
		}		
		return common;
	}

	public static String combinePath(String parent, String child) {
		return new File(parent, child).getPath();
	}

	public static String combineDirPath(String parent, String child) {
		// Example: ("/a", "b") gives "/a/b/".
		String result = combinePath(parent, child);
		if (!result.endsWith(File.separator)) {
			result += File.separator;
		}
		return result;
	}
	
	@SuppressLint("NewApi")
	public static boolean isPathWritable(Context context, String path) {
		boolean result = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {			
			if (Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT) {
				result = !(new StorageFile(path).isExternalStorage(context)); 
				return result;
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int result_check = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				
				if (result_check == PackageManager.PERMISSION_GRANTED) {					
					try {
						// path is treated as a directory; the test file goes inside it.
						File testfile=new File(path + File.separator + "qhtest");
						
						FileOutputStream outputStream = new FileOutputStream(testfile);
						
						outputStream.close();
						
						if(testfile.exists()){
							testfile.delete();
						}
						
						savePermissionSetting(context, PERMISSION_GRANTED);
						return true;
					} catch (FileNotFoundException e) {
						
					} catch (IOException e) {
						
					}
					
					
					// Only an existing directory records a denial, so a path that failed because
					// it is missing or is a file leaves the stored setting unchanged.
					if (new File(path).isDirectory())
						savePermissionSetting(context, PERMISSION_DENIED);
				} else if (PackageManager.PERMISSION_DENIED == result_check) {
					return false;
				}
			}
				
			if (new StorageFile(path).isExternalStorage(context)) {
				List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
				if (persistedUriPermissions == null || persistedUriPermissions.size() == 0)
					return false;

				String pathContainsPermission = path.endsWith("/") ? path : path + "/";

				for(int i = 0; i < persistedUriPermissions.size(); i ++){
					String permissionPath = getFullPathFromTreeUri(context,persistedUriPermissions.get(i).getUri());
					if (permissionPath == null)
						continue;
					String permissionPathDiv = permissionPath.endsWith("/") ? permissionPath : permissionPath + "/";

					if (pathContainsPermission.startsWith(permissionPathDiv))
					{
						return true;
					}
				}
				result = false;
			}
					
		}
		
	    return result;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast to T is unchecked and erased, so the same object is thrown; callers write
		// "throw sneakyThrow(t)" so the compiler sees the statement end.
		throw (T) throwable;
	}
}
