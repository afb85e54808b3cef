package com.bratavio.sdk.documentvault;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provides the Document Vault operations: import, remove, restore and share of
 * vault files, and resolution of the vault, restore and share directories.
 * This class is internal and is not meant to be accessed from outside.
 */
class DocumentVaultController {

	/** The Constant TAG. */
	private static final String TAG = "DOCUMENT_VAULT_SDK";

	/** The Constant DOC_VAULT_PREF. */
	private final static String DOC_VAULT_PREF = "PrefDocumentVault";

	/** The Constant VAULT_LOCATION_PREF_KEY. */
	private final static String VAULT_LOCATION_PREF_KEY = "KEY_DV_VAULT_LOCATION";

	/** The Constant SHARE_LOCATION_PREF_KEY. */
	private final static String SHARE_LOCATION_PREF_KEY = "KEY_DV_SHARE_LOCATION";

	/** The Constant RESTORE_LOCATION_PREF_KEY. */
	private final static String RESTORE_LOCATION_PREF_KEY = "KEY_DV_RESTORE_LOCATION";

	/** The Constant VAULT_ROOT_DIR. */
	private final static String VAULT_ROOT_DIR = ".QhDvSecure";

	/** The Constant RESTORE_ROOT_DIR. */
	private final static String RESTORE_ROOT_DIR = "QhDvRestore";

	/** The Constant SHARED_ROOT_DIR. */
	private final static String SHARED_ROOT_DIR = ".QhDvTemp";

	/** The context. */
	private static Context appContext;

	/** The config. */
	private static DocumentVaultConfig config;

	/**
	 * Initialises the Document Vault controller.
	 * This method needs to be called before the other methods are used.
	 *
	 * @param context the context
	 * @param config the config
	 */
	static void init(final Context context, DocumentVaultConfig config) {

		// setContext
		appContext = context;

		// appContext must already be set, since the resolve calls below read prefs and storage
		// through it. A failed resolution is swallowed and leaves that path null, and the null is
		// passed to the pref saves below.
		if (config != null) {

			if (config.vaultFilePath != null) {
				// A caller-supplied base gets the root directory name appended, e.g. "/data/x"
				// becomes "/data/x/.QhDvSecure". The passed config object is changed in place.
				config.vaultFilePath = config.vaultFilePath + File.separator + VAULT_ROOT_DIR;
			} else {
				try {
					config.vaultFilePath = resolveVaultDirectory(0);
				} catch (StorageException exception) {
				}
			}

			if (config.shareFilePath != null) {
				config.shareFilePath = config.shareFilePath + File.separator + SHARED_ROOT_DIR;
			} else {
				try {
					config.shareFilePath = resolveTempDirectory();
				} catch (StorageException exception) {
				}
			}

			if (config.restoreFilePath != null) {
				config.restoreFilePath = config.restoreFilePath + File.separator + RESTORE_ROOT_DIR;
			} else {
				try {
					config.restoreFilePath = resolveRestoreDirectory(false);
				} catch (StorageException exception) {
				}
			}
		} else {
			config = new DocumentVaultConfig();
			// One try covers all three. If the vault directory cannot be resolved, the share and
			// restore paths stay null as well.
			try {
				config.vaultFilePath = resolveVaultDirectory(0);
				config.shareFilePath = resolveTempDirectory();
				config.restoreFilePath = resolveRestoreDirectory(false);
			} catch (StorageException exception) {
			}
		}
		// The static field is set only here. Until this line the resolve calls above see the
		// previous config, or none, and fall back to the saved vault location.
		DocumentVaultController.config = config;
		saveVaultLocationPref(DocumentVaultController.config.vaultFilePath);
		saveShareLocationPref(DocumentVaultController.config.shareFilePath);
		saveRestoreLocationPref(DocumentVaultController.config.restoreFilePath);

		//Open document vault database
		DocumentVaultDao.open(context);
	}

