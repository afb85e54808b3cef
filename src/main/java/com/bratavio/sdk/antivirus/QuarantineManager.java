package com.bratavio.sdk.antivirus;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CipherStreams;
import com.bratavio.lib.security.crypto.KeyUtil;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.storage.StreamUtils;
import java.io.IOException;
import java.util.Vector;

/**
 * The manager class for quarantine operation.
 * 
 */
class QuarantineManager {

    private static QuarantineManager qManager;

    private String m_quarantinePath;

    /**
     * It returns the single instance of QuarantineManager
     * 
     * @return singleton instance of QuarantineManager
     */
    public static final synchronized QuarantineManager getInstance() {
        if (qManager == null) {
            qManager = new QuarantineManager();
        }
        return qManager;
    }
    
    /**
     * private constructor for QuarantineManager
     */
    private QuarantineManager() {
        LogHelper.log("AntivirusSDK", 3, "QuarantineManager: QuarantineManager()");
        m_quarantinePath = joinPath(StorageUtils.getAppExternalFilesPath(AntivirusController.getInstance().getContext()), ".QH_QUARANTINED/");
        LogHelper.log("AntivirusSDK", 1, "QuarantineManager: QuarantineManager() : path: "
                + m_quarantinePath);
        checkDirectory2();
    }

    /**
     * It quarantine the file
     * 
     * @param threatType
     *            Type of the threat
     * @param qFileName
     *            Path of file to be quarantined
     * @param threatName
     *            Name of the threat
     * @param scanResult
     *            Scan result of the file
     * @return QuarantineEntry for the file
     */
    public QuarantineEntry quarantine(int threatType, String qFileName, String threatName, ScanResult scanResult){
    	LogHelper.log("AntivirusSDK", 3, "QuarantineManager: doQuarantine() : reason: " + threatType);
    	OperationResult result = getInstance().backupFile2(qFileName, threatType, threatName);
        QuarantineEntry qEntry = null; 
        if (result.getResult() == 1) {
        	LogHelper.log("AntivirusSDK", 1, "QuarantineManager: doQuarantine() : Quarantine result success" );
        	qEntry = (QuarantineEntry)result.getPayload();
        }
    	return qEntry;
    }
    
    /**
     * It backup the file from specified path to quarantine. The result is
     * successful when the file is added to quarantine or was already
     * quarantined.
     * 
     * @param aFilePath
     *            file path to be backup into quarantine
     * @param reason
     *            reason for quarantine
     * @param threatName
     *            Threat name for quarantine
     * @return status of backup
     */
    public OperationResult backupFile2(String aFilePath, int reason, String threatName) {

        LogHelper.log("AntivirusSDK", 3, "QuarantineManager: backupFile()");
        checkDirectory2();
        OperationResult result = new OperationResult(1, 2);
        StorageFile tmp = new StorageFile(aFilePath);
        if (isAlreadyQuarantined(aFilePath, tmp.getSize(), result)) {
            LogHelper.log("AntivirusSDK", 1, "QuarantineManager: backupFile() : file already quarantined");
            QuarantineFileDb.updateTime2(aFilePath, tmp.getSize());
            return result;
        }
        if (!checkFileAccessible(tmp, result)) {
            LogHelper.log("AntivirusSDK", 1, "QuarantineManager: backupFile() : file read failed");
            return result;
        }
        if (!isWithinSizeLimit(tmp.getSize(), result)) {
            LogHelper.log("AntivirusSDK", 1, "QuarantineManager: backupFile() : Memory not available");
            return result;
        }
        String fileName2 = joinPath(m_quarantinePath, KeyUtil.randomUuid());
        try {// Blocking file
            RealTimeScanner.getInstance().markIgnored(fileName2);
        } catch (Exception e) {
            LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: backupFile() : blockOneTime", e);
        }
        StorageFile tmp2 = new StorageFile(fileName2);
        if (!validateFileToWrite2(tmp2, result)) {
            LogHelper.log("AntivirusSDK", 1, "QuarantineManager: backupFile() : file write failed");
            return result;
        }
        long oldFileLstModTime = tmp.getLastModified();
        long newFileLstModTime = System.currentTimeMillis();
        String key = KeyUtil.randomKey();
        try {
            CipherStreams.encryptStream(key, tmp.getInputStream(), tmp2.getOutputStream(AntivirusController.getInstance().getContext(), false));
        } catch (Exception exception) {
            // fall back to a plain copy; an empty key marks the file as not encrypted
            key = "";

            try {
                StreamUtils.copy(tmp.getInputStream(), tmp2.getOutputStream(AntivirusController.getInstance().getContext(), false));
            } catch (Exception ex) {
                LogHelper.logException("AntivirusSDK", 1, "QuarantineManager: backupFile() : copy failed: ", ex);
                result.setResult(4);
                return result;
            }
        }

        String encrypedFileHash = computeFileKey(tmp2);
        long oldFileSize = tmp.getSize();
        long oldFilePermissions = encodeFlags(tmp);
        QuarantineEntry qEntry = new QuarantineEntry(tmp2.getName(), aFilePath,
                oldFileLstModTime, newFileLstModTime, key, encrypedFileHash,
                oldFileSize, oldFilePermissions, reason, threatName);

        QuarantineFileDb.addEntry(qEntry);
        result.setResult(1);
        result.setPayload(qEntry);
        return result;
    }

