package com.bratavio.websec;

import com.bratavio.lib.logging.LogHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Package-private helper whose methods report failure through a false, null or zero return plus a
 * log entry; file access sits inside catch-all blocks that close streams in finally.
 */
class WSUtil {
	/**
	 * Prefixed directly onto every log message with no separator, so messages read as the tag
	 * followed immediately by the text.
	 */
	private static final String CLASS_LOG_TAG = "WSUtil";

	/**
	 * File names are appended straight onto the directory path callers pass in; pctl.dat holds the
	 * live parental-control settings that ReadPCSettings reads and WritePCSettings rewrites.
	 */
	private static final String FILE_PCTL = "pctl.dat";
	private static final String FILE_WCMAP = "wcmap.dat";
	/**
	 * Read by ReadBPWhiteList and ReadQHWhiteList respectively; both files use the same layout
	 * parsed by ReadWhiteList.
	 */
	private static final String FILE_BPWL = "bpintwl.dat";
	private static final String FILE_QHWL = "pcintwl.dat";
	/**
	 * def_pctl.dat is copied over pctl.dat by SetDefaultPCSettings and read by ReadPCSettings when
	 * default categories are asked for; new_pctl.dat is the temporary target WritePCSettings fills
	 * before it replaces pctl.dat.
	 */
	private static final String FILE_DEF_PCTL = "def_pctl.dat";
	private static final String FILE_NEW_PCTL = "new_pctl.dat";
	/**
	 * Read by ReadBPSettings and ReadAPSettings, the two readers that add a trailing '/' to the
	 * directory before appending the name.
	 */
	private static final String FILE_BP_SETTINGS = "sigphsu.inx";
	private static final String FILE_APSH_SETTING = "apshdata.dat";
	/**
	 * Stored into m_iWhiteListType of the WSWhiteList being filled, so the caller can tell which
	 * of the two lists the object holds.
	 */
	private static final int BP_WHITE_LIST = 1;
	private static final int QH_WHITE_LIST = 3;

	/**
	 * Cached settings from pctl.dat; null until a read succeeds, and every reader below that needs
	 * it loads it on first use when still null.
	 */
	private WSParentalControlPerUser m_objWSParentalControlPerUser;

	/**
	 * Leaves the cache null; ReadWCCategories and SetCategory load pctl.dat on their first call.
	 */
	WSUtil() {

	}

	/**
	 * Loads pctl.dat at once; if the read fails the cache stays null and the lazy loaders retry
	 * later with the path they are given.
	 */
	WSUtil(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::WSUtil");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		this.m_objWSParentalControlPerUser = this.ReadPCSettings(szFilePath, false);
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
	}

	/**
	 * Overwrites pctl.dat with a byte copy of def_pctl.dat and reloads the cache from the copy;
	 * returns true only when both the copy and the reload succeed.
	 */
	boolean SetDefaultPCSettings(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::SetDefaultPCSettings");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		FileChannel objFileChannelSource = null;
		FileChannel objFileChannelDest = null;
		long lngStart = 0;
		try {
			// concat needs a non-null path and joins without a separator, so "/data/ws/" gives
			// "/data/ws/def_pctl.dat" while "/data/ws" gives "/data/wsdef_pctl.dat".
			File objFileDefPCTL = new File(szFilePath.concat(FILE_DEF_PCTL));
			File objFilePCTL = new File(szFilePath.concat(FILE_PCTL));
			objFileChannelSource = new FileInputStream(objFileDefPCTL).getChannel();
			// FileOutputStream creates pctl.dat or truncates it to zero length before any byte is
			// copied.
			objFileChannelDest = new FileOutputStream(objFilePCTL).getChannel();
			long longSize = objFileChannelSource.size();
			// transferFrom may move fewer bytes than asked, so the loop keeps going from the
			// destination position reached; for a 600-byte source a first call moving 512 leaves
			// lngStart at 512 and the next call asks for the last 88. An empty source makes one
			// call with count 0 and stops.
			do {
				lngStart += objFileChannelDest.transferFrom(objFileChannelSource, lngStart, longSize - lngStart);
			} while (lngStart < longSize);
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception. " + exception);
			return false;
		} finally {
			// A failure while closing returns false from the finally block, which replaces any
			// result the try block would have given.
			try {
				if (null != objFileChannelDest) {
					objFileChannelDest.close();
				}
				if (null != objFileChannelSource) {
					objFileChannelSource.close();
				}
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception. " + exception);
				return false;
			}
		}
		// Reloading is what makes later category calls see the defaults; a copy that fails the
		// header check leaves the cache null and the method returns false.
		this.m_objWSParentalControlPerUser = this.ReadPCSettings(szFilePath, false);
		if (null == this.m_objWSParentalControlPerUser) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Reading updated parental control settings failed.");
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return true;
	}