	/**
	 * Frees resources held by the controller.
	 */
	static void release() {

		// The DAO is closed first and the saved locations are cleared next. appContext is nulled
		// last because SecurePrefs.clear still needs it.
		DocumentVaultDao.close();

		// clear the document vault preferences
		SecurePrefs.clear(appContext, DOC_VAULT_PREF);

		config = null;

		//set the config and the context variables to null.
		appContext = null;
	}

	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	/**
	 * The encryption key handed in with the configuration at init, or null before init.
	 */
	static String getRawKey() {
		return config != null ? config.rawKey : null;
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Get the rawKey from the config.
	 *
	 * @return the rawKey, or null when there is no config
	 */
	static String getVaultPath2() {
		// Null before init and after release.
		return (config == null) ? null : config.rawKey;
	}

	/**
	 * Get the path of vault
	 *
	 * @return the vault location
	 */
	static String getVaultLocation() {
		// The config path takes priority over the saved pref. The result is null when neither is
		// set.
		String vaultPath = (config != null) ? config.vaultFilePath : null;
		if (!StringUtils.isBlank(vaultPath)) {
			return vaultPath;
		} else {
			vaultPath = loadVaultLocationPref();
			return vaultPath;
		}
	}

	/**
	 * Get the path of restore directory.
	 *
	 * @param checkWritePermission the check write permission
	 * @return the restore path
	 */
	static String getRestorePath(boolean checkWritePermission) {

		// Lookup order is config, saved pref, then a fresh resolution. checkWritePermission
		// affects only that last step, and a failed resolution returns null.
		String restoreFilePath = (config != null) ? config.restoreFilePath : null;
		if (StringUtils.isBlank(restoreFilePath)) {
			restoreFilePath = loadRestoreLocationPref();
		}
		if (StringUtils.isBlank(restoreFilePath)) {
			try {
				restoreFilePath = resolveRestoreDirectory(checkWritePermission);
			} catch (StorageException exp) {
			}
		}
		return restoreFilePath;
	}

	/**
	 * Get the path of shared directory.
	 *
	 * @return the temp path
	 */
	static String getTempPath() {

		// Same order as getRestorePath: config, saved pref, then resolveTempDirectory. The result
		// is null if all three fail.
		String shareFilePath = (config != null) ? config.shareFilePath : null;
		if (StringUtils.isBlank(shareFilePath)) {
			shareFilePath = loadShareLocationPref();
		}
		if (StringUtils.isBlank(shareFilePath)) {
			try {
				shareFilePath = resolveTempDirectory();
			} catch (StorageException exp) {
			}
		}
		return shareFilePath;
	}

	/**
	 * Get the number of files placed in the vault.
	 *
	 * @return the vault file count
	 */
	static int getVaultFileCount() {
		return DocumentVaultDao.getFileCount();
	}

	/**
	 * Import file using File object
	 *
	 * @param oldFile the old file
	 * @return the int
	 * @throws StorageException the qh file exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	static int importFile(File oldFile) throws StorageException, IOException {

		DocumentVaultFile vaultFile = new DocumentVaultFile();

		//get info from file object
		vaultFile.setFileName(oldFile.getName());
		vaultFile.setMimeType(new StorageFile(oldFile).getMimeType());
		vaultFile.setOriginalPath(oldFile.getAbsolutePath());
		vaultFile.setFileSize(oldFile.length());
		// The import time is recorded, not the source file's modification time. The same value
		// goes into the unique vault name below.
		vaultFile.setDateModified(Calendar.getInstance().getTimeInMillis());

		//create vault path
		vaultFile.setVaultPath(buildUniqueFileName(vaultFile.getFileName(), vaultFile.getDateModified(), oldFile.length()));
		return addToVault(vaultFile);
	}

	/**
	 * Import uri uri.
	 *
	 * @param uri the uri
	 * @return the int
	 * @throws StorageException the qh file exception 
	 * @throws IOException Signals that an I/O exception has occurred. 
	 */
	static int importUri(Uri uri) throws StorageException, IOException {
		DocumentVaultFile vaultFile = buildVaultFile(uri);
		if (vaultFile == null) {
			return 1;
		}
		// a file read through the content stream is already encrypted and only needs its entry
		if (StringUtils.isBlank(vaultFile.getOriginalPath())) {
			LogHelper.log(TAG, 1, "addToVault result: " + DocumentVaultDao.addOrUpdateFile(vaultFile));
			return 0;
		}
		return addToVault(vaultFile);
	}

	/**
	 * Create the .nomedia file in the vault directory.
	 *
	 * @param dirPath the dir path
	 * @throws StorageException the qh file exception
	 */
	private static void createNoMediaFile(final String dirPath) throws StorageException, IOException {
		// create .nomedia file

		final File nomedia = new File(dirPath + File.separator + ".nomedia");
		LogHelper.log(TAG, 1, "DocumentVaultController::createNoMediaFile(): " + nomedia.getAbsolutePath() + ", file.exists(): "
			+ nomedia.exists());

		// A .nomedia file makes the Android media scanner skip this directory. An existing one is
		// left alone, and a failed creation is logged and rethrown.
		if (!nomedia.exists()) {
			try {
				// make .nomedia file
				final boolean isNoMediaCreated = new StorageFile(nomedia).createFile(appContext);
				LogHelper.log(TAG, 1, "DocumentVaultController::createNoMediaFile():isNoMediaCreated: "
					+ isNoMediaCreated);
			} catch (StorageException exp) {
				LogHelper.logException(TAG, 5, "DocumentVaultController : createNoMediaFile() : ", exp);
				throw exp;
			}
		}
	}

	/**
	 * Add the file to the vault and encrypt it
	 *
	 * @param vaultFile the vault file
	 * @return status: 0 on success, 4 if encryption failed, 1 otherwise
	 * @throws StorageException the qh file exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	static int addToVault(DocumentVaultFile vaultFile) throws StorageException, IOException {

		// Check if source file is present
		File inFile = new File(vaultFile.getOriginalPath());
		LogHelper.log(TAG, 1, "DocumentVaultController::addToVault():file name with path: " + inFile.getAbsolutePath()
			+ ", path: " + inFile.getName() + ", vaultFile.getOriginalFilePath(): " + vaultFile.getOriginalPath()
			+ ", vaultFile.getFileName(): " + vaultFile.getFileName());
		// The source must exist before the vault directory is resolved. A missing source gives
		// StorageException 5004 and nothing is written.
		if (!inFile.exists()) {
			throw new StorageException("Source file not present", 5004);
		}

		// Check if vault directory exists
		final File vaultDir = new File(resolveVaultDirectory(vaultFile.getFileSize()));
		// .nomedia is written only when this call creates the directory.
		if (!vaultDir.exists()) {
			final boolean isDirCreated = new StorageFile(vaultDir).mkdirs(appContext);
			LogHelper.log(TAG, 1, "Creating document vault directory. isDirCreated: " + isDirCreated);
			createNoMediaFile(vaultDir.getAbsolutePath());
		}

		// Check if there is enough space to create vault file
		final File outFile = new File(vaultFile.getVaultPath());
		if (!hasEnoughSpace(outFile, inFile.length())) {
			return 1;
		}

		// encrypt the file and insert entry in database
		int error;
		// The database row is saved only after encryption succeeds, and the source is deleted only
		// after that. If the delete fails, the file stays both in place and in the vault, and the
		// result is still 0.
		final boolean encrypted = EncryptionManager.encryptFile(appContext, inFile, outFile);
		if (encrypted) {

			vaultFile.setEncryptedSize(outFile.length());
			LogHelper.log(TAG, 1, "addToVault result: " + DocumentVaultDao.addOrUpdateFile(vaultFile));

			// delete the original input file; a failed deletion is ignored
			try {
				new StorageFile(inFile).delete(appContext);
			} catch (IOException exp) {
			}
			error = 0;
		} else {
			error = 4;
		}

		return error;
	}

	/**
	 * Remove the file from the vault
	 * .
	 *
	 * @param vaultFile the vault file
	 * @return status: 0 on success, 2 if the vault file could not be deleted
	 */
	static int removeFromVault(DocumentVaultFile vaultFile) throws StorageException {

		// the encrypted file in the vault
		File vaultFileObj = new File(vaultFile.getVaultPath());

		boolean isVaultFileDeleted = false;
		try {
			// An IOException counts as a failed delete. The database row is removed only together
			// with the file, so a failed delete returns 2 and the entry stays listed.
			isVaultFileDeleted = new StorageFile(vaultFileObj).delete(appContext);
		} catch (IOException exp) {
		}
		int error = 0;
		if (isVaultFileDeleted) {
			DocumentVaultDao.deleteFile(vaultFile.getId());
		} else {
			error = 2;
		}
		return error;
	}

	/**
	 * Restore file from the vault.
	 *
	 * @param vaultFile the vault file
	 * @return status: the result of the removal on success, 3 if decryption failed, 1 otherwise
	 * @throws StorageException the qh file exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	static int restoreFile(DocumentVaultFile vaultFile) throws StorageException, IOException {

		// Check if source file is present
		File inFile = new File(vaultFile.getVaultPath());
		if (!inFile.exists()) {
			throw new StorageException("Source file not present", 5004);
		}

		// Check if restore directory exists
		String restoreDirPath = getRestorePath(true);
		if (restoreDirPath == null) {
			throw new StorageException("Restore path not found, permission denied.", 5002);
		}
		final File restoreDir = new File(restoreDirPath);
		if (!restoreDir.exists()) {
			final boolean isRestoreDirCreated = new StorageFile(restoreDir).mkdirs(appContext);
			LogHelper.log(TAG, 1, "Creating document vault restore directory. isRestoreDirCreated: " + isRestoreDirCreated);
		}
		// The restored file keeps the vault name, timestamp included, e.g. "report_1234.pdf", not
		// the name it was imported under.
		final File outFile = new File(restoreDirPath + File.separator + inFile.getName());
		// Check if there is enough space to restore the file
		boolean isEnoughSpace = hasEnoughSpace(outFile, inFile.length());

		if (!isEnoughSpace) {
			return 1;
		}

		boolean decrypted = EncryptionManager.decryptFile(appContext, inFile, outFile);

		int error;
		// On success the result comes from removeFromVault, so 2 means the file was restored but
		// its encrypted copy and row remain.
		if (decrypted) {
			// delete the encrypted file and the database entry
			error = removeFromVault(vaultFile);
		} else {
			error = 3;
		}

		return error;
	}

	/**
	 * Decrypts the vault file into the share directory.
	 *
	 * @param vaultFile the vault file
	 * @return str Share file path
	 * @throws StorageException the qh file exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	static String shareFile(DocumentVaultFile vaultFile) throws StorageException, IOException {

		// Check if source file is present
		File inFile = new File(vaultFile.getVaultPath());
		if (!inFile.exists()) {
			throw new StorageException("Source file not present", 5004);
		}

		// Check if share directory exists
		String shareDirPath = getTempPath();
		if (shareDirPath == null) {
			throw new StorageException("Share temp path not found, permission denied.", 5002);
		}
		final File shareDir = new File(shareDirPath);
		if (!shareDir.exists()) {
			final boolean isShareDirCreated = new StorageFile(shareDir).mkdirs(appContext);
			LogHelper.log(TAG, 1, "Creating document vault share directory. isShareDirCreated: " + isShareDirCreated);
		}

		// Only the last component of the stored name is used, so directory parts in it cannot put
		// the share copy outside the share directory.
		final File outFile = new File(shareDirPath + File.separator + lastNameComponent(vaultFile.getFileName()));
		// Check if there is enough space to decrypt the file
		boolean isEnoughSpace = hasEnoughSpace(outFile, inFile.length());

		String absPath = null;
		if (isEnoughSpace) {
			if (EncryptionManager.decryptFile(appContext, inFile, outFile)) {
				absPath = outFile.getAbsolutePath();
			}
		}
		return absPath;
	}

	/**
	 * Resolve Document vault temporary directory.
	 *
	 * @return the temp directory location
	 * @throws StorageException the qh file exception
	 */
	private static String resolveTempDirectory() throws StorageException {

		// Retrieve the external storage path
		final String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// Use the external storage if it exists and is writable
		final StorageFile primaryStorage = new StorageFile(primaryStoragePath);
		// The primary storage is used only if it exists and is writable, and internal storage only
		// under the same rule. The chosen path is also saved as the share pref.
		if (primaryStorage.exists() && primaryStorage.hasWriteAccess(appContext)) {
			String filePath = primaryStoragePath + File.separator + SHARED_ROOT_DIR;
			saveShareLocationPref(filePath);
			return filePath;
		}

		// if primary storage cannot be used, select internal storage path
		final String internalStoragePath = StorageUtils.getInternalStoragePath(appContext);
		if (internalStoragePath != null) {

			final StorageFile internalFile = new StorageFile(internalStoragePath);

			// Check if internal storage can be accessed
			if (internalFile.exists() && internalFile.hasWriteAccess(appContext)) {
				String filePath = internalStoragePath + File.separator + SHARED_ROOT_DIR;
				saveShareLocationPref(filePath);
				return filePath;
			}
		}

		throw new StorageException("Share temp path not found, permission denied.", 5002);
	}

	/**
	 * Resolve Document vault Restore directory.
	 *
	 * @param requiresWritePermission the requires write permission
	 * @return the restore directory location
	 * @throws StorageException the qh file exception
	 */
	private static String resolveRestoreDirectory(final boolean requiresWritePermission) throws StorageException {

		// Retrieve the external storage path
		final String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// Use the external storage if it exists
		final StorageFile primaryStorage = new StorageFile(primaryStoragePath);
		// Unlike the temp directory, write access is checked here only when requested. A primary
		// storage that exists but is not writable then fails with 5002 at once, without trying
		// internal storage.
		if (primaryStorage.exists()) {
			// Return error if write permission is requested and cannot write
			// external storage
			if (requiresWritePermission) {
				if (!primaryStorage.hasWriteAccess(appContext)) {
					throw new StorageException("Restore path not found, permission denied.", 5002);
				}
			}

			String filePath = primaryStoragePath + File.separator + RESTORE_ROOT_DIR;
			saveRestoreLocationPref(filePath);
			return filePath;
		}

		// if primary storage cannot be found, select internal storage path
		final String internalStoragePath = StorageUtils.getInternalStoragePath(appContext);
		if (internalStoragePath != null) {

			final StorageFile internalFile = new StorageFile(internalStoragePath);

			// Check if internal storage can be accessed
			if (internalFile.exists()) {

				// Return error if write permission is requested and cannot
				// write internal storage
				if (requiresWritePermission) {

					if (!internalFile.hasWriteAccess(appContext)) {
						throw new StorageException("Restore path not found, permission denied.", 5002);
					}
				}
				String filePath = internalStoragePath + File.separator + RESTORE_ROOT_DIR;
				saveRestoreLocationPref(filePath);
				return filePath;
			}
		}

		throw new StorageException("Restore path not found, permission denied.", 5002);
	}

	/**
	 * Resolve Document vault directory.
	 *
	 * @param fileSize the file size
	 * @return the vault directory location
	 * @throws StorageException the qh file exception
	 */
	private static String resolveVaultDirectory(final long fileSize) throws StorageException {
		// Order: first the known vault location (config, then pref). When none is known, internal
		// storage plus VAULT_ROOT_DIR is used. After that, each external storage path is tried in
		// list order. The chosen path is saved as the vault pref. Every StorageException is logged
		// and reported as 5005.

			// try the saved location, then internal storage.
			String docVautpath = getVaultLocation();
			File vaultPath;
			if (docVautpath != null) {
				vaultPath = new File(docVautpath);
			} else {
				File internalDir = getInternalStorageDir(appContext);
				vaultPath = new File(internalDir.getAbsolutePath() + File.separator + VAULT_ROOT_DIR);
			}
			if (vaultPath != null && hasSpaceOrFalse(new File(vaultPath.getAbsolutePath()), fileSize)) {
				saveVaultLocationPref(vaultPath.getAbsolutePath());
				return vaultPath.getAbsolutePath();
			}

			// try the external storage paths.
			ArrayList<String> extStorages = StorageUtils.getExternalStoragePaths(appContext);
			if (extStorages != null) {
				for (final String storage : extStorages) {
					if (hasSpaceOrFalse(new File(storage), fileSize)) {
						// Space is checked on the storage root, while the returned path is that
						// root plus VAULT_ROOT_DIR.
						String filePath = new File(storage).getAbsolutePath() + File.separator + VAULT_ROOT_DIR;
						saveVaultLocationPref(filePath);
						return filePath;
					}
				}
			}


		// if there is not enough space or reading storage fails
		// throw not enough space error
		throw new StorageException("Not enough space", 5005);
	}

	/**
	 * Builds the unique name for a file using the timestamp provided. This method
	 * is used to resolve conflicts in same file names being added to the vault.
	 *
	 * @param fullName the file name including its extension
	 * @param timeStamp the time stamp
	 * @param fileSize the file size
	 * @return the unique file name
	 * @throws StorageException the qh file exception
	 */
	private static String buildUniqueFileName(final String fullName, final long timeStamp, final long fileSize)
		throws StorageException {

		String fileName = "";
		String extension = "";

		// The split is at the last dot, e.g. "a.b.pdf" with timestamp 1234 gives
		// "<vault>/a.b_1234.pdf". The directory comes from resolveVaultDirectory, so building a
		// name can itself fail with 5005.
		int index = fullName.lastIndexOf(".");
		if (index >= 0) {
			fileName = fullName.substring(0, index);
			extension = fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length());
		} else {
			fileName = fullName;
		}

		// create encrypted file path inside the vault directory
		return resolveVaultDirectory(fileSize) + File.separator + fileName + "_" + timeStamp + "." + extension;

	}