    /**
     * Restore an entry of quarantine.
     * 
     * @param qEntry
     *            A quarantine entry which is the part of quarantine list.
     * @return Status of entry.
     */
    public OperationResult restoreFile2(QuarantineEntry qEntry) {
        LogHelper.log("AntivirusSDK", 3, "QuarantineManager: restoreFile()");
        checkDirectory2();

        OperationResult result = new OperationResult(2, 2);
        
        if (!isWithinSizeLimit(qEntry.getOldFileSize(), result)) {
            LogHelper.log("AntivirusSDK", 3, "QuarantineManager: restoreFile() : Memory not available");
            return result;
        }
        
        String tempFile = joinPath(m_quarantinePath, qEntry.getNewFileName());
        StorageFile l_readFile = new StorageFile(tempFile);
        
        if (!checkFileAccessible(l_readFile, result)) {
            LogHelper.log("AntivirusSDK", 3, "QuarantineManager: restoreFile() : File not readable");
            return result;
        }
        if (!verifyChecksum(qEntry.getEncryptedFileHash(), l_readFile, result)) {
            // a checksum mismatch is only recorded in the result; the restore goes on
        }
        String oldFileName = qEntry.getOldFilePath();
        StorageFile tf = new StorageFile(oldFileName);

        if (!validateFileToWrite2(tf, result)) {
            LogHelper.log("AntivirusSDK", 3, "QuarantineManager: restoreFile() : File not writable");
            return result;
        }

        String key = qEntry.getEncryptionKey();
        if (key.equals("")) {
            try {
                StreamUtils.copy(l_readFile.getInputStream(), tf.getOutputStream(AntivirusController.getInstance().getContext(), false));
            } catch (Exception e) {
                LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: restoreFile() : Error while file copy", e);
                result.setResult(4);
                return result;
            }
        } else
            try {
                CipherStreams.decryptStream(key, l_readFile.getInputStream(), tf.getOutputStream(AntivirusController.getInstance().getContext(), false));
            } catch (Exception e) {
                LogHelper.log("AntivirusSDK", 5, "QuarantineManager: restoreFile() : Error while file decrypt");
                result.setResult(4);
                return result;
            }

        tf.setLastModified(qEntry.getLastModifiedTime());
        decodeFlags(qEntry.getFilePermissions(), tf);
        deleteFile2(qEntry);
        result.setResult(1);
        return result;
    }

    /**
     * Delete an entry of quarantine.
     * 
     * @param aEntry
     *            A quarantine entry which is the part of quarantine list.
     * @return Status of deletion.
     */
    public OperationResult deleteFile2(QuarantineEntry aEntry) {
        LogHelper.log("AntivirusSDK", 3, "QuarantineManager: deleteFile()");
        checkDirectory2();

        OperationResult result = new OperationResult(4, 2);
        String newFileName = aEntry.getNewFileName();
        StorageFile l_deletedFile = new StorageFile(joinPath(
                m_quarantinePath, newFileName));

        try {
			if (!l_deletedFile.exists()) {
			    LogHelper.log("AntivirusSDK", 3, "QuarantineManager: deleteFile() : File not found");
			    result.addExtra(8);
			} else if (!l_deletedFile.delete(AntivirusController.getInstance().getContext())) {
			    LogHelper.log("AntivirusSDK", 3, "QuarantineManager: deleteFile() : delete failed");
			    result.addExtra(32);
			    return result;
			}
		} catch (IOException | StorageException e) {
			LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: deleteFile()", e);
			result.addExtra(32);
			return result;
		}
        QuarantineFileDb.deleteEntry(aEntry.getNewFileName());
        result.setResult(1);

        return result;
    }

