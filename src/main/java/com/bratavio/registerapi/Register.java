package com.bratavio.registerapi;

import com.bratavio.fileio.FileIO;
import com.bratavio.fileio.FileIOStatus;
import com.bratavio.info.RequestResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the register API: the register directory and its files, and the wire encryption.
 * The directory holds the license file (andact.dat: the Regact record, then the Scanchk record it
 * was written with), the scanchk file (scanchk.dat: a Scanchk record that, while it exists, takes
 * the place of the copy in the license file), the register info file (reginfo.dat: the
 * RegisterInfo of the last request), the preinstalled key file (hdserial.dat, text) and actmod.log.
 * Records are written and read with FileIO object streams. Dates are stored as ddMMyy and sent as
 * yyyy-MM-dd. Requests and replies are the RequestResponse JSON passed through QueryCodec with
 * ENCRYPTION_KEY.
 */
public class Register {

	protected RegisterInfo mRegisterInfo;
	/** The register directory, ending with a separator; both names are used by the subclasses. */
	protected String filePath;
	protected String directoryPath;
	protected String scanchkFilePath;
	protected String licenseFilePath;

	public Register() {
	}

	public Register(String strFilePath) {
		SetPath(strFilePath, new RegisterStatus());
	}

	/**
	 * Points this object at the register directory, creating it when missing. A null or empty path
	 * or one that cannot be a directory gives false with 15.
	 */
	public boolean SetPath(String strFilePath, RegisterStatus rs) {
		if (isNullOrEmpty(strFilePath) || !(new File(strFilePath).isDirectory() || new File(strFilePath).mkdirs())) {
			rs.iStatusCode = 15;
			rs.strDescription = "File path is not set.";
			return false;
		}
		if (!strFilePath.endsWith(File.separator))
			strFilePath += File.separator;
		filePath = directoryPath = strFilePath;
		scanchkFilePath = directoryPath + RegistrationConstants.FILENAME_SCANCHK;
		licenseFilePath = directoryPath + RegistrationConstants.FILENAME_ANDACT;
		return true;
	}

	/** Keeps the register info for the request builders and stores it for the reply handlers. */
	public boolean setRegisterInfo(RegisterInfo oRegisterInfo) {
		mRegisterInfo = oRegisterInfo;
		return WriteToRegInfoFile(oRegisterInfo);
	}

	/** Loads mRegisterInfo from the register info file; false when there is none. */
	boolean SetRegisterInfo() {
		mRegisterInfo = (RegisterInfo) readRecords(directoryPath + RegistrationConstants.FILENAME_REGINFO, 1)[0];
		return mRegisterInfo != null;
	}

	boolean WriteToRegInfoFile(RegisterInfo oRegisterInfo) {
		return oRegisterInfo != null && writeRecords(directoryPath + RegistrationConstants.FILENAME_REGINFO, oRegisterInfo);
	}

	/**
	 * Sets one field of the stored register info (field numbers of RegistrationConstants) and
	 * writes it back. No stored info or an unknown field gives false.
	 */
	boolean setRegisterInfoField(int field, String value) {
		RegisterInfo oRegisterInfo = (RegisterInfo) readRecords(directoryPath + RegistrationConstants.FILENAME_REGINFO, 1)[0];
		if (oRegisterInfo == null)
			return false;
		switch (field) {
			case RegistrationConstants.USER_NAME: oRegisterInfo.strUserName = value; break;
			case RegistrationConstants.MOBILE_NUMBER: oRegisterInfo.strMobileNumber = value; break;
			case RegistrationConstants.COUNTRY_CODE: oRegisterInfo.strCountryCode = value; break;
			case RegistrationConstants.EMAIL_ID: oRegisterInfo.strEmailID = value; break;
			case RegistrationConstants.OS_VERSION: oRegisterInfo.strOSVersion = value; break;
			case RegistrationConstants.GCM_REGISTRATIONID: oRegisterInfo.strGCMRegistrationId = value; break;
			case RegistrationConstants.CITY: oRegisterInfo.city = value; break;
			case RegistrationConstants.STATE: oRegisterInfo.state = value; break;
			case RegistrationConstants.COUNTRY: oRegisterInfo.country = value; break;
			case RegistrationConstants.PASSWORD: oRegisterInfo.strPassword = value; break;
			default: return false;
		}
		return WriteToRegInfoFile(oRegisterInfo);
	}

	boolean setRegisterInfoField(int field, int value) {
		RegisterInfo oRegisterInfo = (RegisterInfo) readRecords(directoryPath + RegistrationConstants.FILENAME_REGINFO, 1)[0];
		if (oRegisterInfo == null)
			return false;
		switch (field) {
			case RegistrationConstants.GOOGLE_PLAY: oRegisterInfo.iGooglePlayEnabled = value; break;
			case RegistrationConstants.USER_CONSENT: oRegisterInfo.userConsent = value; break;
			default: return false;
		}
		return WriteToRegInfoFile(oRegisterInfo);
	}