	/**
	 * Checks if there is enough space available at the destination for specified file size.
	 *
	 * @param destination File to check the space for
	 * @param fileSize File size to check the space for
	 * @return true, otherwise an exception is thrown
	 * @throws StorageException the qh file exception
	 */
	private static boolean hasEnoughSpace(final File destination, final long fileSize) throws StorageException {

		// Calculate the available space
		final StorageFile outFile = new StorageFile(destination);
		// This method returns true or throws, never false. A null path throws code 5006, and free
		// space below fileSize throws 5005.
		final String path = outFile.getAbsolutePath();
		if (path == null) {

			LogHelper.log(TAG, 5, "addToVault : getParentName() : Path is null");
			final StorageException exp = new StorageException();
			exp.setCode(5006);
			throw exp;
		}

		final long availableSpace = outFile.getFreeSpace();

		LogHelper.log(TAG, 1, "DocumentVaultController::isEnoughSpaceAvailable:" + "destination.getAbsolutePath() "
			+ destination.getAbsolutePath() + ", QhFile.getAvailableSpace(path): " + availableSpace + ", size: " + fileSize + ", path: "
			+ path);

		// Equal space passes, e.g. 100 bytes free for a 100-byte file.
		if (availableSpace < fileSize) {

			throw new StorageException("Not enough space", 5005);
		}
		return true;
	}