    /**
     * Check file is already quarantined.
     * 
     * @param fileName
     * @param fileSize
     * @param result
     *            OperationResult used to set files and initial result
     * @return True for file exists otherwise False.
     */
    private boolean isAlreadyQuarantined(String fileName, long fileSize, OperationResult result) {
        boolean fileExists = false;
        String tempFileName = QuarantineFileDb.getNewFileName2(fileName, fileSize);
        if (tempFileName != null) {
            StorageFile l_msg_file = new StorageFile(
                    joinPath(m_quarantinePath, tempFileName));
            if (l_msg_file.exists()) {
                result.setResult(1);
                result.addExtra(4);
                result.setPayload(QuarantineFileDb.getEntry(tempFileName));
                fileExists = true;
            }
        }
        return fileExists;
    }

    /**
     * Get a boolean whether file size is within limit or not.
     * 
     * @param fSize
     *            Size of file to be quarantined.
     * @param result
     *            OperationResult used to set files and initial result
     * @return True for file size is less than memory otherwise false.
     */
    private boolean isWithinSizeLimit(long fSize, OperationResult result) {
        boolean isWithinLimit = true;
        if (fSize > StorageUtils.getExternalAvailableBytes()) {
            result.addExtra(1);
            isWithinLimit = false;
        }
        return isWithinLimit;
    }

    /**
     * Get a boolean whether checksum is matched or not.
     * 
     * @param aChecksum
     *            Checksum of file to be restored.
     * @param l_newFile
     *            File object.
     * @param result
     *            OperationResult used to set files and initial result
     * @return True for checksum is matched otherwise false.
     */
    private boolean verifyChecksum(String aChecksum, StorageFile l_newFile,
            OperationResult result) {
        boolean isMatched = true;
        String l_encryptFileChecksum = computeFileKey(l_newFile);
        if (!l_encryptFileChecksum.equals(aChecksum)) {
            result.addExtra(2);
            isMatched = false;
        }
        return isMatched;
    }

    /**
     * Get a boolean whether file is accessible or not.
     * 
     * @param file
     *            File to be read.
     * @param result
     *            OperationResult used to set files and initial result
     * @return True for file is accessible otherwise False.
     */
    private boolean checkFileAccessible(StorageFile file, OperationResult result) {
        boolean isAccessible = false;
        if (!file.exists()) {
            result.addExtra(8);
        } else if (!file.canRead()) {
            result.addExtra(64);
        } else {
            isAccessible = true;
        }
        return isAccessible;
    }

    /**
     * Get a boolean whether file has write permission or not.
     * 
     * @param file
     *            File object.
     * @param result
     *            OperationResult used to set files and initial result
     * @return True for file has permission to write.
     */
    private boolean validateFileToWrite2(StorageFile file, OperationResult result) {
        try {
        	if(file.exists()) {
        		result.addExtra(4);
        	} else if (!file.createFile(AntivirusController.getInstance().getContext())) {			
        		result.addExtra(16);
        		return false;
        	}
        		
			if(!file.canWrite()) {
				result.addExtra(128);
				return false;
			}
		} catch (Exception e) {
			LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: validateFileToWrite()", e);
			return false;
		}
    	
        return true;
    }

    /**
     * Joins two paths together.
     * 
     * @param path1
     *            First path.
     * @param path2
     *            Second path.
     * @return Joined path.
     */
    private static final String joinPath(String path1, String path2) {
        final StringBuffer sb = new StringBuffer(path1);
        if (!path1.endsWith("/")) {
            sb.append('/');
        }
        if (path2 != null) {
            sb.append(path2);
        }
        return sb.toString();
    }

    /**
     * Checks if Quarantine directory exist and creates if not.
     */
    
