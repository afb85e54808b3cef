package com.bratavio.sdk.upload;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.mdrs.MalwareReport;
import com.bratavio.scanapi.QHVirusInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

class LicenseManager {

    private static String lastSelectedId = "";
    private static String owner = "";
    private static Context target;

    static MalwareReport createReport(Context context,
                                      QHVirusInfo _virusInfo, String _fileName, String _extraInfo) {
        // The last context passed in is kept for getTarget. The detection source defaults to
        // "UNKNOWN".
        target = context;
        return createReport(target, _virusInfo, _fileName, _extraInfo,
                "UNKNOWN");
    }

    /**
     * Creates the report object for a detected file, unless the file's digest
     * has already been recorded.
     *
     * @return the report object, or null if none is created
     */
    private static MalwareReport createReport(Context context,
                                              QHVirusInfo _virusInfo, String _fileName, String _extraInfo,
                                              String _detectedBy) {

        MalwareReport _report = null;
        String digest = null;
        int currentSize = 0;
        boolean isSystem = false;
        // A blank name, a missing file or a failed read gives a null digest, so no report is built
        // and nothing is recorded.
        byte[] bytes = computeMd5(_fileName);
        digest = toHex(bytes);
        int intDbLimit = MalwareReporter.getMaxDbLimit(context);

        if (digest == null) {
            return null;
        } else {
            currentSize = MalwareStatsDB.getInstance(context).getRecordCount();
            // The lookup is skipped while the store is empty. A digest already stored means this
            // file was reported before, so null is returned.
            if (currentSize > 0
                    && MalwareStatsDB.getInstance(context).contains(digest)) {
                return _report;
            }
            // When the count has reached the limit, the oldest record is removed before the new
            // digest is added. This keeps the store from growing past the limit.
            if (currentSize >= intDbLimit) {
                LogHelper.log(
                        "SDK_MALWARE_STAT_UPLOAD",
                        1,
                        "deleting record after 100 records reach.");
                MalwareStatsDB.getInstance(context).deleteOldestRecord();
            }
            // remember the digest so the same file is not reported again
            MalwareStatsDB.getInstance(context).addDigest(digest);
        }

        // The digest is already recorded at this point, so if building the report fails, this file
        // is still not reported again.
        try {
            // Each text field is wrapped in literal double quotes. For example, engine id 5
            // becomes "\"5\"".
            String _engineVersion = "\"" + String.valueOf(_virusInfo.iEngineId) + "\"";
            String _fileType = "\"" + String.valueOf(_virusInfo.iFileType) + "\"";
            String _virusAttrib = "\"" + String.valueOf(_virusInfo.iVirusIndex) + "\"";
            String _virusType = "\"" + String.valueOf(_virusInfo.iVirusType) + "\"";
            String _virusName = "\"" + _virusInfo.strVirusName + "\"";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A new formatter is made on each call, so no formatter instance is shared between
            // threads. The time is taken in the device's default time zone.
            String _dateScanned = "\"" + sdf.format(new Date().getTime()) + "\"";
            // This is checked on the raw name, before quotes are added below.
            isSystem = isSystemPath(_fileName);
            String _path = "\"" + _fileName + "\"";
            String _detectionBy = "\"" + _detectedBy + "\"";
            String _userId1 = "\"" + _extraInfo + "\"";
            // The second user field carries the version name of the app this code runs in.
            String _userId2 = "\"" + AppUtils.getAppVersionName(context, context.getPackageName()) + "\"";
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 3, "creating MS report Successful");

            // The raw 16 digest bytes are passed here, not their hex form.
            _report = new MalwareReport(_engineVersion, _fileType, _virusAttrib, _virusType, _virusName, _path, bytes,
                    _detectionBy, false, _dateScanned, isSystem, _userId1, _userId2);
        } catch (Exception e) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5, "Exception while creating MS report");
            _report = null;
        }
        return _report;
    }

    /**
     * @return the stored value for the "engine" key
     */
    static String getEngineName(Context context) {
        return StorageUtils.getInternalFilePath(context, "engine");
    }

    /**
     * Computes the MD5 digest of the given file.
     *
     * @return the digest, or null if it could not be computed
     */
    static byte[] computeMd5(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5,
                    "Invalid file name.");
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 3, "File doesn't exist.");
            return null;
        }
        MessageDigest md5Digest = null;
        FileInputStream fis = null;
        byte[] digest = null;
        try {
            fis = new FileInputStream(fileName);
            md5Digest = MessageDigest.getInstance("MD5");
            // The file is read in 1024-byte chunks, so memory use does not grow with file size.
            byte[] buffer = new byte[1024];

            int nRead = 0;
            // A read returns -1 at end of file, which ends the loop.
            while ((nRead = fis.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, nRead);
            }
            digest = md5Digest.digest();

        } catch (NoSuchAlgorithmException ex) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5,
                    "NoSuchAlgorithmException. " + ex + " Message: "
                            + ex.getMessage());
        } catch (NullPointerException ex) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5,
                    "NullPointerException. " + ex + " Message: "
                            + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5,
                    "IllegalArgumentException. " + ex + " Message: "
                            + ex.getMessage());
        } catch (FileNotFoundException ex) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5,
                    "FileNotFoundException. " + ex + " Message: "
                            + ex.getMessage());
        } catch (IOException ex) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5, "IOException. " + ex
                    + " Message: " + ex.getMessage());
        } catch (Exception ex) {
            LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5, "Exception. " + ex
                    + " Message: " + ex.getMessage());
        } finally {
            // a failure to close the stream discards the digest
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5, "IOException. "
                        + ex + " Message: " + ex.getMessage());
                digest = null;
            } catch (Exception ex) {
                LogHelper.log("SDK_MALWARE_STAT_UPLOAD", 5, "Exception. " + ex
                        + " Message: " + ex.getMessage());
                digest = null;
            }
        }
        return digest;
    }

    /**
     * Returns the upper-case hex string of the supplied byte array, or null
     * if the array is null or empty.
     */
    static String toHex(byte[] data) {
        String hashString = null;
        if (data != null && data.length > 0) {
            StringBuffer md5Buffer = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                md5Buffer.append(toHexByte(data[i]));
            }

            hashString = new String(md5Buffer);
        } else {
            hashString = null;
        }
        return hashString;
    }

    /**
     * Returns the two-digit upper-case hex form of a byte.
     */
    private static String toHexByte(byte b) {
        // The mask turns the signed byte into 0 to 255. Without it, byte -1 would give "FFFFFFFF"
        // instead of "FF".
        int unsignedIntValue = b & 0xFF;
        String toHexString = Integer.toHexString(unsignedIntValue)
                .toUpperCase();
        String hexValue = null;
        // Single digits are padded, so 10 gives "0A". Every byte yields two characters, and an MD5
        // digest yields 32.
        if (1 == toHexString.length()) {
            hexValue = "0".concat(toHexString);
        } else {
            hexValue = toHexString;
        }
        return hexValue;
    }

    private static boolean isSystemPath(String fileName) {
        // Both the plain path and a path that starts with a double quote count as system paths.
        if (fileName.startsWith("/system") || fileName.startsWith("\"/system")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the lastSelectedId
     */
    static String getLastSelectedId() {
        return lastSelectedId;
    }

    /**
     * @param lastSelectedId the lastSelectedId to set
     */
    static void setLastSelectedId(String lastSelectedId) {
        LicenseManager.lastSelectedId = lastSelectedId;
    }

    /**
     * @return the owner
     */
    static String getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    static void setOwner(String owner) {
        LicenseManager.owner = owner;
    }

    /**
     * @return the target
     */
    static Context getTarget() {
        return target;
    }
}