	/**
	 * Get the list of files present in vault.
	 * 
	 * @return DocumentVaultFile List
	 */
	static List<DocumentVaultFile> getVaultFiles() {
		List<DocumentVaultFile> vaultList = DocumentVaultDao.getAllFiles();

		return vaultList;
	}

	/**
	 * This method deletes shared folder
	 * 
	 */
	static void deleteSharedFolder() {

		LogHelper.log(TAG, 3, "DocumentVaultController : deleteSharedFolder");

		// Children go first so the directory is empty when it is deleted. Both exception kinds are
		// logged and swallowed.
		try {
			// get shared directory handler
			StorageFile shareFolder = new StorageFile(getTempPath());

			// delete all content
			shareFolder.deleteChildren(appContext);

			// delete directory
			shareFolder.delete(appContext);

		} catch (IOException exp) {
			LogHelper.logWithTrace(TAG, 5, "DocumentVaultController::deleteSharedFolder():IOException: ", exp, true);
		} catch (StorageException exp) {
			LogHelper.logWithTrace(TAG, 5, "DocumentVaultController::deleteSharedFolder():QhFileException: ", exp, true);
		}

	}

	/**
	 * Loads the saved vault location from the preferences.
	 *
	 * @return the saved vault location, or null
	 */
	private static String loadVaultLocationPref() {
		return SecurePrefs.getString(appContext, DOC_VAULT_PREF, VAULT_LOCATION_PREF_KEY, (String) null);
	}

