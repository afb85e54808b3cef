/*
 * Turns encrypted server replies for licensing operations into local state and a RegisterStatus
 * result. Each public handler first reads stored data: readRegact, readScanchk, or SetRegisterInfo
 * into the inherited mRegisterInfo. It then passes the reply to getDecryptedResponse and branches
 * on the reply status: 1 applies the payload, 0 maps the server error code into oStatus, and any
 * other value is reported as code 16. Successful branches persist through writeToScanchkFile and
 * createLicenseFile and usually delete the actmod.log file that FileLogger filled during the call.
 * The field setters share updateField, which picks its behaviour from a numeric field id, and
 * renew and renewOnline share processRenewal.
 */
package com.bratavio.registerapi;

import com.bratavio.fileio.FileIO;
import com.bratavio.info.BackupInfo;
import com.bratavio.info.LicenseInfo;
import com.bratavio.info.OrderInfo;
import com.bratavio.info.ProductInfo;
import com.bratavio.info.PremiumOption;
import com.bratavio.info.PromotionInfo;
import com.bratavio.info.PurchaseInfo;
import com.bratavio.info.RequestResponse;
import com.bratavio.info.UserInfo;
import com.bratavio.logging.FileLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Relies on the inherited directoryPath, scanchkFilePath, licenseFilePath and mRegisterInfo, and
 * on the inherited read, write and decrypt helpers. mRegisterInfo lives across calls on one
 * instance. Handlers that call SetRegisterInfo or assign a new RegisterInfo therefore replace
 * whatever an earlier call left there, and setTrialToRegisterResponse uses it without reloading.
 */
public class RegistrationResponse extends Register {

    /**
     * Shared body of the set* handlers. It decrypts the reply against the stored Regact. When the
     * server reports status 1, it reloads mRegisterInfo and acts on field: 28 GCM id, 32 to 34
     * location, 9 mobile number, 14 e-mail, 16 build version, 60 virus database date; any other id
     * is rejected with code 20. It returns true only when the field case is accepted and any
     * needed Scanchk write succeeds. A null oStatus returns false with nothing done.
     */
    private boolean updateField(String responseFromServer,
                                RegisterStatus oStatus, int field) {
        boolean bResp = false;
        // The logger is constructed before the null check, but nothing is written to it when
        // oStatus is null.
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        if (oStatus != null) {
            // A reply that fails isNullOrEmpty is rejected with code 5 before any stored file is
            // read.
            if (isNullOrEmpty(responseFromServer)) {

                oStatus.iStatusCode = 5;
                oStatus.strDescription = "Invalid parameter responseFromServer.";
            } else {
                logger.writeLog("updateUserDetails : response: "
                        + responseFromServer);
                // getDecryptedResponse is given the stored Regact here, so a missing license
                // record ends the call with code 24 before the reply is looked at.
                Regact oRegact = readRegact();
                if (oRegact == null) {
                    logger.writeLog("Reading license info failed.");
                    oStatus.iStatusCode = 24;
                    oStatus.strDescription = "Reading license info failed.";
                } else {
                    RequestResponse request = getDecryptedResponse(
                            responseFromServer, oRegact, oStatus);
                    // A null result means decryption failed; this branch only adds a log line and
                    // does not touch oStatus.
                    if (request == null) {
                        logger.writeLog("Decrypting act response failed.");
                    } else if (1 == request.getStatus()) {
                        // SetRegisterInfo reloads mRegisterInfo. The mobile and e-mail cases
                        // compare its values with the Scanchk record, so a failed reload stops
                        // with code 20 before any comparison.
                        if (!SetRegisterInfo()) {
                            logger.writeLog("Reading license info failed.");
                            oStatus.iStatusCode = 20;
                            oStatus.strDescription = "Reading license info failed.";
                        } else {
                            boolean status = false;
                            // The file at scanchkFilePath is removed, when present, before
                            // readScanchk is called; setUserDetails keeps the same order.
                            if (true == FileIO.FileExists(scanchkFilePath)) {
                                FileIO.DeleteFile(scanchkFilePath);
                            }
                            // A null Scanchk stops the update with code 22, even for ids such as
                            // 16 or 60 that never modify it.
                            Scanchk oScanchk = readScanchk();
                            if (oScanchk == null) {
                                logger.writeLog("Reading license info failed.");
                                oStatus.iStatusCode = 22;
                                oStatus.strDescription = "Reading license info failed.";
                            } else {
                                // field selects the action. status becomes true only in cases 9
                                // and 14, and only when a stored value really differs; only then
                                // is the Scanchk record written back.
                                switch (field) {
                                    // Nothing is stored for the GCM id. The case only requires
                                    // mRegisterInfo to hold a non-empty id, and returns false with
                                    // code 5 when it does not.
                                    case 28: // GCM id
                                        if (isNullOrEmpty(mRegisterInfo.strGCMRegistrationId)) {
                                            logger.writeLog("Invalid GCM Id.");
                                            oStatus.iStatusCode = 5;
                                            oStatus.strDescription = "Invalid parameter GCM id.";
                                            return bResp;
                                        }
                                        break;
                                    // All three location ids are accepted with no stored change.
                                    // Code 36 is set here, and setLocation sets the same code
                                    // again on success.
                                    case 32: // location fields
                                    case 33:
                                    case 34:
                                        oStatus.iStatusCode = 36;
                                        oStatus.strDescription = "location is updated at server.";
                                        break;

                                    // Returns false with code 20 when the reloaded registration
                                    // info lacks a mobile number or a country code; both are
                                    // needed because they are compared and copied as a pair.
                                    case 9: // mobile number
                                        if (mRegisterInfo == null
                                                || isNullOrEmpty(mRegisterInfo.strMobileNumber)
                                                || isNullOrEmpty(mRegisterInfo.strCountryCode)) {
                                            logger.writeLog("Reading license info failed.");
                                            oStatus.iStatusCode = 20;
                                            oStatus.strDescription = "Reading license info failed.";
                                            return bResp;
                                        }
                                        // Example: Scanchk holds number N1 and mRegisterInfo holds
                                        // N2 with the same country code. Both number and code are
                                        // copied and status becomes true, so the record is
                                        // rewritten. If both values already match, nothing is
                                        // written and the call still succeeds.
                                        if (!mRegisterInfo.strMobileNumber
                                                .equals(oScanchk.strMobileNumber)
                                                || !mRegisterInfo.strCountryCode
                                                .equals(oScanchk.strCountryCode)) {
                                            oScanchk.strMobileNumber = mRegisterInfo.strMobileNumber;
                                            oScanchk.strCountryCode = mRegisterInfo.strCountryCode;
                                            status = true;

                                        }

                                        break;
                                    // The e-mail case needs a non-empty strEmailID in the reloaded
                                    // registration info; otherwise it returns false with code 20.
                                    case 14: // e-mail id
                                        if (mRegisterInfo == null
                                                || isNullOrEmpty(mRegisterInfo.strEmailID)) {
                                            logger.writeLog("Reading license info failed.");
                                            oStatus.iStatusCode = 20;
                                            oStatus.strDescription = "Reading license info failed.";
                                            return bResp;
                                        }
                                        // The e-mail is copied into Scanchk only when it differs,
                                        // which is the only way this case causes a write.
                                        if (!mRegisterInfo.strEmailID
                                                .equals(oScanchk.strEmailID)) {
                                            oScanchk.strEmailID = mRegisterInfo.strEmailID;
                                            status = true;

                                        }

                                        break;
                                    // The build version only reports code 31, and setBuildVersion
                                    // sets the same code again after a true return.
                                    case 16: // build version
                                        oStatus.iStatusCode = 31;
                                        oStatus.strDescription = "Build Version is updated at server.";
                                        break;
                                    // The virus database date needs no local change. It reaches
                                    // the success branch below, which returns true with oStatus as
                                    // left by the earlier steps.
                                    case 60: // virus database date
                                        break;
                                    // Any id without a case here is rejected with code 20 before
                                    // anything is written.
                                    default:
                                        oStatus.iStatusCode = 20;
                                        oStatus.strDescription = "Invalid field.";
                                        return bResp;
                                }
                                // writeToScanchkFile runs only when status is true because of the
                                // short-circuit. When nothing changed, the else branch treats the
                                // update as done.
                                if ((status == true)
                                        && !writeToScanchkFile(oScanchk)) {
                                    logger.writeLog("Writing license info failed.");
                                    oStatus.iStatusCode = 21;
                                    oStatus.strDescription = "Writing license info failed.";
                                } else {
                                    // On success the log written during this call is deleted. The
                                    // path is plain concatenation of directoryPath and the file
                                    // name.
                                    String file = directoryPath + "actmod.log";
                                    if (true == FileIO.FileExists(file)) {
                                        FileIO.DeleteFile(file);
                                    }
                                    bResp = true;
                                }
                            }
                        }
                    } else if (request.getStatus() == 0) {
                        logger.writeLog("Field is not updated at server.");
                        // Only 400, 450 and 500 pass the server's text through; other codes get a
                        // fixed text. iStatusCode is not set in this branch, and the set* wrappers
                        // replace it with their own failure code unless it is 16.
                        switch (request.getErrorCode()) {
                            case 400:
                            case 450:
                            case 500:
                                oStatus.strDescription = request.getErrorDesc();
                                break;
                            default:
                                oStatus.strDescription = "Failed to update field.";
                                break;
                        }
                    } else {
                        // A status other than 0 or 1 yields code 16, which the set* wrappers pass
                        // on unchanged instead of substituting their own failure code.
                        logger.writeLog("Invalid response for update mobile number");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response is received from server.";
                    }
                }
            }
        }
        return bResp;
    }