	/** The Regact record of the license file, or null. */
	Regact readRegact() {
		return (Regact) readRecords(licenseFilePath, 1)[0];
	}

	/** The scanchk file's record while it exists, else the copy in the license file, or null. */
	Scanchk readScanchk() {
		if (FileIO.FileExists(scanchkFilePath))
			return (Scanchk) readRecords(scanchkFilePath, 1)[0];
		return (Scanchk) readRecords(licenseFilePath, 2)[1];
	}

	boolean writeToScanchkFile(Scanchk oScanchk) {
		return writeRecords(scanchkFilePath, oScanchk);
	}

	/** Writes the license file: the given Regact with the current Scanchk record. */
	boolean createLicenseFile(Regact oRegact) {
		return oRegact != null && writeRecords(licenseFilePath, oRegact, readScanchk());
	}

	/**
	 * The current Scanchk (or a new one) with the device and user fields of mRegisterInfo; null
	 * without register info.
	 */
	Scanchk FillScanchkInfo() {
		if (mRegisterInfo == null)
			return null;
		Scanchk oScanchk = readScanchk();
		if (oScanchk == null)
			oScanchk = new Scanchk();
		oScanchk.strCountryCode = mRegisterInfo.strCountryCode;
		oScanchk.strMobileNumber = mRegisterInfo.strMobileNumber;
		oScanchk.strSIMNumber = mRegisterInfo.strSIMNumber;
		oScanchk.strIMEI = mRegisterInfo.strIMEI;
		oScanchk.strBlueToothMACID = mRegisterInfo.strBlueToothMACID;
		oScanchk.strWiFiMACID = mRegisterInfo.strWiFiMACID;
		oScanchk.strInstallationNumber = mRegisterInfo.strINo;
		oScanchk.strEmailID = mRegisterInfo.strEmailID;
		oScanchk.strPremiumPurchaseDate = mRegisterInfo.strPremiumPurchaseDate;
		oScanchk.unknownId = mRegisterInfo.unknownId;
		return oScanchk;
	}

	/**
	 * A new Regact from mRegisterInfo (IMEI list joined with '#', key without dashes); the caller
	 * sets the expiry. Null without register info.
	 */
	Regact FillLicenseInfo() {
		if (mRegisterInfo == null)
			return null;
		Regact oRegact = new Regact();
		oRegact.strInstallationNumber = mRegisterInfo.strINo;
		oRegact.strIMEI = mRegisterInfo.strIMEI;
		oRegact.strBlueToothMACID = mRegisterInfo.strBlueToothMACID;
		oRegact.strWiFiMACID = mRegisterInfo.strWiFiMACID;
		oRegact.strSIMNumber = mRegisterInfo.strSIMNumber;
		oRegact.unknownId = mRegisterInfo.unknownId;
		oRegact.strProductKey = removeChar(mRegisterInfo.strProductKey, '-');
		oRegact.strUserName = mRegisterInfo.strUserName;
		oRegact.iIspType = mRegisterInfo.ispServiceType;
		oRegact.sBackupType = mRegisterInfo.sBackupType;
		oRegact.sBackupSpace = mRegisterInfo.sBackupSpace;
		oRegact.iPremiumAutoRenew = mRegisterInfo.iPremiumAutoRenew;
		oRegact.strPremiumEndDate = mRegisterInfo.strPremiumEndDate;
		oRegact.strCountryCode = mRegisterInfo.strCountryCode;
		oRegact.strPremiumExpiryDate = mRegisterInfo.strPremiumExpiryDate;
		oRegact.insuranceActivated = mRegisterInfo.insurancePurchased;
		oRegact.offerUsed = mRegisterInfo.offerUsed;
		if (mRegisterInfo.imeiList != null)
			oRegact.imeiList = String.join("#", mRegisterInfo.imeiList);
		return oRegact;
	}

	/** The key of a preinstalled build, the text of hdserial.dat; null when absent. */
	String ReadFromHdserialFile() {
		FileIO fileIO = null;
		try {
			fileIO = new FileIO(directoryPath + RegistrationConstants.FILENAME_HDSERIAL, FileIO.READ_MODE);
			return new String(fileIO.ReadBytes((int) fileIO.GetFileSize())).trim();
		} catch (Exception e) {
			return null;
		} finally {
			if (fileIO != null)
				fileIO.CloseFile();
		}
	}

	/** Today as ddMMyy. */
	String GenerateActivationDate() {
		return new SimpleDateFormat("ddMMyy").format(new Date());
	}

	/** A server date yyyy-MM-dd as ddMMyy, null when it does not parse. */
	String getShortFormatDate(String strDate) {
		return convertDate(strDate, "yyyy-MM-dd", "ddMMyy");
	}