	/**
	 * Saves the vault location in the preferences.
	 *
	 * @param path the vault location
	 */
	private static void saveVaultLocationPref(String path) {
		SecurePrefs.putString(appContext, DOC_VAULT_PREF, VAULT_LOCATION_PREF_KEY, path);
	}

	/**
	 * Loads the saved restore location from the preferences.
	 *
	 * @return the saved restore location, or null
	 */
	private static String loadRestoreLocationPref() {
		return SecurePrefs.getString(appContext, DOC_VAULT_PREF, RESTORE_LOCATION_PREF_KEY, (String) null);
	}

	/**
	 * Saves the restore location in the preferences.
	 *
	 * @param path the restore location
	 */
	private static void saveRestoreLocationPref(String path) {
		SecurePrefs.putString(appContext, DOC_VAULT_PREF, RESTORE_LOCATION_PREF_KEY, path);
	}

	/**
	 * Loads the saved share location from the preferences.
	 *
	 * @return the saved share location, or null
	 */
	private static String loadShareLocationPref() {
		return SecurePrefs.getString(appContext, DOC_VAULT_PREF, SHARE_LOCATION_PREF_KEY, (String) null);
	}

	/**
	 * Saves the share location in the preferences.
	 *
	 * @param path the share location
	 */
	private static void saveShareLocationPref(String path) {
		SecurePrefs.putString(appContext, DOC_VAULT_PREF, SHARE_LOCATION_PREF_KEY, path);
	}