    /**
     * Common body of renew (isOnlineRenewal false) and renewOnline (true). A status-1 reply must
     * carry an installation number equal to mRegisterInfo.strINo, plus user, product and license
     * info, a user name and an expiry that converts to short form. The new expiry is then written
     * into the license record. The method returns true only on that path, with code 1; every other
     * outcome returns false.
     */
    private boolean processRenewal(String responseFromServer,
                                   RegisterStatus oStatus, boolean isOnlineRenewal) {
        boolean bRetVal = false;
        // A null oStatus returns false with no work done; a null reply or unset directoryPath
        // gives code 5.
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (responseFromServer == null || directoryPath == null) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameters.";
        } else {
            UserInfo oUserInfo = null;
            ProductInfo oProductInfo = null;
            LicenseInfo oLicenseInfo = null;
            Regact oNewRegact = null;

            String backupSpaceFromServer = null;
            String backupTypeFromServer = null;
            String shortFormatDate = null;
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("Renewal response: " + responseFromServer);

            // oStatus is reset to 0 before any check. IsActivated is then handed the same oStatus
            // object.
            oStatus.iStatusCode = 0;
            Regact oRegact = null;
            InfoRI oInfoRI = new InfoRI(directoryPath);
            // IsActivated runs for both renewal kinds, but its result is only consulted for online
            // renewal.
            boolean bIsActivated = oInfoRI.IsActivated("", 5, oStatus);
            // Online renewal needs an already activated product and a readable Regact; failures
            // return false with codes 0 and 24.
            if (isOnlineRenewal) {
                if (!bIsActivated) {
                    logger.writeLog("For renew online prod must be activated.");
                    oStatus.iStatusCode = 0;
                    oStatus.strDescription = "Product is not activated. For online renewal product must be already activated.";
                    return bRetVal;
                }
                oRegact = readRegact();
                if (oRegact == null) {
                    logger.writeLog("For renew online reading config file failed.");
                    oStatus.iStatusCode = 24;
                    oStatus.strDescription = "Reading configuration file failed.";
                    return bRetVal;
                }
                // Online renewal replaces mRegisterInfo with a fresh object holding only the
                // stored installation number and IMEI. These are what the decrypt call and the
                // installation-number match below receive.
                mRegisterInfo = new RegisterInfo();
                mRegisterInfo.strINo = oRegact.strInstallationNumber;
                mRegisterInfo.strIMEI = oRegact.strIMEI;
            } else if (!SetRegisterInfo()) {
                // Normal renewal reloads the full registration info instead; failure is code 20.
                logger.writeLog("Reading regi info for normal renew failed.");
                oStatus.iStatusCode = 20;
                oStatus.strDescription = "Reading registration information failed.";
                return bRetVal;
            }

            // Both renewal kinds decrypt with mRegisterInfo, not with the Regact.
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, mRegisterInfo, oStatus);
            // A null decrypt result returns false; oStatus is not touched in this method on that
            // path.
            if (oResponse == null) {
                return bRetVal;
            } else if (1 == oResponse.getStatus()) {
                // The installation number check protects against applying a reply meant for
                // another installation. Example: a reply carrying the same value as
                // mRegisterInfo.strINo continues. Any other value, including one differing only in
                // letter case, stops with code 16 because equals is exact.
                String installationNumber = oResponse.getInstallationNumber();
                if (isNullOrEmpty(installationNumber)) {
                    logger.writeLog("Installation number not found in response.");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Installation number not found in response.";
                    return bRetVal;
                } else if (!installationNumber.equals(mRegisterInfo.strINo)) {
                    logger.writeLog("Installation number does not match");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Installation number does not match";
                    return bRetVal;

                } else {
                    // User, product and license info are all required. Each missing object returns
                    // false with code 16 and a description naming the missing part.
                    oUserInfo = oResponse.getUserInfo();
                    if (oUserInfo == null) {
                        logger.writeLog("No User Info in response");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "No User Info in response";
                        return bRetVal;
                    }
                    oProductInfo = oResponse.getProductInfo();
                    if (oProductInfo == null) {
                        logger.writeLog("No productInfo in response");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "No productInfo in response";
                        return bRetVal;
                    } else {
                        oLicenseInfo = oProductInfo.getLicenseInfo();
                        if (oLicenseInfo == null) {
                            logger.writeLog("No licenseInfo in response");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "No licenseInfo in response";
                            return bRetVal;
                        }
                    }
                    // UserName
                    String userName = oUserInfo.getUserName();
                    if (isNullOrEmpty(userName)) {
                        logger.writeLog("No user name in response");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "No username in response";
                        return bRetVal;
                    }
                    // MobileNumber
                    String mobileNumber = oUserInfo.getMobileNumber();
                    // A missing mobile number is only logged; the null or empty value is still
                    // copied into mRegisterInfo below.
                    if (isNullOrEmpty(mobileNumber)) {
                        logger.writeLog("No mobile number in response");
                    }
                    // Expriry Date
                    String expiryDate = oLicenseInfo.getExpiryDate();
                    // The expiry must be present and must also convert through getShortFormatDate.
                    // The stored value is that short form, not the server's text.
                    if (isNullOrEmpty(expiryDate)) {
                        logger.writeLog("No expiry in response");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "No expiry in response";
                        return bRetVal;
                    }
                    shortFormatDate = getShortFormatDate(expiryDate);
                    if (isNullOrEmpty(shortFormatDate)) {
                        logger.writeLog("Invalid expiry in response");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid expiry in response";
                        return bRetVal;
                    }

                    // Mobile number and user name are copied only after every required value has
                    // passed, so an early return leaves these fields as they were.
                    mRegisterInfo.strMobileNumber = mobileNumber;
                    mRegisterInfo.strUserName = userName;
                }
                // Normal renewal rebuilds both records. Scanchk comes from FillScanchkInfo with
                // chOEMFreeTrial forced to "0" and is written first. The stored Regact is then
                // read only for its backup values before FillLicenseInfo builds the new license
                // record.
                if (!isOnlineRenewal) {
                    Scanchk oScanchk = FillScanchkInfo();
                    if (oScanchk == null) {
                        oStatus.strDescription = "Filling information is failed.";
                        oStatus.iStatusCode = 21;
                        return bRetVal;
                    }
                    oScanchk.chOEMFreeTrial = "0";
                    // A failed Scanchk write returns false with only the description changed here.
                    if (!writeToScanchkFile(oScanchk)) {
                        logger.writeLog("Writing config info for renewal failed.");
                        oStatus.strDescription = "Writing information is failed.";
                        return bRetVal;
                    }
                    // The backup values are taken from the license record on disk before it is
                    // rebuilt. If it cannot be read, they stay null.
                    oRegact = readRegact();
                    if (oRegact != null) {
                        backupSpaceFromServer = oRegact.sBackupSpace;
                        backupTypeFromServer = oRegact.sBackupType;
                    }
                    // A null result from FillLicenseInfo returns false after the Scanchk record
                    // has already been written.
                    oNewRegact = FillLicenseInfo();
                    if (oNewRegact == null) {
                        oStatus.strDescription = "Filling license information is failed.";
                        return bRetVal;
                    }
                } else {
                    // Online renewal keeps the Regact read at the start and only updates the
                    // fields below.
                    oNewRegact = oRegact;
                }
                // Applies the short expiry and the collected backup values to whichever Regact was
                // chosen, right before it is written.
                if (oNewRegact != null) {
                    oNewRegact.strExpiryDate = shortFormatDate;
                    // Backup
                    oNewRegact.sBackupSpace = backupSpaceFromServer;
                    oNewRegact.sBackupType = backupTypeFromServer;
                }

                // Success requires createLicenseFile to accept the record. Only then is the file
                // at scanchkFilePath removed, code 1 set and the log deleted.
                if (!createLicenseFile(oNewRegact)) {
                    logger.writeLog("Writing config info for renewal failed.");
                    oStatus.strDescription = "Writing license information is failed.";
                    return bRetVal;
                }
                if (true == FileIO.FileExists(scanchkFilePath)) {
                    FileIO.DeleteFile(scanchkFilePath);
                }
                oStatus.iStatusCode = 1;
                oStatus.strDescription = "Product is renewed.";

                String file = directoryPath + "actmod.log";
                if (true == FileIO.FileExists(file)) {
                    FileIO.DeleteFile(file);
                }
                bRetVal = true;
            } else if (oResponse.getStatus() == 0) {
                // Most server errors pass the server's text with code 0. 404 maps to 7, 410 to 6,
                // 407 and 405 both to 8, and 406 to 10; the last three use fixed texts and write
                // no log line.
                int code = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                switch (code) {
                    case 400:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 403:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 500:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 450:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 412:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 404:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 7;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 410:
                        logger.writeLog(errorDesc);
                        oStatus.iStatusCode = 6;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 407:
                        oStatus.iStatusCode = 8;
                        oStatus.strDescription = "Input IMEI is not matching with that provided at the time of registration.";
                        break;
                    case 405:
                        oStatus.iStatusCode = 8;
                        oStatus.strDescription = "Input mobile no. is not matching with that provided at the time of registration.";
                        break;
                    case 406:
                        oStatus.iStatusCode = 10;
                        oStatus.strDescription = "Input SIM no. is not matching with that provided at the time of registration.";
                        break;
                    // Unknown error codes get 16 with the reply status appended. Here that status
                    // is always 0, giving "Invalid Response from server. : 0".
                    default:
                        logger.writeLog("invalid response from server : ."
                                + oResponse.getStatus());
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid Response from server. : "
                                + oResponse.getStatus();
                        break;
                }
            } else {
                // Statuses other than 0 and 1 also end with code 16, with the status value in the
                // text.
                logger.writeLog("invalid response from server : ."
                        + oResponse.getStatus());
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid Response from server. : "
                        + oResponse.getStatus();
            }
        }
        return bRetVal;
    }

    /**
     * Applies an activation reply. It loads mRegisterInfo and returns true early with code 2 when
     * the product is already activated. On status 1 it copies installation number, mobile, IMEI,
     * user name, backup, ISP, premium and insurance data into mRegisterInfo. It then writes
     * Scanchk and the license built by FillLicenseInfo. The final code is 14 if the IMEI check
     * failed; 3 with false for an expired type 3 license; 27 for another expired license;
     * otherwise 2.
     */
    public boolean activate(String responseFromServer, RegisterStatus oStatus) {
        boolean bRetVal = false;
        String strExpiryDate = null;
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (responseFromServer == null || directoryPath == null) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid input parameter response or file path is not set.";
        } else {
            // The raw reply is logged before any check. On success the log is deleted, so it only
            // remains after runs that ended early.
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("Act response: " + responseFromServer);

            // oStatus starts at 0. Several failure branches below set only a description, so
            // callers can see 0 alongside false.
            oStatus.iStatusCode = 0;
            // oInfoRI is used only for the activation test below.
            InfoRI oInfoRI = new InfoRI(directoryPath);
            // mRegisterInfo must be reloaded first: the registration type decides whether the
            // activation test runs and how the reply is interpreted.
            if (!SetRegisterInfo()) {
                logger.writeLog("Setting reginfo for act failed.");
                oStatus.iStatusCode = 20;
                oStatus.strDescription = "Reading register info from file is failed.";
                return false;
            } else {
                // The activation state is only checked for registration types other than 4
                if ((4 != mRegisterInfo.iRegistrationType)
                        && true == oInfoRI.IsActivated("", 5, oStatus)) {
                    // The already-activated outcome counts as success. The log is removed and true
                    // returned with code 2, without decrypting the reply.
                    String file = directoryPath + "actmod.log";
                    if (true == FileIO.FileExists(file))
                        FileIO.DeleteFile(file);
                    oStatus.iStatusCode = 2;
                    oStatus.strDescription = "Product is already activated.";
                    return true;
                }
            }

            // pirated becomes 1 when the device IMEI is not among the IMEIs in the reply.
            // Activation still proceeds, and the flag only changes the final status.
            int pirated = 0;
            // Activation decrypts with mRegisterInfo, not the Regact, because no license record is
            // required to exist yet.
            RequestResponse oResponse = getDecryptedResponse(responseFromServer,
                    mRegisterInfo, oStatus);
            if (oResponse == null) {
                logger.writeLog("Decrypting act response failed.");
                return false;
            }

            logger.writeLog("decrypted response : " + oResponse);
            // isTrial is computed only for registration type 3 with activation method 1, where it
            // is true when the license region is exactly "1". It later decides chOEMFreeTrial.
            boolean isTrial = false;
            if (oResponse.getStatus() == 1) {
                // Installation Number
                String installationNumber = oResponse.getInstallationNumber();
                // Without an installation number nothing is stored; with one, it replaces the
                // local value unconditionally.
                if (isNullOrEmpty(installationNumber)) {
                    logger.writeLog("No installation number in response.");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "No installation number in response.";
                    return false;
                } else {
                    mRegisterInfo.strINo = oResponse.getInstallationNumber();
                    // Mobile Number
                    UserInfo userInfo = oResponse.getUserInfo();
                    // A missing mobile number is only logged. When userInfo is present, its mobile
                    // value, even null, overwrites mRegisterInfo.strMobileNumber.
                    if (userInfo == null
                            || isNullOrEmpty(userInfo.getMobileNumber())) {

                        logger.writeLog("No mobile number in response.");
                    }
                    if(userInfo!=null)
                    mRegisterInfo.strMobileNumber = userInfo.getMobileNumber();
                    // License Info
                    ProductInfo productInfo = oResponse.getProductInfo();
                    // licInfo stays non-null past this block, because every path that leaves it
                    // null returns first; the premium and insurance reads below rely on that.
                    LicenseInfo licInfo = null;
                    if (productInfo == null) {

                        logger.writeLog("No product info in response.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "No product info in response.";
                        return false;
                    } else {
                        licInfo = productInfo.getLicenseInfo();
                        if (licInfo == null
                                || isNullOrEmpty(licInfo.getExpiryDate())) {
                            logger.writeLog("No expiry date in response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "No expiry date in response.";
                            return false;
                        }
                        // The expiry is kept in short form. The full form is rebuilt later with
                        // getFullFormatDate for the expiry test.
                        strExpiryDate = getShortFormatDate(licInfo
                                .getExpiryDate());
                        if (strExpiryDate == null) {
                            logger.writeLog("Invalid expiry date in response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid expiry date in response.";
                            return false;
                        }
                        // Only type 3 with activation method 1 requires a product key in the
                        // reply, and that key replaces the local one.
                        if (3 == mRegisterInfo.iRegistrationType
                                && 1 == mRegisterInfo.iActivationMethod) {
                            if (isNullOrEmpty(oResponse.getProductKey())) {

                                logger.writeLog("No Product key in response.");
                                oStatus.iStatusCode = 16;
                                oStatus.strDescription = "No Product key in response.";
                                return false;
                            }
                            mRegisterInfo.strProductKey = oResponse
                                    .getProductKey();
                            isTrial = "1"
                                    .equals(licInfo.getRegion());
                        }
                    }
                    // IMEI
                    String imeiFFromServer = oResponse.getImei();
                    // A missing IMEI list is only logged; the check below still runs with the
                    // single IMEI from the reply.
                    String[] allIMEIFromServer = oResponse.getImeiList();
                    if (allIMEIFromServer == null
                            || allIMEIFromServer.length == 0) {
                        logger.writeLog("No imei list in response.");
                    }

                    // Example: reply IMEI "A" and list {"B","C"} give [A, B, C]. A device IMEI of
                    // "C" passes, while "D" sets pirated. Either way the local IMEI becomes "A"
                    // and the list is stored. A reply without an IMEI skips both the check and the
                    // copy.
                    if (isNullOrEmpty(imeiFFromServer)) {
                        logger.writeLog("No imei in response.");
                    } else {
                        List<String> imeiList = new ArrayList<String>();
                        imeiList.add(imeiFFromServer);
                        if (allIMEIFromServer != null) {
                            imeiList.addAll(Arrays.asList(allIMEIFromServer));
                        }
                        // The log is deleted immediately for a pirated copy, before any file is
                        // written.
                        if (!imeiList.contains(mRegisterInfo.strIMEI)) {
                            String file = directoryPath + "actmod.log";
                            if (true == FileIO.FileExists(file)) {
                                FileIO.DeleteFile(file);
                            }
                            oStatus.iStatusCode = 14;
                            oStatus.strDescription = "Pirated copy.";
                            pirated = 1;
                        }
                        mRegisterInfo.strIMEI = imeiFFromServer;
                        mRegisterInfo.imeiList = allIMEIFromServer;
                    }

                    // User Name
                    if (userInfo == null || isNullOrEmpty(userInfo.getUserName())) {
                        logger.writeLog("No username in response.");
                    } else {
                        mRegisterInfo.strUserName = userInfo.getUserName();
                    }
                    // Backup
                    BackupInfo oBackupInfo = oResponse.getBackupInfo();
                    // Backup and ISP values are optional; when absent, the values already in
                    // mRegisterInfo stay.
                    if (oBackupInfo == null) {
                        logger.writeLog("No backup info in response.");
                    } else {
                        mRegisterInfo.sBackupSpace = oBackupInfo.getBackupSpace();
                        mRegisterInfo.sBackupType = oBackupInfo.getBackupType();
                    }
                    // ISP Service Type
                    if (isNullOrEmpty(productInfo.getIspServiceType())) {
                        logger.writeLog("No isp service type in response.");
                    } else {
                        mRegisterInfo.ispServiceType = productInfo
                                .getIspServiceType();
                    }
                    // Premium Info
                    PromotionInfo premiumInfo = licInfo.getPremiumInfo();
                    // Premium info is optional. Each of its dates is stored in short form only
                    // when present, and the rest of activation does not depend on it.
                    if (premiumInfo != null) {
                        // Start Date
                        if (isNullOrEmpty(premiumInfo.getPreStartDate())) {

                            logger.writeLog("No startdate in response.");
                        } else {
                            mRegisterInfo.strPremiumPurchaseDate = getShortFormatDate(premiumInfo
                                    .getPreStartDate());
                        }
                        // Promo Expiry Date
                        if (isNullOrEmpty(premiumInfo.getPromoExpiryDate())) {

                            logger.writeLog("No premiumExpiry in response.");
                        } else {
                            mRegisterInfo.strPremiumExpiryDate = getShortFormatDate(premiumInfo
                                    .getPromoExpiryDate());
                        }
                        // End Date
                        if (isNullOrEmpty(premiumInfo.getPreEndDate())) {

                            logger.writeLog("No enddate in response.");
                        } else {
                            mRegisterInfo.strPremiumEndDate = getShortFormatDate(premiumInfo
                                    .getPreEndDate());
                        }
                        // AutoRenew
                        String strAutoRenew = premiumInfo.getReferralFlag();
                        // The referral flag is parsed as the auto-renew value. A non-numeric flag
                        // is ignored and keeps the previous value.
                        if (!isNullOrEmpty(strAutoRenew)) {
                            int autoRenew;
                            try {
                                autoRenew = Integer.parseInt(strAutoRenew);
                                mRegisterInfo.iPremiumAutoRenew = autoRenew;
                            } catch (NumberFormatException e) {

                            }

                        }
                    } else {
                        logger.writeLog("No premium info in response.");
                    }
                    // Insurance
                    mRegisterInfo.insurancePurchased = licInfo.getInsAct();
                    // Write Scanchk file to File System
                    Scanchk oScanchk = FillScanchkInfo();
                    // The Scanchk record is built only after every reply value has been copied
                    // into mRegisterInfo. A null result returns false with code 0.
                    if (oScanchk == null) {
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = "Filling information is failed.";
                        return false;
                    }
                    //Set OEM free trial.
                    if(3 == mRegisterInfo.iRegistrationType){
                        if (isTrial) {
                            oScanchk.chOEMFreeTrial = "0";

                        } else {
                            oScanchk.chOEMFreeTrial = "1";
                        }
                    }
                    else if(4 == mRegisterInfo.iRegistrationType){
                        oScanchk.chOEMFreeTrial = "0";
                    }
                    // Installation Date
                    oScanchk.strInstallationDate = GenerateActivationDate();

                    // A null activation date stops the call before any file is written, with code
                    // 0.
                    if (oScanchk.strInstallationDate == null) {
                        logger.writeLog("Invalid act date in act/react.");
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = "Generating activation date failed.";
                        return false;
                    }

                    // Scanchk is written before the license record is built and written; this
                    // order is the same as in processRenewal.
                    if (!writeToScanchkFile(oScanchk)) {
                        logger.writeLog("Writing config file in act/react failed.");
                        oStatus.iStatusCode = 21;
                        oStatus.strDescription = "Writing information is failed.";
                        return false;
                    }

                    // The license record from FillLicenseInfo receives the short expiry and the
                    // ISP type from mRegisterInfo before it is written.
                    Regact oNewRegact = FillLicenseInfo();
                    if (oNewRegact == null) {
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = "Filling license information is failed.";
                        return false;
                    }
                    oNewRegact.strExpiryDate = strExpiryDate;
                    oNewRegact.iIspType = mRegisterInfo.ispServiceType;
                    logger.writeLog("writing isp field :."
                            + oNewRegact.iIspType);

                    // The short expiry is expanded with getFullFormatDate and parsed as
                    // yyyy-MM-dd, which yields midnight at the start of that day in the default
                    // time zone. Any moment after that midnight, including the rest of the expiry
                    // day itself, counts as expired. A parse failure leaves isLicenseExpired
                    // false.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    /* Converting ExpiryDate from String to Date compairing with current date */
                    boolean isLicenseExpired = false;
                    try {
                        Date date = simpleDateFormat
                                .parse(getFullFormatDate(strExpiryDate));
                        Date todaysDate = new Date();
                        isLicenseExpired = todaysDate.after(date);
                    } catch (ParseException e) {


                    }
                    // The license file is written before the expiry outcome is decided. An expired
                    // type 3 activation therefore still leaves the written license while returning
                    // false with code 3.
                    if (!createLicenseFile(oNewRegact)) {
                        logger.writeLog("Writing license info in act/react failed.");
                        oStatus.iStatusCode = 23;
                        oStatus.strDescription = "Creating license file is failed.";
                        return false;
                    }

                    // The file at scanchkFilePath is removed only after the license write has
                    // succeeded.
                    if (true == FileIO.FileExists(scanchkFilePath)) {
                        FileIO.DeleteFile(scanchkFilePath);
                    }
                    // Status priority: pirated (14), then expired, then activated (2). Pirated and
                    // expired non-type-3 results still return true, so callers must read the code.
                    if (1 == pirated) {
                        oStatus.iStatusCode = 14;
                        oStatus.strDescription = "Pirated copy.";
                    } else if (true == isLicenseExpired) {
                        if (3 == mRegisterInfo.iRegistrationType) {
                            oStatus.iStatusCode = 3;
                            oStatus.strDescription = "Activation of free trial is denied. Please download the latest build and try again.";
                            return false;
                        }
                        oStatus.iStatusCode = 27;
                        oStatus.strDescription = "Product license is expired. Please renew the product.";
                    } else {
                        oStatus.iStatusCode = 2;
                        oStatus.strDescription = "Product is activated.";
                    }

                    String act = directoryPath + "actmod.log";
                    if (true == FileIO.FileExists(act)) {
                        FileIO.DeleteFile(act);
                    }
                    bRetVal = true;
                }
            } else if (oResponse.getStatus() == 0) {
                // Status-0 codes: 400 invalid key (34); 401 expired (3 for type 3, 27 otherwise);
                // 407 to 9; 405 to 8; 406 to 10; 408 to 54; 430 to 64; 433 to 65; 503 to 61 with
                // server text. 403 and 404 set only a description. Every branch returns false.
                switch (oResponse.getErrorCode()) {
                    case 400:
                        logger.writeLog("Invalid product key.");
                        oStatus.iStatusCode = 34;
                        oStatus.strDescription = "Invalid product key.";
                        break;
                    case 401:
                        if ((mRegisterInfo != null)
                                && 3 == mRegisterInfo.iRegistrationType) {
                            oStatus.iStatusCode = 3;
                            oStatus.strDescription = "Activation of free trial is denied. Please download the latest build and try again.";
                        } else {
                            oStatus.iStatusCode = 27;
                            oStatus.strDescription = "Product license is expired. Please renew the product.";
                        }
                        break;
                    case 403:
                        oStatus.strDescription = "Too many activations.";
                        break;
                    case 404:
                        oStatus.strDescription = "Activation within 20 days.";
                        break;
                    case 407:
                        oStatus.iStatusCode = 9;
                        oStatus.strDescription = "Input IMEI no. is not matching with that provided at the time of registration.";
                        break;
                    case 405:
                        // When the reply names the registered user, its mobile number is stored
                        // into mRegisterInfo and the Scanchk record before code 8 is reported. A
                        // read or write failure there replaces the result with 22 or 21.
                        if (oResponse.getUserInfo() != null) {
                            mRegisterInfo.strMobileNumber = oResponse
                                    .getUserInfo().getMobileNumber();
                            Scanchk oScanchk = readScanchk();
                            if (oScanchk == null) {
                                logger.writeLog("Reading scanchk file failed.");
                                oStatus.iStatusCode = 22;
                                oStatus.strDescription = "Reading config file scanchk.dat failed.";
                                return false;
                            }
                            oScanchk.strMobileNumber = mRegisterInfo.strMobileNumber;
                            if (!writeToScanchkFile(oScanchk)) {
                                logger.writeLog("Write scanchk file failed.");
                                oStatus.iStatusCode = 21;
                                oStatus.strDescription = "Writing config file scanchk.dat failed.";
                                return false;
                            }
                        }
                        oStatus.iStatusCode = 8;
                        oStatus.strDescription = "Input mobile no. is not matching with that provided at the time of registration.";
                        break;
                    case 406:
                        oStatus.iStatusCode = 10;
                        oStatus.strDescription = "Input SIM no. is not matching with that provided at the time of registration.";
                        break;
                    case 408:
                        oStatus.iStatusCode = 54;
                        oStatus.strDescription = "Product key is suspended.";
                        break;
                    case 430:
                        oStatus.iStatusCode = 64;
                        oStatus.strDescription = "Device already insured";
                        break;
                    case 433:
                        oStatus.iStatusCode = 65;
                        oStatus.strDescription = "No insurance details present";
                        break;
                    case 503:
                        oStatus.strDescription = oResponse.getErrorDesc();
                        oStatus.iStatusCode = 61;
                        break;
                    default:
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response.";
                        break;
                }
            } else {
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response.";
            }
        }

        return bRetVal;
    }

    /**
     * Applies an insurance activation reply against the stored Regact and Scanchk. It requires
     * product, license, premium and backup info, and copies the premium expiry, start date (into
     * Scanchk), end date and license expiry, each in short form. It then sets insuranceActivated
     * to 1 and writes Scanchk followed by the license. Success returns true without setting
     * oStatus.
     */
    public boolean activateInsurance(String responseFromServer,
                                     RegisterStatus oStatus) {
        boolean bRetval = false;
        String strPremiumExpiryDate = null;
        String strPremiumStartDate = null;
        String strPremiumEndDate = null;
        if (oStatus != null) {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("buyPremium response: "
                    + responseFromServer);
            // Both records are read before decryption, so a missing record ends the call even for
            // an error reply. In that case only the description is set.
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.strDescription = "Filling Regact information is failed.";
                return bRetval;
            }
            Scanchk oScanchk = readScanchk();
            if (oScanchk == null) {
                oStatus.strDescription = "Filling information is failed.";
                return bRetval;
            }
            // Decryption uses the Regact that will later be modified and written back.
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            String freebackupSpace = null;
            String freebackup = null;
            // A null decrypt result returns false without any change to oStatus in this method.
            if (oResponse != null) {
                if (1 == oResponse
                        .getStatus()) {
                    ProductInfo productInfo = oResponse.getProductInfo();
                    if (productInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No product Info";
                        return bRetval;
                    }
                    LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                    if (licenseInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No License Info";
                        return bRetval;
                    }
                    PromotionInfo promotionInfo = licenseInfo.getPremiumInfo();
                    if (promotionInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No Premium Info";
                        return bRetval;
                    }

                    BackupInfo backupInfo = oResponse.getBackupInfo();
                    if (backupInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No backup Info";
                        return bRetval;
                    }
                    // premium/insurance expiry date
                    strPremiumExpiryDate = promotionInfo
                            .getPromoExpiryDate();
                    // Each date must convert through getShortFormatDate. The first one that does
                    // not returns code 16, leaving the records unwritten even though earlier
                    // fields were already changed in memory.
                    String shortPremiumExpiryFormatDate = getShortFormatDate(strPremiumExpiryDate);
                    if (isNullOrEmpty(shortPremiumExpiryFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid premium expiry date";
                        return bRetval;
                    }
                    oRegact.strPremiumExpiryDate = shortPremiumExpiryFormatDate;
                    // premium/insurance Start date
                    strPremiumStartDate = promotionInfo
                            .getPreStartDate();
                    String shortpremiumStartFormatDate = getShortFormatDate(strPremiumStartDate);
                    if (isNullOrEmpty(shortpremiumStartFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid startDate";
                        return bRetval;
                    }
                    // The premium start date goes to Scanchk, while expiry and end dates go to the
                    // Regact; this split is the same in purchasePremium and restorePremium.
                    oScanchk.strPremiumPurchaseDate = shortpremiumStartFormatDate;
                    // premium/insurance end date
                    strPremiumEndDate = promotionInfo
                            .getPreEndDate();
                    String shortpremiumEndFormatDate = getShortFormatDate(strPremiumEndDate);
                    if (isNullOrEmpty(shortpremiumEndFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid premium end date";
                        return bRetval;
                    }
                    oRegact.strPremiumEndDate = shortpremiumEndFormatDate;

                    // license expiry date
                    String strExpiryDate = licenseInfo.getExpiryDate();
                    String shortLicenseFormatDate = getShortFormatDate(strExpiryDate);
                    if (isNullOrEmpty(shortLicenseFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid expiry date";
                        return bRetval;
                    }
                    oRegact.strExpiryDate = shortLicenseFormatDate;
                    // backup
                    freebackupSpace = backupInfo
                            .getBackupSpace();
                    freebackup = backupInfo.getBackupType();
                    // Empty backup values from the server keep the stored ones instead of clearing
                    // them.
                    if (!isNullOrEmpty(freebackup)) {
                        oRegact.sBackupType = freebackup;
                    }

                    if (!isNullOrEmpty(freebackupSpace)) {
                        oRegact.sBackupSpace = freebackupSpace;
                    }
                    oRegact.insuranceActivated = 1;
                    // Scanchk is written before the license. If the license write then fails, the
                    // Scanchk changes stay on disk and code 23 is reported.
                    if (!writeToScanchkFile(oScanchk)) {
                        logger.writeLog("Writing config file in act/react failed.");
                        oStatus.iStatusCode = 21;
                        oStatus.strDescription = "Writing information is failed.";
                        return bRetval;
                    }
                    if (!createLicenseFile(oRegact)) {
                        logger.writeLog("Writing updt license info failed.");
                        oStatus.iStatusCode = 23;
                        oStatus.strDescription = "Writing license information is failed.";
                    } else {
                        String file = directoryPath + "actmod.log";
                        if (true == FileIO.FileExists(file)) {
                            FileIO.DeleteFile(file);
                        }
                        bRetval = true;
                    }

                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    String errorDesc = oResponse.getErrorDesc();
                    // Status-0 codes: the first group (400, 407, 408, 409, 450, 500, 416) gives 0
                    // with the server text; 503 gives 61; 404 gives 47; 410 gives 63; 433 gives
                    // 65.
                    switch (errorCode) {
                        case 400:
                        case 407:
                        case 408:
                        case 409:
                        case 450:
                        case 500:
                        case 416:
                            oStatus.iStatusCode = 0;
                            oStatus.strDescription = errorDesc;
                            break;
                        case 503:
                            oStatus.strDescription = oResponse.getErrorDesc();
                            oStatus.iStatusCode = 61;
                            break;

                        case 430:
                            // 430 is treated as already insured. insuranceActivated is set and the
                            // license rewritten, with the write result ignored, before code 64 is
                            // reported.
                            oRegact.insuranceActivated = 1;
                            if (!createLicenseFile(oRegact)) {
                                // a write failure is not reported; the status below is set either way
                            }
                            oStatus.iStatusCode = 64;
                            oStatus.strDescription = errorDesc;

                            break;
                        case 404:
                            logger.writeLog("Premium purchase within 10 days");
                            oStatus.iStatusCode = 47;
                            oStatus.strDescription = "Premium purchase within 10 days";
                            break;
                        case 410:
                            oStatus.iStatusCode = 63;
                            oStatus.strDescription = errorDesc;
                            break;
                        case 433:

                            oStatus.iStatusCode = 65;
                            oStatus.strDescription = "No insurance details present";
                            break;

                        default:
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server.";
                            break;
                    }
                } else {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                }
            }
        }
        return bRetval;

    }

    /**
     * Applies a purchase cancellation reply. The order's txn value decides which expiry in the
     * stored Regact receives the reply's license expiry. Example: txn "1" updates strExpiryDate
     * and "3" updates strPremiumExpiryDate. "2", or a non-numeric value parsed as -1, gives code
     * 16 with nothing written. Success returns true without setting iStatusCode.
     */
    public boolean cancelPurchase(String responseFromServer,
                                  RegisterStatus oStatus) {
        boolean bRetVal = false;
        String strProDuctLevelExpiryDate = null;
        if (oStatus != null) {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("cancel Purchase response: "
                    + responseFromServer);
            // A missing license record is code 20 here, while most handlers use 24 for the same
            // failure.
            Regact oRegact = readRegact();
            if (oRegact == null) {
                logger.writeLog("ReadFromRegFile failed.");
                oStatus.strDescription = "ReadFromRegactFile failed.";
                oStatus.iStatusCode = 20;
                return bRetVal;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse == null) {
                return bRetVal;
            }
            if (1 == oResponse
                    .getStatus()) {
                // Order info, product info and license info are all required; each missing one is
                // code 16.
                OrderInfo orderInfo = oResponse.getOrderInfo();
                if (orderInfo == null) {
                    oStatus.strDescription = "No OrderInfo in response from server.";
                    oStatus.iStatusCode = 16;
                    return bRetVal;
                }

                ProductInfo productInfo = oResponse.getProductInfo();
                if (productInfo == null) {
                    oStatus.strDescription = "No productInfo in response from server.";
                    oStatus.iStatusCode = 16;
                    return bRetVal;
                }
                LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                if (licenseInfo == null) {
                    oStatus.strDescription = "No licenseInfo in response from server.";
                    oStatus.iStatusCode = 16;
                    return bRetVal;
                }
                // license expiry Date
                strProDuctLevelExpiryDate = licenseInfo.getExpiryDate();
                // The expiry must convert to short form before the transaction type is even read.
                String shortProdutLevelFormatDate = getShortFormatDate(strProDuctLevelExpiryDate);
                if (isNullOrEmpty(shortProdutLevelFormatDate)) {
                    oStatus.strDescription = "No expiry in response from server.";
                    oStatus.iStatusCode = 16;
                    return bRetVal;
                }
                // -1 is the fallback for a txn value that does not parse, so it lands in the
                // invalid branch below.
                int txnType = -1;
                try {
                    txnType = Integer.parseInt(orderInfo
                            .getTxn());
                } catch (NumberFormatException e) {

                }
                // transaction type 1 is the product, 3 is premium
                if (1 == txnType) {
                    oRegact.strExpiryDate = shortProdutLevelFormatDate;
                } else if (3 == txnType) {
                    oRegact.strPremiumExpiryDate = shortProdutLevelFormatDate;
                } else {
                    oStatus.strDescription = "Invalid transaction type";
                    oStatus.iStatusCode = 16;
                    return bRetVal;
                }
                // Only the Regact is rewritten; no Scanchk record is involved in a cancellation.
                if (!createLicenseFile(oRegact)) {
                    oStatus.strDescription = "Failed to write license file";
                    oStatus.iStatusCode = 23;
                } else {
                    bRetVal = true;
                }
            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                // 400, 424, 450 and 500 only pass the server's text; iStatusCode is not set for
                // them.
                switch (errorCode) {
                    case 400:
                    case 424:
                    case 450:
                    case 500:
                        oStatus.strDescription = errorDesc;
                        break;
                    default:
                        oStatus.strDescription = "Invalid response from server.";
                        oStatus.iStatusCode = 16;
                        break;
                }

            } else {
                oStatus.strDescription = "Invalid response from server.";
                oStatus.iStatusCode = 16;
            }
        }

        return bRetVal;
    }

    /**
     * Applies a deactivation reply. It requires an activated product and a Regact read through
     * InfoRI. On status 1 it deletes the license file, the file at scanchkFilePath and the log,
     * reporting code 1. Error codes 400, 450 and 500 report the server text with code 0; others
     * give 16.
     */
    public boolean deactivate(String responseFromServer, RegisterStatus oStatus) {
        boolean bRspVal = false;

        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (responseFromServer == null || directoryPath == null) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameter response or file path is not set.";
        } else {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("Deact response: " + responseFromServer);
            InfoRI oInfoRI = new InfoRI(directoryPath);
            // The activation test runs before the license is read or the reply decrypted; a
            // product that is not activated returns false with code 0.
            boolean bIsActivated = oInfoRI.IsActivated("", 5, oStatus);

            if (!bIsActivated) {
                logger.writeLog("Product is not activated.");
                oStatus.iStatusCode = 0;
                oStatus.strDescription = "Product is not activated.";
                return bRspVal;
            }

            // The Regact is read through the InfoRI instance rather than the inherited readRegact.
            Regact oRegact = oInfoRI.readRegact();
            if (oRegact == null) {
                logger.writeLog("Reading license file failed.");
                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Reading register info file is failed.";
                return bRspVal;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);

            // A failed decryption is only logged, and false is returned.
            if (oResponse == null) {
                logger.writeLog("getDecryptedResponse failed.");
            } else if (1 == oResponse
                    .getStatus()) {
                // Each delete is guarded by FileExists, so a file that is already gone does not
                // stop the deactivation.
                if (true == FileIO.FileExists(licenseFilePath)) {
                    FileIO.DeleteFile(licenseFilePath);
                }
                if (true == FileIO.FileExists(scanchkFilePath)) {
                    FileIO.DeleteFile(scanchkFilePath);
                }

                String act = directoryPath + "actmod.log";
                if (true == FileIO.FileExists(act)) {
                    FileIO.DeleteFile(act);
                }
                oStatus.iStatusCode = 1;
                oStatus.strDescription = "Product is deactivated.";
                bRspVal = true;
            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                switch (errorCode) {
                    case 400:
                    case 450:
                    case 500:
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    default:
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server.";
                        break;
                }
            } else {
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response from server.";
            }
        }
        return bRspVal;
    }

    /**
     * Applies a premium extension reply. It stores only the premium expiry and the license expiry,
     * takes non-empty backup values and sets offerUsed to 1, then writes Scanchk and the license.
     * Unlike purchasePremium it touches no start or end dates and no auto-renew flag. Success
     * returns true without setting oStatus.
     */
    public boolean extendPremium(String responseFromServer,
                                 RegisterStatus oStatus) {
        boolean bRetval = false;
        String strPremiumExpiryDate = null;
        if (oStatus != null) {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("buyPremium response: "
                    + responseFromServer);
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.strDescription = "Filling Regact information is failed.";
                return bRetval;
            }
            // oScanchk is written back exactly as read; no value from the reply goes into it.
            Scanchk oScanchk = readScanchk();
            if (oScanchk == null) {
                oStatus.strDescription = "Filling information is failed.";
                return bRetval;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            String freebackupSpace = null;
            String freebackup = null;
            if (oResponse != null) {
                if (1 == oResponse
                        .getStatus()) {
                    ProductInfo productInfo = oResponse.getProductInfo();
                    if (productInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No product Info";
                        return bRetval;
                    }
                    LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                    if (licenseInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No License Info";
                        return bRetval;
                    }
                    PromotionInfo promotionInfo = licenseInfo.getPremiumInfo();
                    if (promotionInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No Premium Info";
                        return bRetval;
                    }

                    // Backup info is required even though empty backup values do not change the
                    // stored ones.
                    BackupInfo backupInfo = oResponse.getBackupInfo();
                    if (backupInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No backup Info";
                        return bRetval;
                    }
                    // premium/insurance expiry date
                    strPremiumExpiryDate = promotionInfo
                            .getPromoExpiryDate();
                    String shortPremiumExpiryFormatDate = getShortFormatDate(strPremiumExpiryDate);
                    if (isNullOrEmpty(shortPremiumExpiryFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid premium expiry date";
                        return bRetval;
                    }
                    oRegact.strPremiumExpiryDate = shortPremiumExpiryFormatDate;

                    // license expiry date
                    String strExpiryDate = licenseInfo.getExpiryDate();
                    String shortLicenseFormatDate = getShortFormatDate(strExpiryDate);
                    if (isNullOrEmpty(shortLicenseFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid expiry date";
                        return bRetval;
                    }
                    oRegact.strExpiryDate = shortLicenseFormatDate;
                    // backup
                    freebackupSpace = backupInfo
                            .getBackupSpace();
                    freebackup = backupInfo.getBackupType();
                    if (!isNullOrEmpty(freebackup)) {
                        oRegact.sBackupType = freebackup;
                    }

                    if (!isNullOrEmpty(freebackupSpace)) {
                        oRegact.sBackupSpace = freebackupSpace;
                    }
                    // offerUsed is set to 1 on every successful extension, regardless of the
                    // reply's offer data.
                    oRegact.offerUsed = 1;
                    if (!writeToScanchkFile(oScanchk)) {
                        logger.writeLog("Writing config file in act/react failed.");
                        oStatus.iStatusCode = 21;
                        oStatus.strDescription = "Writing information is failed.";
                        return bRetval;
                    }
                    if (!createLicenseFile(oRegact)) {
                        logger.writeLog("Writing updt license info failed.");
                        oStatus.iStatusCode = 23;
                        oStatus.strDescription = "Writing license information is failed.";
                    } else {
                        String file = directoryPath + "actmod.log";
                        if (true == FileIO.FileExists(file)) {
                            FileIO.DeleteFile(file);
                        }
                        bRetval = true;
                    }

                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    String errorDesc = oResponse.getErrorDesc();
                    // The listed error codes all give 41 with the server text, and 431 gives 62;
                    // unknown codes give 16.
                    switch (errorCode) {
                        case 400:
                        case 407:
                        case 408:
                        case 409:
                        case 450:
                        case 500:
                        case 416:
                        case 420:
                        case 425:
                        case 423:
                            oStatus.iStatusCode = 41;
                            oStatus.strDescription = errorDesc;
                            break;

                        case 431:
                            oStatus.iStatusCode = 62;
                            oStatus.strDescription = errorDesc;
                            break;
                        default:
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server.";
                            break;
                    }
                } else {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                }
            }
        }
        return bRetval;

    }

    /**
     * Applies an extend-subscription reply to the stored Regact. iOfferId is only checked to be
     * positive. Error 414 (offer already used) counts as success with code 30.
     */
    public boolean extendSubscriptionPeriod(int iOfferId,
                                            String responseFromServer, RegisterStatus oStatus) {
        boolean bRetual = false;
        // The logger is created before the parameter checks so that invalid-argument cases can be
        // logged.
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (iOfferId <= 0) {
            // iOfferId of 0 or below is rejected with code 5 before the reply is examined.
            logger.writeLog("Invalid extend subscription offer id.");
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameter iOfferId.";
        } else if (responseFromServer == null) {
            logger.writeLog("Invalid extend subscription response.");
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Null parameter responseFromServer.";
        } else {
            logger.writeLog("Extend subscription response: "
                    + responseFromServer);

            Regact oRegact = readRegact();
            if (oRegact == null) {
                logger.writeLog("Reading license info failed.");
                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Reading license info failed.";
                return bRetual;
            }

            // Decryption uses the stored Regact, which is also the record written back below.
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);

            if (oResponse == null) {
                return bRetual;
            } else if (1 == oResponse
                    .getStatus()) {
                // Missing product or license info returns false with only the description set.
                ProductInfo productInfo = oResponse.getProductInfo();
                if (productInfo == null) {
                    oStatus.strDescription = "Invalid response from server";
                    return bRetual;
                }
                LicenseInfo oLicenseInfo = productInfo.getLicenseInfo();
                if (oLicenseInfo == null) {
                    oStatus.strDescription = "Invalid response from server";
                    return bRetual;
                }
                // An empty expiry keeps the stored expiry and copies getOfrUsd into offerUsed. A
                // non-empty expiry that converts to short form replaces the stored expiry and sets
                // offerUsed to 1. One that does not convert returns false with no status set here.
                String strExpiryDate = oLicenseInfo.getExpiryDate();
                if (isNullOrEmpty(strExpiryDate)) {
                    oRegact.offerUsed = oLicenseInfo.getOfrUsd();
                } else {
                    strExpiryDate = getShortFormatDate(strExpiryDate);
                    if (isNullOrEmpty(strExpiryDate)) {
                        return bRetual;
                    }
                    oRegact.offerUsed = 1;
                    oRegact.strExpiryDate = strExpiryDate;
                }
                // Success requires createLicenseFile to accept the record, and it reports code 1
                // with "Success.".
                if (!createLicenseFile(oRegact)) {
                    logger.writeLog("Writing license information failed.");
                    oStatus.iStatusCode = 23;
                    oStatus.strDescription = "Writing license information failed.";
                } else {
                    oStatus.iStatusCode = 1;
                    oStatus.strDescription = "Success.";
                    String file = directoryPath + "actmod.log";
                    if (true == FileIO.FileExists(file)) {
                        FileIO.DeleteFile(file);
                    }
                    bRetual = true;
                }
            } else if (oResponse.getStatus() == 0) {
                switch (oResponse.getErrorCode()) {
                    // 414 means the offer was already used. The log is deleted and true returned
                    // with code 30. Any other error code gives 16 and false.
                    case 414:
                        String file = directoryPath + "actmod.log";
                        if (FileIO.FileExists(file)) {
                            FileIO.DeleteFile(file);
                        }
                        oStatus.iStatusCode = 30;
                        oStatus.strDescription = "Rate and Promote offer is already used.";
                        bRetual = true;
                        break;
                    default:
                        logger.writeLog("Invalid response is received from server.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response is received from server.";
                        break;
                }
            } else {
                logger.writeLog("Invalid response is received from server.");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response is received from server.";
            }
        }
        return bRetual;
    }

    /**
     * Returns the purchase list from a status-1 reply, or null on any failure. Error 424 returns
     * an empty array with code 56, so callers can tell that case from a failure by null versus
     * empty. The logger here records only failures, not the raw reply.
     */
    public PurchaseInfo[] getAllPurchases(String responseFromServer,
                                          RegisterStatus oStatus) {
        PurchaseInfo[] resPurchaseInfo = null;
        if (oStatus != null) {
            if (responseFromServer == null || directoryPath == null) {
                oStatus.iStatusCode = 5;
                oStatus.strDescription = "Invalid parameters.";
                return resPurchaseInfo;
            }
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Failed to read register file.";
                return resPurchaseInfo;
            }
            FileLogger logger = new FileLogger(directoryPath,
                    "actmod.log");
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse != null) {
                if (1 == oResponse
                        .getStatus()) {
                    // A status-1 reply without purchase data yields null with code 16.
                    resPurchaseInfo = oResponse.getPurchaseInfo();
                    if (resPurchaseInfo == null) {
                        {
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server.";
                        }
                    }
                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    String errorDesc = oResponse.getErrorDesc();
                    switch (errorCode) {
                        case 400:
                        case 450:
                        case 500:
                            oStatus.iStatusCode = 0;
                            oStatus.strDescription = errorDesc;
                            break;
                        // The empty array for 424 is the only non-null result outside the status-1
                        // path.
                        case 424: {
                            oStatus.iStatusCode = 56;
                            oStatus.strDescription = errorDesc;
                            resPurchaseInfo = new PurchaseInfo[0];
                        }
                        break;
                        default:
                            logger.writeLog("Invalid response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response.";
                            break;
                    }
                } else {
                    logger.writeLog("Invalid response.");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response.";
                }
            }
        }
        return resPurchaseInfo;
    }

    /**
     * Passes the reply through a QueryCodec built from the literal key string and returns what
     * encodeValue produces. A null or empty result becomes null with code 18. Unlike the other
     * handlers it reads no stored record and does not call getDecryptedResponse. A null oStatus
     * returns null with nothing done.
     */
    public String getApplicationPresentResponse(String responseFromServer,
                                                RegisterStatus oStatus) {
        String strDecryptedResponse = null;
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        if (oStatus != null) {
            QueryCodec qCodec = new QueryCodec(
                    "YOUR_RESPONSE_KEY");
            // The value of encodeValue is both logged and returned as is.
            strDecryptedResponse = qCodec.encodeValue(responseFromServer);
            logger.writeLog("validateApplicationPresentResponse decryptedResponse : "
                    + strDecryptedResponse);
            if (isNullOrEmpty(strDecryptedResponse)) {
                logger.writeLog("Failed to decrypt response");
                oStatus.iStatusCode = 18;
                oStatus.strDescription = "Invalid response from server";
                strDecryptedResponse = null;
            }
        }
        return strDecryptedResponse;
    }

    /**
     * Reads insurance key details from a reply. On status 1 it replaces mRegisterInfo with a new
     * RegisterInfo holding the product key, passed through removeChar with '-'. When product info
     * is present it also sets the parsed insurance type, the details-present flag and the price
     * range. It returns that object, or null on any failure; an insurance type of 0 is rejected
     * with code 2.
     */
    public RegisterInfo getInsuranceKeyDetails(String responseFromServer,
                                               RegisterStatus oStatus) {

        RegisterInfo oRegisterInfo = null;
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        String removeDashFromKey;
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (responseFromServer == null) {
            logger.writeLog("Invalid param response.");
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid input parameter strResponseFromServer.";
        } else {
            logger.writeLog("Insurance key details response: "
                    + responseFromServer);
            // The Regact is needed only for decryption; nothing is written back in this method.
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Failed to read register file.";
            } else {
                RequestResponse oResponse = getDecryptedResponse(
                        responseFromServer, oRegact, oStatus);
                if (oResponse == null) {
                    logger.writeLog("getDecryptedResponse failed.");
                } else if (1 == oResponse.getStatus()) {
                    ProductInfo productInfo = oResponse.getProductInfo();
                    // Product Key
                    String productKey = oResponse.getProductKey();
                    // A missing product key returns null with code 16 before mRegisterInfo is
                    // replaced.
                    if (isNullOrEmpty(productKey)) {
                        logger.writeLog("Invalid product key in response.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid product key in response";
                        return oRegisterInfo;
                    }
                    // mRegisterInfo is replaced here, discarding registration data loaded by an
                    // earlier call on this instance. A later failure below still leaves this
                    // partly filled object in mRegisterInfo while null is returned.
                    mRegisterInfo = new RegisterInfo();

                    removeDashFromKey = removeChar(productKey, '-');
                    mRegisterInfo.strProductKey = removeDashFromKey;
                    if (isNullOrEmpty(productKey)) {
                        logger.writeLog("Invalid response from server.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server, no product key";
                        return oRegisterInfo;
                    }
                    // With no product info the insurance checks are skipped, and the object is
                    // returned with only the product key set.
                    if (productInfo != null) {

                        // Insurance Type
                        String strInsuranceType = productInfo
                                .getInsuranceType();
                        if (isNullOrEmpty(strInsuranceType)) {
                            logger.writeLog("Invalid response from server.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server, no insurance type";
                            return oRegisterInfo;
                        }
                        // A non-numeric insurance type is code 16. A numeric 0 parses but is
                        // rejected just below as not being an insurance key.
                        int insuranceType = 0;
                        try {
                            insuranceType = Integer.parseInt(strInsuranceType);
                            mRegisterInfo.insuranceType = insuranceType;
                        } catch (NumberFormatException e) {
                            logger.writeLog("Invalid response from server.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server, no insurance type";
                            return oRegisterInfo;
                        }
                        if (0 == mRegisterInfo.insuranceType) {
                            logger.writeLog("Invalid product key. Not an insurance Key.");
                            oStatus.iStatusCode = 2;
                            oStatus.strDescription = "Invalid response from server, no insurance type";
                            return oRegisterInfo;
                        }

                        // insuranceDetailsPresent is true only for the exact string "1"; null or
                        // any other text gives false.
                        mRegisterInfo.insuranceDetailsPresent = "1"
                                .equals(productInfo
                                        .getInsuranceDetailPresent());

                        // The price range is mandatory: an empty one returns null with code 16.
                        mRegisterInfo.insurancePriceRange = productInfo
                                .getInsurancePriceRange();
                        if (isNullOrEmpty(mRegisterInfo.insurancePriceRange)) {
                            logger.writeLog("Invalid response from server.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server, no insurance price range";
                            return oRegisterInfo;
                        }
                    }
                    oRegisterInfo = mRegisterInfo;
                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    String errorDesc = oResponse.getErrorDesc();
                    // Status-0 codes: 403 gives 35, 408 gives 54, 410 gives 63 and 503 gives 61.
                    // 400 and the group 404, 409, 402, 407, 500 and 450 give 0 with the server
                    // text. Others give 16.
                    switch (errorCode) {
                        case 400: {
                            oStatus.iStatusCode = 0;
                            oStatus.strDescription = errorDesc;
                        }
                        break;
                        case 403:
                            logger.writeLog("Too many activations for product key.");
                            oStatus.iStatusCode = 35;
                            oStatus.strDescription = "Too many activations for the product key.";
                            break;
                        case 404:
                        case 409:
                        case 402:
                        case 407:
                        case 500:
                        case 450: {
                            oStatus.iStatusCode = 0;
                            oStatus.strDescription = errorDesc;
                        }
                        break;
                        case 410:
                            logger.writeLog("Insurance Product key is already used.");
                            oStatus.iStatusCode = 63;
                            oStatus.strDescription = errorDesc;
                            break;
                        case 408:
                            logger.writeLog("Too many activations for product key.");
                            oStatus.iStatusCode = 54;
                            oStatus.strDescription = errorDesc;
                            break;
                        case 503:
                            logger.writeLog("New Version is available for download.");
                            oStatus.iStatusCode = 61;
                            oStatus.strDescription = errorDesc;
                            break;
                        default:
                            logger.writeLog("Invalid mkt regi response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response.";
                            break;
                    }
                } else {
                    logger.writeLog("Invalid response from server.");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server";

                }
            }
        }
        return oRegisterInfo;// null if failed.
    }

    /**
     * Returns renewal options from a status-1 reply. It needs registration info, a Regact with an
     * installation number and a Scanchk before decrypting. Error 404 is handled as an updated
     * license: after checking the reply's installation and mobile numbers against the stored ones,
     * it writes the new expiry into the license and reports code 57, still returning null. Other
     * errors only set the description, except 413, which gives 55.
     */
    public PremiumOption[] getMarketRenewalOptions(String responseFromServer,
                                                   RegisterStatus oStatus) {
        PremiumOption[] purchaseOptions = null;
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        if (oStatus == null) {
            /*DO NOTHING*/
        } else if (responseFromServer == null) {
            logger.writeLog("Invalid param response from server.");
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameter strResponseFromServer.";
        } else {
            logger.writeLog("Mkt renewal response: "
                    + responseFromServer);
            // SetRegisterInfo, readRegact and readScanchk must all succeed before the reply is
            // examined; their failures give 20, 24 and 22.
            if (!SetRegisterInfo()) {
                logger.writeLog("Reading config file failed.");
                oStatus.iStatusCode = 20;
                oStatus.strDescription = "Reading registration info from config file failed.";
                return purchaseOptions;
            }
            Regact oRegact = readRegact();
            if (oRegact == null
                    || isNullOrEmpty(oRegact.strInstallationNumber)) {
                logger.writeLog("Reading config/license file failed.");
                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Reading config file is failed.";
                return purchaseOptions;
            }
            Scanchk oScanchk = readScanchk();
            if (oScanchk == null) {
                logger.writeLog("Reading config/license file failed.");
                oStatus.iStatusCode = 22;
                oStatus.strDescription = "Reading config file is failed.";
                return purchaseOptions;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse == null) {
                logger.writeLog("Decrypting mkt renewal response failed.");
            } else if (1 == oResponse.getStatus()) {
                // A status-1 reply without renewal options yields null with code 16.
                PremiumOption[] refPremiumOption = oResponse
                        .getRenewalOptions();
                if (refPremiumOption == null) {

                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                } else {
                    purchaseOptions = refPremiumOption;
                }
            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                // 400, 409, 450 and 500, and also unknown codes, set only the description;
                // iStatusCode is not changed for them.
                switch (errorCode) {
                    case 400:
                    case 409:
                    case 450:
                    case 500:
                        logger.writeLog(errorDesc);
                        oStatus.strDescription = errorDesc;
                        break;
                    case 413:
                        logger.writeLog(errorDesc);
                        oStatus.strDescription = errorDesc;
                        oStatus.iStatusCode = 55;
                        break;
                    case 404:
                        // Example: a stored installation number X with reply X, a matching mobile
                        // number and a valid expiry gets the license rewritten and code 57. A
                        // reply carrying Y instead gives code 16 with nothing written.
                        String strInsNo = oResponse.getInstallationNumber();
                        if (isNullOrEmpty(strInsNo)) {
                            logger.writeLog("No installationNumber in mkt renewal response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid installationNumber in response.";
                            return purchaseOptions;
                        }
                        UserInfo userInfo = oResponse.getUserInfo();
                        if (userInfo == null) {
                            logger.writeLog("Invalid Userinfo  in mkt renewal response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid Userinfo  in response.";
                            return purchaseOptions;
                        }
                        String mobNo = userInfo.getMobileNumber();
                        if (isNullOrEmpty(mobNo)) {
                            logger.writeLog("No Mobile number in mkt renewal response.");

                        }
                        if (!strInsNo.equals(oRegact.strInstallationNumber)) {
                            logger.writeLog("Invalid installationNumber in mkt renewal response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid installationNumber in response.";
                            return purchaseOptions;
                        }
                        // The mobile number must equal the one in the stored Scanchk exactly
                        // before the license is updated.
                        if (!mobNo.equals(oScanchk.strMobileNumber)) {
                            logger.writeLog("Invalid mob no. in mkt renewal response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid mobile no. in response.";
                            return purchaseOptions;
                        }
                        ProductInfo productInfo = oResponse.getProductInfo();
                        if (productInfo == null) {
                            logger.writeLog("No product info in mkt renewal response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "No product info response.";
                            return purchaseOptions;
                        }
                        LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                        if (licenseInfo == null) {
                            logger.writeLog("No license info in mkt renewal response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "No license info response.";
                            return purchaseOptions;
                        }
                        String strExpDate = licenseInfo.getExpiryDate();
                        if (isNullOrEmpty(strExpDate)) {
                            logger.writeLog("Invalid exp date in mkt renewal resposne.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid expiry date in response.";
                            return purchaseOptions;
                        } else {
                            String shortFormatDate = getShortFormatDate(strExpDate);
                            if (isNullOrEmpty(shortFormatDate)) {
                                logger.writeLog("Invalid exp date in mkt renewal resposne.");
                                oStatus.iStatusCode = 16;
                                oStatus.strDescription = "Invalid expiry date in response.";
                                return purchaseOptions;
                            }
                            // Only the license expiry changes; the Regact is written back and the
                            // log deleted on success.
                            oRegact.strExpiryDate = shortFormatDate;
                            if (!createLicenseFile(oRegact)) {
                                logger.writeLog("Updating license info for mkt renewal failed.");
                                oStatus.iStatusCode = 23;
                                oStatus.strDescription = "Updating license information is failed.";
                                return purchaseOptions;
                            }
                            String file = directoryPath + "actmod.log";
                            if (true == FileIO.FileExists(file)) {
                                FileIO.DeleteFile(file);
                            }
                            oStatus.iStatusCode = 57;
                            oStatus.strDescription = "Activation information is updated.";
                        }
                        break;

                    default:
                        logger.writeLog("Invalid Response From server");
                        oStatus.strDescription = "Invalid Response From server";
                        break;
                }

            } else {
                logger.writeLog("Empty mkt renewal response.");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Response is empty.";
            }
        }
        return purchaseOptions;

    }

    /**
     * Returns premium purchase options from a status-1 reply, or null on any failure. 413 gives 55
     * and 404 gives 47. 400, 409, 450 and 500 give 0 with the server text.
     */
    public PremiumOption[] getPurchaseOptions(String responseFromServer,
                                              RegisterStatus oStatus) {
        PremiumOption[] purchaseOptions = null;
        if (oStatus != null) {
            if (responseFromServer == null || directoryPath == null) {
                oStatus.iStatusCode = 5;
                oStatus.strDescription = "Invalid parameters.";
                return purchaseOptions;
            }
            // Only the Regact is needed here, for decryption; nothing is written.
            Regact oRegact = readRegact();
            if (oRegact == null) {

                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Failed to read register file.";
                return purchaseOptions;
            }
            FileLogger logger = new FileLogger(directoryPath,
                    "actmod.log");
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse != null) {
                if (1 == oResponse
                        .getStatus()) {
                    // A status-1 reply without premium options yields null with code 16.
                    PremiumOption[] refPremiumOption = oResponse
                            .getPremiumOptions();
                    if (refPremiumOption == null) {
                        {
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server.";
                        }
                    } else {
                        purchaseOptions = refPremiumOption;
                    }
                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    String errorDesc = oResponse.getErrorDesc();
                    switch (errorCode) {
                        case 400:
                        case 409:
                        case 450:
                        case 500:
                            oStatus.iStatusCode = 0;
                            oStatus.strDescription = errorDesc;
                            break;
                        case 413:
                            logger.writeLog("Failed to retrive Purchase Options. Refund Limit exceeded");
                            oStatus.iStatusCode = 55;
                            oStatus.strDescription = "Failed to retrive Purchase Options. Refund Limit exceeded";
                            break;
                        case 404:
                            logger.writeLog("Failed to retrive Purchase Options");
                            oStatus.iStatusCode = 47;
                            oStatus.strDescription = "Failed to retrive Purchase Options as Restore within 10 days";
                            break;
                        default:
                            logger.writeLog("Invalid response.");
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response.";
                            break;
                    }
                } else {
                    logger.writeLog("Invalid response.");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response.";
                }
            }
        }
        return purchaseOptions;
    }

    /**
     * Returns the e-mail address from a status-1 reply after checking that its IMEI and
     * installation number equal the stored Regact values. A mismatch gives code 0 and null; a
     * missing value gives code 16 and null. Error 400 maps to 34; the other listed errors only set
     * the description.
     */
    public String getRegisteredEmailId(String responseFromServer,
                                       RegisterStatus oStatus) {
        String strEmailID = null;
        if (oStatus != null) {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("buyPremium response: "
                    + responseFromServer);
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.strDescription = "ReadFromRegactFile failed.";
                oStatus.iStatusCode = 20;
                return strEmailID;
            }
            Scanchk oScanchk = readScanchk();
            if (oScanchk == null) {
                oStatus.strDescription = "ReadFromScanchkFile failed.";
                oStatus.iStatusCode = 22;
                return strEmailID;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse == null) {
                logger.writeLog("getDecryptedResponse failed.");
            } else if (1 == oResponse.getStatus()) {
                // IMEI
                String imei = oResponse.getImei();
                // Example: stored IMEI "A" and reply IMEI "A" continue to the installation number
                // check, while reply IMEI "B" returns null with code 0.
                if (isNullOrEmpty(imei)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "No IMEI in response";
                    return strEmailID;
                } else if (!oRegact.strIMEI.equals(imei)) {
                    oStatus.iStatusCode = 0;
                    oStatus.strDescription = "IMEI does not match";
                    return strEmailID;
                }
                // Installation Number
                String installationNumber = oResponse
                        .getInstallationNumber();
                if (isNullOrEmpty(installationNumber)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "No Installation Number in response";
                    return strEmailID;
                } else if (!oRegact.strInstallationNumber
                        .equals(installationNumber)) {
                    oStatus.iStatusCode = 0;
                    oStatus.strDescription = "Installation number does not match";
                    return strEmailID;
                }
                UserInfo userInfo = oResponse.getUserInfo();
                if (userInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "No UserInfo in response";
                    return strEmailID;
                }
                // A missing or empty e-mail returns null with code 16, so a non-null result is
                // always non-empty.
                strEmailID = userInfo.getEmail();
                if (isNullOrEmpty(strEmailID)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "No email in response";
                    return null;
                }
            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                switch (errorCode) {
                    case 400:
                        oStatus.iStatusCode = 34;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 425:
                    case 408:
                    case 409:
                    case 450:
                    case 500:
                        oStatus.strDescription = errorDesc;
                        break;
                    default:
                        oStatus.strDescription = "Invalid response from server.";
                        oStatus.iStatusCode = 16;
                        break;
                }
            } else {
                oStatus.strDescription = "Invalid response from server.";
                oStatus.iStatusCode = 16;
            }
        }
        return strEmailID;
    }

    /**
     * Applies a registration-details reply to mRegisterInfo after reloading it with
     * SetRegisterInfo. On status 1 it copies the product key with dashes removed, user details,
     * insurance details and, via the IMEI check, detects a pirated copy. It returns mRegisterInfo
     * on success, or also on a pirated copy with code 14. It returns null on other failures.
     */
    public RegisterInfo getUserDetails(String responseFromServer,
                                       RegisterStatus oStatus) {
        RegisterInfo oRegisterInfo = null;
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (responseFromServer == null) {
            logger.writeLog("Invalid param response.");
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid input parameter strResponseFromServer.";
        } else {
            logger.writeLog("Mkt regi response: "
                    + responseFromServer);
            if (!SetRegisterInfo()) {
                logger.writeLog("Reading config file failed.");
                oStatus.iStatusCode = 20;
                oStatus.strDescription = "Reading registration info from config file failed.";
                return oRegisterInfo;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, mRegisterInfo, oStatus);
            if (oResponse == null) {
                logger.writeLog("getDecryptedResponse failed.");
            } else if (1 == oResponse.getStatus()) {

                ProductInfo productInfo = oResponse.getProductInfo();
                // PremiumOrInsuranceActivated is true whenever the license info carries a
                // non-empty expiry; it only relaxes the product key requirement below.
                boolean PremiumOrInsuranceActivated = false;
                if (productInfo != null) {
                    LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                    if (licenseInfo != null
                            && !isNullOrEmpty(licenseInfo.getExpiryDate()))
                        PremiumOrInsuranceActivated = true;

                }
                // Product Key
                String productKey = oResponse.getProductKey();
                // Example: no product key and no license expiry give code 16 and null. No product
                // key but an expiry present continues without a usable key.
                if (isNullOrEmpty(productKey)
                        && !PremiumOrInsuranceActivated) {
                    logger.writeLog("Invalid product key in response.");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid product key in response";
                    return oRegisterInfo;
                }
                // User Info
                UserInfo userInfo = oResponse.getUserInfo();

                // UserName
                String userName = null;
                // UserMobileNumber
                String mobileNumber = null;
                // CountryCode
                String countryCode = null;
                // EmailId
                String emailId = null;
                String removeDashFromKey = removeChar(productKey, '-');
                mRegisterInfo.strProductKey = removeDashFromKey;
                // A reply with user info marks the user as registered and overwrites name, e-mail,
                // mobile number and country code (taken from getCountryName), even with nulls.
                // Without it bIsRegisteredUser becomes false and the old values stay.
                if (userInfo != null) {
                    userName = userInfo.getUserName();
                    mobileNumber = userInfo.getMobileNumber();
                    countryCode = userInfo.getCountryName();
                    emailId = userInfo.getEmail();
                    mRegisterInfo.bIsRegisteredUser = true;
                    mRegisterInfo.strUserName = userName;
                    mRegisterInfo.strEmailID = emailId;
                    mRegisterInfo.strMobileNumber = mobileNumber;
                    mRegisterInfo.strCountryCode = countryCode;
                } else {
                    mRegisterInfo.bIsRegisteredUser = false;
                }

                if (productInfo != null) {
                    // Insurance Type
                    String strInsuranceType = productInfo
                            .getInsuranceType();
                    // A non-numeric insurance type is ignored, leaving the previous value; the
                    // details flag is true only for "1".
                    if (!isNullOrEmpty(strInsuranceType)) {
                        try {
                            mRegisterInfo.insuranceType = Integer
                                    .parseInt(strInsuranceType);
                        } catch (NumberFormatException e) {

                        }
                    }
                    mRegisterInfo.insuranceDetailsPresent = "1"
                            .equals(productInfo
                                    .getInsuranceDetailPresent());
                    mRegisterInfo.insurancePriceRange = productInfo
                            .getInsurancePriceRange();
                }

                // Same IMEI test as in activate, but here the reply's IMEI is not copied. A
                // mismatch returns mRegisterInfo with code 14 instead of null, so callers must
                // check the code, not only for null.
                String imei = oResponse.getImei();
                if (!isNullOrEmpty(imei)) {
                    String[] allIMEI = oResponse.getImeiList();
                    List<String> imeiList = new ArrayList<String>();
                    imeiList.add(imei);
                    if (allIMEI != null) {
                        imeiList.addAll(Arrays.asList(allIMEI));
                    }
                    if (!imeiList.contains(mRegisterInfo.strIMEI)) {
                        String file = directoryPath + "actmod.log";
                        if (true == FileIO.FileExists(file)) {
                            FileIO.DeleteFile(file);
                        }
                        oStatus.iStatusCode = 14;
                        oStatus.strDescription = "Pirated copy.";
                        return mRegisterInfo;
                    }
                }

                oRegisterInfo = mRegisterInfo;
            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                // Status-0 codes: 403 gives 35, 408 gives 54, 503 gives 61 and 494 gives 66. 400,
                // 404, 409, 450 and 500 give 0 with the server text. Others give 16.
                switch (errorCode) {
                    case 400:
                    case 404:
                    case 409:
                    case 450:
                    case 500:
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 403:
                        logger.writeLog("Too many activations for product key.");
                        oStatus.iStatusCode = 35;
                        oStatus.strDescription = "Too many activations for the product key.";
                        break;
                    case 408:
                        logger.writeLog("Too many activations for product key.");
                        oStatus.iStatusCode = 54;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 503:
                        logger.writeLog("New Version is available for download.");
                        oStatus.iStatusCode = 61;
                        oStatus.strDescription = errorDesc;
                        break;
                    case 494:
                        logger.writeLog("The product key is already used.");
                        oStatus.iStatusCode = 66;
                        oStatus.strDescription = errorDesc;
                        break;
                    default:
                        logger.writeLog("Invalid mkt regi response.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response.";
                        break;
                }
            } else {
                logger.writeLog("Invalid response from server.");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response from server";
            }
        }
        return oRegisterInfo;// null if failed.
    }

    /**
     * Returns true when the server reports the copy as suspended (408, code 54) or pirated (409 or
     * 496, code 60). A status-1 reply returns false without setting oStatus. The log is deleted as
     * soon as decryption succeeds, whatever the outcome.
     */
    public boolean isCopyPirated(String responseFromServer, RegisterStatus oStatus) {
        boolean bRetVal = false;
        // A null reply or unset directoryPath gives code 15 here, where the other handlers use 5.
        if (responseFromServer == null || directoryPath == null) {
            oStatus.iStatusCode = 15;
            oStatus.strDescription = "Path not set";
        } else {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("Piracy check response: " + responseFromServer);
            InfoRI oInfoRI = new InfoRI(directoryPath);
            // The Regact is read through an InfoRI instance and is needed only for decryption.
            Regact oRegact = oInfoRI.readRegact();
            if (oRegact == null) {
                logger.writeLog("Reading confil info for piracy check failed.");
                oStatus.strDescription = "Reading file is failed.";
                oStatus.iStatusCode = 24;
                return bRetVal;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);

            if (oResponse == null) {
                logger.writeLog("Decrypting piracy response failed.");
            } else {
                logger.writeLog("Decrypted piracy : " + oResponse);
                String file = directoryPath + "actmod.log";
                if (true == FileIO.FileExists(file)) {
                    FileIO.DeleteFile(file);
                }

                // Status 1 means the copy is neither suspended nor pirated, and false is returned.
                if (1 == oResponse.getStatus()) {
                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    switch (errorCode) {
                        case 408:
                            oStatus.iStatusCode = 54;
                            oStatus.strDescription = "Copy is suspended";
                            bRetVal = true;
                            break;
                        case 496:
                        case 409:
                            oStatus.iStatusCode = 60;
                            oStatus.strDescription = "Copy is pirated";
                            bRetVal = true;
                            break;
                        default:
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server";
                            break;
                    }
                } else {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server";
                }
            }
        }
        return bRetVal;
    }

    /**
     * Applies a premium purchase reply. Premium expiry, end date and license expiry go into the
     * stored Regact and the start date into Scanchk. The referral flag is parsed as auto-renew,
     * and non-empty backup values are taken. Scanchk is written, then the license. Success returns
     * true without setting oStatus.
     */
    public boolean purchasePremium(String responseFromServer,
                                   RegisterStatus oStatus) {
        boolean bRetval = false;
        String strPremiumExpiryDate = null;
        if (oStatus != null) {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("buyPremium response: "
                    + responseFromServer);
            // Both records are read before decryption; a failure sets only the description.
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.strDescription = "Filling Regact information is failed.";
                return bRetval;
            }
            Scanchk oScanchk = readScanchk();
            if (oScanchk == null) {
                oStatus.strDescription = "Filling information is failed.";
                return bRetval;
            }
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse != null) {
                if (1 == oResponse
                        .getStatus()) {
                    // Product, license, premium and backup info are all required; each missing one
                    // is code 16.
                    ProductInfo productInfo = oResponse.getProductInfo();
                    if (productInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No product Info";
                        return bRetval;
                    }
                    LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                    if (licenseInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No License Info";
                        return bRetval;
                    }
                    PromotionInfo promotionInfo = licenseInfo.getPremiumInfo();
                    if (promotionInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No Premium Info";
                        return bRetval;
                    }

                    BackupInfo backupInfo = oResponse.getBackupInfo();
                    if (backupInfo == null) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server. No backup Info";
                        return bRetval;
                    }
                    // premium/insurance expiry date
                    strPremiumExpiryDate = promotionInfo
                            .getPromoExpiryDate();
                    String shortPremiumExpiryFormatDate = getShortFormatDate(strPremiumExpiryDate);
                    if (isNullOrEmpty(shortPremiumExpiryFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid premium expiry date";
                        return bRetval;
                    }
                    oRegact.strPremiumExpiryDate = shortPremiumExpiryFormatDate;
                    // premium/insurance Start date
                    String strPremiumStartDate = promotionInfo
                            .getPreStartDate();
                    String shortpremiumStartFormatDate = getShortFormatDate(strPremiumStartDate);
                    if (isNullOrEmpty(shortpremiumStartFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid startDate";
                        return bRetval;
                    }
                    oScanchk.strPremiumPurchaseDate = shortpremiumStartFormatDate;
                    // premium/insurance end date
                    String strPremiumEndDate = promotionInfo
                            .getPreEndDate();
                    String shortpremiumEndFormatDate = getShortFormatDate(strPremiumEndDate);
                    if (isNullOrEmpty(shortpremiumEndFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid premium end date";
                        return bRetval;
                    }
                    oRegact.strPremiumEndDate = shortpremiumEndFormatDate;
                    // A non-numeric auto-renew flag sets code 16 and is logged but does not stop
                    // the update. A later success returns true while that 16 is still in oStatus.
                    try{
                        oRegact.iPremiumAutoRenew=Integer.parseInt(promotionInfo.getReferralFlag());
                    }catch(NumberFormatException e){

                        oStatus.iStatusCode = 16;
                        logger.writeLog("PurchasePremium::Invalid auto renew flag");
                    }
                    // license expiry date
                    String strExpiryDate = licenseInfo.getExpiryDate();
                    String shortLicenseFormatDate = getShortFormatDate(strExpiryDate);
                    if (isNullOrEmpty(shortLicenseFormatDate)) {
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid expiry date";
                        return bRetval;
                    }
                    oRegact.strExpiryDate = shortLicenseFormatDate;
                    // backup
                    String freebackupSpace = backupInfo
                            .getBackupSpace();
                    String freebackup = backupInfo.getBackupType();
                    // Empty backup values from the server keep the stored ones.
                    if (!isNullOrEmpty(freebackup)) {
                        oRegact.sBackupType = freebackup;
                    }

                    if (!isNullOrEmpty(freebackupSpace)) {
                        oRegact.sBackupSpace = freebackupSpace;
                    }
                    // Scanchk is written before the license. If the license write fails, the
                    // Scanchk change stays and code 23 is reported.
                    if (!writeToScanchkFile(oScanchk)) {
                        logger.writeLog("Writing config file in act/react failed.");
                        oStatus.iStatusCode = 21;
                        oStatus.strDescription = "Writing information is failed.";
                        return bRetval;
                    }
                    if (!createLicenseFile(oRegact)) {
                        logger.writeLog("Writing updt license info failed.");
                        oStatus.iStatusCode = 23;
                        oStatus.strDescription = "Writing license information is failed.";
                    } else {
                        String file = directoryPath + "actmod.log";
                        if (true == FileIO.FileExists(file)) {
                            FileIO.DeleteFile(file);
                        }
                        bRetval = true;
                    }

                } else if (oResponse.getStatus() == 0) {
                    int errorCode = oResponse.getErrorCode();
                    String errorDesc = oResponse.getErrorDesc();
                    // Status-0 codes: 404 gives 47, 400 gives 34 and 410 gives 6. 412, 450, 500
                    // and 415 give 41 with the server text. Others give 16.
                    switch (errorCode) {
                        case 404:
                            logger.writeLog("Premium purchase within 10 days");
                            oStatus.iStatusCode = 47;
                            oStatus.strDescription = "Premium purchase within 10 days";
                            break;
                        case 400:
                            logger.writeLog("The key is not appplicable");
                            oStatus.iStatusCode = 34;
                            oStatus.strDescription = "The key is not applicable";
                            break;
                        case 410:
                            logger.writeLog("Key is already used");
                            oStatus.iStatusCode = 6;
                            oStatus.strDescription = "key is already used";
                            break;
                        case 412:
                        case 450:
                        case 500:
                        case 415:
                            oStatus.iStatusCode = 41;
                            oStatus.strDescription = errorDesc;
                            break;
                        default:
                            oStatus.iStatusCode = 16;
                            oStatus.strDescription = "Invalid response from server.";
                            break;
                    }
                } else {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                }
            }
        }
        return bRetval;
    }

    /**
     * Normal renewal: reloads the registration info and rebuilds both stored records through
     * processRenewal.
     */
    public boolean renew(String responseFromServer, RegisterStatus oStatus) {
        return processRenewal(responseFromServer, oStatus, false);
    }

    /**
     * Online renewal: requires an activated product and only updates the stored license record
     * through processRenewal.
     */
    public boolean renewOnline(String responseFromServer,
                               RegisterStatus oStatus) {
        return processRenewal(responseFromServer, oStatus, true);
    }

    /**
     * Same updates as purchasePremium, with two differences. A non-numeric auto-renew flag aborts
     * with code 16. The stored product key is replaced by strProductLevelKey passed through
     * removeChar with '-'. A null decrypt result is reported here as code 18.
     */
    public boolean restorePremium(String responseFromServer,
                                  RegisterStatus oStatus, String strProductLevelKey) {
        boolean bRetval = false;
        String strPremiumeExpiryDate = null;
        if (oStatus != null) {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("buyPremium response: "
                    + responseFromServer);
            Regact oRegact = readRegact();
            if (oRegact == null) {
                oStatus.strDescription = "ReadFromRegactFile failed.";
                oStatus.iStatusCode = 20;
                return bRetval;
            }
            Scanchk oScanchk = readScanchk();
            if (oScanchk == null) {
                oStatus.strDescription = "ReadFromScanchkFile failed.";
                oStatus.iStatusCode = 22;
                return bRetval;
            }
            // Decryption uses the stored Regact, which receives the restored values below.
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, oRegact, oStatus);
            if (oResponse == null) {
                logger.writeLog("Decrypting renewal response failed.");
                oStatus.iStatusCode = 18;
                oStatus.strDescription = "Data decryption is failed.";
                return bRetval;
            } else if (1 == oResponse.getStatus()) {
                ProductInfo productInfo = oResponse.getProductInfo();
                if (productInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                    return bRetval;
                }
                LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                if (licenseInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                    return bRetval;
                }
                PromotionInfo promotionInfo = licenseInfo.getPremiumInfo();
                if (promotionInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                    return bRetval;
                }
                BackupInfo backupInfo = oResponse.getBackupInfo();
                if (backupInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server. No backup Info";
                    return bRetval;
                }
                // premium/insurance expiry date
                strPremiumeExpiryDate = promotionInfo
                        .getPromoExpiryDate();
                String shortPremiumExpiryFormatDate = getShortFormatDate(strPremiumeExpiryDate);
                if (isNullOrEmpty(shortPremiumExpiryFormatDate)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid premium expiry date";
                    return bRetval;
                }
                oRegact.strPremiumExpiryDate = shortPremiumExpiryFormatDate;
                // premium/insurance Start date
                String strPremiumStartDate = promotionInfo
                        .getPreStartDate();
                String shortpremiumStartFormatDate = getShortFormatDate(strPremiumStartDate);
                if (isNullOrEmpty(shortpremiumStartFormatDate)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid startDate";
                    return bRetval;
                }
                oScanchk.strPremiumPurchaseDate = shortpremiumStartFormatDate;
                // premium/insurance end date
                String strPremiumEndDate = promotionInfo
                        .getPreEndDate();
                String shortpremiumEndFormatDate = getShortFormatDate(strPremiumEndDate);
                if (isNullOrEmpty(shortpremiumEndFormatDate)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid premium end date";
                    return bRetval;
                }
                oRegact.strPremiumEndDate = shortpremiumEndFormatDate;
                // Unlike purchasePremium, a non-numeric flag ends the restore before anything is
                // written.
                try {
                    oRegact.iPremiumAutoRenew = Integer
                            .parseInt(promotionInfo.getReferralFlag());
                } catch (NumberFormatException e) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid auto renew flag";
                    return bRetval;

                }
                // license expiry date
                String strExpiryDate = licenseInfo.getExpiryDate();
                String shortLicenseFormatDate = getShortFormatDate(strExpiryDate);
                if (isNullOrEmpty(shortLicenseFormatDate)) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid expiry date";
                    return bRetval;
                }
                oRegact.strExpiryDate = shortLicenseFormatDate;
                // backup
                String freebackupSpace = backupInfo
                        .getBackupSpace();
                String freebackup = backupInfo.getBackupType();
                if (!isNullOrEmpty(freebackup)) {
                    oRegact.sBackupType = freebackup;
                }

                if (!isNullOrEmpty(freebackupSpace)) {
                    oRegact.sBackupSpace = freebackupSpace;
                }
                // The product key comes from the caller's argument, not from the reply.
                oRegact.strProductKey = removeChar(strProductLevelKey, '-');

                // Scanchk is written before the license; a license write failure leaves the
                // Scanchk change in place.
                if (!writeToScanchkFile(oScanchk)) {
                    logger.writeLog("Writing config file in act/react failed.");
                    oStatus.iStatusCode = 21;
                    oStatus.strDescription = "Writing information is failed.";
                    return bRetval;
                }
                if (!createLicenseFile(oRegact)) {
                    logger.writeLog("Writing updt license info failed.");
                    oStatus.iStatusCode = 23;
                    oStatus.strDescription = "Writing license information is failed.";
                } else {
                    String file = directoryPath + "actmod.log";
                    if (true == FileIO.FileExists(file)) {
                        FileIO.DeleteFile(file);
                    }
                    bRetval = true;
                }

            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                // 400 and the group 416 to 418, 420 to 423, 407, 450 and 500 give 45 with the
                // server text. 409 and 419 give 44. Others give 16.
                switch (errorCode) {
                    case 400: {
                        oStatus.iStatusCode = 45;
                        oStatus.strDescription = errorDesc;
                    }

                    break;
                    case 409:
                    case 419: {
                        oStatus.iStatusCode = 44;
                        oStatus.strDescription = errorDesc;
                    }
                    break;
                    case 416:
                    case 417:
                    case 418:
                    case 420:
                    case 421:
                    case 422:
                    case 423:
                    case 407:
                    case 450:
                    case 500: {
                        oStatus.iStatusCode = 45;
                        oStatus.strDescription = errorDesc;
                    }
                    break;
                    default:
                        logger.writeLog("Invalid response.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response.";
                        break;

                }
            } else {
                logger.writeLog("Invalid response.");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response.";

            }
        }
        return bRetval;

    }

    /**
     * Runs updateField with id 16 and sets code 31 on success. On failure, any code other than 16
     * becomes 32 while updateField's description is kept; a 16 (invalid reply) passes through
     * unchanged.
     */
    public boolean setBuildVersion(String responseFromServer,
                                   RegisterStatus oStatus) {
        boolean bRspVal = false;

        if (updateField(responseFromServer, oStatus, 16)) {
            oStatus.iStatusCode = 31;
            oStatus.strDescription = "Build Version is updated at server.";
            bRspVal = true;
        } else if (oStatus.iStatusCode != 16) {
            oStatus.iStatusCode = 32;
        }
        return bRspVal;
    }

    /**
     * Runs updateField with id 28 and sets code 28 on success. A failure with a code other than 16
     * becomes 29.
     */
    public boolean setGcmId(String responseFromServer, RegisterStatus oStatus) {
        boolean bRspVal = false;
        if (updateField(responseFromServer, oStatus, 28)) {
            oStatus.iStatusCode = 28;
            oStatus.strDescription = "Location is updated at server.";
            bRspVal = true;
        } else if (oStatus.iStatusCode != 16) {
            oStatus.iStatusCode = 29;
        }
        return bRspVal;
    }

    /**
     * Runs updateField with id 32, the first of the three location ids it accepts. It sets code 36
     * on success; a failure with a code other than 16 becomes 59.
     */
    public boolean setLocation(String responseFromServer, RegisterStatus oStatus) {
        boolean bRspVal = false;
        if (updateField(responseFromServer, oStatus, 32)) {
            oStatus.iStatusCode = 36;
            oStatus.strDescription = "Location is updated at server.";
            bRspVal = true;
        } else if (oStatus.iStatusCode != 16) {
            oStatus.iStatusCode = 59;
        }
        return bRspVal;
    }

    /**
     * Runs updateField with id 9, which copies a changed mobile number and country code from the
     * reloaded registration info into Scanchk. It sets code 37 on success; a failure with a code
     * other than 16 becomes 38.
     */
    public boolean setMobileNumber(String responseFromServer,
                                   RegisterStatus oStatus) {
        boolean bRspVal = false;
        if (updateField(responseFromServer, oStatus, 9)) {
            oStatus.iStatusCode = 37;
            oStatus.strDescription = "Mobile Number is updated at server.";
            bRspVal = true;
        } else if (oStatus.iStatusCode != 16) {
            oStatus.iStatusCode = 38;
        }
        return bRspVal;
    }

    /**
     * Runs updateField with id 15 and sets code 31 on success. A failure with a code other than 16
     * becomes 32.
     */
    public boolean setOsVersion(String responseFromServer,
                                RegisterStatus oStatus) {
        boolean bRspVal = false;

        if (updateField(responseFromServer, oStatus, 15)) {
            oStatus.iStatusCode = 31;
            oStatus.strDescription = "OS Version is updated at server.";
            bRspVal = true;
        } else if (oStatus.iStatusCode != 16) {
            oStatus.iStatusCode = 32;
        }
        return bRspVal;
    }

    /**
     * Confirms a trial-to-registered change. It decrypts with whatever mRegisterInfo currently
     * holds, because nothing here loads it. Status 1 deletes the log and returns true with code 1.
     * 400, 450, 403 and 500 give 0 with the server text.
     */
    public boolean setTrialToRegisterResponse(String responseFromServer,
                                              RegisterStatus oStatus) {
        boolean bRetVal = false;
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (isNullOrEmpty(responseFromServer)) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid response.";
        } else {
            FileLogger logger = new FileLogger(directoryPath, "actmod.log");
            logger.writeLog("Trial to reg response: "
                    + responseFromServer);
            // No stored record is read or written in this method; the reply only confirms the
            // change.
            RequestResponse oResponse = getDecryptedResponse(
                    responseFromServer, mRegisterInfo, oStatus);
            if (oResponse == null) {
                logger.writeLog("Decrypting trial to reg response failed.");
                oStatus.iStatusCode = 18;
                oStatus.strDescription = "Data decryption is failed.";
                return bRetVal;
            } else if (1 == oResponse.getStatus()) {
                String file = directoryPath + "actmod.log";
                if (true == FileIO.FileExists(file)) {
                    FileIO.DeleteFile(file);
                }
                oStatus.iStatusCode = 1;
                oStatus.strDescription = "Success.";
                bRetVal = true;

            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                switch (errorCode) {
                    case 400:
                    case 450:
                    case 403:
                    case 500:
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    default:
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response from server.";
                        break;
                }
            } else {
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response from server.";
            }
        }
        return bRetVal;

    }

    /**
     * Copies the reply's offer-used value into the stored Regact and writes it back. Success
     * returns true without setting oStatus.
     */
    public boolean setUpdateOffer(String responseFromServer,
                                  RegisterStatus oStatus) {
        boolean bRetVal = false;
        if (oStatus == null) {
            return bRetVal;
        } else if (responseFromServer == null || directoryPath == null) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameters.";
            return bRetVal;
        }
        // The Regact is both the decryption input and the record that is updated.
        Regact oRegact = readRegact();
        if (oRegact == null) {

            oStatus.iStatusCode = 24;
            oStatus.strDescription = "Failed to read register file.";
            return bRetVal;
        }
        FileLogger logger = new FileLogger(directoryPath,
                "actmod.log");
        RequestResponse oResponse = getDecryptedResponse(responseFromServer,
                oRegact, oStatus);
        if (oResponse != null) {
            if (1 == oResponse
                    .getStatus()) {
                ProductInfo productInfo = oResponse.getProductInfo();
                if (productInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                    return bRetVal;
                }
                LicenseInfo licenseInfo = productInfo.getLicenseInfo();
                if (licenseInfo == null) {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response from server.";
                    return bRetVal;
                } else {
                    // getOfrUsd is copied as given, so the server decides the new value, unlike
                    // extendPremium, which always sets 1.
                    oRegact.offerUsed = licenseInfo.getOfrUsd();
                    if (!createLicenseFile(oRegact)) {
                        logger.writeLog("Writing updt license info failed.");
                        oStatus.iStatusCode = 23;
                        oStatus.strDescription = "Writing license information is failed.";
                        return bRetVal;
                    } else {
                        bRetVal = true;
                    }
                }
            } else if (oResponse.getStatus() == 0) {
                int errorCode = oResponse.getErrorCode();
                String errorDesc = oResponse.getErrorDesc();
                // 400, 450 and 500 give 0 with the server text; others give 16.
                switch (errorCode) {
                    case 400:
                    case 450:
                    case 500:
                        oStatus.iStatusCode = 0;
                        oStatus.strDescription = errorDesc;
                        break;
                    default:
                        logger.writeLog("Invalid response.");
                        oStatus.iStatusCode = 16;
                        oStatus.strDescription = "Invalid response.";
                        break;
                }
            } else {
                logger.writeLog("Invalid response.");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid response.";
            }
        }
        return bRetVal;
    }

    /**
     * Confirms an e-mail and user-name update. On status 1 it reloads mRegisterInfo, copies a
     * changed e-mail into Scanchk and a changed user name into the Regact. It then writes Scanchk
     * and the license, reporting 25. Every status-0 reply ends with code 26, with the server text
     * for 400, 450 and 500.
     */
    public boolean setUserDetails(String responseFromServer,
                                  RegisterStatus oStatus) {
        boolean bResp = false;
        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        if (oStatus == null) {
			/*DO NOTHING*/
        } else if (isNullOrEmpty(responseFromServer)) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameter responseFromServer.";
        } else {
            logger.writeLog("updateUserDetails : response: "
                    + responseFromServer);
            // The Regact read here is both the decryption input and the record that receives the
            // user name.
            Regact oRegact = readRegact();
            if (oRegact == null) {
                logger.writeLog("Reading license info failed.");
                oStatus.iStatusCode = 24;
                oStatus.strDescription = "Reading license info failed.";
            } else {
                RequestResponse request = getDecryptedResponse(
                        responseFromServer, oRegact, oStatus);
                if (request == null) {
                    logger.writeLog("Decrypting act response failed.");
                } else if (request.getStatus() == 1) {
                    // The new values come from the reloaded registration info, not from the reply.
                    if (!SetRegisterInfo()) {
                        logger.writeLog("Reading license info failed.");
                        oStatus.iStatusCode = 20;
                        oStatus.strDescription = "Reading license info failed.";
                    } else {
                        if (true == FileIO.FileExists(scanchkFilePath)) {
                            FileIO.DeleteFile(scanchkFilePath);
                        }
                        Scanchk oScanchk = readScanchk();
                        if (oScanchk == null) {
                            logger.writeLog("Reading license info failed.");
                            oStatus.iStatusCode = 22;
                            oStatus.strDescription = "Reading license info failed.";
                        } else {
                            // A missing e-mail in the reloaded info stops with code 20 before
                            // either record is written.
                            if ((mRegisterInfo == null)
                                    || isNullOrEmpty(mRegisterInfo.strEmailID)) {
                                logger.writeLog("Reading license info failed.");
                                oStatus.iStatusCode = 20;
                                oStatus.strDescription = "Reading license info failed.";
                            } else {

                                if (!mRegisterInfo.strEmailID
                                        .equals(oScanchk.strEmailID)) {
                                    oScanchk.strEmailID = mRegisterInfo.strEmailID;
                                }
                                if (!mRegisterInfo.strUserName.equals(oRegact.strUserName)) {
                                    oRegact.strUserName = mRegisterInfo.strUserName;
                                }
                                // Scanchk is written first. A license write failure then reports
                                // code 19 with the Scanchk change already on disk.
                                if (!writeToScanchkFile(oScanchk)) {
                                    logger.writeLog("Writing license info failed.");
                                    oStatus.iStatusCode = 21;
                                    oStatus.strDescription = "Writing license info failed.";
                                } else if (!createLicenseFile(oRegact)) {
                                    logger.writeLog("Writing license info failed.");
                                    oStatus.iStatusCode = 19;
                                    oStatus.strDescription = "Writing license info failed.";
                                } else {
                                    oStatus.iStatusCode = 25;
                                    oStatus.strDescription = "Email id is updated at server.";
                                    bResp = true;
                                }
                            }
                        }
                    }
                } else if (request.getStatus() == 0) {
                    logger.writeLog("Field is not updated at server.");
                    switch (request.getErrorCode()) {
                        case 400:
                        case 450:
                        case 500:
                            oStatus.strDescription = request.getErrorDesc();
                            break;
                        default:
                            oStatus.strDescription = "Failed to update field.";
                            break;
                    }
                    // Code 26 is set after the switch, so it applies to every error code,
                    // including those with a fixed text.
                    oStatus.iStatusCode = 26;
                } else {
                    logger.writeLog("Invalid response for update mobile number");
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response is received from server.";
                }
            }
        }
        return bResp;
    }

    /**
     * Applies a license update reply to an activated product. An empty installation number means
     * no change and returns true with code 12. Otherwise it copies user name, mobile number,
     * expiry, backup, premium and insurance values. It writes the license before Scanchk and
     * reports code 11.
     */
    public boolean updateLicense(String responseFromServer,
                                 RegisterStatus oStatus) {
        boolean bRspVal = false;
        if (oStatus == null) {
            return bRspVal;
        } else if (responseFromServer == null || directoryPath == null) {
            oStatus.iStatusCode = 5;
            oStatus.strDescription = "Invalid parameters.";
            return bRspVal;
        }

        FileLogger logger = new FileLogger(directoryPath, "actmod.log");
        logger.writeLog("Updt license req: " + responseFromServer);
        // oStatus is reset to 0; the activation test then runs before any record is read.
        oStatus.iStatusCode = 0;
        InfoRI oInfoRI = new InfoRI(directoryPath);
        if (!oInfoRI.IsActivated("", 5, oStatus)) {
            logger.writeLog("Product is not activated.");
            oStatus.iStatusCode = 0;
            oStatus.strDescription = "Product is not activated. For update license product must be already activated.";
            return bRspVal;
        }
        // Both records must be readable; failures give 24 and 22 before decryption.
        Regact oRegact = readRegact();
        if (oRegact == null) {
            logger.writeLog("Reading config info failed.");
            oStatus.iStatusCode = 24;
            oStatus.strDescription = "Reading configuration file failed.";
            return bRspVal;
        }
        Scanchk oScanchk = readScanchk();
        if (oScanchk == null) {
            logger.writeLog("Reading config info failed.");
            oStatus.iStatusCode = 22;
            oStatus.strDescription = "Reading Scanchk file failed.";
            return bRspVal;
        }

        RequestResponse oResponse = getDecryptedResponse(responseFromServer,
                oRegact, oStatus);
        if (oResponse == null) {
            return bRspVal;
        }
        if (1 == oResponse.getStatus()) {
            String strInstNo = oResponse.getInstallationNumber();
            // An empty installation number counts as success with code 12 and nothing written.
            if (isNullOrEmpty(strInstNo)) {
                logger.writeLog("No change in license");
                oStatus.iStatusCode = 12;
                oStatus.strDescription = "No change in license";
                bRspVal = true;
                return bRspVal;
            } else if (!strInstNo.equals(oRegact.strInstallationNumber)) {
                // An installation number that differs from the stored one is code 16 with nothing
                // written.
                logger.writeLog("Invalid Installtion number");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "Invalid Installtion number";
                return bRspVal;
            }
            UserInfo userInfo = oResponse.getUserInfo();
            if (userInfo == null) {
                logger.writeLog("no user info in response");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "No user info in response";
                return bRspVal;
            }
            String username = userInfo.getUserName();
            // Example: a reply with no user name but otherwise valid sets code 16 and stores an
            // empty name. The final success then sets code 11, so the earlier 16 is not visible to
            // the caller. The mobile number is handled the same way.
            if (isNullOrEmpty(username)) {
                logger.writeLog("no username in response");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "No username in response";
                username = "";
            }
            oRegact.strUserName = username;

            String mobileNumber = userInfo.getMobileNumber();
            if (isNullOrEmpty(mobileNumber)) {
                logger.writeLog("no mobileNumber in response");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "No mobileNumber in response";
                mobileNumber = "";
            }
            oScanchk.strMobileNumber = mobileNumber;

            ProductInfo productInfo = oResponse.getProductInfo();
            if (productInfo == null) {
                logger.writeLog("no product info in response");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "No product info in response";
                return bRspVal;
            }
            LicenseInfo licenseInfo = productInfo.getLicenseInfo();
            if (licenseInfo == null) {
                logger.writeLog("no license info in response");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "No license info in response";
                return bRspVal;
            }
            // A missing expiry stops the update, but the user name and mobile number have already
            // been changed in memory.
            String expiryDate = licenseInfo.getExpiryDate();
            if (isNullOrEmpty(expiryDate)) {
                logger.writeLog("no expiry date in response");
                oStatus.iStatusCode = 16;
                oStatus.strDescription = "No expiry date in response";
                return bRspVal;
            }
            // The result of getShortFormatDate is stored without a further empty check.
            oRegact.strExpiryDate = getShortFormatDate(expiryDate);

            // Backup info is optional here; when present, both values are copied even if empty.
            BackupInfo backupInfo = oResponse.getBackupInfo();
            if (backupInfo != null) {
                oRegact.sBackupSpace = backupInfo.getBackupSpace();
                oRegact.sBackupType = backupInfo.getBackupType();
            }

            // Premium values are copied only when premium info is present. A non-numeric
            // auto-renew flag is only logged and keeps the previous value.
            PromotionInfo promotionInfo = licenseInfo.getPremiumInfo();
            if (promotionInfo != null) {
                oRegact.strPremiumExpiryDate = getShortFormatDate(promotionInfo
                        .getPromoExpiryDate());
                try{
                    oRegact.iPremiumAutoRenew=Integer.parseInt(promotionInfo.getReferralFlag());
                }catch(NumberFormatException e){

                    logger.writeLog("invalid auto renew flag");
                }
                oRegact.strPremiumEndDate=getShortFormatDate(promotionInfo.getPreEndDate());
                oScanchk.strPremiumPurchaseDate=getShortFormatDate(promotionInfo.getPreStartDate());
            }

            // The insurance flag is copied from the license info on every successful update.
            oRegact.insuranceActivated = licenseInfo.getInsAct();

            // The license is written before Scanchk, the reverse of the other handlers. A Scanchk
            // write failure leaves the new license in place and reports code 21.
            if (!createLicenseFile(oRegact)) {
                logger.writeLog("Writing updt license info failed.");
                oStatus.iStatusCode = 23;
                oStatus.strDescription = "Writing license information is failed.";
                return bRspVal;
            }

            if (!writeToScanchkFile(oScanchk)) {
                logger.writeLog("Writing updt scanchk failed.");
                oStatus.iStatusCode = 21;
                oStatus.strDescription = "Writing scanchk is failed.";
                return bRspVal;
            }
            logger.writeLog("Update Fdn license sucess");
            String file = directoryPath + "actmod.log";
            if (true == FileIO.FileExists(file)) {
                FileIO.DeleteFile(file);
            }
            oStatus.iStatusCode = 11;
            oStatus.strDescription = "License Updated Successful";
            bRspVal = true;

        } else if (oResponse.getStatus() == 0) {
            int errorCode = oResponse.getErrorCode();
            String errorDesc = oResponse.getErrorDesc();
            // 400, 450 and 500 give code 12, the same code as the no-change success, with the
            // server text. Others give 16.
            switch (errorCode) {
                case 400:
                case 450:
                case 500: {
                    oStatus.iStatusCode = 12;
                    oStatus.strDescription = errorDesc;
                }
                break;
                default: {
                    oStatus.iStatusCode = 16;
                    oStatus.strDescription = "Invalid response";
                }
                break;

            }
        } else {
            oStatus.iStatusCode = 16;
            oStatus.strDescription = "Invalid response";
        }
        return bRspVal;
    }

    /**
     * Delegates to updateField with id 60, which changes no stored value. It returns true once the
     * reply reports status 1 and the registration info and Scanchk load; oStatus keeps whatever
     * those steps set.
     */
    public boolean validateVirusDbDateUpdate(String responseFromServer,
                                             RegisterStatus oStatus) {
        return updateField(responseFromServer, oStatus, 60);

    }
}
