/*
 * Exposes licence details taken from two records returned by the inherited readRegact() and
 * readScanchk(), mostly one getter per stored field, and derives key fragments, lock answers and
 * an activation answer from them. Most public getters take a caller-owned RegisterStatus. On
 * success they set its iStatusCode to 1 with a description; on a missing record or field they set
 * a failure code. They return the field, or null when it is unavailable. A null status skips the
 * read entirely and yields the null, false or default result. GetINI, GetPKI and getIN create
 * their own throwaway status and report only through their return value or buffers. IsActivated
 * cross-checks the two records against each other and against a device identifier.
 * updateLockStatus is the only method that writes, saving a Scanchk whose isLockDisabled flag
 * IsKeyLocked and isPKLockEnforced then consult.
 */
package com.bratavio.registerapi;

public class InfoRI extends Register {

	/**
	 * Values for the type argument of IsKeyLocked; each one selects a different
	 * RegisterKeyValidator check on the product key, and any other value makes IsKeyLocked return
	 * false.
	 */
	public static final int LOCK_TYPE_MOB_NO = 0x01;
	public static final int LOCK_TYPE_IMEI = 0x02;
	public static final int LOCK_TYPE_SIM = 0x03;
	public static final int LOCK_TYPE_MARKET = 0x04;
	public static final int LOCK_TYPE_GOOGLEID = 0x05;

	/** Instantiates a new info ri. */
	public InfoRI() {
		super();
	}

	/**
	 * Instantiates a new info ri.
	 * 
	 * @param strFilePath
	 *            the str file path
	 */
	public InfoRI(String strFilePath) {
		// The path is handed unchanged to the Register constructor; nothing in this class uses it
		// directly.
		super(strFilePath);
	}

	/**
	 * Returns the installation number or null in case of failure.
	 * 
	 * @param rs
	 *            the RegisterStatus
	 * @return the installation number or null in case of failure
	 */
	private String getInstallationNumber(RegisterStatus rs) {

		String strIN = null;

		// With a null status no read happens and null is returned; GetINI and getIN pass a status
		// they create themselves, so for them only the null result carries the failure.
		if (rs != null) {
			Regact regact = readRegact();

			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Read license info failed.";
			} else if (null == regact.strInstallationNumber) {
				rs.iStatusCode = 24;
				rs.strDescription = "Null installation no.";
			} else {

				rs.iStatusCode = 1;
				rs.strDescription = "Installation no. is valid.";
				strIN = regact.strInstallationNumber;
			}
		}