	/**
	 * Delete all files in vault.
	 */
	static void deleteAllFilesInVault() {

		// delete shared folder
		try {
			// The share folder is cleared first. Any failure there is ignored so that vault
			// deletion still runs.
			final File sharedFolder = new File(getTempPath());
			if (sharedFolder.exists() && sharedFolder.isDirectory()) {
				StorageFile shareFolder = new StorageFile(sharedFolder);
				shareFolder.deleteChildren(appContext);
				shareFolder.delete(appContext);
			}
		} catch (StorageException exp) {
		} catch (Exception exp) {
		}

		ArrayList<DocumentVaultFile> vaultFileList = (ArrayList<DocumentVaultFile>) DocumentVaultDao.getAllFiles();

		if (vaultFileList != null && vaultFileList.size() > 0) {

			for (DocumentVaultFile vaultFile : vaultFileList) {
				try {
					File file = new File(vaultFile.getVaultPath());

					if (file.isDirectory()) {
						if (!file.exists()) {
							// no such file found
							continue;
						}
					} else {
						// For a vault file the whole containing directory is deleted, not just the
						// file. Later entries in the same directory find it already gone, and each
						// entry's failure is logged while the loop goes on. Database rows are not
						// touched here.
						file = file.getParentFile();
					}

					if (file != null) {

						StorageFile vaultFolder = new StorageFile(file);
						vaultFolder.deleteChildren(appContext);
						vaultFolder.delete(appContext);

					}
				} catch (Exception exp) {
					LogHelper.logWithTrace(TAG, 5, "DocumentVaultController::deleteAllFilesInVault():Exception: ", exp, true);
				}
			}
		} else {
			LogHelper.log(TAG, 3, "DocumentVaultController::deleteAllFilesInVault():Empty doc vault file list.");

			// no files are listed in the vault, so delete the vault
			// directory itself
			try {
				// With no rows, the directory comes from resolveVaultDirectory, which also saves
				// it as the vault pref. A failure here is ignored.
				final File vaultFolder = new File(resolveVaultDirectory(0));
				if (vaultFolder.exists() && vaultFolder.isDirectory()) {
					StorageFile vaultFolderObject = new StorageFile(vaultFolder);
					vaultFolderObject.deleteChildren(appContext);
					vaultFolderObject.delete(appContext);
				}

			} catch (Exception exp) {
			}
		}
	}

	/**
	 * Returns the last name component of the given file name.
	 *
	 * @param name the file name, possibly containing directory parts
	 * @return the last name component, or null when name is null
	 */
	private static String lastNameComponent(final String name) {
		return (name == null) ? null : new File(name).getName();
	}

	/**
	 * Checks the space at the destination, logging a failed check and returning false.
	 *
	 * @param destination File to check the space for
	 * @param fileSize File size to check the space for
	 * @return true if enough space is available, otherwise false
	 */
	private static boolean hasSpaceOrFalse(final File destination, final long fileSize) {
		try {
			return hasEnoughSpace(destination, fileSize);
		} catch (StorageException exp) {
			LogHelper.logWithTrace(TAG, 5, "DocumentVaultController::hasSpaceOrFalse():QhFileException: ", exp, true);
			return false;
		}
	}

	/**
	 * Checks whether the path lies inside the application's data directory.
	 *
	 * @param path the path to check
	 * @return true if the path is inside the data directory or cannot be resolved
	 */
	private static boolean isInAppDataDir(final String path) {
		try {
			final String dataDir = new File(appContext.getApplicationInfo().dataDir).getCanonicalPath();
			final String canonical = new File(path).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException exp) {
			return true;
		}
	}

