/*
 * Wraps a URL categorization engine so that URLs can be mapped to the module's own logical
 * category ids. Init loads a category mapping and an encrypted config file from a module folder,
 * then creates and initializes the engine. The config file holds five server addresses and a
 * license key. WCGetURLCategories and executeOperation need that step and return null or false
 * until the engine exists. Each lookup retries the engine several times, translates every real
 * category id through the mapping and drops unmapped ones and duplicates. Lookups that exhaust
 * their retries add to a static counter, and enough of them trigger a switch to an alternate
 * server read from a second config file.
 */
package com.bratavio.websec;

import android.content.Context;

import com.bratavio.urlcategory.Category;
import com.bratavio.urlcategory.ResponseStatus;
import com.bratavio.urlcategory.UrlCatEngine;
import com.bratavio.lib.logging.LogHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

class WebCat {

    private static final String FILE_WEB_CONFIG = "wscatcnf.dat";
    private static final String CLASS_LOG_TAG = "WebCat : ";
    private static final String FILE_WEB_CONFIG_ALT = "wsaltcnf.dat";
    private Context m_objContext;
    /**
     * Set only by Init, from the engine's init result, and cleared by DeInit; lookups refuse to
     * run while it is false.
     */
    private boolean m_bIsQhUrlCatInitialized = false;
    /**
     * Maps real engine category ids to logical ids; loaded by Init, walked by
     * ConvertFromRealToLogical, and null before Init and after DeInit.
     */
    private WebcatMapping m_objWebcatMapping;
    /**
     * Null until Init finds a usable config and again after DeInit; every method that calls into
     * the engine checks it first.
     */
    private UrlCatEngine m_ucengine = null;
    /**
     * Static, so slow lookups from every WebCat instance add to the same count; it is reset to
     * zero only when it reaches SERVER_DELAY_COUNTER and a server switch is attempted.
     */
    private static int responceDelayCount = 0;
    /**
     * Number of lookups that must exhaust all their attempts before switchTempServer runs.
     */
    private   static final int SERVER_DELAY_COUNTER=3;
    /**
     * Used as the number of classifyUrl attempts per lookup, not as a time value.
     */
    private static final int SERVER_DELAY_TIME=5;
    private static final long NEW_SERVER_SWITCH_DELAY= 1*60*1000;//1 minute
    private static final long NEW_SERVER_SWITCH_REFRESH_PERIOD= 5*60*1000;//5 minutes
    /**
     * Config file names are appended to this path by plain concatenation, so it must end with a
     * path separator for the files to be found.
     */
    private String m_strFilePath;

    /**
     * Only stores the context; no file or engine work happens until Init.
     */
    WebCat(Context context) {
        LogHelper.log("WEBSEC",
                1, CLASS_LOG_TAG + "WebCat::Webcat");
        this.m_objContext = context;
        LogHelper.log("WEBSEC",
                1, CLASS_LOG_TAG + "Exit");
    }