		return strIN;
	}

	/*************************************************************************
	 Function Name : GetActivationDate
	 Description   : This function gives the Product Activation Date
	 Input Param   : RegisterStatus object(It should not be NULL)
	 Output        : Activation Date as String Type,Null in Case of Failure
					 or if the product is not activated
	 ************************************************************************/
	public String GetActivationDate(RegisterStatus rs) {

		String strActivationDate = null;
		if (rs != null) {
			// The activation date is taken from the Scanchk record's installation-date field, not
			// from Regact; both failure cases report code 22.
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Reading license info is failed.";
			} else if (null == scanchk.strInstallationDate) {
				rs.iStatusCode = 22;
				rs.strDescription = "Invalid activation date.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Activation date is valid.";
				strActivationDate = scanchk.strInstallationDate;
			}
		}
		return strActivationDate;
	}

	/**
	 * Returns the Regact backup space parsed as a Long, or null with code 24 when the record or
	 * field is missing. For example, "5120" yields 5120L, while text such as "5 GB" makes
	 * Long.parseLong throw NumberFormatException out of this method after rs has already been set
	 * to 1.
	 */
	public Long GetBackupSpace(RegisterStatus rs) {

		Long lBackupSpace = null;
		if (rs != null) {
			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Read license info failed.";
			} else if (null == regact.sBackupSpace) {
				rs.iStatusCode = 24;
				rs.strDescription = "Null backup space.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Backup space is valid.";
				lBackupSpace = Long.parseLong(regact.sBackupSpace);
			}
		}
		return lBackupSpace;
	}

	/**
	 * Returns the stored backup type text unchanged; failures report code 24 and return null.
	 */
	public String GetBackupType(RegisterStatus rs) {

		String serviceType = null;

		if (rs != null) {

			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Read license info failed.";
			} else if (null == regact.sBackupType) {
				rs.iStatusCode = 24;
				rs.strDescription = "Null backup type.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Backup type is valid.";
				serviceType = regact.sBackupType;
			}
		}

		return serviceType;
	}

	/*************************************************************************
	 Function Name : GetCompanyName
	 Description   : This function gives the Product Company Name
	 Input Param   : RegisterStatus object(It should not be NULL)
	 Output        : Company as String Type,Null in Case of Failure 
	 ************************************************************************/
	public String GetCompanyName(RegisterStatus rs) {

		String strCompanyName = null;
		if (rs != null) {

			// The status is preset to 0 so both failure branches below report 0 without setting it
			// again; only the success branch overwrites it with 1.
			rs.iStatusCode = 0;
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {

				rs.strDescription = "Read license info failed.";
			}

			else if (null == scanchk.strCompanyName) {
				rs.strDescription = "Null company name.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Company name is valid.";
				strCompanyName = scanchk.strCompanyName;
			}
		}
		return strCompanyName;

	}

	/*************************************************************************
	 Function Name : GetEmailID
	 Description   : This function gives the Product Email ID
	 Input Param   : RegisterStatus object (It should not be NULL)
	 Output        : Email ID as String Type,Null in Case of Failure
					 or if Email Id is not present
	 ************************************************************************/
	public String GetEmailID(RegisterStatus rs) {

		String strEMailID = null;
		if (rs != null) {
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				// Failures in this getter report code 0 rather than the 22 used by most other
				// Scanchk-backed getters.
				rs.iStatusCode = 0;
				rs.strDescription = "Reading license info failed.";
			} else if (null == scanchk.strEmailID) {
				rs.iStatusCode = 0;
				rs.strDescription = "Null email ID.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Email Id is valid.";
				strEMailID = scanchk.strEmailID;
			}
		}
		return strEMailID;
	}

	/**
	 * Returns the Regact expiry date text as stored; IsActivated additionally requires this text
	 * to be exactly six characters, which this getter does not check.
	 */
	public String GetExpiryDate(RegisterStatus rs) {
		String expiry_date = null;
		if (rs != null) {

			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Reading license info is failed.";

			} else if (null == regact.strExpiryDate) {
				rs.iStatusCode = 24;
				rs.strDescription = "Invalid expiry date.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Expiry date is valid.";
				expiry_date = regact.strExpiryDate;
			}
		}
		return expiry_date;
	}

	/**
	 * Puts the last three characters of the installation number into the first buffer and its characters 6 to 10 into the second buffer.
	 * 
	 * @param arg the buffer for the last three characters
	 * @param pszMonth the buffer for characters 6 to 10
	 * @return bReturn true if both parts were retrieved from the installation number.
	 */
	public boolean GetINI(StringBuffer arg, StringBuffer pszMonth) {

		boolean bReturn = false;
		if ((null == arg) || (null == pszMonth)) {
			return bReturn;
		}

		// A private status is used because this method reports failure only through its false
		// return.
		RegisterStatus rs = new RegisterStatus();
		String strIN = getInstallationNumber(rs);
		if (null != strIN) {
			try {
				// Each buffer is cleared before appending, so earlier contents never end up in the
				// result.
				arg.delete(0, arg.length());
				// Worked example: for installation number "ABCDEFGHIJKLMNO", arg becomes "MNO"
				// (the last three characters) and pszMonth becomes "GHIJK" (indices 6 to 10).
				arg.append(strIN.substring(strIN.length() - 3));

				pszMonth.delete(0, pszMonth.length());
				pszMonth.append(strIN.substring(6, 11));
			} catch (Exception e) {
				bReturn = false;
				return bReturn;
			}
			bReturn = true;
		}

		return bReturn;
	}

	public Integer GetIspType(RegisterStatus rs) {
		Integer iServiceType = null;

		if (rs != null) {
			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Read license info failed.";
			} else if (null == regact.iIspType) {
				rs.iStatusCode = 24;
				rs.strDescription = "Null IispType.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "ISP type is valid.";
				// Integer.parseInt needs decimal text, e.g. "3" gives 3; non-numeric text throws
				// NumberFormatException out of this method after rs has been set to 1.
				int iISP = Integer.parseInt(regact.iIspType);
				iServiceType = iISP;
			}
		}
		return iServiceType;
	}

	/*************************************************************************
	 Function Name : GetMobileNumber
	 Description   : This function gives the Product Mobile Number
	 Input Param   : RegisterStatus object(It should not be NULL)
	 Output        : Mobile Number as String Type,Null in Case of Failure
					 or if the Mobile Number is not present
	 ************************************************************************/
	public String GetMobileNumber(RegisterStatus rs) {
		String strMobileNumber = null;
		if (rs != null) {
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
			} else if (null == scanchk.strMobileNumber) {
				rs.iStatusCode = 22;
				rs.strDescription = "Null mobile number.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Mobile number is valid.";
				strMobileNumber = scanchk.strMobileNumber;
			}
		}
		return strMobileNumber;

	}

	/**
	 * Extracts the six-digit invoice number, the platform characters, two two-digit date values and the copy type character from the product key.
	 * 
	 * @param arrCode the buffer for the six-digit invoice number
	 * @param arrProductPlatform the buffer for the product platform characters
	 * @param lDate the buffer for the two date values
	 * @param arrProductCopyType the buffer the product copy type character is appended to
	 * @return true, if successful
	 */
	public boolean GetPKI(StringBuffer arrCode, StringBuffer arrProductPlatform, StringBuffer lDate, StringBuffer arrProductCopyType) {

		boolean bReturn = false;
		if ((null == arrCode) || (null == arrProductPlatform) || (null == lDate) || (null == arrProductCopyType)) {
			return bReturn;
		}

		RegisterStatus rs = new RegisterStatus();
		// The key comes from the Regact record via GetProductKey; if that fails, all four buffers
		// stay untouched and false is returned.
		String pszPKey = GetProductKey(rs);
		if (null != pszPKey) {
			RegisterKeyValidator rkval = new RegisterKeyValidator();
			// Dashes are stripped so the validator and the fixed character positions used below
			// work on the bare key characters.
			pszPKey = Register.removeChar(pszPKey, '-');
			if (null != pszPKey) {
				char bpkey[] = pszPKey.toCharArray();
				// A result of 0 from isValidKey means rejection; any nonzero result continues.
				if (0 != rkval.isValidKey(bpkey)) {

					// The copy-type buffer is appended to, not cleared, and this happens before
					// the serial check, so a zero serial value still leaves this character added
					// while false is returned.
					arrProductCopyType.append(bpkey[2]);
					int lValue = 0;
					lValue = rkval.decodeSerialValue(bpkey);
					// A decoded serial of 0 counts as failure and leaves the other three buffers
					// untouched.
					if (lValue != 0) {
						try {
							// Only the low six decimal digits are kept: a serial of 12345678 gives
							// 345678, and the substring then keeps at most the last six characters
							// of the padded text.
							String strSixDigitInvNumber = Register.zeroPad(6, lValue % 1000000);

							arrCode.delete(0, arrCode.length());
							arrCode.append(strSixDigitInvNumber.substring(strSixDigitInvNumber.length() - 6));
							arrProductPlatform.delete(0, arrProductPlatform.length());
							// Characters at positions 16 and 17 of the dash-free key form the
							// platform, so a key shorter than 18 characters ends in the catch
							// below.
							arrProductPlatform.append(bpkey[16]);
							arrProductPlatform.append(bpkey[17]);
							lDate.delete(0, lDate.length());
							lValue = rkval.extractTwoDigitNumber(bpkey);
							// Each date part is reduced to its last two decimal digits and padded
							// by zeroPad(2, ...); e.g. 1207 becomes 7 before padding. lDate ends
							// up holding the two parts back to back.
							lValue = lValue % 100;
							String strMonth = Register.zeroPad(2, lValue);
							lDate.append(strMonth);
							lValue = rkval.extractCheckNibble(bpkey);
							lValue = lValue % 100;
							strMonth = Register.zeroPad(2, lValue);
							lDate.append(strMonth);
							bReturn = true;
						} catch (Exception e) {
							// Any exception during extraction returns false; buffers cleared above
							// may be left empty or partly filled.
							bReturn = false;
							return bReturn;
						}
					}

				}
			}
		}
		return bReturn;

	}

	/**
	 * Gets the product copy type.
	 * 
	 * @param rs
	 *            the rs
	 * @return character as product copy type
	 */
	public char GetProductCopyType(RegisterStatus rs) {
		char cCopyType = 0;

		if (rs != null) {
			Scanchk scanchk = readScanchk();
			// A missing record and a missing copy-type field share one message and code 22; the
			// result is then the char value 0, which callers must read as no copy type.
			if (null == scanchk || null == scanchk.chCopyType) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Product copy type is valid.";
				// Only the first character of the stored text is used; an empty string makes
				// charAt(0) throw StringIndexOutOfBoundsException.
				cCopyType = scanchk.chCopyType.charAt(0);
			}
		}

		return cCopyType;
	}

	/**
	 * Returns the key exactly as stored in Regact, dashes included; GetPKI and getMasterKey both
	 * obtain the key through this method.
	 */
	public String GetProductKey(RegisterStatus rs) {
		String pkey = null;
		if (rs != null) {

			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Read license info failed.";
			}

			else if (null == regact.strProductKey) {
				rs.iStatusCode = 24;
				rs.strDescription = "Null product key.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Product key is valid.";
				pkey = regact.strProductKey;
			}
		}
		return pkey;
	}

	/*************************************************************************
	 Function Name : GetProductName
	 Description   : This function gives the Product Name
	 Input Param   : RegisterStatus object(It should not be NULL)
	 Output        : Product Name as String Type,Null in Case of Failure
	 ************************************************************************/
	public String GetProductName(RegisterStatus rs) {

		String strProductName = null;
		if (rs != null) {

			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
			} else if (null == scanchk.strProductName) {
				rs.iStatusCode = 22;
				rs.strDescription = "Null product name.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Product name is retrieved.";
				strProductName = scanchk.strProductName;
			}
		}
		return strProductName;
	}

	/**
	 * Gets the user name.
	 * 
	 * @param rs
	 *            the rs
	 * @return string as user name
	 */

	public String GetUserName(RegisterStatus rs) {

		String username = null;
		if (rs != null) {

			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Read license info failed.";
			}

			else if (null == regact.strUserName) {
				rs.iStatusCode = 24;
				rs.strDescription = "Null Username.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "User name is valid.";
				username = regact.strUserName;
			}
		}
		return username;
	}

	/**
	 * Checks that the stored licence matches this device. The flag selects the identifier to
	 * compare: 1 IMEI, 2 Bluetooth MAC ID, 3 WiFi MAC ID, 4 SIM number. Flags 5 and 6 succeed
	 * without comparing any identifier once the record checks pass.
	 */
	public boolean IsActivated(String strDeviceIdentityString, int iDeviceIdentityFlag, RegisterStatus rs) {

		boolean bActivationStatus = false;

		if (rs != null) {
			// Parameters are validated before any read: a flag outside 1 to 6 or a null identity
			// string returns false with code 5.
			if ((((iDeviceIdentityFlag >= 1) && (iDeviceIdentityFlag <= 6)) && (null != strDeviceIdentityString)) == false) {
				rs.iStatusCode = 5;
				rs.strDescription = "Invalid parameter device identity flag or device identity string.";
				return bActivationStatus;
			}
			// Both records are required; a Regact failure reports 24 and a Scanchk failure reports
			// 22, each returning immediately.
			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 24;
				rs.strDescription = "Reading license file is failed.";
				return bActivationStatus;
			}
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Reading license info is failed.";
				return bActivationStatus;
			}

			// The expiry date must be present and exactly six characters long; its content is not
			// parsed.
			if ((null == regact.strExpiryDate) || (6 != regact.strExpiryDate.length())) {
				rs.iStatusCode = 24;
				rs.strDescription = "Invalid expiry date.";

			} else if (!regact.strInstallationNumber.equals(scanchk.strInstallationNumber)) {

				// The installation numbers in the two records must be equal; a mismatch reports
				// code 0.
				rs.iStatusCode = 0;
				rs.strDescription = "Invalid installation number.";
			}

			else if ((5 == iDeviceIdentityFlag) || (6 == iDeviceIdentityFlag)) {
				rs.iStatusCode = 1;
				rs.strDescription = "Product is already activated";
				bActivationStatus = true;
			} else {
				String strValueFromLicenseFileWithoutEncryption = null;
				String strValueFromLicenseFileWithEncryption = null;

				if (1 == iDeviceIdentityFlag) {
					strValueFromLicenseFileWithoutEncryption = regact.strIMEI;
					strValueFromLicenseFileWithEncryption = scanchk.strIMEI;
				} else if (2 == iDeviceIdentityFlag) {
					strValueFromLicenseFileWithoutEncryption = regact.strBlueToothMACID;
					strValueFromLicenseFileWithEncryption = scanchk.strBlueToothMACID;
				} else if (3 == iDeviceIdentityFlag) {
					strValueFromLicenseFileWithoutEncryption = regact.strWiFiMACID;
					strValueFromLicenseFileWithEncryption = scanchk.strWiFiMACID;
				} else if (4 == iDeviceIdentityFlag) {
					strValueFromLicenseFileWithoutEncryption = regact.strSIMNumber;
					strValueFromLicenseFileWithEncryption = scanchk.strSIMNumber;
				} else if (iDeviceIdentityFlag == 7) {
					strValueFromLicenseFileWithoutEncryption = regact.unknownId;
					strValueFromLicenseFileWithEncryption = scanchk.unknownId;
				} else {
					rs.iStatusCode = 0;
					rs.strDescription = "Invalid device identity flag.";
					return bActivationStatus;
				}
				// If either record lacks the selected identifier, the method fails with code 0
				// before any comparison.
				if ((null == strValueFromLicenseFileWithoutEncryption) || (null == strValueFromLicenseFileWithEncryption)) {
					rs.iStatusCode = 0;
					rs.strDescription = "Invalid/Null bluetooth MAC ID/IMEI no./WiFi MAC ID/SIM no.";
				} else {

					// The supplied identity must equal the value in both records exactly, case
					// included; e.g. flag 1 with "123" succeeds only if Regact and Scanchk both
					// hold "123" as the IMEI.
					if (strDeviceIdentityString.equals(strValueFromLicenseFileWithoutEncryption) && (strDeviceIdentityString.equals(strValueFromLicenseFileWithEncryption))) {

						rs.iStatusCode = 1;
						rs.strDescription = "Product is already activated.";
						bActivationStatus = true;
					} else {
						rs.iStatusCode = 0;
						rs.strDescription = "Numbers are not matched.";
					}
				}
			}
		}

		return bActivationStatus;
	}

	/**
	 * Checks if is free trial build.
	 * 
	 * @param rs
	 *            the rs
	 * @return true, if is free trial build
	 */
	public boolean IsFreeTrialBuild(RegisterStatus rs) {

		boolean bOEMFreeTrialStatus = false;

		if (rs != null) {
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
				return bOEMFreeTrialStatus;
			}

			else if (!"1".equals(scanchk.chOEMFreeTrial)) {
				// Only the exact text "1" counts as a free trial build; null or any other value
				// reports code 0.
				rs.iStatusCode = 0;
				rs.strDescription = "Product is not free trial build.";
				return bOEMFreeTrialStatus;
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Product is free trial build.";
				bOEMFreeTrialStatus = true;
				return bOEMFreeTrialStatus;
			}
		}

		return bOEMFreeTrialStatus;
	}

	/**
	 * Returns true only when the lock check for the given type yields 1; this method takes no
	 * RegisterStatus, so the reason for a false result is not reported.
	 */
	public boolean IsKeyLocked(String pszProductKey, int type) {
		boolean lockStatus = false;

		// A key that is null, empty, or longer than 23 characters counting dashes is treated as
		// unlocked before anything is read.
		if ((pszProductKey == null) || (true == pszProductKey.equals("")) || (23 < pszProductKey.length())) {
			return lockStatus;
		}

		int lockCheckValue = 0;

		pszProductKey = Register.removeChar(pszProductKey, '-');
		if (null != pszProductKey) {
			Scanchk scanchk = readScanchk();
			// A missing Scanchk, or one whose lock was disabled by updateLockStatus, makes every
			// key read as unlocked.
			if ((null == scanchk) || (scanchk.isLockDisabled)) {
				return lockStatus;
			}
			RegisterKeyValidator rkval = new RegisterKeyValidator();
			// Each lock type maps to one validator check on the dash-free key characters; an
			// unknown type returns false.
			switch (type) {
				case LOCK_TYPE_IMEI:
					lockCheckValue = rkval.checkFlagBit2(pszProductKey.toCharArray());
					break;
				case LOCK_TYPE_MOB_NO:
					lockCheckValue = rkval.checkOddFlagBit(pszProductKey.toCharArray());
					break;
				case LOCK_TYPE_SIM:
					lockCheckValue = rkval.checkFlagBit4(pszProductKey.toCharArray());
					break;
				case LOCK_TYPE_MARKET:
					lockCheckValue = rkval.checkFlagBit8(pszProductKey.toCharArray());
					break;
				case LOCK_TYPE_GOOGLEID:
					lockCheckValue = rkval.checkFlagBit16(pszProductKey.toCharArray());
					break;
				default:
					return lockStatus;
			}
		} else {
			return lockStatus;
		}
		// Any check result other than 1, including other nonzero values, counts as unlocked.
		if (1 == lockCheckValue) {
			lockStatus = true;
		}
		return lockStatus;
	}

	/**
	 * Package-private. Returns "0" when rs is null or Scanchk cannot be read; otherwise returns
	 * the stored product type unchecked, so the result may be null.
	 */
	String getProductType(RegisterStatus rs) {
		String productType = "0";

		if (rs != null) {
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Product type is valid.";
				productType = scanchk.chProductType;
			}
		}

		return productType;
	}

	/**
	 * Returns 0 for any input and leaves rs unchanged.
	 */
	public int getActivatedLicenseCount(RegisterStatus rs) {
		return 0;
	}

	public String getCountryCode(RegisterStatus rs) {
		String countryCode = null;
		if (rs != null) {
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
			} else if (null == scanchk.strCountryCode) {
				rs.iStatusCode = 22;
				rs.strDescription = "Null country code.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Country code is valid";
				countryCode = scanchk.strCountryCode;
			}
		}
		return countryCode;
	}

	/** Returns the installation number in reverse order, or null in case of failure. */
	public String getIN() {

		RegisterStatus rs = new RegisterStatus();
		String strINS = getInstallationNumber(rs);
		if (strINS == null) {
			return null;
		}
		// The characters are reversed one by one: "AB12" becomes "21BA". A missing number gives
		// null, and the reason is lost with the private status.
		StringBuffer strIN = new StringBuffer(strINS).reverse();
		return new String(strIN);
	}

	public String getMasterKey(RegisterStatus rs) {
		// The master key is the licence's product key (renewal and referrers send it as the key).
		return GetProductKey(rs);
	}

	public String getPremiumExpiryDate(RegisterStatus rs) {

		String strPremiumExpiryDate = null;
		if (rs != null) {
			Regact regact = readRegact();
			if (null == regact) {
				// Failures in this getter report code 20, unlike the 24 used by most other
				// Regact-backed getters.
				rs.iStatusCode = 20;
				rs.strDescription = "Read license info failed.";
			} else if (null == regact.strPremiumExpiryDate) {
				rs.iStatusCode = 20;
				rs.strDescription = "Null Premium Expiry date.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Premium Expiry date is valid";
				strPremiumExpiryDate = regact.strPremiumExpiryDate;
			}
		}
		return strPremiumExpiryDate;
	}

	public String getPremiumPurchaseDate(RegisterStatus rs) {
		String strPremiumPurchaseDate = null;
		if (rs != null) {

			// The purchase date comes from Scanchk, while the premium expiry date comes from
			// Regact.
			Scanchk scanchk = readScanchk();
			if (null == scanchk) {
				rs.iStatusCode = 22;
				rs.strDescription = "Read license info failed.";
			} else if (null == scanchk.strPremiumPurchaseDate) {
				rs.iStatusCode = 22;
				rs.strDescription = "Null Premium Purchase date.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "Premium purchase date is valid";
				strPremiumPurchaseDate = scanchk.strPremiumPurchaseDate;
			}
		}

		return strPremiumPurchaseDate;
	}

	/**
	 * Returns 0 for any input and leaves rs unchanged.
	 */
	public int getTotalAllowedLicenses(RegisterStatus rs) {
		return 0;
	}

	/**
	 * Code 1 means only that Regact was read; the result is true only when insuranceActivated is
	 * exactly 1, so 0, 2 or any other value gives false with a success status.
	 */
	public boolean isInsuranceActive(RegisterStatus rs) {
		boolean bStatus = false;

		if (rs != null) {
			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 20;
				rs.strDescription = "Read license info failed.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "insurance purchase value is available";
				if (regact.insuranceActivated == 1)
					bStatus = true;

			}
		}
		return bStatus;
	}

	/**
	 * Follows the isInsuranceActive pattern with offerUsed: status 1 once the record is read, and
	 * true only for the value 1.
	 */
	public boolean isOfferused(RegisterStatus rs) {

		boolean bStatus = false;

		if (rs != null) {
			Regact regact = readRegact();
			if (null == regact) {
				rs.iStatusCode = 20;
				rs.strDescription = "Read license info failed.";
			} else {
				rs.iStatusCode = 1;
				rs.strDescription = "offer used value is available";
				if (regact.offerUsed == 1)
					bStatus = true;

			}
		}
		return bStatus;
	}

	/**
	 * Defaults to enforced: true is returned when rs is null or Scanchk cannot be read, and false
	 * only after a successful read finds isLockDisabled set. On a successful read rs is left as
	 * the caller passed it.
	 */
	public boolean isPKLockEnforced(RegisterStatus rs) {
		 
		boolean lockStatus = true;
		if(rs!=null){
			Scanchk scanchk=readScanchk();
			if(scanchk==null){
				rs.iStatusCode=22;
				rs.strDescription="Read Scanchk failed.";
			}else if(scanchk.isLockDisabled){
				lockStatus=false;
			}
		}
		return lockStatus;
	}

	/**
	 * Sets isLockDisabled on a freshly read Scanchk, writes it back and returns the write result.
	 * While readScanchk returns the saved record, IsKeyLocked reports every key as unlocked and
	 * isPKLockEnforced returns false. A read failure reports 22 and writes nothing; a failed write
	 * returns false with rs untouched.
	 */
	public boolean updateLockStatus(RegisterStatus rs) {
		 
		boolean bStatus=false;
		if(rs!=null){
			Scanchk scanchk=readScanchk();
			if(scanchk==null){
				rs.iStatusCode=22;
				rs.strDescription="Read Scanchk failed.";
			}else{
				scanchk.isLockDisabled=true;
				bStatus=writeToScanchkFile(scanchk);				
				
			}
		}
		
		return bStatus;
	}
}