	/**
	 * Gets the internal storage directory.
	 *
	 * @param context the context
	 * @return Private directory storage instance
	 */
	private static final File getInternalStorageDir(final Context context) {

		final String filePath = StorageUtils.getInternalStoragePath(context);

		// A blank path gives null.
		if (!StringUtils.isBlank(filePath)) {
			return new File(filePath);
		}
		return null;
	}

	/**
	 * A method to resolve the media uri to local path.
	 *
	 * @param context the context
	 * @param contentUri the content Uri
	 * @return Local file path
	 */
	private static final String getDataPathFromUri(final Context context, final Uri contentUri) {
		Cursor cursor = null;
		String filePath = null;
		try {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
			// A null cursor, a missing column or an empty result all end in the catch and yield
			// null. The cursor is closed either way.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);

		} catch (Exception exp) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return filePath;
	}

	/**
	 * Retrieve the filePaths/uri to be imported to vault.
	 * 
	 * @param intent the intent
	 * @return the arraylist of uri of files to be imported
	 */
	static ArrayList<Uri> retrieveIntentUris(Intent intent) {
		LogHelper.log(TAG, 3, "RetrieveIntentData()");
		ArrayList<Uri> uris = new ArrayList<Uri>();

		String action = intent.getAction();

		// A null action, or any action other than SEND and SEND_MULTIPLE, yields an empty list.
		// Extras without EXTRA_STREAM do too.
		if (action == null) {
			LogHelper.log(TAG, 5, "RetrieveIntentData() : action null");
		} else {
			LogHelper.log(TAG, 1, "RetrieveIntentData() : Action: " + action);

			Bundle extras = intent.getExtras();

			// if no extras are specified then return the list as empty
			if (extras == null) {
				return uris;
			}

			// if extras does not contain a stream then return list size 0
			if (!extras.containsKey(Intent.EXTRA_STREAM)) {
				return uris;
			}

			// construct uris list
			if (Intent.ACTION_SEND.equals(action)) {

				Uri item = extras.getParcelable(Intent.EXTRA_STREAM);
				uris.add(item);

			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

				// The list is replaced by the one from the bundle, not added to.
				uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
			}
		}

		return uris;
	}

	/**
	 * Build vault file.
	 *
	 * @param mediaFileUri the uri of files to be imported to vault
	 * @return Document vault file 
	 */
	private static DocumentVaultFile buildVaultFile(Uri mediaFileUri) {

		// Every exception in here ends in the outer catch, including the StorageException 5002
		// thrown for unwritable paths. Callers therefore get null, never an exception, for any
		// failure.
		try {

			DocumentVaultFile vaultFile = null;
			String filePathNamePath = "";
			long fileSize = 0;
			String fileName = "";
			String fileNameWithPath = "";

			String fileMimeType = "";

			int schemeType = -1;
			// The scheme is compared case-insensitively. A file uri needs the file to exist now,
			// and any scheme other than file or content returns null.
			if ("file".equalsIgnoreCase(mediaFileUri.getScheme())) {

				File childFile = null;

				try {
					String path = mediaFileUri.getPath();
					LogHelper.log(TAG, 1, "path1: " + path);
					// A plain path has no scheme, so java.io.File(URI) rejects it with
					// IllegalArgumentException. The catch then retries with the full uri string,
					// which carries the "file" scheme that File(URI) requires.
					childFile = new File(new URI(path));

				} catch (Exception e) {
					String path = mediaFileUri.toString();
					LogHelper.log(TAG, 1, "path2: " + path);
					try {
						childFile = new File(new URI(path));
					} catch (URISyntaxException exp) {
					}
				}

				// childFile stays null only when both parses fail.
				if (childFile == null) {
					return null;
				}

				// check if android file object exists
				if (!childFile.exists()) {
					// no such file found
					return null;
				}

				fileNameWithPath = childFile.getAbsolutePath();
				fileName = childFile.getName();
				fileSize = childFile.length();
				final StorageFile file = new StorageFile(childFile);
				fileMimeType = file.getMimeType();
				schemeType = 1;

			} else if ("content".equalsIgnoreCase(mediaFileUri.getScheme())) {

				String[] proj = { MediaStore.Images.Media.DISPLAY_NAME, OpenableColumns.SIZE };
				Cursor cursor = appContext.getContentResolver().query(mediaFileUri, proj, null, null, null);
				String displayName = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							displayName = cursor.getString(0);
							fileSize = cursor.getLong(1);

						}
					} finally {
						cursor.close();
					}
				}