	/**
	 * Fills objWhiteList from bpintwl.dat in the given directory and tags it with BP_WHITE_LIST.
	 */
	boolean ReadBPWhiteList(String szFilePath, WSWhiteList objWhiteList) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadBPWhiteList");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bReadWL = false;
		// Checked here as well as in ReadWhiteList because appending to a null String in Java
		// yields "null" plus the file name, which would hide the null before ReadWhiteList could
		// see it.
		if (null == objWhiteList || null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. WL object: " + objWhiteList + ", Filepath: " + szFilePath);
			return bReadWL;
		}
		szFilePath += FILE_BPWL;
		bReadWL = this.ReadWhiteList(szFilePath, BP_WHITE_LIST, objWhiteList);
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bReadWL;
	}

	/**
	 * Same as ReadBPWhiteList but for pcintwl.dat, tagging the list with QH_WHITE_LIST.
	 */
	boolean ReadQHWhiteList(String szFilePath, WSWhiteList objWhiteList) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadQHWhiteList");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bReadWL = false;
		if (null == objWhiteList || null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. WL object: " + objWhiteList + ", Filepath: " + szFilePath);
			return bReadWL;
		}
		szFilePath += FILE_QHWL;
		bReadWL = this.ReadWhiteList(szFilePath, QH_WHITE_LIST, objWhiteList);
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bReadWL;
	}

	/**
	 * Parses a white-list file laid out as an 88-byte header, a 4-byte encrypted URL count and
	 * 256-byte encrypted URL records, filling m_lURLCount and m_strarrURL; returns true only when
	 * the chained CRC passes VerifyWSHeader.
	 */
	private boolean ReadWhiteList(String szFilePath, int iWhiteListType, WSWhiteList objWhiteList) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadWhiteList");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bReadWL = false;
		if ((null == objWhiteList) || (null == szFilePath)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. WL object: " + objWhiteList + ", Filepath: " + szFilePath);
			return bReadWL;
		}
		// Set before any read, so the object carries its list type even when parsing later fails
		// and false is returned.
		objWhiteList.m_iWhiteListType = iWhiteListType;
		FileInputStream objFIS = null;
		DataInputStream objDIS = null;
		try {
			objFIS = new FileInputStream(szFilePath);
			objDIS = new DataInputStream(objFIS);
			// Kept raw and undecrypted; it is only consumed at the end when the finished CRC is
			// checked against it.
			byte[] byarrHeader = new byte[88];
			// A single read must return all 88 bytes; a short read, including an empty file where
			// read returns -1, is treated as a failure.
			int iRetHeader = objDIS.read(byarrHeader, 0, byarrHeader.length);
			if (iRetHeader != byarrHeader.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading header of white list file failed. iRet: " + iRetHeader);
				return bReadWL;
			}
			byte[] encryptedarr = new byte[4];
			int iRetBytesRead = objDIS.read(encryptedarr, 0, encryptedarr.length);
			if (4 != iRetBytesRead) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading white list url count of white list file failed. iRet: " + iRetBytesRead);
				return bReadWL;
			}
			QHCrc32 objCrc32 = new QHCrc32();
			// The CRC starts from 4294967295L (all 32 bits set) and covers the four count bytes as
			// stored on disk, before they are decrypted.
			long lCRCValue = objCrc32.GetBuffCrc32Ex(encryptedarr, iRetBytesRead, 4294967295L);
			byte[] decryptedarr = QHEncDec.DecryptBuffer(encryptedarr, 167);
			objWhiteList.m_lURLCount = Converter.BytearrayToLong(decryptedarr);
			// BytearrayToLong signals a failed conversion with -1, which ends the read before the
			// URL array is allocated.
			if (-1 == objWhiteList.m_lURLCount) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Conversion of url count to long failed.");
				return bReadWL;
			} else {
				// The array length is the decoded count cast to int; a file holding more records
				// than this count makes the store below throw, which the outer catch turns into
				// false.
				objWhiteList.m_strarrURL = new String[(int) objWhiteList.m_lURLCount];
			}
			// Runs across every chunk, so records from the second 2560-byte read land after those
			// of the first.
			int iURLCount = 0;
			do {
				int iLastIndex = 0;
				// Up to 10 records of 256 bytes per read
				byte[] byarrRecords = new byte[2560];
				int iBytesRead = objDIS.read(byarrRecords, 0, byarrRecords.length);
				if (-1 == iBytesRead) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "End of file " + szFilePath + " reached.");
					break;
				}
				// Only whole records are parsed from each read: a read returning 1000 bytes yields
				// 3 records, and the remaining 232 bytes still enter the CRC but are not turned
				// into a URL.
				int iCount = iBytesRead / 256;
				// The CRC is chained over the bytes exactly as read, before decryption, continuing
				// from the value left by the count bytes.
				lCRCValue = objCrc32.GetBuffCrc32Ex(byarrRecords, iBytesRead, lCRCValue);
				byte[] byarrDecryptedWLEntries = QHEncDec.DecryptBuffer(byarrRecords, 167);
				for (int iIndex = 0; iIndex < iCount; iIndex++) {
					// Each 256-byte slot is decoded with the platform default charset and trimmed;
					// trim already strips trailing NUL padding because it removes every char at or
					// below U+0020.
					String strURL = (new String(byarrDecryptedWLEntries, iLastIndex, 256)).trim();
					iLastIndex += 256;
					// A NUL left after trimming sits between printable bytes, so only the text
					// before it is kept; "a.com", NUL, "xyz" stores "a.com".
					if (-1 != strURL.indexOf("\0")) {
						objWhiteList.m_strarrURL[iURLCount] = strURL.substring(0, strURL.indexOf("\0"));
					} else {
						objWhiteList.m_strarrURL[iURLCount] = strURL;
					}
					iURLCount++;
				}
			} while (iURLCount < objWhiteList.m_lURLCount);
			// XOR with 0xFFFFFFFF is the usual CRC-32 finishing step, turning the running register
			// into the value compared with the header.
			boolean bRet = QHFileConstants.VerifyWSHeader(byarrHeader, (lCRCValue ^ 0xFFFFFFFFL));
			if (!bRet) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Verifying header of file " + szFilePath + " failed.");
				return bReadWL;
			}
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exception occurred while performing file handling operations. " + exception);
			return bReadWL;
		} finally {
			try {
				if (null != objDIS) {
					objDIS.close();
				}
				if (null != objFIS) {
					objFIS.close();
				}
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exception occurred while closing file. " + exception);
			}
		}
		// Reached only after the header check passes; every early return above leaves the result
		// false.
		bReadWL = true;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bReadWL;
	}

	/**
	 * Builds the list of categories the UI may show: each category in wcmap.dat that is not hidden
	 * for the user, flagged allowed from pctl.dat and default from def_pctl.dat; returns null on
	 * any failure.
	 */
	WSCategory[] ReadWCCategories(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadWCCategories");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		WSCategory[] objarrCategories = null;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. FilePath: " + szFilePath);
			return objarrCategories;
		} else {
			try {
				// The category map is read fresh on every call and is not cached.
				WebcatMapping objWebcatMapping = this.ReadWcmap(szFilePath);
				if (null == objWebcatMapping) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "ReadWcmap() method failed.");
					objarrCategories = null;
					return objarrCategories;
				}
				int iCountOfCategories = objWebcatMapping.m_iCategoriesCnt;
				// Loads the cached settings only when absent, so settings changed by SetCategory
				// in this object stay in effect here.
				if (null == this.m_objWSParentalControlPerUser) {
					this.m_objWSParentalControlPerUser = this.ReadPCSettings(szFilePath, false);
					if (null == this.m_objWSParentalControlPerUser) {
						LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading parental control settings(pctl.dat file) failed.");
						objarrCategories = null;
						return objarrCategories;
					}
				}
				// The result holds total categories minus hidden ones: 12 mapped and 2 hidden give
				// an array of 10; zero or fewer returns null.
				if ((iCountOfCategories - this.m_objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt) <= 0) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid category count.");
					objarrCategories = null;
					return objarrCategories;
				} else {
					objarrCategories = new WSCategory[(iCountOfCategories - this.m_objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt)];
				}
				// Advances only for visible categories, so the result is packed with no gaps for
				// hidden entries.
				int iCategoryIndex = 0;
				boolean bIsCategoryHidden = false;
				for (int iIndex = 0; iIndex < iCountOfCategories; iIndex++) {
					if (null != objWebcatMapping.m_objarrWebcatMappingInfo[iIndex]) {
						bIsCategoryHidden = false;
						// A category is hidden when its id appears in the hidden list; a null
						// hidden list means none are hidden.
						if (null != this.m_objWSParentalControlPerUser.m_iarrDontShowWebCategories) {
							for (int iCounter = 0; iCounter < this.m_objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt; iCounter++) {
								if (objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iCatId == this.m_objWSParentalControlPerUser.m_iarrDontShowWebCategories[iCounter]) {
									bIsCategoryHidden = true;
									break;
								}
							}
						}
						if (false == bIsCategoryHidden) {
							objarrCategories[iCategoryIndex] = new WSCategory();
							objarrCategories[iCategoryIndex].m_iCategoryID = objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iCatId;
							if (null != objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_strCategoryName) {
								objarrCategories[iCategoryIndex].m_strCategoryname = objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_strCategoryName.trim();
							}
							// Categories in neither the allowed nor the blocked list come out as
							// not allowed.
							objarrCategories[iCategoryIndex].m_bAllow = false;
							if (null != this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories) {
								for (int iCounter = 0; iCounter < this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCounter++) {
									if (objarrCategories[iCategoryIndex].m_iCategoryID == this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCounter]) {
										objarrCategories[iCategoryIndex].m_bAllow = true;
										break;
									}
								}
							}
							iCategoryIndex++;
						}
					}
				}
				// Read directly from def_pctl.dat and not cached, so the default flags always
				// reflect that file rather than the user's current settings.
				WSParentalControlPerUser objWSParentalControlPerUser = this.ReadPCSettings(szFilePath, true);
				// ReadPCSettings leaves the allowed list null when its count is zero, so
				// def_pctl.dat must list at least one allowed category or the whole call returns
				// null.
				if ((null == objWSParentalControlPerUser) || (null == objWSParentalControlPerUser.m_iarrAllowedWebCategories)) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading default categories failed.");
					objarrCategories = null;
					return objarrCategories;
				}
				// Marks a category as default when the default settings allow it, independent of
				// whether the user currently allows it.
				for (int iIndex = 0; iIndex < objarrCategories.length; iIndex++) {
					objarrCategories[iIndex].m_bDefault = false;
					for (int iCounter = 0; iCounter < objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCounter++) {
						if (objarrCategories[iIndex].m_iCategoryID == objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCounter]) {
							objarrCategories[iIndex].m_bDefault = true;
							break;
						}
					}
				}
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while performing file operations on wcmap.dat file. " + exception);
				objarrCategories = null;
			}
		}
		return objarrCategories;
	}

	/**
	 * Moves one category id into the allowed list (bAllow true) or the blocked list (bAllow
	 * false), removing it from the other list, then saves the whole cached settings to pctl.dat;
	 * returns true without writing when the id already sits in the target list.
	 */
	boolean SetCategory(int iCategoryId, boolean bAllow, String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::SetCategory");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bSetCategory = false;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. " + szFilePath);
			return bSetCategory;
		}
		// The cache is loaded lazily here too, and the edits below are made on the cached object
		// itself.
		if (null == this.m_objWSParentalControlPerUser) {
			this.m_objWSParentalControlPerUser = this.ReadPCSettings(szFilePath, false);
			if (null == this.m_objWSParentalControlPerUser) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading parental control settings(pctl.dat file) failed.");
				return bSetCategory;
			}
		}
		if (true == bAllow) {
			if (null != m_objWSParentalControlPerUser.m_iarrAllowedWebCategories) {
				for (int iIndex = 0; iIndex < this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iIndex++) {
					// Already allowed: nothing to change, so the file is not rewritten.
					if (iCategoryId == this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories[iIndex]) {
						return true;
					}
				}
			}
			// Whether the id is blocked decides the size of the new blocked array below.
			boolean bPresentInBlockedList = false;
			if (null != m_objWSParentalControlPerUser.m_iarrBlockedWebCategories) {
				for (int iIndex = 0; iIndex < this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt; iIndex++) {
					if (iCategoryId == this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories[iIndex]) {
						bPresentInBlockedList = true;
						break;
					}
				}
			}
			// The new allowed array is one longer and keeps the old order with the id appended:
			// allowed [3, 5] plus id 7 becomes [3, 5, 7].
			int[] iarrAllowedWebCategories = new int[(this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt + 1)];
			int iCounter = 0;
			for (iCounter = 0; iCounter < this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCounter++) {
				iarrAllowedWebCategories[iCounter] = this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCounter];
			}
			iarrAllowedWebCategories[iCounter] = iCategoryId;
			this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt++;
			int[] iarrBlockedWebCategories = null;
			if (true == bPresentInBlockedList) {
				// When the id is blocked the new array is one shorter; the copy loop below skips
				// every element equal to the id, so with blocked [7] allowing 7 leaves an empty
				// blocked array.
				iarrBlockedWebCategories = new int[(this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt - 1)];
			} else {
				iarrBlockedWebCategories = new int[this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt];
			}
			int iInnerCounter = 0;
			// Walks the old blocked list by its stored count and copies every other id in order.
			for (int iCount = 0; iCount < this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt; iCount++) {
				if (iCategoryId != this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories[iCount]) {
					iarrBlockedWebCategories[iInnerCounter] = this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories[iCount];
					iInnerCounter++;
				}
			}
			if (true == bPresentInBlockedList) {
				this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt--;
			}
			// Both arrays are swapped in only after the counts have been adjusted, so counts and
			// arrays describe the same lists when WritePCSettings reads them.
			this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories = iarrAllowedWebCategories;
			this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories = iarrBlockedWebCategories;
		} else {
			// Blocking mirrors the allow branch with the two lists' roles exchanged.
			if (null != m_objWSParentalControlPerUser.m_iarrBlockedWebCategories) {
				for (int iCounter = 0; iCounter < this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt; iCounter++) {
					if (iCategoryId == this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories[iCounter]) {
						return true;
					}
				}
			}
			boolean bPresentInAllowedList = false;
			if (null != m_objWSParentalControlPerUser.m_iarrAllowedWebCategories) {
				for (int iCount = 0; iCount < this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCount++) {
					if (iCategoryId == this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCount]) {
						bPresentInAllowedList = true;
						break;
					}
				}
			}
			// Appends the id at the end of the old blocked list: blocked [4] plus id 9 becomes [4,
			// 9].
			int[] iarrBlockedWebCategories = new int[(this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt + 1)];
			int iCounter = 0;
			for (iCounter = 0; iCounter < this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt; iCounter++) {
				iarrBlockedWebCategories[iCounter] = this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories[iCounter];
			}
			iarrBlockedWebCategories[iCounter] = iCategoryId;
			this.m_objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt++;
			int[] iarrAllowedWebCategories = null;
			if (true == bPresentInAllowedList) {
				// Shrinks the allowed list by one when the id was allowed; the filter loop drops
				// it and keeps the rest in order.
				iarrAllowedWebCategories = new int[(this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt - 1)];
			} else {
				iarrAllowedWebCategories = new int[this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt];
			}
			int iInnerCount = 0;
			for (int iCount = 0; iCount < this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCount++) {
				if (iCategoryId != this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCount]) {
					iarrAllowedWebCategories[iInnerCount] = this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCount];
					iInnerCount++;
				}
			}
			if (true == bPresentInAllowedList) {
				this.m_objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt--;
			}
			this.m_objWSParentalControlPerUser.m_iarrAllowedWebCategories = iarrAllowedWebCategories;
			this.m_objWSParentalControlPerUser.m_iarrBlockedWebCategories = iarrBlockedWebCategories;
		}
		// The full cached object is written, not just the changed category, so all three lists and
		// counts are stored again.
		bSetCategory = this.WritePCSettings(this.m_objWSParentalControlPerUser, szFilePath);
		if (false == bSetCategory) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Writing pctl.dat file failed.");
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bSetCategory;
	}

	/**
	 * Parses pctl.dat, or def_pctl.dat when bDefCategories is true, into a new settings object: an
	 * 88-byte header, a 10-byte block, a 254-byte block carrying the three encrypted counts, then
	 * the encrypted id lists; returns null when any read, conversion or header check fails.
	 */
	private WSParentalControlPerUser ReadPCSettings(String szFilePath, boolean bDefCategories) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadPCSettings");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		WSParentalControlPerUser objWSParentalControlPerUser = null;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. Filepath: " + szFilePath);
			return objWSParentalControlPerUser;
		}
		FileInputStream objFIS = null;
		DataInputStream objDIS = null;
		try {
			if (true == bDefCategories) {
				objFIS = new FileInputStream(szFilePath + FILE_DEF_PCTL);
			} else {
				objFIS = new FileInputStream(szFilePath + FILE_PCTL);
			}
			objDIS = new DataInputStream(objFIS);
			objWSParentalControlPerUser = new WSParentalControlPerUser();
			// The header is not covered by the CRC; it is only used for the final check.
			byte[] byarrHeader = new byte[88];
			int iReadCount = objDIS.read(byarrHeader, 0, byarrHeader.length);
			if (iReadCount != byarrHeader.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading header of file pctl.dat failed. iRet: " + iReadCount);
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			QHCrc32 objCrc32 = new QHCrc32();
			// The CRC starts after the header, seeded with all 32 bits set, and runs over every
			// following block in file order.
			long lCRCValue = 4294967295L;
			byte[] byarrPCStruct = new byte[10];
			int iRet = objDIS.read(byarrPCStruct, 0, byarrPCStruct.length);
			if (byarrPCStruct.length != iRet) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading WS_PARENTAL_CONTROL struct from file pctl.dat failed. iRet: " + iRet);
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			lCRCValue = objCrc32.GetBuffCrc32Ex(byarrPCStruct, iRet, lCRCValue);
			// Only the counts are taken from this block; the rest of its bytes serve just as CRC
			// input here and are carried through unchanged by WritePCSettings.
			byte[] byarrPartialPCPerUserStruct = new byte[254];
			iRet = objDIS.read(byarrPartialPCPerUserStruct, 0, byarrPartialPCPerUserStruct.length);
			if (byarrPartialPCPerUserStruct.length != iRet) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading WS_PARENTAL_CONTROL_PER_USER struct from file pctl.dat failed. iRet: " + iRet);
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			lCRCValue = objCrc32.GetBuffCrc32Ex(byarrPartialPCPerUserStruct, iRet, lCRCValue);
			// Allowed, blocked and hidden category counts, two bytes each
			byte[] byarrCategoriesCountArr = new byte[6];
			// Offset 71 within this block is file offset 169 (88 header plus 10 plus 71), the same
			// place WritePCSettings writes the allowed count.
			System.arraycopy(byarrPartialPCPerUserStruct, 71, byarrCategoriesCountArr, 0, byarrCategoriesCountArr.length);
			// The six count bytes are decrypted together, then split in pairs: bytes 0 and 1 give
			// the allowed count, 2 and 3 the blocked count, 4 and 5 the hidden count.
			byte[] byarrDecryptedCategoriesCount = QHEncDec.DecryptBuffer(byarrCategoriesCountArr, 167);
			byte[] byarrTemp = new byte[2];
			byarrTemp[0] = byarrDecryptedCategoriesCount[0];
			byarrTemp[1] = byarrDecryptedCategoriesCount[1];
			objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt = Converter.BytearrayToInt(byarrTemp);
			// A negative result is treated as a failed conversion; zero is accepted and later
			// gives a null list.
			if (-1 >= objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Conversion of m_iAllowedWebCategoriesCnt to int failed. iRet: "
						+ objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt);
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			byarrTemp = new byte[2];
			byarrTemp[0] = byarrDecryptedCategoriesCount[2];
			byarrTemp[1] = byarrDecryptedCategoriesCount[3];
			objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt = Converter.BytearrayToInt(byarrTemp);
			if (-1 >= objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Conversion of m_iBlockedWebCategoriesCnt to int failed. iRet: "
						+ objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt);
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			byarrTemp = new byte[2];
			byarrTemp[0] = byarrDecryptedCategoriesCount[4];
			byarrTemp[1] = byarrDecryptedCategoriesCount[5];
			objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt = Converter.BytearrayToInt(byarrTemp);
			if (-1 >= objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Conversion of m_iDontShowWebCategoriesCnt to int failed. iRet: "
						+ objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt);
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			// The id lists follow immediately, two bytes per id: 3 allowed, 2 blocked and 1 hidden
			// need (3 + 2 + 1) * 2 = 12 bytes.
			byte[] byarrCategoriesList = new byte[((objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt + objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt + objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt)
					* 2)];
			iRet = objDIS.read(byarrCategoriesList, 0, byarrCategoriesList.length);
			if (iRet != byarrCategoriesList.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Error in reading categories from file pctl.dat");
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
			lCRCValue = objCrc32.GetBuffCrc32Ex(byarrCategoriesList, iRet, lCRCValue);
			// Decrypted as one buffer and read by a single cursor, so the section order allowed,
			// blocked, hidden must match the order WritePCSettings uses.
			byte[] byarrDecryptedCategoriesList = QHEncDec.DecryptBuffer(byarrCategoriesList, 167);
			int iLocalCounter = 0;
			// A zero count gives a null array, which is why callers test the array for null before
			// scanning it by count.
			if (objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt <= 0) {
				objWSParentalControlPerUser.m_iarrAllowedWebCategories = null;
			} else {
				objWSParentalControlPerUser.m_iarrAllowedWebCategories = new int[objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt];
				for (int iCounter = 0; iCounter < objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCounter++) {
					byarrTemp = new byte[2];
					byarrTemp[0] = byarrDecryptedCategoriesList[iLocalCounter];
					byarrTemp[1] = byarrDecryptedCategoriesList[iLocalCounter + 1];
					objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCounter] = Converter.BytearrayToInt(byarrTemp);
					iLocalCounter += 2;
				}
			}
			if (objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt <= 0) {
				objWSParentalControlPerUser.m_iarrBlockedWebCategories = null;
			} else {
				objWSParentalControlPerUser.m_iarrBlockedWebCategories = new int[objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt];
				for (int iCounter = 0; iCounter < objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt; iCounter++) {
					byarrTemp = new byte[2];
					byarrTemp[0] = byarrDecryptedCategoriesList[iLocalCounter];
					byarrTemp[1] = byarrDecryptedCategoriesList[iLocalCounter + 1];
					objWSParentalControlPerUser.m_iarrBlockedWebCategories[iCounter] = Converter.BytearrayToInt(byarrTemp);
					iLocalCounter += 2;
				}
			}
			if (objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt <= 0) {
				objWSParentalControlPerUser.m_iarrDontShowWebCategories = null;
			} else {
				objWSParentalControlPerUser.m_iarrDontShowWebCategories = new int[objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt];
				for (int iCounter = 0; iCounter < objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt; iCounter++) {
					byarrTemp = new byte[2];
					byarrTemp[0] = byarrDecryptedCategoriesList[iLocalCounter];
					byarrTemp[1] = byarrDecryptedCategoriesList[iLocalCounter + 1];
					objWSParentalControlPerUser.m_iarrDontShowWebCategories[iCounter] = Converter.BytearrayToInt(byarrTemp);
					iLocalCounter += 2;
				}
			}
			// The check covers the 10-byte block, the 254-byte block and the id lists, in that
			// order.
			boolean bVerified = QHFileConstants.VerifyWSHeader(byarrHeader, (lCRCValue ^ 0xFFFFFFFFL));
			if (false == bVerified) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Verifying header of file pctl.dat failed.");
				objWSParentalControlPerUser = null;
				return objWSParentalControlPerUser;
			}
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception in file operations. " + exception);
			objWSParentalControlPerUser = null;
			return objWSParentalControlPerUser;
		} finally {
			try {
				if (null != objDIS) {
					objDIS.close();
				}
				if (null != objFIS) {
					objFIS.close();
				}
			} catch (Exception except) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception in closing pctl.dat file. " + except);
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objWSParentalControlPerUser;
	}

	/**
	 * Saves the counts and id lists of the given settings into pctl.dat by patching a full
	 * in-memory copy of the current file, recomputing the CRC, writing it to new_pctl.dat and
	 * renaming that over pctl.dat; returns false when any step fails or when all three lists are
	 * empty.
	 */
	private boolean WritePCSettings(WSParentalControlPerUser objWSParentalControlPerUser, String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::WritePCSettings");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bWritePCSettings = false;
		if (null == objWSParentalControlPerUser || null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. PC per user: " + objWSParentalControlPerUser + ", Filepath: " + szFilePath);
			return bWritePCSettings;
		}
		RandomAccessFile objRAFReader = null;
		FileOutputStream objFOS = null;
		DataOutputStream objDOS = null;
		try {
			// "rw" mode creates pctl.dat when missing; the empty file then makes the copy at
			// offset 169 throw, which the outer catch turns into false.
			objRAFReader = new RandomAccessFile(szFilePath + FILE_PCTL, "rw");
			// The whole file is read so that every byte outside the patched regions, the header
			// included, is written back unchanged.
			byte[] byarrFileData = new byte[(int) objRAFReader.length()];
			int iRet = objRAFReader.read(byarrFileData, 0, byarrFileData.length);
			if (iRet != byarrFileData.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading pctl.dat file failed. iRet: " + iRet);
				return bWritePCSettings;
			}
			// Closed as soon as the data is in memory; the second close in finally has no effect
			// on an already closed file.
			objRAFReader.close();
			// Each count is cast to short, turned into two bytes and encrypted on its own before
			// being placed in the file copy.
			byte[] byarrTemp = Converter.ShortToByteArray((short) objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt);
			if (null == byarrTemp) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Converting allowed web categories count from short to byte array failed. byarrTemp: " + byarrTemp);
				return bWritePCSettings;
			}
			byte[] byarrCategoriesCountArr = QHEncDec.EncryptBuffer(byarrTemp, 167);
			// 169 is 88 header bytes plus the 10-byte block plus offset 71 inside the 254-byte
			// block; blocked and hidden follow at 171 and 173.
			System.arraycopy(byarrCategoriesCountArr, 0, byarrFileData, 169, byarrCategoriesCountArr.length);
			byarrTemp = Converter.ShortToByteArray((short) objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt);
			if (null == byarrTemp) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Converting blocked web categories count from short to byte array failed. byarrTemp: " + byarrTemp);
				return bWritePCSettings;
			}
			byarrCategoriesCountArr = QHEncDec.EncryptBuffer(byarrTemp, 167);
			System.arraycopy(byarrCategoriesCountArr, 0, byarrFileData, 171, byarrCategoriesCountArr.length);
			byarrTemp = Converter.ShortToByteArray((short) objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt);
			if (null == byarrTemp) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Converting hidden web categories count from short to byte array failed. byarrTemp: " + byarrTemp);
				return bWritePCSettings;
			}
			byarrCategoriesCountArr = QHEncDec.EncryptBuffer(byarrTemp, 167);
			System.arraycopy(byarrCategoriesCountArr, 0, byarrFileData, 173, byarrCategoriesCountArr.length);
			// Two bytes per id: 2 allowed, 1 blocked and 0 hidden give 6 bytes for the list
			// region.
			int iSize = (objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt + objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt + objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt)
					* 2;
			// With all three counts zero nothing is written and false is returned, leaving
			// pctl.dat as it was.
			if (iSize > 0) {
				byarrCategoriesCountArr = new byte[iSize];
			} else {
				return bWritePCSettings;
			}
			int iCounter = 0;
			// Sections are laid out allowed, blocked, hidden so ReadPCSettings reads them back in
			// the same order.
			for (int iCount = 0; iCount < objWSParentalControlPerUser.m_iAllowedWebCategoriesCnt; iCount++) {
				byarrTemp = Converter.ShortToByteArray((short) objWSParentalControlPerUser.m_iarrAllowedWebCategories[iCount]);
				if (null == byarrTemp) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Converting allowed web categories ID from short to byte array failed. byarrTemp: " + byarrTemp);
					return bWritePCSettings;
				}
				System.arraycopy(byarrTemp, 0, byarrCategoriesCountArr, iCounter, 2);
				iCounter += 2;
			}
			for (int iCount = 0; iCount < objWSParentalControlPerUser.m_iBlockedWebCategoriesCnt; iCount++) {
				byarrTemp = Converter.ShortToByteArray((short) objWSParentalControlPerUser.m_iarrBlockedWebCategories[iCount]);
				if (null == byarrTemp) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Converting blocked web categories ID from short to byte array failed. byarrTemp: " + byarrTemp);
					return bWritePCSettings;
				}
				System.arraycopy(byarrTemp, 0, byarrCategoriesCountArr, iCounter, 2);
				iCounter += 2;
			}
			for (int iCount = 0; iCount < objWSParentalControlPerUser.m_iDontShowWebCategoriesCnt; iCount++) {
				byarrTemp = Converter.ShortToByteArray((short) objWSParentalControlPerUser.m_iarrDontShowWebCategories[iCount]);
				if (null == byarrTemp) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Converting don't show web categories ID from short to byte array failed. byarrTemp: " + byarrTemp);
					return bWritePCSettings;
				}
				System.arraycopy(byarrTemp, 0, byarrCategoriesCountArr, iCounter, 2);
				iCounter += 2;
			}
			byarrCategoriesCountArr = QHEncDec.EncryptBuffer(byarrCategoriesCountArr, 167);
			// 352 is 88 + 10 + 254, the first byte after the 254-byte block; the patched buffer
			// keeps the old file's length, so the encoded list must fit between 352 and the end of
			// the file or the copy throws and false is returned.
			System.arraycopy(byarrCategoriesCountArr, 0, byarrFileData, 352,
					byarrCategoriesCountArr.length);
			// CRC over everything after the 88-byte header, stored at header offset 84
			QHCrc32 objCrc32 = new QHCrc32();
			// The CRC covers every byte after the header; ReadPCSettings covers the two blocks
			// plus the lists, so the two agree when the lists end the file.
			int iLength = byarrFileData.length - 88;
			byte[] byarrTempCRC = new byte[iLength];
			System.arraycopy(byarrFileData, 88, byarrTempCRC, 0, iLength);
			long lCRCValue = objCrc32.GetBuffCrc32Ex(byarrTempCRC, iLength, 4294967295L);
			lCRCValue ^= 0xFFFFFFFFL;
			// The finished value is cast to int and stored as four bytes in the byte order
			// IntToByteArray uses.
			byarrTemp = Converter.IntToByteArray((int) lCRCValue);
			System.arraycopy(byarrTemp, 0, byarrFileData, 84, 4);
			// Writing to a separate file first means pctl.dat is replaced only after the new
			// content has been written and closed.
			objFOS = new FileOutputStream(szFilePath + FILE_NEW_PCTL);
			objDOS = new DataOutputStream(objFOS);
			objDOS.write(byarrFileData, 0, byarrFileData.length);
			if (null != objDOS) {
				objDOS.close();
				objDOS = null;
			}
			if (null != objFOS) {
				objFOS.close();
				objFOS = null;
			}
			try {
				// The old file is removed before the rename so new_pctl.dat can take its name.
				File objFilePCTL = new File(szFilePath + FILE_PCTL);
				if (objFilePCTL.exists()) {
					objFilePCTL.delete();
				}
				File objNewPCTLFile = new File(szFilePath + FILE_NEW_PCTL);
				File objPCTLFile = new File(szFilePath + FILE_PCTL);
				if (true == objNewPCTLFile.exists()) {
					objNewPCTLFile.renameTo(objPCTLFile);
				}
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exception occurred while performing file operations. " + exception);
				bWritePCSettings = false;
				return bWritePCSettings;
			}
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exception occurred while performing file operations. " + exception);
			return bWritePCSettings;
		} finally {
			try {
				if (null != objDOS) {
					objDOS.close();
				}
				if (null != objFOS) {
					objFOS.close();
				}
				if (null != objRAFReader) {
					objRAFReader.close();
				}
			} catch (Exception except) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while closing files. " + except);
			}
		}
		bWritePCSettings = true;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bWritePCSettings;
	}

	/**
	 * Parses wcmap.dat into a WebcatMapping: an 88-byte header, a 2-byte encrypted category count,
	 * then for each category a 604-byte encrypted record followed by its encrypted list of
	 * two-byte real category ids; returns null when a read, decryption or count check fails.
	 */
	WebcatMapping ReadWcmap(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadWcmap");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		WebcatMapping objWebcatMapping = null;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. Filepath: " + szFilePath);
			return objWebcatMapping;
		}
		FileInputStream objFIS = null;
		DataInputStream objDIS = null;
		try {
			objFIS = new FileInputStream(szFilePath + FILE_WCMAP);
			objDIS = new DataInputStream(objFIS);
			byte[] byarrHeader = new byte[88];
			int iRet = objDIS.read(byarrHeader, 0, byarrHeader.length);
			if (iRet != byarrHeader.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading header from wcmap.dat file failed. iRet: " + iRet);
				objWebcatMapping = null;
				return objWebcatMapping;
			}
			QHCrc32 objCrc32 = new QHCrc32();
			long lCRCValue = 4294967295L;
			// The CRC starts with these two bytes as stored and then chains over every record and
			// id list in file order.
			byte[] byarrLogicalCategoryCount = new byte[2];
			iRet = objDIS.read(byarrLogicalCategoryCount, 0, byarrLogicalCategoryCount.length);
			if (iRet != byarrLogicalCategoryCount.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading logical category count from wcmap.dat failed. iRet: " + iRet);
				objWebcatMapping = null;
				return objWebcatMapping;
			}
			lCRCValue = objCrc32.GetBuffCrc32Ex(byarrLogicalCategoryCount, iRet, lCRCValue);
			byarrLogicalCategoryCount = QHEncDec.DecryptBuffer(byarrLogicalCategoryCount, 167);
			objWebcatMapping = new WebcatMapping();
			objWebcatMapping.m_iCategoriesCnt = Converter.BytearrayToInt(byarrLogicalCategoryCount);
			// At least one category is required; zero or a negative count returns null.
			if (objWebcatMapping.m_iCategoriesCnt <= 0) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid logical category count.");
				objWebcatMapping = null;
				return objWebcatMapping;
			} else {
				objWebcatMapping.m_objarrWebcatMappingInfo = new WebcatMappingInfo[objWebcatMapping.m_iCategoriesCnt];
			}
			int iLocalCnt = 0;
			for (int iIndex = 0; iIndex < objWebcatMapping.m_iCategoriesCnt; iIndex++) {
				objWebcatMapping.m_objarrWebcatMappingInfo[iIndex] = new WebcatMappingInfo();
				// 604 bytes = 2-byte id + 200-byte name + 400-byte description + 2-byte real-id
				// count.
				byte[] byarrRecord = new byte[604];
				iRet = objDIS.read(byarrRecord, 0, byarrRecord.length);
				if (iRet != byarrRecord.length) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading record from wcmap.dat file failed. iRet: " + iRet);
					objWebcatMapping = null;
					return objWebcatMapping;
				}
				lCRCValue = objCrc32.GetBuffCrc32Ex(byarrRecord, iRet, lCRCValue);
				byte[] byarrDecryptedRecord = QHEncDec.DecryptBuffer(byarrRecord, 167);
				if (null == byarrDecryptedRecord) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Decrypting read record failed.");
					objWebcatMapping = null;
					return objWebcatMapping;
				}
				iLocalCnt = 0;
				byte[] byarrTemp = new byte[2];
				byarrTemp[0] = byarrDecryptedRecord[iLocalCnt];
				byarrTemp[1] = byarrDecryptedRecord[iLocalCnt + 1];
				objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iCatId = Converter.BytearrayToInt(byarrTemp);
				iLocalCnt += 2;
				// Names and descriptions are UTF-16LE, so the 200 and 400 bytes hold at most 100
				// and 200 characters before trimming.
				objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_strCategoryName = (new String(byarrDecryptedRecord, iLocalCnt, 200, "UTF-16LE")).trim();
				iLocalCnt += 200;
				objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_strDescription = (new String(byarrDecryptedRecord, iLocalCnt, 400, "UTF-16LE")).trim();
				iLocalCnt += 400;
				byarrTemp = new byte[2];
				byarrTemp[0] = byarrDecryptedRecord[iLocalCnt];
				byarrTemp[1] = byarrDecryptedRecord[iLocalCnt + 1];
				objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iRealCategoriesCnt = Converter.BytearrayToInt(byarrTemp);
				// Each category must map to at least one real id; zero or less returns null for
				// the whole map.
				if (objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iRealCategoriesCnt <= 0) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid real category count.");
					objWebcatMapping = null;
					return objWebcatMapping;
				}
				objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iarrRealCatIds = new int[objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iRealCategoriesCnt];
				// The ids follow the record directly, two bytes each: a count of 3 reads 6 more
				// bytes before the next record.
				byte[] byarrRealCatIds = new byte[objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iRealCategoriesCnt * 2];
				iRet = objDIS.read(byarrRealCatIds, 0, byarrRealCatIds.length);
				if (iRet != byarrRealCatIds.length) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading real category IDs of corresponding QH category "
							+ objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_strCategoryName + " from wcmap.dat failed. iRet: " + iRet);
					objWebcatMapping = null;
					return objWebcatMapping;
				}
				lCRCValue = objCrc32.GetBuffCrc32Ex(byarrRealCatIds, iRet, lCRCValue);
				byte[] byarrDecryptedRealCatIds = QHEncDec.DecryptBuffer(byarrRealCatIds, 167);
				iLocalCnt = 0;
				for (int iCounter = 0; iCounter < objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iRealCategoriesCnt; iCounter++) {
					byarrTemp = new byte[2];
					byarrTemp[0] = byarrDecryptedRealCatIds[iLocalCnt];
					byarrTemp[1] = byarrDecryptedRealCatIds[iLocalCnt + 1];
					objWebcatMapping.m_objarrWebcatMappingInfo[iIndex].m_iarrRealCatIds[iCounter] = Converter.BytearrayToInt(byarrTemp);
					iLocalCnt += 2;
				}
			}
			// The final CRC is passed to VerifyWSHeader with the raw header; the result is logged,
			// and the mapping built above is what the method returns.
			boolean bRet = QHFileConstants.VerifyWSHeader(byarrHeader, (lCRCValue ^ 0xFFFFFFFFL));
			if (!bRet) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Verifying header of file wcmap.dat failed.");
			}
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception in performing file operations. " + exception);
			objWebcatMapping = null;
			return objWebcatMapping;
		} finally {
			try {
				if (null != objDIS) {
					objDIS.close();
				}
				if (null != objFIS) {
					objFIS.close();
				}
			} catch (Exception except) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception in closing file. " + except);
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objWebcatMapping;
	}

	/**
	 * Builds the browsing-protection index from sigphsu.inx: reads the raw entries, groups their
	 * URL paths under one index entry per domain, drops the raw entries and returns the index
	 * sorted by domain checksum; returns null on any failure.
	 */
	BrowsingProtectionIndexEntry[] ReadBPSettings(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadBPSettings");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		BrowsingProtectionIndexEntry[] objarrBPIndexEntries = null;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. Filepath: " + szFilePath);
			return objarrBPIndexEntries;
		}
		// Adds a '/' when the path is blank or lacks one, so "/data/ws" becomes
		// "/data/ws/sigphsu.inx" and an empty path becomes "/sigphsu.inx".
		if (0 == szFilePath.trim().length() || '/' != szFilePath.charAt(szFilePath.length() - 1)) {
			szFilePath += "/";
		}
		szFilePath += FILE_BP_SETTINGS;
		WSBrowsingProtectionEntry[] BPObject = this.ReadBrowsingProtectionUrl(szFilePath);
		if ((null == BPObject) || (0 == BPObject.length)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading browsing protection url failed.");
			objarrBPIndexEntries = null;
			return objarrBPIndexEntries;
		}
		objarrBPIndexEntries = new BrowsingProtectionIndexEntry[BPObject.length];
		// The index array is sized to the raw entry count, the most domains possible; the returned
		// count is how many distinct domains were filled at its front.
		int iSizeOfBPIndexEntry = this.CreateBPIndexEntry(BPObject, objarrBPIndexEntries);
		// A zero count covers both an index with no usable entries and a failure inside
		// CreateBPIndexEntry.
		if ((0 == iSizeOfBPIndexEntry) || (null == objarrBPIndexEntries)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "CreateBPIndexEntry() method failed.");
			objarrBPIndexEntries = null;
			return objarrBPIndexEntries;
		}
		// Clearing names, signatures and slots drops this method's references to the raw entries,
		// whose data now lives in the index.
		if (null != BPObject) {
			for (int iCounter = 0; iCounter < BPObject.length; iCounter++) {
				if (null != BPObject[iCounter]) {
					BPObject[iCounter].m_strVirusName = null;
					BPObject[iCounter].m_strVirusSignature = null;
					BPObject[iCounter] = null;
				}
			}
		}
		// The sorted array has exactly iSizeOfBPIndexEntry elements, so slots past the
		// distinct-domain count are left behind here.
		objarrBPIndexEntries = this.HeapSort(objarrBPIndexEntries, iSizeOfBPIndexEntry);
		if (null == objarrBPIndexEntries) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "HeapSort() method failed.");
			objarrBPIndexEntries = null;
			return objarrBPIndexEntries;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objarrBPIndexEntries;
	}

	/**
	 * Returns a new array holding the first iSizeOfBPIndexEntry entries in descending m_lChecksum
	 * order, using a min-heap: the build phase sifts each parent down, then each extraction moves
	 * the smallest remaining entry to the end. Checksums [5, 2, 9] become heap [2, 5, 9], then [5,
	 * 9, 2], then [9, 5, 2].
	 */
	private BrowsingProtectionIndexEntry[] HeapSort(BrowsingProtectionIndexEntry[] objarrBPIndexEntries, int iSizeOfBPIndexEntry) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::HeapSort");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		if ((null == objarrBPIndexEntries) || (0 == objarrBPIndexEntries.length) || (iSizeOfBPIndexEntry <= 0)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			// Invalid input returns the given array unchanged rather than null, so the caller's
			// null check does not fire for it.
			return objarrBPIndexEntries;
		}
		// Nodes from n/2 - 1 down to 0 are parents; left counts down through them during the build
		// phase.
		int left = iSizeOfBPIndexEntry / 2;
		int right = iSizeOfBPIndexEntry;
		int father, child;
		BrowsingProtectionIndexEntry temp;
		BrowsingProtectionIndexEntry[] objarrHeapSortedBPIndexEntries = new BrowsingProtectionIndexEntry[iSizeOfBPIndexEntry];
		for (int iCounter = 0; iCounter < iSizeOfBPIndexEntry; iCounter++) {
			objarrHeapSortedBPIndexEntries[iCounter] = objarrBPIndexEntries[iCounter];
		}
		while (true) {
			// While left is above zero the loop builds the heap; once it reaches zero each pass
			// extracts the root instead.
			if (left > 0) {
				left--;
				temp = objarrHeapSortedBPIndexEntries[left];
			} else {
				right--;
				if (right == 0) {
					break;
				}
				temp = objarrHeapSortedBPIndexEntries[right];
				// The current minimum moves to the shrinking tail and the last heap element is
				// sifted down from the root, since left is 0 in this phase.
				objarrHeapSortedBPIndexEntries[right] = objarrHeapSortedBPIndexEntries[0];
			}
			father = left;
			child = (father * 2) + 1;
			while (child < right) {
				// Picks the smaller of the two children; a null child is never chosen over its
				// sibling.
				if ((child + 1 < right) && (null != objarrHeapSortedBPIndexEntries[child + 1]) && (null != objarrHeapSortedBPIndexEntries[child])
						&& (objarrHeapSortedBPIndexEntries[child + 1].m_lChecksum < objarrHeapSortedBPIndexEntries[child].m_lChecksum)) {
					child++;
				}
				// The smaller child moves up while its checksum is below the element being placed;
				// a null on either side stops the sift at the current position.
				if ((null != objarrHeapSortedBPIndexEntries[child]) && (null != temp) && (objarrHeapSortedBPIndexEntries[child].m_lChecksum < temp.m_lChecksum)) {
					objarrHeapSortedBPIndexEntries[father] = objarrHeapSortedBPIndexEntries[child];
					father = child;
					child = (father * 2) + 1;
				} else {
					break;
				}
			}
			// The element being sifted settles at the last vacated slot.
			objarrHeapSortedBPIndexEntries[father] = temp;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objarrHeapSortedBPIndexEntries;
	}

	/**
	 * Same heap sort as HeapSort, applied to phishing domain entries: returns a new array of the
	 * first iCountOfData entries in descending m_lChecksum order, or the input unchanged for empty
	 * or invalid input.
	 */
	private AntiPhishingDomainIndexEntry[] HeapSortAPDomainIndex(AntiPhishingDomainIndexEntry[] objarrAPIndexEntries, int iCountOfData) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::HeapSortAPDomainIndex");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		if ((null == objarrAPIndexEntries) || (0 == objarrAPIndexEntries.length) || (iCountOfData <= 0)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return objarrAPIndexEntries;
		}
		int left = iCountOfData / 2;
		int right = iCountOfData;
		int father, child;
		AntiPhishingDomainIndexEntry temp;
		AntiPhishingDomainIndexEntry[] objarrHeapSortedAPIndexEntries = new AntiPhishingDomainIndexEntry[iCountOfData];
		for (int iCounter = 0; iCounter < iCountOfData; iCounter++) {
			objarrHeapSortedAPIndexEntries[iCounter] = objarrAPIndexEntries[iCounter];
		}
		while (true) {
			if (left > 0) {
				left--;
				temp = objarrHeapSortedAPIndexEntries[left];
			} else {
				right--;
				if (right == 0) {
					break;
				}
				temp = objarrHeapSortedAPIndexEntries[right];
				objarrHeapSortedAPIndexEntries[right] = objarrHeapSortedAPIndexEntries[0];
			}
			father = left;
			child = (father * 2) + 1;
			while (child < right) {
				if ((child + 1 < right) && (null != objarrHeapSortedAPIndexEntries[child + 1]) && (null != objarrHeapSortedAPIndexEntries[child])
						&& (objarrHeapSortedAPIndexEntries[child + 1].m_lChecksum < objarrHeapSortedAPIndexEntries[child].m_lChecksum)) {
					child++;
				}
				if ((null != objarrHeapSortedAPIndexEntries[child]) && (null != temp) && (objarrHeapSortedAPIndexEntries[child].m_lChecksum < temp.m_lChecksum)) {
					objarrHeapSortedAPIndexEntries[father] = objarrHeapSortedAPIndexEntries[child];
					father = child;
					child = (father * 2) + 1;
				} else {
					break;
				}
			}
			objarrHeapSortedAPIndexEntries[father] = temp;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objarrHeapSortedAPIndexEntries;
	}

	/**
	 * Fills objarrBPIndexEntries with one entry per distinct domain found in the raw entries, each
	 * carrying the domain, its CRC, a domain flag and the list of paths with virus names; returns
	 * the number of distinct domains, or 0 when any URL fails to parse or any path cannot be
	 * added.
	 */
	private int CreateBPIndexEntry(WSBrowsingProtectionEntry[] objarrBrowsingProtectionEntry, BrowsingProtectionIndexEntry[] objarrBPIndexEntries) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::CreateBPIndexEntry");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		int iSizeOfBPIndexEntry = 0;
		if ((null == objarrBrowsingProtectionEntry) || (0 == objarrBrowsingProtectionEntry.length) || (null == objarrBPIndexEntries) || (0 == objarrBPIndexEntries.length)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return iSizeOfBPIndexEntry;
		}
		QHCrc32 objCrc32 = new QHCrc32();
		for (int iCounter = 0; iCounter < objarrBrowsingProtectionEntry.length; iCounter++) {
			// Every slot up to the raw entry count gets a fresh object, so the slot at the next
			// free index always exists; distinct domains are packed at the front and slots past
			// the returned count stay empty.
			objarrBPIndexEntries[iCounter] = new BrowsingProtectionIndexEntry();
			// Entries with a null or blank signature add nothing and do not advance the count.
			if ((null == objarrBrowsingProtectionEntry[iCounter].m_strVirusSignature) || (true == objarrBrowsingProtectionEntry[iCounter].m_strVirusSignature.trim().equals(""))) {
				continue;
			}
			String strDomainName = null;
			String strURLPath = null;
			String strURL = objarrBrowsingProtectionEntry[iCounter].m_strVirusSignature.trim();
			try {
				// A single unparsable URL aborts the whole build with 0, which ReadBPSettings
				// reports as failure.
				QHURL objQHURL = new QHURL(strURL);
				strDomainName = objQHURL.m_strDomainName;
				strURLPath = objQHURL.m_strURLPath;
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while separating URL into domain name and urlpath. " + exception);
				return 0;
			}

			// The domain's CRC is the sort key used by HeapSort and the first test when looking
			// for an existing entry.
			long lCRCValue = objCrc32.GetStringCrc32(strDomainName);
			// Only the filled front of the array is searched, since the count passed is the number
			// of distinct domains so far.
			int iIndexInBPIndexEntry = this.IsDomainAlreadyPresent(strDomainName, lCRCValue, objarrBPIndexEntries, iSizeOfBPIndexEntry);
			if (-1 == iIndexInBPIndexEntry) {
				// A new entry is a whole-domain entry when its path is empty or "/".
				if ((true == strURLPath.equals("")) || (true == strURLPath.equals("/"))) {
					objarrBPIndexEntries[iSizeOfBPIndexEntry].m_bIsDomain = true;
				} else {
					objarrBPIndexEntries[iSizeOfBPIndexEntry].m_bIsDomain = false;
				}
				objarrBPIndexEntries[iSizeOfBPIndexEntry].m_lChecksum = lCRCValue;
				objarrBPIndexEntries[iSizeOfBPIndexEntry].m_strDomain = strDomainName;
				if (true != this.AddURLToList(strURLPath, objarrBrowsingProtectionEntry[iCounter].m_strVirusName, objarrBPIndexEntries, iSizeOfBPIndexEntry)) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "AddURLToList() method failed.");
					return 0;
				}
				iSizeOfBPIndexEntry++;
			} else {
				// A repeated domain adds its path to the existing entry's list instead of taking a
				// new slot.
				if (true != this.AddURLToList(strURLPath, objarrBrowsingProtectionEntry[iCounter].m_strVirusName, objarrBPIndexEntries, iIndexInBPIndexEntry)) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "AddURLToList() method failed.");
					return 0;
				}
				// Once any URL for a domain has an empty or root path the entry stays flagged as a
				// domain; later paths never clear it.
				if ((true == strURLPath.equals("")) || (true == strURLPath.equals("/"))) {
					if (true != objarrBPIndexEntries[iIndexInBPIndexEntry].m_bIsDomain) {
						objarrBPIndexEntries[iIndexInBPIndexEntry].m_bIsDomain = true;
					}
				}
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return iSizeOfBPIndexEntry;
	}

	/**
	 * Groups the parsed phishing URLs by domain into objarrAPIndexEntries the same way
	 * CreateBPIndexEntry does, with each entry's domain flag taken from the list element; returns
	 * the number of distinct domains, or 0 when a path cannot be added.
	 */
	private int CreateAPIndexEntry(LinkedList<WSAntiPhishingUrlEntry> objLinkedListAPURLMasterList, AntiPhishingDomainIndexEntry[] objarrAPIndexEntries) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "PrepareAPChecksumAndURLMasterList");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		int iCountOfData = 0;
		if ((null == objLinkedListAPURLMasterList) || (0 == objLinkedListAPURLMasterList.size()) || (null == objarrAPIndexEntries) || (0 == objarrAPIndexEntries.length)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return iCountOfData;
		}
		QHCrc32 objQHCrc32 = new QHCrc32();
		Iterator<WSAntiPhishingUrlEntry> objIterator = objLinkedListAPURLMasterList.iterator();
		WSAntiPhishingUrlEntry objAntiPhishingUrlEntry = null;
		// Domain and path keep the previous entry's value when an entry has none
		String szDomainName = null;
		String szURLPath = null;
		long lChecksumOfDomain = 0;
		while (objIterator.hasNext()) {
			objAntiPhishingUrlEntry = objIterator.next();
			// A fresh object is always placed at the next free slot; for a repeated domain it is
			// left unfilled and replaced on the next pass.
			objarrAPIndexEntries[iCountOfData] = new AntiPhishingDomainIndexEntry();
			if (null != objAntiPhishingUrlEntry.m_strURLPath) {
				szURLPath = objAntiPhishingUrlEntry.m_strURLPath;
			}
			if (null != objAntiPhishingUrlEntry.m_strDomainName) {
				szDomainName = objAntiPhishingUrlEntry.m_strDomainName;
			}
			// The CRC of the domain is both the sort key and the fast first check when searching
			// for an existing entry.
			lChecksumOfDomain = objQHCrc32.GetStringCrc32(szDomainName);
			int iCountOfIndexEntries = this.IsAPDomainChecksumEntryPresent(szDomainName, lChecksumOfDomain, objarrAPIndexEntries, iCountOfData);
			if (-1 == iCountOfIndexEntries) {
				objarrAPIndexEntries[iCountOfData].m_bIsDomain = objAntiPhishingUrlEntry.m_bIsDomain;
				objarrAPIndexEntries[iCountOfData].m_strDomain = szDomainName;
				objarrAPIndexEntries[iCountOfData].m_lChecksum = lChecksumOfDomain;
				if (true != this.AddPhishingURLToList(szURLPath, objarrAPIndexEntries, iCountOfData)) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "AddPhishingURLToList() method failed.");
					return 0;
				}
				iCountOfData++;
			} else {
				// Any list element flagged as a whole domain sets the flag on its domain's entry;
				// it is never cleared afterwards.
				if (true == objAntiPhishingUrlEntry.m_bIsDomain) {
					objarrAPIndexEntries[iCountOfIndexEntries].m_bIsDomain = true;
				}
				if (true != this.AddPhishingURLToList(szURLPath, objarrAPIndexEntries, iCountOfIndexEntries)) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "AddPhishingURLToList() method failed.");
					return 0;
				}
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return iCountOfData;
	}

	/**
	 * Appends a node holding the trimmed path and virus name to the path list of the entry at
	 * iIndexInBPIndexEntry, creating that list on first use; returns false for bad input or when
	 * node creation fails.
	 */
	private boolean AddURLToList(String strURLPath, String strVirusName, BrowsingProtectionIndexEntry[] objarrBPIndexEntries, int iIndexInBPIndexEntry) {
		boolean bAddURL = false;
		// The index must fall inside the array; callers pass either the next free slot or an index
		// found by IsDomainAlreadyPresent.
		if ((null == strURLPath) || (null == objarrBPIndexEntries) || (0 == objarrBPIndexEntries.length) || (iIndexInBPIndexEntry >= objarrBPIndexEntries.length)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return bAddURL;
		}
		BrowsingProtectionPartialUrlList objBPPartialList = this.CreatePartialURLNode(strURLPath, strVirusName);
		if (null == objBPPartialList) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "CreatePartialURLNode() method failed.");
			return bAddURL;
		}
		// The path list is created lazily, so an entry only gets one once its first path is added;
		// nodes keep the order in which raw entries were read.
		if ((null == objarrBPIndexEntries[iIndexInBPIndexEntry]) || (null == objarrBPIndexEntries[iIndexInBPIndexEntry].m_objBPPartialUrlList)) {
			objarrBPIndexEntries[iIndexInBPIndexEntry].m_objBPPartialUrlList = new LinkedList<BrowsingProtectionPartialUrlList>();
			objarrBPIndexEntries[iIndexInBPIndexEntry].m_objBPPartialUrlList.add(objBPPartialList);
		} else {
			objarrBPIndexEntries[iIndexInBPIndexEntry].m_objBPPartialUrlList.add(objBPPartialList);
		}
		bAddURL = true;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bAddURL;
	}

	/**
	 * Appends a node holding the trimmed path to the phishing entry at iCountOfIndexEntries,
	 * creating the list on first use; returns false for bad input or when the node cannot be made.
	 */
	private boolean AddPhishingURLToList(String szURLPath, AntiPhishingDomainIndexEntry[] objarrAPIndexEntries, int iCountOfIndexEntries) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::AddPhishingURLToList");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bAddPhishingURLToList = false;
		if ((null == szURLPath) || (null == objarrAPIndexEntries) || (0 == objarrAPIndexEntries.length) || (iCountOfIndexEntries >= objarrAPIndexEntries.length)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameters.");
			return bAddPhishingURLToList;
		}
		AntiPhishingPartialUrlList objAPPartialUrlList = this.CreatePhishingPartialURLNode(szURLPath);
		if (null == objAPPartialUrlList) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "CreatePhishingPartialURLNode() method failed.");
		} else {
			if ((null == objarrAPIndexEntries[iCountOfIndexEntries]) || (null == objarrAPIndexEntries[iCountOfIndexEntries].m_objAPPartialUrlList)) {
				objarrAPIndexEntries[iCountOfIndexEntries].m_objAPPartialUrlList = new LinkedList<AntiPhishingPartialUrlList>();
				objarrAPIndexEntries[iCountOfIndexEntries].m_objAPPartialUrlList.add(objAPPartialUrlList);
			} else {
				objarrAPIndexEntries[iCountOfIndexEntries].m_objAPPartialUrlList.add(objAPPartialUrlList);
			}
			bAddPhishingURLToList = true;
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		}
		return bAddPhishingURLToList;
	}

	/**
	 * Builds a path node with its virus name, stripping one trailing '/' from any path longer than
	 * one character; returns null when either argument is null, which makes AddURLToList and in
	 * turn CreateBPIndexEntry fail.
	 */
	private BrowsingProtectionPartialUrlList CreatePartialURLNode(String strURLPath, String strVirusName) {
		BrowsingProtectionPartialUrlList objBPPartialList = null;
		if ((null == strURLPath) || (null == strVirusName)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter in CreatePartialURLNode.");
			return objBPPartialList;
		}
		objBPPartialList = new BrowsingProtectionPartialUrlList();
		try {
			// "/a/b/" becomes "/a/b" while "/" stays "/", so a root path keeps its slash; only one
			// trailing slash is removed, so "/a//" becomes "/a/".
			if ((1 < strURLPath.length()) && ('/' == strURLPath.charAt(strURLPath.length() - 1))) {
				strURLPath = strURLPath.substring(0, strURLPath.length() - 1);
			}
		} catch (IndexOutOfBoundsException indexOutOfBoundsException) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "IndexOutOfBoundsException occurred by string operation. " + indexOutOfBoundsException);
			objBPPartialList = null;
			return objBPPartialList;
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred. " + exception);
			objBPPartialList = null;
			return objBPPartialList;
		}
		objBPPartialList.m_strURLPath = strURLPath;
		objBPPartialList.m_strVirusName = strVirusName;
		return objBPPartialList;
	}

	/**
	 * Builds a phishing path node with the same one-slash trimming as CreatePartialURLNode;
	 * returns null only for a null path.
	 */
	private AntiPhishingPartialUrlList CreatePhishingPartialURLNode(String szURLPath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::CreatePhishingPartialURLNode");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		AntiPhishingPartialUrlList objPhishingPartialUrlList = null;
		if (null == szURLPath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return objPhishingPartialUrlList;
		}
		objPhishingPartialUrlList = new AntiPhishingPartialUrlList();
		try {
			if ((1 < szURLPath.length()) && ('/' == szURLPath.charAt(szURLPath.length() - 1))) {
				szURLPath = szURLPath.substring(0, szURLPath.length() - 1);
			}
		} catch (IndexOutOfBoundsException indexOutOfBoundsException) {
			LogHelper.log("WEBSEC", 1,
					CLASS_LOG_TAG + "IndexOutOfBoundsException occurred by string operation. " + indexOutOfBoundsException);
			objPhishingPartialUrlList = null;
			return objPhishingPartialUrlList;
		}
		objPhishingPartialUrlList.m_strURLPath = szURLPath;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objPhishingPartialUrlList;
	}

	/**
	 * Returns the index of the entry among the first iSizeOfBPIndexEntry whose checksum and domain
	 * both match, or -1 when none does.
	 */
	private int IsDomainAlreadyPresent(String strDomainName, long lCRCValue, BrowsingProtectionIndexEntry[] objarrBPIndexEntries, int iSizeOfBPIndexEntry) {
		int iDomainPresent = -1;
		// With no entries filled yet the result is -1, so the first usable raw entry always
		// creates a new index entry.
		if ((null == strDomainName) || (null == objarrBPIndexEntries) || (0 == objarrBPIndexEntries.length) || (0 == iSizeOfBPIndexEntry)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter in IsDomainAlreadyPresent.");
			return iDomainPresent;
		}
		/*
		 * This loop is used to check for domain match. Collision is possible
		 * (very very rare case) because CRC algorithm is being used to
		 * calculate the hash/checksum.
		 */
		for (int i = (iSizeOfBPIndexEntry - 1); i >= 0; i--) {
			// The scan runs from the most recently added entry backwards; the cheap checksum test
			// comes first and the string comparison settles equal checksums from different
			// domains.
			if (null != objarrBPIndexEntries[i]) {
				/* Match checksum */
				if ((lCRCValue == objarrBPIndexEntries[i].m_lChecksum) && (null != objarrBPIndexEntries[i].m_strDomain)) {
					/* Match domain name */
					if (true == strDomainName.equals(objarrBPIndexEntries[i].m_strDomain)) {
						iDomainPresent = i;
						break;
					}
				}
			}
		}
		return iDomainPresent;
	}

	/**
	 * Same lookup as IsDomainAlreadyPresent for phishing entries: the index of the newest entry
	 * among the first iCountOfIndexEntries whose checksum and domain both match, or -1.
	 */
	private int IsAPDomainChecksumEntryPresent(String szDomainName, long lChecksumOfDomain, AntiPhishingDomainIndexEntry[] objarrAPIndexEntries, int iCountOfIndexEntries) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::IsAPDomainChecksumEntryPresent");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		int iIndexOfMatchedChecksum = -1;
		if ((null == szDomainName) || (null == objarrAPIndexEntries) || (0 == objarrAPIndexEntries.length) || (0 == iCountOfIndexEntries)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return iIndexOfMatchedChecksum;
		}
		/*
		 * This loop is used to check for domain match. Collision is possible
		 * (very very rare case) because CRC algorithm is being used to
		 * calculate the hash/checksum.
		 */
		for (int iCounter = (iCountOfIndexEntries - 1); iCounter >= 0; iCounter--) {
			if ((null == objarrAPIndexEntries[iCounter]) || (lChecksumOfDomain != objarrAPIndexEntries[iCounter].m_lChecksum) || (null == objarrAPIndexEntries[iCounter].m_strDomain)) {
				continue;
			}
			if (true != szDomainName.equals(objarrAPIndexEntries[iCounter].m_strDomain)) {
				continue;
			}
			iIndexOfMatchedChecksum = iCounter;
			break;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return iIndexOfMatchedChecksum;
	}

	/**
	 * Parses sigphsu.inx into raw entries: an 8-byte header holding a checksum and a record count,
	 * then 252-byte records each decoded into a virus name and a URL; returns null when the count
	 * is not positive, a read fails or the computed checksum differs from the stored one.
	 */
	private WSBrowsingProtectionEntry[] ReadBrowsingProtectionUrl(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadBrowsingProtectionUrl");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		WSBrowsingProtectionEntry[] objarrBrowsingProtectionEntry = null;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. FilePath: " + szFilePath);
			return objarrBrowsingProtectionEntry;
		}
		FileInputStream objFIS = null;
		DataInputStream objDIS = null;
		try {
			objFIS = new FileInputStream(szFilePath);
			objDIS = new DataInputStream(objFIS);
			byte[] byarrHeader = new byte[8];
			int iRet = objDIS.read(byarrHeader, 0, byarrHeader.length);
			if (iRet != byarrHeader.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading header from sigphsu.inx file failed. iRet: " + iRet);
				objarrBrowsingProtectionEntry = null;
				return objarrBrowsingProtectionEntry;
			}
			// Header bytes 0 to 3 hold the expected checksum and bytes 4 to 7 the record count,
			// each converted by BytearrayToLong.
			long lChecksumRead = Converter.BytearrayToLong(new byte[] { byarrHeader[0], byarrHeader[1],
					byarrHeader[2], byarrHeader[3] });
			long lURLCount = Converter.BytearrayToLong(new byte[] { byarrHeader[4], byarrHeader[5],
					byarrHeader[6], byarrHeader[7] });
			if (0 >= lURLCount) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Converting URL count to long failed. Record Count: " + lURLCount);
				objarrBrowsingProtectionEntry = null;
				return objarrBrowsingProtectionEntry;
			} else {
				// One slot per declared record; more records in the file than declared make the
				// store throw, which the catch turns into null.
				objarrBrowsingProtectionEntry = new WSBrowsingProtectionEntry[(int) lURLCount];
			}
			int iCountOfEntries = 0;
			long lChecksumCalculated = 0;
			do {
				int iOffset = 0;
				// Up to 10 records of 252 bytes: 50-byte virus name, 200-byte URL
				byte[] byarrRecords = new byte[2520];
				// Reads up to ten records at a time; a read ending mid-record parses only the
				// whole records it holds.
				int iBytesRead = objDIS.read(byarrRecords, 0, byarrRecords.length);
				if (-1 == iBytesRead) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "End of file. iBytesread: " + iBytesRead);
					break;
				}
				int iCount = iBytesRead / 252;
				for (int iIndex = 0; iIndex < iCount; iIndex++) {
					objarrBrowsingProtectionEntry[iCountOfEntries] = new WSBrowsingProtectionEntry();
					// Virus name bytes are stored shifted up by 0x3C
					for (int iCounter = iOffset; iCounter < (iOffset + 50); iCounter++) {
						// Decoding stops at the first zero byte, so padding after the name is left
						// as zero.
						if (0 == byarrRecords[iCounter]) {
							break;
						}
						byarrRecords[iCounter] = (byte) (byarrRecords[iCounter] - 0x3C);
					}
					// The 50-byte name is decoded with the platform default charset and trimmed,
					// which also removes the zero padding.
					objarrBrowsingProtectionEntry[iCountOfEntries].m_strVirusName = (new String(byarrRecords, iOffset, 50)).trim();
					// Checksum is the sum of the still-encoded URL bytes
					for (int iCounter = (iOffset + 50); iCounter < (iOffset + 50
							+ 200); iCounter++) {
						// This sum must run before the URL bytes are decoded below, because
						// decoding rewrites the same buffer in place; all 200 URL bytes count,
						// padding included, and the total runs across every record in the file.
						lChecksumCalculated += Converter.BytearrayToLong(new byte[] { byarrRecords[iCounter] });
					}
					// URL bytes are stored shifted up by 0x03
					for (int iCounter = (iOffset + 50); iCounter < (iOffset + 50 + 200); iCounter++) {
						if (0 == byarrRecords[iCounter]) {
							break;
						}
						byarrRecords[iCounter] = (byte) (byarrRecords[iCounter] - 0x03);
					}
					// The decoded 200-byte URL is stored trimmed in m_strVirusSignature, the field
					// CreateBPIndexEntry later parses into domain and path.
					objarrBrowsingProtectionEntry[iCountOfEntries].m_strVirusSignature = (new String(byarrRecords, (iOffset + 50),
							200)).trim();
					iCountOfEntries++;
					iOffset += 252;
				}
			} while (iCountOfEntries < lURLCount);
			// The stored checksum is compared once, after all records have been read.
			if (lChecksumCalculated != lChecksumRead) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Calculated checksum is not matching with read checksum. Read checksum: " + lChecksumRead
						+ ", Calculated checksum: " + lChecksumCalculated);
				objarrBrowsingProtectionEntry = null;
				return objarrBrowsingProtectionEntry;
			}
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exception occurred while performing file operations. " + exception);
			objarrBrowsingProtectionEntry = null;
			return objarrBrowsingProtectionEntry;
		} finally {
			try {
				if (null != objDIS) {
					objDIS.close();
				}
				if (null != objFIS) {
					objFIS.close();
				}
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while closing file. " + exception);
				objarrBrowsingProtectionEntry = null;
				return objarrBrowsingProtectionEntry;
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objarrBrowsingProtectionEntry;
	}

	/**
	 * Builds the phishing index from apshdata.dat: checks the nibble-swapped header's signature,
	 * reads the declared number of 528-byte records, splits each URL into domain and path, groups
	 * them by domain and returns the entries sorted by domain checksum; returns null on any
	 * failure.
	 */
	AntiPhishingDomainIndexEntry[] ReadAPSettings(String szFilePath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::ReadAPSettings");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		AntiPhishingDomainIndexEntry[] objarrAPIndexEntries = null;
		if (null == szFilePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. FilePath: " + szFilePath);
			return objarrAPIndexEntries;
		}
		String szFullFilePath = szFilePath;
		// Adds a '/' when the path is empty or lacks one; unlike ReadBPSettings the test is on the
		// untrimmed path.
		if (0 == szFilePath.length() || ('/' != szFilePath.charAt(szFilePath.length() - 1))) {
			szFullFilePath += "/";
		}
		szFullFilePath += FILE_APSH_SETTING;
		FileInputStream objFIS = null;
		DataInputStream objDIS = null;
		LinkedList<WSAntiPhishingUrlEntry> objLinkedListAPURLMasterList = null;
		try {
			objFIS = new FileInputStream(szFullFilePath);
			objDIS = new DataInputStream(objFIS);
			byte[] byarrHeader = new byte[20];
			int iBytesRead = objDIS.read(byarrHeader, 0, byarrHeader.length);
			if (iBytesRead != byarrHeader.length) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading header of file apshdata.dat failed. iRet: " + iBytesRead);
				objarrAPIndexEntries = null;
				return objarrAPIndexEntries;
			}
			// APDBDecrypt works in place, so byarrHeader itself now holds the decoded bytes.
			byte[] byarrDecryptedHeader = this.APDBDecrypt(byarrHeader);
			if (null == byarrDecryptedHeader) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "APDBDecrypt() method failed to decrypt header of file apshdata.dat.");
				objarrAPIndexEntries = null;
				return objarrAPIndexEntries;
			}
			byte[] byarrPhishingSignature = new byte[4];
			System.arraycopy(byarrDecryptedHeader, 0, byarrPhishingSignature, 0, byarrPhishingSignature.length);
			if (true != this.APDBVerifySignature(byarrPhishingSignature)) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "APDBVerifySignature() method failed.");
				objarrAPIndexEntries = null;
				return objarrAPIndexEntries;
			}
			byte[] byarrNoOfItems = new byte[4];
			// Bytes 4 to 7 of the decoded header hold the record count; the remaining 12 header
			// bytes are not read.
			System.arraycopy(byarrDecryptedHeader, 4, byarrNoOfItems, 0, byarrNoOfItems.length);
			long lCountOfItems = Converter.BytearrayToLong(byarrNoOfItems);
			if (0 >= lCountOfItems) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Conversion of count of items to int failed. NoOfItems: " + lCountOfItems);
				objarrAPIndexEntries = null;
				return objarrAPIndexEntries;
			}
			objLinkedListAPURLMasterList = new LinkedList<WSAntiPhishingUrlEntry>();
			int iCountOfEntries = 0;
			do {
				int iOffset = 0;
				// Up to 10 records of 528 bytes, the URL in the first 256
				byte[] byarrPhishingURLRecords = new byte[5280];
				iBytesRead = objDIS.read(byarrPhishingURLRecords, 0, byarrPhishingURLRecords.length);
				if (-1 == iBytesRead) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Reading records of PHISHINGURL struct failed or end of file is reached. iBytesread: " + iBytesRead);
					break;
				}
				// The whole buffer is nibble-swapped, including any bytes past the end of the
				// read, which are left at zero and swap to zero.
				byte[] byarrDecryptedPhishingURLRecords = this.APDBDecrypt(byarrPhishingURLRecords);
				if (null == byarrDecryptedPhishingURLRecords) {
					LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "APDBDecrypt() method failed to decrypt records of type PHISHINGURL struct.");
					objarrAPIndexEntries = null;
					return objarrAPIndexEntries;
				}
				int iCount = iBytesRead / 528;
				for (int iIndex = 0; iIndex < iCount; iIndex++) {
					// The URL is decoded with the platform default charset and trimmed, which
					// strips its zero padding.
					String szURL = (new String(byarrDecryptedPhishingURLRecords, iOffset, 256)).trim();
					// URLs that fail to parse are left out of the list but still count toward the
					// declared total.
					WSAntiPhishingUrlEntry objAPUrlEntry = this.SeparateUrl(szURL);
					if (null != objAPUrlEntry) {
						objLinkedListAPURLMasterList.add(objAPUrlEntry);
					}
					iOffset += 528;
					iCountOfEntries++;
				}
			} while (iCountOfEntries < lCountOfItems);
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while performing file operations. " + exception);
			objarrAPIndexEntries = null;
			return objarrAPIndexEntries;
		} finally {
			try {
				if (null != objDIS) {
					objDIS.close();
				}
				if (null != objFIS) {
					objFIS.close();
				}
			} catch (Exception exception) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while closing file. " + exception);
				objarrAPIndexEntries = null;
				return objarrAPIndexEntries;
			}
		}
		// Sized to the number of parsed URLs, the most distinct domains possible.
		objarrAPIndexEntries = new AntiPhishingDomainIndexEntry[objLinkedListAPURLMasterList.size()];
		int iCountOfDomainChecksum = this.CreateAPIndexEntry(objLinkedListAPURLMasterList, objarrAPIndexEntries);
		if ((0 == iCountOfDomainChecksum) || (null == objarrAPIndexEntries)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "CreateAPIndexEntry() method failed.");
			objarrAPIndexEntries = null;
			return objarrAPIndexEntries;
		}
		// Returns a new array holding only the distinct-domain entries, in descending checksum
		// order.
		objarrAPIndexEntries = this.HeapSortAPDomainIndex(objarrAPIndexEntries, iCountOfDomainChecksum);
		if (null == objarrAPIndexEntries) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "HeapSortAPDomainIndex() method failed.");
			objarrAPIndexEntries = null;
			return objarrAPIndexEntries;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return objarrAPIndexEntries;
	}

	/**
	 * Swaps the high and low 4 bits of every byte in the given array itself and returns that same
	 * array, so the input is changed; applying it twice restores the original bytes.
	 */
	private byte[] APDBDecrypt(byte barrEncryptedData[]) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::APDBDecrypt");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		byte[] byarrDecryptedData = null;
		if (null == barrEncryptedData) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter.");
			return byarrDecryptedData;
		}
		byarrDecryptedData = barrEncryptedData;
		byte temp;
		// Swap the high and low nibbles of each byte, in place
		for (int iCount = 0; iCount < byarrDecryptedData.length; iCount++) {
			// Masking with 0xF0 before the shift keeps sign extension out of a negative byte: 0xF1
			// gives 0x0F here and ends as 0x1F, while 0x5A ends as 0xA5.
			temp = (byte) ((byarrDecryptedData[iCount] & 0xF0) >> 4);
			byarrDecryptedData[iCount] = (byte) (byarrDecryptedData[iCount] << 4);
			byarrDecryptedData[iCount] = (byte) (byarrDecryptedData[iCount] | temp);
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return byarrDecryptedData;
	}

	/**
	 * Checks the first four decoded header bytes against four fixed values, logging at the first
	 * byte that differs and returning true only when all four match.
	 */
	private boolean APDBVerifySignature(byte barrSignature[]) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "WSUtil::APDBVerifySignature");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry.");
		boolean bVerified = false;
		if ((null == barrSignature) || (4 != barrSignature.length)) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
			return true;
		}
		if (barrSignature[0] != 0x51) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid signature.");
		} else if (barrSignature[1] != 0x48) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid signature.");
		} else if (barrSignature[2] != 0x41) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid signature.");
		} else if (barrSignature[3] != 0x50) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid signature.");
		} else {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
			bVerified = true;
		}
		return bVerified;
	}

	/**
	 * Splits a phishing URL with QHURL into domain and path and flags it as a whole domain when
	 * the path has at most one character, such as "" or "/"; returns null when the URL is null or
	 * parsing throws.
	 */
	private WSAntiPhishingUrlEntry SeparateUrl(String szURL) {
		WSAntiPhishingUrlEntry objAntiPhishingUrlEntry = null;
		if (null == szURL) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Invalid input parameter. URL: " + szURL);
			return objAntiPhishingUrlEntry;
		}
		objAntiPhishingUrlEntry = new WSAntiPhishingUrlEntry();
		try {
			QHURL objQHUrl = new QHURL(szURL);
			objAntiPhishingUrlEntry.m_strDomainName = objQHUrl.m_strDomainName;
			objAntiPhishingUrlEntry.m_strURLPath = objQHUrl.m_strURLPath;
			// Any exception here, including a null path from QHURL, is caught below and turns the
			// result into null.
			if (1 < objAntiPhishingUrlEntry.m_strURLPath.length()) {
				objAntiPhishingUrlEntry.m_bIsDomain = false;
			} else {
				objAntiPhishingUrlEntry.m_bIsDomain = true;
			}
		} catch (Exception exception) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception occurred while separating URL. " + exception);
			objAntiPhishingUrlEntry = null;
		}
		return objAntiPhishingUrlEntry;
	}
}