	/** A stored date ddMMyy as yyyy-MM-dd, null when it does not parse. */
	String getFullFormatDate(String strDate) {
		return convertDate(strDate, "ddMMyy", "yyyy-MM-dd");
	}

	/** The stored product type as a number; -1 with 22 when it cannot be read. */
	int getProductTypeInt(RegisterStatus rs) {
		Scanchk oScanchk = readScanchk();
		try {
			return Integer.parseInt(oScanchk.chProductType);
		} catch (Exception e) {
			rs.iStatusCode = 22;
			rs.strDescription = "Invalid product type.";
			return -1;
		}
	}

	/** Whether the key passes the key check of the given kind (1, 2, 4 or 5) for this copy. */
	public boolean isValidKeyType(String strKey, int iKeyType) {
		return new RegisterKeyValidator().verifyKey(iKeyType, strKey, directoryPath);
	}

	/** The request as JSON through QueryCodec; null when it cannot be built. */
	String getEncryptedRequest(RequestResponse oRequest) {
		try {
			return new QueryCodec(RegistrationConstants.ENCRYPTION_KEY).decodeQuery(gson().toJson(oRequest));
		} catch (Exception e) {
			return null;
		}
	}

	/** The reply that answers the request made with this license record; see decryptResponse. */
	RequestResponse getDecryptedResponse(String strResponse, Regact oRegact, RegisterStatus rs) {
		return decryptResponse(strResponse, rs);
	}

	/** The reply that answers the request made with this register info; see decryptResponse. */
	RequestResponse getDecryptedResponse(String strResponse, RegisterInfo oRegisterInfo, RegisterStatus rs) {
		return decryptResponse(strResponse, rs);
	}

	/**
	 * Decodes a reply with QueryCodec and reads its JSON. A reply that does not decode gives null
	 * with 18, one without a status null with 16.
	 */
	private RequestResponse decryptResponse(String strResponse, RegisterStatus rs) {
		RequestResponse oResponse = null;
		try {
			oResponse = gson().fromJson(new QueryCodec(RegistrationConstants.ENCRYPTION_KEY).encodeValue(strResponse), RequestResponse.class);
		} catch (Exception e) {
		}
		if (oResponse == null) {
			rs.iStatusCode = 18;
			rs.strDescription = "Decrypting response failed.";
		} else if (oResponse.getStatus() == null) {
			rs.iStatusCode = 16;
			rs.strDescription = "Invalid response from server.";
			oResponse = null;
		}
		return oResponse;
	}

	static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The text without any ch; null stays null. */
	static String removeChar(String str, char ch) {
		return str == null ? null : str.replace(String.valueOf(ch), "");
	}

	/** The build language sent with a request: the language id as decimal text. */
	String GetLanguage(int iLanguageID) {
		return String.valueOf(iLanguageID);
	}

	/** The key in groups of five separated by ch, e.g. ABCDEFGHIJ gives ABCDE-FGHIJ. */
	static String formatKey(String strKey, char ch) {
		String strPlain = removeChar(strKey, ch);
		if (strPlain == null)
			return null;
		StringBuilder sb = new StringBuilder(strPlain);
		for (int i = (sb.length() - 1) / 5 * 5; i > 0; i -= 5)
			sb.insert(i, ch);
		return sb.toString();
	}

	/** The number with leading zeros up to iLength digits, e.g. 7 with 2 gives 07. */
	static String zeroPad(int iLength, int iValue) {
		return String.format("%0" + iLength + "d", iValue);
	}

	private static Gson gson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}

	private static String convertDate(String strDate, String strFrom, String strTo) {
		try {
			SimpleDateFormat from = new SimpleDateFormat(strFrom);
			from.setLenient(false);
			return new SimpleDateFormat(strTo).format(from.parse(strDate));
		} catch (Exception e) {
			return null;
		}
	}

	/** The first count records of the file; missing ones (or all, on failure) are null. */
	private static Object[] readRecords(String strPath, int count) {
		Object[] records = new Object[count];
		FileIO fileIO = null;
		try {
			fileIO = new FileIO(strPath, FileIO.SERIALIZE_READ_MODE);
			FileIOStatus status = new FileIOStatus();
			for (int i = 0; i < count; i++)
				records[i] = fileIO.ReadObject(status);
		} catch (Exception e) {
		} finally {
			if (fileIO != null)
				fileIO.CloseFile();
		}
		return records;
	}

	private static boolean writeRecords(String strPath, Object... records) {
		FileIO fileIO = null;
		try {
			fileIO = new FileIO(strPath, FileIO.SERIALIZE_WRITE_MODE);
			FileIOStatus status = new FileIOStatus();
			for (Object record : records)
				if (record != null && !fileIO.WriteObject(record, status))
					return false;
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (fileIO != null)
				fileIO.CloseFile();
		}
	}
}