    private void checkDirectory2() {
        StorageFile dir = new StorageFile(m_quarantinePath);
        try {
            if (!dir.exists() && !dir.mkdirs(AntivirusController.getInstance().getContext()) ) {
            	
            	m_quarantinePath = joinPath(StorageUtils.getAppExternalFilesPath(AntivirusController.getInstance().getContext()), ".QH_QUARANTINED/");
            	LogHelper.log("AntivirusSDK", 1, "QuarantineManager: checkDirectory()" + ": cannot find prev path so re-trying. New path="+m_quarantinePath);
            	dir = new StorageFile(m_quarantinePath);
            	if (!dir.exists())
      				dir.mkdirs(AntivirusController.getInstance().getContext());
            }
        } catch (StorageException e) {
            LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: checkDirectory()", e);
        } catch (IOException e) {
        	LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: checkDirectory()", e);
        } catch (SecurityException e) {
        	LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: checkDirectory()", e);
        }
    }

    /**
     * Checks whether file exists.
     * 
     * @param fileName
     *            Name of file to be checked.
     * @return True for success otherwise False.
     */
    public boolean fileExists(String fileName) {
        return new StorageFile(joinPath(m_quarantinePath, fileName)).exists();
    }


    /**
     * It deletes files in quarantine older than the given number of days.
     * Files in the whole quarantine folder are checked.
     * 
     * @param days
     *            Number of days for deletion of files.
     */
    public void cleanup2(int days) {
        try {
        	
        	long accessTime = 24*60*60*1000L*days;
        	long currTime = System.currentTimeMillis();
        	long diff = currTime - accessTime;
        	
        	//Get old quarantine entries and delete their files.
            String[] names = QuarantineFileDb.getOldFileNames2(diff);
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    new StorageFile(joinPath(m_quarantinePath, names[i])).delete(AntivirusController.getInstance().getContext());
                }
            }
            //Get files from folder and delete it.
            StorageFile dir = new StorageFile(m_quarantinePath);
            StorageFile[] quarantineFiles = dir.listFiles();
            if (quarantineFiles != null) {
                for (int i = 0; i < quarantineFiles.length; i++) {
                    StorageFile file = quarantineFiles[i];
                    file = new StorageFile(joinPath(m_quarantinePath, file.getName()));
                    if (file.getLastModified() <= diff){
                    	file.delete(AntivirusController.getInstance().getContext());
                    }
                }
            }
            
            //Delete old entries
            QuarantineFileDb.deleteOldEntries2(diff);
            ThreatsDb.getInstance().deleteOldQuarantineEntries2(diff);
        } catch (Exception e) {
        	LogHelper.logException("AntivirusSDK", 5, "QuarantineManager: QuarantineManager cleanup()", e);
        }
    }

    /**
     * List the names of all files present in quarantine storage.
     * 
     * @param option
     *            0 for all names, 1 for names whose file exists.
     * @return Array of all file names.
     */
    public String[] listFiles(int option) {
        String[] filesNames = QuarantineFileDb.getAllFileNames2();
        if (option != 0) {
            int jmax = filesNames.length;
            Vector temp = new Vector(jmax);
            for (int j = 0; j < jmax; j++) {
                switch (option) {
                    case 1:
                        if (fileExists(filesNames[j])) {
                            temp.addElement(filesNames[j]);
                        }
                        break;
                }
            }
            filesNames = new String[temp.size()];
            temp.copyInto(filesNames);
        }
        return filesNames;
    }

    /**
     * Computes a key for a file. This method is used to create an key for files
     * and their encrypted counterparts.
     * 
     * @param file
     *            The file for which to create a key value.
     * 
     * @return The file key.
     */
    private String computeFileKey(StorageFile file) {
        String name = file.getName();
        long size = file.getSize();
        long time = file.getLastModified();
        long h = 1;
        h = (h * 47) + (name == null ? 0 : name.hashCode());
        h = (h * 47) + String.valueOf(size).hashCode();
        h = (h * 47) + String.valueOf(time).hashCode();
        return Long.toString(h);
    }

    /**
     * Encodes as set of file flags in a long.
     * 
     * @param file
     *            The file.
     * @return The long value for all the flags.
     */
    private long encodeFlags(StorageFile file) {
        long result = 0;
        if (file.canRead()) {
            result |= 1L;
        }
        if (file.canWrite()) {
            result |= 2L;
        }
        return result;
    }

    /**
     * Decodes a value to a set of file flags on a file.
     * 
     * @param flags
     *            The encoded file flags.
     * @param file
     *            The file.
     */
    private void decodeFlags(long flags, StorageFile file) {
        file.setReadable((flags & 1L) != 0);
        file.setWritable((flags & 2L) != 0);
    }
}