				// fall back to the last path segment when no display name is given
				fileNameWithPath = lastNameComponent(displayName == null ? mediaFileUri.getLastPathSegment() : displayName);
				fileMimeType = appContext.getContentResolver().getType(mediaFileUri);
				schemeType = 2;
			} else {

				// unknown uri scheme
				return null;
			}

			LogHelper.log(TAG, 1, "File is of size: " + fileSize + ", schemeType: " + schemeType);
			if (1 == schemeType) {

				{

					vaultFile = new DocumentVaultFile();
					vaultFile.setFileName(fileName);
					vaultFile.setMimeType(fileMimeType);
					vaultFile.setOriginalPath(fileNameWithPath);

					vaultFile.setFileSize(fileSize);
					vaultFile.setDateModified(Calendar.getInstance().getTimeInMillis());

					// create vault path
					vaultFile.setVaultPath(buildUniqueFileName(vaultFile.getFileName(), vaultFile.getDateModified(), fileSize));
					LogHelper.log(TAG, 1, "ImportFileTask In doInBackground: VaultFile: " + vaultFile.toString());
					// Both the vault path and the source path must be writable, because the source
					// is deleted once encrypted. Otherwise this throws 5002, which the outer catch
					// turns into null.
					if (StorageFile.isPathWritable(appContext, vaultFile.getVaultPath())
						&& StorageFile.isPathWritable(appContext, vaultFile.getOriginalPath())) {

						return vaultFile;
					} else {

						throw new StorageException("Permission denied to original or vault path", 5002);
					}
				}
			} else if (2 == schemeType) {

				InputStream inS = null;
				try {
					// check if the file is present in external storage, try to
					// retrieve path from cursor
					String path = getDataPathFromUri(appContext, mediaFileUri);

					// An existing local path from the provider, outside the app's data directory,
					// is imported like a file uri and
					// becomes the original path. Both that path and its parent directory must be
					// writable, because addToVault deletes the source after encrypting it.
					if (path != null && new StorageFile(path).exists() && !isInAppDataDir(path)) {

						LogHelper.log(TAG, 1, "path: " + path + ", fileNameWithPath: " + fileNameWithPath);

						// This name serves only the writability check. The stored vault path is
						// built again below with a fresh timestamp, so the two names can differ.
						filePathNamePath = buildUniqueFileName(fileNameWithPath, Calendar.getInstance().getTimeInMillis(), fileSize);
						boolean copy = StorageFile.isPathWritable(appContext, filePathNamePath)
							&& StorageFile.isPathWritable(appContext, new StorageFile(path).getParentFile().getAbsolutePath());
						if (copy) {
							vaultFile = new DocumentVaultFile();
							vaultFile.setFileName(fileNameWithPath);
							vaultFile.setMimeType(fileMimeType);
							vaultFile.setOriginalPath(path);

							vaultFile.setFileSize(fileSize);
							vaultFile.setDateModified(Calendar.getInstance().getTimeInMillis());

							// create vault path
							vaultFile.setVaultPath(buildUniqueFileName(vaultFile.getFileName(), vaultFile.getDateModified(),
								fileSize));
							LogHelper.log(TAG, 1, "ImportFileTask In doInBackground: VaultFile: " + vaultFile.toString());

							if (StorageFile.isPathWritable(appContext, vaultFile.getVaultPath())
								&& StorageFile.isPathWritable(appContext, vaultFile.getOriginalPath())) {

								return vaultFile;
							} else {
								throw new StorageException("Permission denied to original or vault path", 5002);
							}

						} else {
							throw new StorageException("Permission denied to original or vault path", 5002);
						}

					}

					// if not, do a proxy read of its inputStream and transfer
					// it to file and encrypt it, if enough space is available
					inS = appContext.getContentResolver().openInputStream(mediaFileUri);

					vaultFile = new DocumentVaultFile();
					vaultFile.setFileName(fileNameWithPath);
					vaultFile.setMimeType(fileMimeType);
					vaultFile.setFileSize(fileSize);
					vaultFile.setDateModified(Calendar.getInstance().getTimeInMillis());

					// create vault path
					vaultFile.setVaultPath(buildUniqueFileName(vaultFile.getFileName(), vaultFile.getDateModified(), fileSize));

					// Check if vault directory exists
					final File vaultDir = new File(resolveVaultDirectory(fileSize));
					if (!vaultDir.exists()) {
						final boolean isDirCreated = new StorageFile(vaultDir).mkdirs(appContext);
						LogHelper
							.log(TAG, 1, "Creating document vault directory. isDirCreated: " + isDirCreated);
						createNoMediaFile(vaultDir.getAbsolutePath());
					}

					final File outFile = new File(vaultFile.getVaultPath());

					// check if enough space is available
					if (hasEnoughSpace(outFile, fileSize)) {
						// encrypt
						boolean encrypted = EncryptionManager.encrypt(appContext, inS, outFile);
						if (encrypted) {
							vaultFile.setEncryptedSize(outFile.length());
						} else {
							return null;
						}
					} else {
						return null;
					}
					return vaultFile;

				} catch (FileNotFoundException exp) {
					// no such file found
					LogHelper.logWithTrace(TAG, 5, "FileNotFoundException. file name: " + fileNameWithPath, exp, true);
				} catch (IOException exp) {
					LogHelper.logWithTrace(TAG, 5, "IOException. file name: " + fileNameWithPath, exp, true);
				} finally {
					if (inS != null) {
						try {
							inS.close();
						} catch (IOException exp) {
						}
					}
				}

			} else {
				return null;
			}

		} catch (Exception exp) {

		}

		return null;

	}
}