    /*
     * This function starts an empty background thread.
     */
    private static boolean checkeIfServerAvailable() {
        // Result of this method
        boolean booleanRetValue = true;

        try {
            Thread weekly = new Thread() {
                public void run() {

                }
            };
            weekly.start();

        } catch (Exception e) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Entry. startCacheRefreshOnEventBase fail " + e);
            booleanRetValue = false;
        }
        // Returns false only if creating or starting the thread throws.
        return booleanRetValue;
    }

    /**
     * Function to Initialize commtouch web categorization
     *
     * @param strFilePath : Path of web security module folder Path
     * @return boolean : Result of operation
     */
    boolean Init(String strFilePath, boolean isHeuristicEnabled) {
        boolean isInitialized=false;
        LogHelper.log("WEBSEC",
                1, CLASS_LOG_TAG
                + "WebCat::Init " + strFilePath);

        // A null, empty or whitespace-only path fails at once, without touching the files or the
        // current engine state.
        if ((null == strFilePath) || (strFilePath.trim().equals(""))) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "strFilePath is null in webcat");
            //can not initalize the webcat call failed
            isInitialized= false;
        } else {
            m_strFilePath = strFilePath;
            WSUtil objWS = new WSUtil();
            // The mapping is loaded first; if ReadWcmap returns null the method falls through and
            // returns false, leaving any earlier engine and flag as they were.
            m_objWebcatMapping = objWS.ReadWcmap(strFilePath);

            if (null != m_objWebcatMapping) {
                // Reads the primary config file, since alternate is false, from the same folder as
                // the mapping.
                WebCatConfigInfo objWebCatConfigInfo = WebCatAltConfigInfo(
                        m_strFilePath, false);
                // Both fields are filled together when WebCatAltConfigInfo succeeds, so in
                // practice these checks reject a null result.
                if( objWebCatConfigInfo == null || objWebCatConfigInfo.m_strLicenseKey==null||objWebCatConfigInfo.m_strServerPath==null  )
                {
                    LogHelper.log("WEBSEC",
                            1, CLASS_LOG_TAG
                            + "Reading wccnf.dat file failed.");
                    m_bIsQhUrlCatInitialized = false;
                    // In this branch the method reports true while the initialized flag stays
                    // false, so isInit() returns false and lookups return null.
                    isInitialized=true;
                }
                else
                {

                    // The engine receives all five server addresses and the license key; its init
                    // result becomes both the flag and the return value.
                    m_ucengine = UrlCatEngine.getInstance(m_objContext,objWebCatConfigInfo.m_strServerPath,objWebCatConfigInfo.m_strLicenseKey);
                    m_bIsQhUrlCatInitialized = m_ucengine.init(isHeuristicEnabled);
                    LogHelper.log("WEBSEC",
                            1, CLASS_LOG_TAG
                            + "urlcat initialization result=m_bIsQhUrlCatInitialized"+m_bIsQhUrlCatInitialized);
                    isInitialized= m_bIsQhUrlCatInitialized;
                }



            }
        }
        return isInitialized;

    }

    /**
     * True only after an Init whose engine init succeeded and before DeInit.
     */
    public boolean isInit() {
            return m_bIsQhUrlCatInitialized;
    }
    /**
     * Copies an action into the engine's ResponseStatus: the action id goes in code, the
     * primary-server flag in success and the temporary server address in message. Returns false
     * when no engine exists, otherwise whatever performOperation returns. switchTempServer uses
     * this to hand the engine an alternate server address.
     */
    public boolean executeOperation(WSActionId actionId)
    {
        boolean executionStatus=false;
        ResponseStatus responseStatus=new ResponseStatus();
        responseStatus.code=actionId.wsActionId;
        responseStatus.success = actionId.isPrimaryServer;
        responseStatus.message= actionId.tempServerAddress;
        if(null != m_ucengine)
         executionStatus=   m_ucengine.performOperation(responseStatus);

    return executionStatus;
    }
    /**
     * Function to DeInitialize commtouch web categorization
     *
     * @return : Result of operation
     */
    boolean DeInit() {
        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG + "Entry DeInit");
        int iLoop;

        // The flag is cleared before the engine is torn down, so isInit() reports false from this
        // point on.
        m_bIsQhUrlCatInitialized = false;
        if (null != m_ucengine) {
            m_ucengine.deInit();
            m_ucengine = null;
        }
        iLoop = 0;
        if ((null != m_objWebcatMapping)
                && (null != m_objWebcatMapping.m_objarrWebcatMappingInfo)) {
            // Each entry's strings are nulled before the entry itself and then the whole array, so
            // nothing in the mapping stays reachable through this object.
            for (iLoop = 0; iLoop < m_objWebcatMapping.m_objarrWebcatMappingInfo.length; iLoop++) {
                if (null != m_objWebcatMapping.m_objarrWebcatMappingInfo[iLoop]) {
                    m_objWebcatMapping.m_objarrWebcatMappingInfo[iLoop].m_strCategoryName = null;
                    m_objWebcatMapping.m_objarrWebcatMappingInfo[iLoop].m_strDescription = null;
                    m_objWebcatMapping.m_objarrWebcatMappingInfo[iLoop] = null;
                }
            }
            m_objWebcatMapping.m_objarrWebcatMappingInfo = null;
        }
        m_objWebcatMapping = null;
        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG + "Exit");
        // Always reports success; a second call does no harm because every step checks for null
        // first.
        return true;
    }

    /**
     * Function to get categories of input URL
     *
     * @param strURL : Input Web URL
     * @return array of integer : Categories Id of this URL
     */
    int[] WCGetURLCategories(String strURL) {

        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG
                + "WebCat::WCGetURLCategories Entry Input URL to URLCat: \" + strURL");

        // Returns null for a null URL, a missing or uninitialized engine, a null or empty server
        // answer, or any exception. An empty array is possible when none of the returned ids
        // appear in the mapping.
        if ((null == strURL) || (null == m_ucengine)) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Invalid input parameter. URL: " + strURL);
            return null;
        }

        if (true != m_bIsQhUrlCatInitialized) {
            // Commtouch is not initialized.
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Commtouch is not initialized.");
            return null;
        }

        int iCategories[] = null;
        int iCategoriesIterator;
        int iCnt = 0;
        int currentCategory = 0;

        ArrayList<Category> categories = null;

        try {
			/*
             * Up to 5 attempts to get the categories from the server, with a
             * one second delay between attempts
			 */

            int attemptCounter = 0;
            // Each null answer is followed by a one second sleep, including after the final
            // attempt, so a lookup that never gets an answer takes about five seconds plus the
            // engine's own time. An interrupt restores the thread's interrupt flag and stops
            // retrying early.
            for (; attemptCounter < SERVER_DELAY_TIME; attemptCounter++) {
                categories = m_ucengine.classifyUrl(strURL);

                if (categories != null)
                    break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogHelper.log("WEBSEC",
                            5, CLASS_LOG_TAG
                            + "InterruptedException exception occurred by Thread.sleep() method. "
                            + e);
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    LogHelper.log("WEBSEC",
                            5, CLASS_LOG_TAG
                            + "Exception occurred by Thread.sleep() method. "
                            + e);
                }
            }
            LogHelper.log("WEBSEC",
                    5, CLASS_LOG_TAG
                    + "Delay responce execution");
            // The counter equals SERVER_DELAY_TIME only when all five attempts returned null; a
            // break on success or on interrupt leaves it smaller, so interrupted lookups are not
            // counted as slow.
            if (attemptCounter == SERVER_DELAY_TIME) {
                responceDelayCount++;
                LogHelper.log("WEBSEC",
                        5, CLASS_LOG_TAG
                        + " Delay responce count is " + responceDelayCount);

                // For example, three lookups that each exhaust their attempts, in any instances,
                // bring the count to 3, reset it to 0 and call switchTempServer. The current
                // lookup still returns null afterwards because categories is null.
                if(responceDelayCount >= SERVER_DELAY_COUNTER)
                {
                    // Too many slow responses: switch to a temporary server
                    responceDelayCount = 0 ;
                    switchTempServer();
                }


            }
            if (categories != null && categories.size() != 0) {

                // The buffer is sized for the worst case, where every returned id maps to a
                // distinct logical id; -1 marks unused slots.
                iCategories = new int[categories.size()];
                for (iCategoriesIterator = 0; iCategoriesIterator < iCategories.length; iCategoriesIterator++) {
                    iCategories[iCategoriesIterator] = -1;
                }

                for (Category tempCategoryObject : categories) {
                    currentCategory = ConvertFromRealToLogical(tempCategoryObject
                            .getCategoryId());
                    LogHelper.log("WEBSEC",
                            1, CLASS_LOG_TAG
                            + "Commtouch Category: "
                            + tempCategoryObject.getCategoryId()
                            + ", BrataVio Category: " + currentCategory);
                    // Ids with no mapping (-1) are skipped, and a linear scan of the first iCnt
                    // slots drops duplicates, so the result keeps first-seen order.
                    if (-1 != currentCategory) {
                        for (iCategoriesIterator = 0; iCategoriesIterator < iCnt; iCategoriesIterator++) {
                            if (currentCategory == iCategories[iCategoriesIterator]) {
                                // Category is already added.
                                break;
                            }
                        }

                        // The scan reaches iCnt only when no earlier slot matched.
                        if (iCategoriesIterator == iCnt) {
                            iCategories[iCnt] = currentCategory;
                            iCnt++;
                        }
                    }
                }
            } else {
                LogHelper.log("WEBSEC",
                        1, CLASS_LOG_TAG
                        + "ArrayList of categories returned by Commtouch server is empty.");
                return null;
            }
        } catch (Exception e) {
            LogHelper
                    .log("WEBSEC",
                            5, CLASS_LOG_TAG
                            + "Exception occurred while classifying url by Commtouch server. "
                            + e);
            return null;
        }
        // Trims the buffer to the iCnt filled slots. For example, real ids mapping to 3, 3 and -1
        // give a buffer of {3, -1, -1} with iCnt 1, and the method returns {3}.
        int[] ArrayCat = new int[iCnt];
        for (iCategoriesIterator = 0; iCategoriesIterator < iCnt; iCategoriesIterator++) {
            ArrayCat[iCategoriesIterator] = iCategories[iCategoriesIterator];
        }
        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG + "Exit");
        return ArrayCat;
    }

    /**
     * Function to get logical id from real category id
     *
     * @param iCatId : Real Commtouch category Id
     * @return integer : Logical Category Id of real category
     */
    private int ConvertFromRealToLogical(int iCatId) {
        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG
                + "Entry ConvertFromRealToLogical");
        int iCatIterator = 0;
        int iRealIdIterator = 0;
        // Returns -1 when no mapping is loaded, which the caller treats the same as an unmapped
        // id.
        if ((null == m_objWebcatMapping)
                || (null == m_objWebcatMapping.m_objarrWebcatMappingInfo)) {
            LogHelper
                    .log("WEBSEC",
                            1, CLASS_LOG_TAG
                            + "Members of class are not initialized. WebcatMapping: "
                            + m_objWebcatMapping);
            return -1;
        }
        // Walks only the first m_iCategoriesCnt entries, which must not exceed the array length;
        // null entries are skipped.
        for (iCatIterator = 0; iCatIterator < m_objWebcatMapping.m_iCategoriesCnt; iCatIterator++) {
            if (null == m_objWebcatMapping.m_objarrWebcatMappingInfo[iCatIterator])
                continue;

            // m_iRealCategoriesCnt is taken as the length of m_iarrRealCatIds, and entries without
            // that array are passed over. The first logical category whose list contains iCatId
            // wins, so a real id listed under two logical categories maps to the earlier one.
            for (iRealIdIterator = 0; iRealIdIterator < m_objWebcatMapping.m_objarrWebcatMappingInfo[iCatIterator].m_iRealCategoriesCnt; iRealIdIterator++) {
                if (null != m_objWebcatMapping.m_objarrWebcatMappingInfo[iCatIterator].m_iarrRealCatIds) {
                    if (iCatId == m_objWebcatMapping.m_objarrWebcatMappingInfo[iCatIterator].m_iarrRealCatIds[iRealIdIterator]) {

                        return m_objWebcatMapping.m_objarrWebcatMappingInfo[iCatIterator].m_iCatId;
                    }
                }
            }
        }
        LogHelper
                .log("WEBSEC",
                        3, CLASS_LOG_TAG
                        + "Exit");
        return -1;
    }
    /**
     * Function to read the server addresses and license key from the config
     * file (or the alternate config file) in the given folder.
     *
     * @param strFilePath : Path of the folder containing the config file
     * @param alternate : true to read the alternate config file
     * @return WebCatConfigInfo : Server addresses and license key if
     *         operation succesful otherwise null
     */
    private WebCatConfigInfo WebCatAltConfigInfo(String strFilePath,
                                           boolean alternate) {

        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG
                + "Entry WCReadConfigSettings");

        // Returns null on a null folder path. Every other failure, including a missing file, also
        // ends in null through the checks below or the catch block.
        if (null == strFilePath) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Invalid input file path.");
            return null;
        }

        FileInputStream objFileInputStream = null;
        DataInputStream objDataInputStream = null;
        WebCatConfigInfo objWebCatConfigInfo = null;


        try {

            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + " 1");

            // The folder path and file name are joined by plain concatenation, so the path has to
            // end with a separator.
            String file_name=alternate?FILE_WEB_CONFIG_ALT:FILE_WEB_CONFIG;
            objFileInputStream = new FileInputStream(strFilePath
                    .concat(file_name));
            objDataInputStream = new DataInputStream(objFileInputStream);

            File objFile = new File(strFilePath.concat(file_name));


            // The payload size is the file length minus the 88 byte header; everything after the
            // header is read as one block.
            int iFileSize = (int) objFile.length();
            int iTotal = 88;// File header size
            iFileSize = iFileSize - iTotal;

            objWebCatConfigInfo = new WebCatConfigInfo();


            byte[] byarrFileHeader = new byte[88];
            int iBytesRead = objDataInputStream.read(byarrFileHeader, 0, 88);

            // A single read that returns fewer bytes than requested counts as a failure and is not
            // retried. Files shorter than the header end here.
            if (iBytesRead != 88) {
                LogHelper
                        .log("WEBSEC",
                                1, CLASS_LOG_TAG
                                + "Error in reading wccnf.dat file header.");
                objWebCatConfigInfo = null;
                return null;
            }
            QHCrc32 crc32Obj = new QHCrc32();
            byte[] byarrConfigData = new byte[iFileSize];
            iBytesRead = objDataInputStream.read(byarrConfigData, 0, iFileSize);
            if (iBytesRead != iFileSize) {
                LogHelper
                        .log("WEBSEC",
                                1, CLASS_LOG_TAG
                                + "Error in reading Commtouch server address and license key from file wccnf.dat.");
                objWebCatConfigInfo = null;
                return null;
            }
            // The CRC is taken over the payload while it is still encrypted, starting from all
            // ones and inverting the result. It is checked against the header only after the
            // fields below have been parsed.
            long iFileCrc = 4294967295L;
            iFileCrc = crc32Obj.GetBuffCrc32Ex(byarrConfigData, iBytesRead,
                    iFileCrc) ^ 0xffffffffL;

            // The decrypted buffer must hold at least 5*1024 + 100 = 5220 bytes. A shorter payload
            // makes the String constructors below throw, and the catch block turns that into null.
            byte[] byDecryptedBuff = QHEncDec.DecryptBuffer(byarrConfigData,
                    167);
            objWebCatConfigInfo.m_strServerPath=new String[5];
            // Server address i occupies 260 bytes starting at i*1024, so the five addresses start
            // at offsets 0, 1024, 2048, 3072 and 4096. ISO-8859-1 maps each byte to one character,
            // and trim strips padding, trailing zero bytes included.
            for (int i=0;i<=4;i++){
                objWebCatConfigInfo.m_strServerPath[i] = new String(byDecryptedBuff, i*1024, 260, "ISO-8859-1").trim();
            }

            // The license key is the 100 bytes at offset 5120, right after the last server slot.
            objWebCatConfigInfo.m_strLicenseKey = new String(byDecryptedBuff,5*1024, 100, "ISO-8859-1").trim();


            // Fields parsed above are discarded when verification fails, so callers never receive
            // values from a file whose header does not match.
            if (!QHFileConstants.VerifyWSHeader(
                    byarrFileHeader, iFileCrc)) {
                LogHelper
                        .log("WEBSEC",
                                1, CLASS_LOG_TAG
                                + "Verifying header of file wccnf.dat failed.");
                objWebCatConfigInfo = null;
                return null;
            }
        } catch (Exception e) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Exception is thrown by file operations.");
            objWebCatConfigInfo = null;
            return null;
        } finally {
            // Closing the data stream also closes the file stream it wraps; the second close is
            // harmless, and close failures are only logged.
            try {
                if (null != objDataInputStream) {
                    objDataInputStream.close();
                }
                if (null != objFileInputStream) {
                    objFileInputStream.close();
                }
            } catch (Exception e) {
                LogHelper
                        .log("WEBSEC",
                                3, CLASS_LOG_TAG
                                + "Exception is thrown by file close method.");
            }

        }
        LogHelper
                .log("WEBSEC",
                        3, CLASS_LOG_TAG
                        + "Exit.");

        return objWebCatConfigInfo;
    }
    /**
     * Function to read Commtouch license key from config
     * file wscatcnf.dat.
     *
     * @param strFilePath : Path of web security module folder Path
     * @return WebCatConfigInfo : Return Commtouch license key
     *         if operation succesful otherwise null
     */
    private WebCatConfigInfo WCReadConfigSettings(String strFilePath) {

        LogHelper.log("WEBSEC",
                3, CLASS_LOG_TAG
                + "Entry WCReadConfigSettings");

        if (null == strFilePath) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Invalid input file path.");
            return null;
        }

        FileInputStream objFileInputStream = null;
        DataInputStream objDataInputStream = null;
        WebCatConfigInfo objWebCatConfigInfo = null;

        try {
            objFileInputStream = new FileInputStream(strFilePath
                    .concat(FILE_WEB_CONFIG));
            objDataInputStream = new DataInputStream(objFileInputStream);

            // Unlike WebCatAltConfigInfo, the payload size is fixed at 360 bytes whatever the file
            // length, and only the license key is extracted, so m_strServerPath stays null.
            int iFileSize = 360;

            objWebCatConfigInfo = new WebCatConfigInfo();

            byte[] byarrFileHeader = new byte[88];
            int iBytesRead = objDataInputStream.read(byarrFileHeader, 0, 88);

            if (iBytesRead != 88) {
                LogHelper
                        .log("WEBSEC",
                                1, CLASS_LOG_TAG
                                + "Error in reading wccnf.dat file header.");
                objWebCatConfigInfo = null;
                return null;
            }
            QHCrc32 crc32Obj = new QHCrc32();
            byte[] byarrConfigData = new byte[iFileSize];
            iBytesRead = objDataInputStream.read(byarrConfigData, 0, iFileSize);
            if (iBytesRead != iFileSize) {
                LogHelper
                        .log("WEBSEC",
                                1, CLASS_LOG_TAG
                                + "Error in reading "
                                + "Commtouch server address and license key"
                                + " from file wccnf.dat.");
                objWebCatConfigInfo = null;
                return null;
            }
            long iFileCrc = 4294967295L;
            iFileCrc = crc32Obj.GetBuffCrc32Ex(byarrConfigData, iBytesRead,
                    iFileCrc) ^ 0xffffffffL;

            byte[] byDecryptedBuff = QHEncDec.DecryptBuffer(byarrConfigData,
                    167);

            // The key is the 100 bytes at offset 260 of the decrypted payload, decoded with the
            // platform default charset rather than ISO-8859-1.
            objWebCatConfigInfo.m_strLicenseKey = new String(byDecryptedBuff,
                    260, 100).trim();

            // As in WebCatAltConfigInfo, the CRC covers the 360 encrypted bytes, and a failed
            // header check discards the parsed key.
            if (!QHFileConstants.VerifyWSHeader(
                    byarrFileHeader, iFileCrc)) {
                LogHelper
                        .log("WEBSEC",
                                1, CLASS_LOG_TAG
                                + "Verifying header of file wccnf.dat failed.");
                objWebCatConfigInfo = null;
                return null;
            }
        } catch (Exception e) {
            LogHelper.log("WEBSEC",
                    1, CLASS_LOG_TAG
                    + "Exception is thrown by file operations.");
            objWebCatConfigInfo = null;
            return null;
        } finally {
            try {
                if (null != objDataInputStream) {
                    objDataInputStream.close();
                }
                if (null != objFileInputStream) {
                    objFileInputStream.close();
                }
            } catch (Exception e) {
                LogHelper
                        .log("WEBSEC",
                                3, CLASS_LOG_TAG
                                + "Exception is thrown by file close method.");
            }
        }
        LogHelper
                .log("WEBSEC",
                        3, CLASS_LOG_TAG
                        + "Exit.");

        return objWebCatConfigInfo;
    }
    /**
     * Holds the server addresses and license key read from a config file. Init and
     * switchTempServer accept it only when both fields are non-null. As a non-static inner class,
     * each instance is tied to the WebCat that created it.
     */
    class WebCatConfigInfo {
        String[] m_strServerPath;
        String m_strLicenseKey;
    }
    /**
     * Function to switch to a temporary server
     *
     */
    public void switchTempServer() {
        LogHelper
                .log("WEBSEC", 1,
                        CLASS_LOG_TAG
                                + "switchTempServer ");

        try {

            // Nothing happens unless WSTimeOut reports an alternate server. All exceptions here
            // are logged and swallowed, so the calling lookup carries on.
            if (WSTimeOut.isAlternateSeverAvailable()) {

                // The returned value is used as a folder path: the alternate config file name is
                // appended to it, both for reading and for deletion.
                String newServerLink = WSTimeOut
                        .getNewServerForSlowResponce(m_objContext);
                LogHelper
                        .log("WEBSEC",
                                1,
                                "WSTimeOutnewServerLink = "
                                        + newServerLink);
                // Whenever a link is returned, the alternate config file in that folder is handed
                // to WSTimeOut.deleteFile afterwards, whether or not it parsed or the switch went
                // through.
                if (newServerLink != null) {

                    // alternate is true, so the alternate config file is read instead of the
                    // primary one.
                    WebCatConfigInfo objWebCatConfigInfo = WebCatAltConfigInfo(
                            newServerLink, true);
                    LogHelper
                            .log("WEBSEC",
                                    1,
                                    "WSTimeOut is objWebCatConfigInfo = null "
                                            + ((objWebCatConfigInfo == null) ? true : false));

                    if( objWebCatConfigInfo != null && objWebCatConfigInfo.m_strLicenseKey!=null&&objWebCatConfigInfo.m_strServerPath!=null  )
                    {
                        LogHelper
                                .log("WEBSEC",
                                        1,
                                        "WSTimeOutnew slow m_strServerPath = "
                                                + objWebCatConfigInfo.m_strServerPath);

                        try {
                            String temp[] = objWebCatConfigInfo.m_strServerPath;
                            LogHelper.log("WEBSEC",
                                    1,
                                    "WSTimeOut temp = "
                                            + temp[0]);

                            // Only the first of the five addresses is sent, as action id 4 with
                            // the primary-server flag off. It goes through executeOperation, which
                            // does nothing once the engine is gone.
                            WSActionId actionObject=new WSActionId();
                            actionObject.wsActionId=4;
                            actionObject.tempServerAddress = "" + temp[0];
                            actionObject.isPrimaryServer=false;
                            executeOperation(actionObject);

                        } catch (Exception e) {
                            LogHelper
                                    .log("WEBSEC",
                                            1,
                                            "WSTimeOutwsNewServerSwitchTimer cancel exception "
                                                    + e.toString());
                        }
                    }

                    //delete file
                    WSTimeOut.deleteFile(m_objContext, newServerLink
                            + FILE_WEB_CONFIG_ALT);
                }
            }

        } catch (Exception e) {
            LogHelper
                    .log("WEBSEC",
                            1,
                            CLASS_LOG_TAG + "switchTempServer exception " + e);
        }

    }
}
