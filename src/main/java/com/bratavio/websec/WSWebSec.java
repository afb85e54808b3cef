package com.bratavio.websec;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class WSWebSec
{
	private static final int ANTIPHISING_CATEGORY = 3;
	private static final char FORWARD_SLASH_STR = '/';
	private static final int MALICIOUS_CATEGORY = 2;
	static public String ucAlternateServerBin,ucAlternateServer;
	private static final String CLASS_LOG_TAG = "WSWebSec : ";

	/**
	 * This variable will indicate the current status of web security
	 * initialization
	 */
	int m_iInitStatus = 2;

	/**
	 * All data files path will be stored in this string. This path will be
	 * provided by user in Init call
	 */
	String m_strModulePath = null;

	/**
	 * This index of URLs will keep Web categories name and its ID and flag that
	 * representing the category should be allowed or blocked Note: Categories
	 * which are not blocked completely will have this flag as allowed. i.e.
	 * this will be allowed even if category have some malicious elements
	 */
	WSCategory[] m_objarrWSCategories = null;

	boolean m_startTimerValueFlag = true;
	/**
	 * User whitelist URLs. URLs will be added in this arraylist for browsing
	 * protection.If URLs count exceeds 50 then list will be
	 * added in circular manner
	 */
	private ArrayList<String> m_alBPUserWLUrls = null;

	/**
	 * Index for browsing protection whitelist array list. Index will be used
	 * for adding URLs in array list in circular manner
	 */
	private int m_iBPUserWLIndex = 0;

	/**
	 * Website list(Domains/URLs) which are explicitly restricted by the user
	 */
	QHURL[] m_objarrWSRestrictedWebsites = null;
	private String[] m_strarrWSRestrictedWebsites = null;

	/**
	 * Website list(Domains/URLs) which are explicitly allowed by the user.
	 * These websites are exceptions to the category restriction.
	 */
	QHURL[] m_objarrWSExcludedWebsites = null;

	private String[] m_strarrWSExcludedWebsites = null;

	/**
	 * Class object of WSError class
	 */
	private WSError m_objWSError = null;

	/**
	 * Feature flags of the web security module.
	 */
	private boolean m_bBrowsingProtection;

	private boolean m_bPhishingProtection;

	private boolean m_bRestrictCategory;

	private boolean m_bRestrictWebsites;

	WSUtil m_objWSUtil = null;

	WebCat m_objWebCat = null;

	WSWhiteList m_objQHWSWhiteList = null;

	WSWhiteList m_objBPWSWhiteList = null;

	private Context m_objContext = null;

	boolean m_bInitFlag = false;

	// URLFilter Member variables
	// Browsing Protection

	BrowsingProtectionIndexEntry[] m_objarrBrowsingProtectionIndexEntry = null;

	AntiPhishingDomainIndexEntry[] m_objarrAntiPhishingDomainIndexEntry = null;

	/**
	 * This is a thread object. This will be used for initialization of
	 * web security. This will ensure that only one thread should work on
	 * initialization process. Instance of following class thread(WSInitThread)
	 * will be assigned to it and it will be started immediately.
	 */
	private Thread m_objWSInitThread = null;

	/**
	 * This method is a constructor of class WSWebSec Its member variables
	 * provide the supporting data required by each thread function
	 * 
	 * @param : objContext
	 * 
	 */
	public WSWebSec(Context objContext)
	{
		m_objContext = objContext;

		m_objWebCat = new WebCat(m_objContext);
	}

	/**
	 * This function will call WSInitThread class and initialize all the
	 * parameters required for web security. First of all call to this function
	 * will create thread, signals it to start and returns immediately. Other
	 * function will wait/check for whether the initialization of the web
	 * security is over.
	 * 
	 * @param : strModulePath
	 *            : Directory path. All data files should be here.
	 * @param : bBrowsingProtection
	 *            : true->Browsing Protection is ON, false->OFF
	 * @param : bPhishingProtection
	 *            : true->Phishing Protection is ON, false->OFF
	 * @param : bRestrictCategory
	 *            : true->Category Restriction is ON, false->OFF
	 * @param : bRestrictWebsites
	 *            : true->Restrict Websites is ON, false->OFF
	 * @param : strRestrictedWebsites
	 *            : List of URLs.
	 *            <p>
	 *            URLs which will be restricted by QH(Parental Control).
	 *            Generally added by user
	 *            </p>
	 * @param : strExcludeWebsites
	 *            : List of URLs.
	 *            <p>
	 *            Websites to be excluded. All URLs in this list will be
	 *            considered to be safe.
	 *            </p>
	 * @param : objWSError
	 *            : enum as type of error.
	 * @return boolean : true->On successful execution, false->Otherwise
	 */
	public boolean WSInitWebSecurity(String strModulePath,
			boolean bBrowsingProtection, boolean bPhishingProtection,
			boolean bRestrictCategory, boolean bRestrictWebsites,
			String[] strRestrictedWebsites, String[] strExcludeWebsites,
			WSError objWSError, boolean startTimerValueFlag,
			String strAlternateServerBin, String strAlternateServer) {
		ucAlternateServerBin = strAlternateServerBin;
		ucAlternateServer = strAlternateServer;
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ " Entry WSInitWebSecurity");
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "strModulePath="
				+ strModulePath + "\nbBrowsingProtection="
				+ bBrowsingProtection + "\nbPhishingProtection"
				+ bPhishingProtection + "\nbRestrictCategory="
				+ bRestrictCategory + "\nstrRestrictedWebsites="
				+ strRestrictedWebsites + "\nstrExcludeWebsites="
				+ strExcludeWebsites + "\nstartTimerValueFlag="
				+ startTimerValueFlag + "\n strAlternateServerBin="
				+ strAlternateServerBin + "\n strAlternateServer="
				+ strAlternateServer);

		if (null == objWSError) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter objWSError.");
			if (true == m_bInitFlag) {
				m_iInitStatus = 5;
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Web sec is already initialized.");
			}
			return false;
		}
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "Initialization thread status=" + m_objWSInitThread);
		/**
		 * If m_bInitFlag is true then web security is already initialized
		 */
		if (true == m_bInitFlag) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Initialization is already done.");
			objWSError.iErrorCode = 5;
			m_iInitStatus = 5;
			return false;
		}

		if (null != m_objWSInitThread)
		// If m_objWSInitThread is set then thread is present
		{
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Initialization is not yet done.");
			if (true == m_objWSInitThread.isAlive()
					|| Thread.State.TERMINATED != m_objWSInitThread.getState()) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Initialization task is going on.");
				// Set web security error
				objWSError.iErrorCode = 4;
				m_iInitStatus = 4;
				return false;
			}
		}
		// No init done
		// Initialize the initialization status to In progress
		m_iInitStatus = 4;
		m_bInitFlag = false;
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "set init false in WSInitWebSecurity");

		// Checking if Module Path is initialized
		if (null == strModulePath) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter strModulePath.");
			// Set web security error
			objWSError.iErrorCode = 0;

			m_iInitStatus = 3;
			return false;
		}
		// Initialize the Error message to No error
		objWSError.iErrorCode = 1;
		// Copy Module path. Every file path and library path can be derived
		// from this
		// path.
		m_strModulePath = strModulePath;

		if (0 != strModulePath.length()
				&& FORWARD_SLASH_STR != strModulePath
						.charAt(strModulePath.length() - 1)) {
			m_strModulePath = m_strModulePath
					.concat("/");
		}
		m_bBrowsingProtection = bBrowsingProtection;
		m_bPhishingProtection = bPhishingProtection;
		m_bRestrictCategory = bRestrictCategory;
		m_bRestrictWebsites = bRestrictWebsites;
		m_startTimerValueFlag = startTimerValueFlag;

		// Copy array of strings into local string array
		if (null != strRestrictedWebsites && 0 != strRestrictedWebsites.length) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "strRestrictedWebsites before copying="
					+ strRestrictedWebsites.toString() + "\nits length"
					+ strRestrictedWebsites.length);
			m_strarrWSRestrictedWebsites = new String[strRestrictedWebsites.length];
			try {
				System.arraycopy(strRestrictedWebsites, 0,
						m_strarrWSRestrictedWebsites, 0,
						strRestrictedWebsites.length);
			} catch (Exception e) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Copying restricted websites list failed.");
				// Set web security error
				objWSError.iErrorCode = 0;
				m_iInitStatus = 3;
				return false;
			}
		}

		if (null == m_strarrWSRestrictedWebsites) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "In Init Restricted websites:"
					+ m_strarrWSRestrictedWebsites);

		}

		// Testing code
		try {
			for (int count = 0; count < m_strarrWSRestrictedWebsites.length; count++) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ "restricted categories="
						+ m_strarrWSRestrictedWebsites[count]);
			}
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception: " + e);
		}

		// End Testing
		if (null != strExcludeWebsites && 0 != strExcludeWebsites.length) {
			m_strarrWSExcludedWebsites = new String[strExcludeWebsites.length];
			try {
				System.arraycopy(strExcludeWebsites, 0,
						m_strarrWSExcludedWebsites, 0,
						strExcludeWebsites.length);
			} catch (Exception e) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Copying excluded websites list failed.");
				// Set web security error
				objWSError.iErrorCode = 0;
				m_iInitStatus = 3;
				return false;
			}
		}

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "In Init Excluded websites:");
		if (null == m_strarrWSExcludedWebsites) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "In Init ExcludedWebsites is null");
		}

		if (m_strarrWSExcludedWebsites != null) {
			for (int count = 0; count < m_strarrWSExcludedWebsites.length; count++) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ "exclude web site="
						+ m_strarrWSExcludedWebsites[count]);
			}
		}

		// Initialize the error parameter
		m_objWSError = objWSError;

		// If web cat object was null then allocate it
		if (null == m_objWebCat) {
			m_objWebCat = new WebCat(m_objContext);
		}

		// Clear Browsing protection user whitelist
		m_alBPUserWLUrls = new ArrayList<String>();

		m_objWSUtil = new WSUtil(m_strModulePath);

		// Invoke the thread for initialization
		m_objWSInitThread = new Thread(new WSInitThread(this,
				strRestrictedWebsites, strExcludeWebsites, objWSError));

		// Start thread
		try {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "start WSInitThread");
			m_objWSInitThread.start();
		} catch (IllegalThreadStateException e) {
			LogHelper
					.log("WEBSEC", 5,
							CLASS_LOG_TAG
									+ "IllegalThreadStateException is thrown by start(). "
									+ e);
			// Set web security error
			objWSError.iErrorCode = 0;
			m_iInitStatus = 3;
			return false;
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "Exception is thrown by start(). " + e);
			// Set web security error
			objWSError.iErrorCode = 0;
			m_iInitStatus = 3;
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "WSInitWebSecurity Exit.");
		return true;
	}

	public boolean isWeCatInit() {
		if (null != m_objWebCat) {
			return m_objWebCat.isInit();
		}
		return false;
	}

	public boolean executeOperation(WSActionId operationType) {
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "Entry executeOperation()");
		if (true == m_bInitFlag && null != m_objWebCat) {
			return (m_objWebCat.executeOperation(operationType));
		}
		return false;
	}

	public boolean IsInitializationComplete() {
		return m_bInitFlag;
	}

	/**
	 * This function de-initializes the web security module. After this function
	 * call, all the other functions of the URLFilter module can not be called
	 * without calling the Init function.
	 * 
	 * @return boolean : TRUE->On successful execution, FALSE->Otherwise
	 */

	public boolean WSDeInitWebSecurity() {
		LogHelper
				.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Entry WSDeInitWebSecurity.");

		if (null != m_objWSInitThread) {
			try {
				m_objWSInitThread.join();
			} catch (InterruptedException e) {
				LogHelper
						.log("WEBSEC", 5,
								CLASS_LOG_TAG
										+ "InterruptedException is thrown by join() method. "
										+ e);
			} catch (Exception e) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
						+ "Exception is thrown by join() method. " + e);
			}
			m_objWSInitThread = null;
		}

		if (null != m_objWebCat) {
			m_objWebCat.DeInit();
		}

		// Clear the init Flag
		m_bInitFlag = false;
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "WSDeInitWebSecurity set false");
		m_iInitStatus = 2;

		m_objWebCat = null;
		m_objWSUtil = null;
		m_strModulePath = null;
		m_alBPUserWLUrls = null;

		if (null != m_objBPWSWhiteList) {
			for (int count = 0; count < m_objBPWSWhiteList.m_lURLCount; count++) {
				m_objBPWSWhiteList.m_strarrURL[count] = null;
			}
			m_objBPWSWhiteList = null;
		}

		if (null != m_objQHWSWhiteList) {
			for (int count = 0; count < m_objQHWSWhiteList.m_lURLCount; count++) {
				m_objQHWSWhiteList.m_strarrURL[count] = null;
			}
			m_objQHWSWhiteList = null;
		}

		if (null != m_objarrAntiPhishingDomainIndexEntry) {
			for (int iIndex = 0; iIndex < m_objarrAntiPhishingDomainIndexEntry.length; iIndex++) {
				if (null != m_objarrAntiPhishingDomainIndexEntry[iIndex]) {
					m_objarrAntiPhishingDomainIndexEntry[iIndex].m_strDomain = null;
					m_objarrAntiPhishingDomainIndexEntry[iIndex].m_objAPPartialUrlList = null;
					m_objarrAntiPhishingDomainIndexEntry[iIndex] = null;
				}
			}
			m_objarrAntiPhishingDomainIndexEntry = null;
		}

		if (null != m_objarrBrowsingProtectionIndexEntry) {
			for (int iIndex = 0; iIndex < m_objarrBrowsingProtectionIndexEntry.length; iIndex++) {
				if (null != m_objarrBrowsingProtectionIndexEntry[iIndex]) {
					m_objarrBrowsingProtectionIndexEntry[iIndex].m_strDomain = null;
					m_objarrBrowsingProtectionIndexEntry[iIndex].m_objBPPartialUrlList = null;
					m_objarrBrowsingProtectionIndexEntry[iIndex] = null;
				}
			}
			m_objarrBrowsingProtectionIndexEntry = null;
		}

		if (null != m_objarrWSCategories) {
			for (int count = 0; count < m_objarrWSCategories.length; count++) {
				if (null != m_objarrWSCategories[count]) {
					m_objarrWSCategories[count].m_strCategoryname = null;
					m_objarrWSCategories[count] = null;
				}
			}
			m_objarrWSCategories = null;
		}

		if (null != m_objarrWSExcludedWebsites) {
			for (int count = 0; count < m_objarrWSExcludedWebsites.length; count++) {
				if (null != m_objarrWSExcludedWebsites[count]) {
					m_objarrWSExcludedWebsites[count].m_strDomainName = null;
					m_objarrWSExcludedWebsites[count].m_strURLPath = null;
					m_objarrWSExcludedWebsites[count] = null;
				}
			}
			m_objarrWSExcludedWebsites = null;
		}

		if (null != m_objarrWSRestrictedWebsites) {
			for (int count = 0; count < m_objarrWSRestrictedWebsites.length; count++) {
				if (null != m_objarrWSRestrictedWebsites[count]) {
					m_objarrWSRestrictedWebsites[count].m_strDomainName = null;
					m_objarrWSRestrictedWebsites[count].m_strURLPath = null;
					m_objarrWSRestrictedWebsites[count] = null;
				}
			}
			m_objarrWSRestrictedWebsites = null;
		}

		try {
			for (int count = 0; count < m_strarrWSRestrictedWebsites.length; count++) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ m_strarrWSRestrictedWebsites[count]);
			}
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "De init Exception: " + e);
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "WSDeInitWebSecurity Exit.");
		return true;
	}

	/**
	 * This function performs all filtering checks and returns its result
	 * corresponding to supplied URL.
	 * 
	 * @param : strURL
	 *            : URL which is to be scanned for filtering
	 * @param : objWSResult
	 *            : enum type defined to get URL filter results
	 * @param : objWSVirusName
	 *            : Virus Name
	 * @param : listCategoryName
	 *            : This parameter will be used to provide the calling module to
	 *            the list of category names for the result which is identified
	 *            as malicious or restricted categories by user. Basically This
	 *            will be the object for return from function.
	 * @param : objWSError
	 * @return boolean : true->On successful execution, false->Otherwise
	 */

	public boolean WSScanURL(String strURL, WSResult objWSResult,
			WSVirusName objWSVirusName,
			ArrayList<WSCategoryName> listCategoryName, WSError objWSError) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSWebSec::WSScanURL");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Input URL: " + strURL);
		String strInputURL = null;
		String strDomainName = null;
		String strProtocolName = null;
		String strURLPath = null;
		String strProtocolExtendedURL = null;

		if (null == objWSResult) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter objWSResult.");
			return false;
		}
		// Initialize the Result to Web Security Allow
		objWSResult.iResultCode = 9;

		if (null == objWSError) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter objWSError.");
			return false;
		}
		// Initialize the Error message to No error
		objWSError.iErrorCode = 1;

		if (false == m_bInitFlag) {
			if (m_iInitStatus == 4) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Initialization task is going on.");
				// Set web security error
				objWSError.iErrorCode = 4;
			} else if (m_iInitStatus == 3) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Web security initialization failed.");
				// Set web security error
				objWSError.iErrorCode = 3;
			} else {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Initialization is not done.");
				// Set web security error
				objWSError.iErrorCode = 2;
			}
			return false;
		}
		if ((null == strURL) || (true == strURL.trim().equals(""))
				|| (null == objWSVirusName)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			// Set web security error
			objWSError.iErrorCode = 0;
			return false;
		}
		objWSVirusName.strVirusName = null;

		// Create another object for getting the complete URL (with protocol
		// name)
		strProtocolExtendedURL = new String(strURL);
		// Convert user supplied URL to lowercase.
		// This will ensure that if URL contains case sensitive string then it
		// will be converted into lower case and matching rules will work
		// perfectly.
		strInputURL = strURL.toLowerCase();

		// Check if the URL starts with http:// or ftp:// or https://. If not
		// append http:// by default
		if (!(strInputURL.startsWith("http://")
				|| strInputURL
						.startsWith("ftp://") || strInputURL
					.startsWith("https://"))) {
			strInputURL = "http://"
					.concat(strInputURL);
			// Append http:// in complete URL also
			strProtocolExtendedURL = "http://"
					.concat(strProtocolExtendedURL);
		}
		// Check if the URL is as per Protocol://Domain/URLPath scheme and
		// separate them under respective parameter
		try {
			QHURL qhURl = new QHURL(strInputURL);
			strProtocolName = qhURl.m_strProtocolName;
			strDomainName = qhURl.m_strDomainName;
			strURLPath = qhURl.m_strURLPath;
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "Exception occurred while separating URL. " + e);
			objWSError.iErrorCode = 0;
			objWSResult.iResultCode = 9;
			return false;
		}

		// Format the URL as Domain/URLPath
		strInputURL = FormatUrl(strInputURL, false);

		objWSResult.iResultCode = 9;
		objWSError.iErrorCode = 1;

		// Check for internal WL. If URL is found in internal WL then return
		// success (Do not scan such URL).
		if (true == CheckInPCInternalWhiteList(strInputURL)) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Found in PC Internal white list. Exit.");
			objWSResult.iResultCode = 9;
			return true;
		}

		else {

			// Testing code
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "In scan Restricted websites:");
			try {
				for (int count = 0; count < m_strarrWSRestrictedWebsites.length; count++) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ m_strarrWSRestrictedWebsites[count]);
				}
			} catch (Exception e) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception: "
						+ e);
			}

			// Testing Code
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "In scan Excluded websites:");
			if (m_strarrWSExcludedWebsites != null) {
				for (int count = 0; count < m_strarrWSExcludedWebsites.length; count++) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ m_strarrWSExcludedWebsites[count]);
				}
			}

			// Check entry in User restricted websites if restricted websites is
			// ON
			if ((true == m_bRestrictWebsites)
					&& (true == CheckInUserRestrictedList(strProtocolName,
							strDomainName, strURLPath))) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				objWSResult.iResultCode = 4;
				return true;
			}
			// Check for Browsing protection
			if (true == m_bBrowsingProtection) {
				Result objResult = SearchURLInBPList(strDomainName, strURLPath);

				// URL is found in BP local DB
				if (null != objResult && true == objResult.m_bRet)
				{
					// Check whether it was user whitelisted
					if (true == CheckBPUserWhitelist(strInputURL)) {
						objWSResult.iResultCode = 8;
					} else {
						objWSResult.iResultCode = 3;
						// Set any found malware
						objWSVirusName.strVirusName = (String) objResult.m_object;
					}
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");

					return true;
				}
			}

			if (true == m_bPhishingProtection) {
				// URL is found in AP local DB
				if (true == SearchURLInAPList(strDomainName, strURLPath))
				{
					// Check whether it was user whitelisted
					if (true == CheckBPUserWhitelist(strInputURL)) {
						objWSResult.iResultCode = 6;
					} else {
						objWSResult.iResultCode = 1;
					}
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					return true;
				}
			}

			/**
			 * If browsing, phishing and restrict categories services are off
			 * then return true
			 */
			if ((false == m_bBrowsingProtection)
					&& (false == m_bPhishingProtection)
					&& (false == m_bRestrictCategory)) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ "All settings are turned OFF. Exit");
				return true;
			}

			// Get categories of the URL from WebCat
			if (null == m_objWebCat) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				objWSResult.iResultCode = 9;
				return true;
			}
			int[] iarrURLCatID = m_objWebCat
					.WCGetURLCategories(strProtocolExtendedURL);

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Original URL: " + strProtocolExtendedURL);
			// If category IDs are not found
			if ((null == iarrURLCatID) || (0 >= iarrURLCatID.length)) {
				LogHelper
						.log("WEBSEC", 3, CLASS_LOG_TAG
								+ "WCGetURLCategories() method failed.Exit.");
				objWSResult.iResultCode = 9;
				return true;
			}

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "iarrURLCatID : "
					+ iarrURLCatID);

			// get category name from IDs
			listCategoryName.addAll(GetCategoryNameWithId(iarrURLCatID));

			if ((null != listCategoryName) && (0 < listCategoryName.size())) {
				for (WSCategoryName categoryNamesValue : listCategoryName) {
					LogHelper
							.log("WEBSEC", 3,
									CLASS_LOG_TAG
											+ "strCategoryName : "
											+ categoryNamesValue.strCategoryName);

				}
			}
			boolean bIsCatMalicious = false;
			boolean bIsAntiPhishingCat = false;

			// If Browsing protection is ON and any of the category is malicious
			// then consider the URL as malicious
			if (true == m_bBrowsingProtection) {
				bIsCatMalicious = IsCatMalicious(iarrURLCatID);
			}

			if ((false == bIsCatMalicious) && // If current category does not
												// matches the malicious
												// category then check for
												// phishing categories
					(true == m_bPhishingProtection)) {
				bIsAntiPhishingCat = IsAntiPhishingCategory(iarrURLCatID);
			}

			if ((true == bIsCatMalicious) || (true == bIsAntiPhishingCat)) {
				// First check for BP internal WL
				if (true == CheckInBPInternalWhiteList(strInputURL)) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					objWSResult.iResultCode = 8;
					return true;
				} else {
					// Check whether it was user whitelisted
					boolean bUserWLed = CheckBPUserWhitelist(strInputURL);

					if (true == bUserWLed) {
						objWSResult.iResultCode = 9;
					}

					if (true == bIsCatMalicious) {
						if (true == bUserWLed) {
							objWSResult.iResultCode = 8;
						} else {
							objWSResult.iResultCode = 2;
						}
					} else if (true == bIsAntiPhishingCat) {
						if (true == bUserWLed) {
							objWSResult.iResultCode = 6;
						} else {
							objWSResult.iResultCode = 1;
						}
					}

					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					return true;
				}
			}
			/**
			 * If Parental control is ON and any specific category is restricted
			 * by the user then consider this URL as restricted
			 */
			else if ((true == m_bRestrictCategory)
					&& (true == IsCatBlocked(iarrURLCatID))) {
				if (true == CheckInWebCatExceptionList(strProtocolName,
						strDomainName, strURLPath))
				{
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					objWSResult.iResultCode = 9;
					return true;
				}

				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				objWSResult.iResultCode = 5;
				return true;
			}
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
			return true;
		}
	}

	/**
	 * This function will search domain and URL path in AP domain index. If
	 * domain and URL path are found then True would be returned.
	 * 
	 * @param strDomainName
	 *            : Domain name
	 * @param strURLPath
	 *            : URL path
	 * @return boolean : TRUE->If domain and URL path are found, FALSE->Otherwise
	 */

	private boolean SearchURLInAPList(String strDomainName, String strURLPath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry SearchURLInAPList");
		int iIndex = 0;
		long lChecksum = 0;
		boolean bIsDomain = true;

		if ((null == strDomainName) || (null == strURLPath)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			return false;
		}
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "Invalid input parameter. Domain name: " + strDomainName
				+ ", URL path: " + strURLPath);
		// Get the checksum value of input domain
		lChecksum = new QHCrc32().GetStringCrc32(strDomainName);
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "SearchInAPIndexList() lChecksum =" + lChecksum);

		// Search the checksum in AP domain index list
		iIndex = SearchInAPIndexList(lChecksum);

		if (-1 == iIndex) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "SearchInAPIndexList() method failed.");
			return false;
		}
		/**
		 * Checksum is found. But we are not sure whether the domain is present
		 * in the local database or not. So we will check the lower part of the
		 * index array linearly.
		 */
		int index;
		for (index = iIndex - 1; (index >= 0); --index) {
			if (null == m_objarrAntiPhishingDomainIndexEntry[index]) {
				continue;
			}

			/**
			 * Check if the checksum again matches index's checksum. If not then
			 * we have traversed all the checksum entries.
			 */
			if (lChecksum != m_objarrAntiPhishingDomainIndexEntry[index].m_lChecksum) {
				break;
			}
		}

		// Move one position up to the first entry with the same checksum
		index++;

		/**
		 * Now search for domain
		 */
		for (; index <= iIndex; ++index) {
			if (null == m_objarrAntiPhishingDomainIndexEntry[index]) {
				continue;
			}
			if ((null == m_objarrAntiPhishingDomainIndexEntry[index].m_strDomain)
					|| (false == strDomainName
							.equals(m_objarrAntiPhishingDomainIndexEntry[index].m_strDomain))) {
				continue;
			}

			/**
			 * Check if phishing URL is domain. If this is the case then we
			 * don't need to search for URL path in APPartialURLList.
			 */
			if (true == m_objarrAntiPhishingDomainIndexEntry[index].m_bIsDomain) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				return true;
			}

			/**
			 * Call SearchForAPPartialURL() method to search URL portion in
			 * phishing database.
			 */
			bIsDomain = SearchForAPPartialURL(
					m_objarrAntiPhishingDomainIndexEntry[index].m_objAPPartialUrlList,
					strURLPath);

			if (true == bIsDomain) {
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				return true;
			}
		}

		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "Domain name is not found in AP local db.");
		return false;
	}

	/**
	 * This function will search URL path portion in AP partial URL List. If URL
	 * path is found in the list then True would be returned.
	 * 
	 * @param objAPPartialUrlList
	 *            : AntiPhishing Partial Url list
	 * @param strURLPath
	 *            : URL path
	 * @return boolean : Returns TRUE on success or FALSE on any error
	 */
	private boolean SearchForAPPartialURL(
			LinkedList<AntiPhishingPartialUrlList> objAPPartialUrlList,
			String strURLPath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry SearchForAPPartialURL");

		int iPhsingURLPathLength = 0;
		if ((null == objAPPartialUrlList) || (null == strURLPath)) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			return false;
		}

		Iterator<AntiPhishingPartialUrlList> apIterator = objAPPartialUrlList
				.iterator();
		while (apIterator.hasNext()) {
			iPhsingURLPathLength = 0;
			AntiPhishingPartialUrlList objAPPartialUrlListValue = apIterator
					.next();
			if (null == objAPPartialUrlListValue) {
				continue;
			}

			if (null == objAPPartialUrlListValue.m_strURLPath) {
				continue;
			}
			iPhsingURLPathLength = objAPPartialUrlListValue.m_strURLPath
					.length();

			if (0 == iPhsingURLPathLength) {
				continue;
			}
			// If URLPath length is greater than 1
			if (1 < iPhsingURLPathLength) {
				// Check if the partial url ends with "/".
				// If yes, remove it
				if (FORWARD_SLASH_STR == objAPPartialUrlListValue.m_strURLPath
						.charAt(iPhsingURLPathLength - 1)) {
					objAPPartialUrlListValue.m_strURLPath = objAPPartialUrlListValue.m_strURLPath
							.substring(0, iPhsingURLPathLength - 1);
				}
			}

			if (null == objAPPartialUrlListValue.m_strURLPath) {
				continue;
			}

			// URL is found in phishing list
			if (true == strURLPath
					.startsWith(objAPPartialUrlListValue.m_strURLPath))
			{
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				return true;
			}
		}

		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "URL path is not found in AP partial URL list.");
		return false;
	}

	/**
	 * This method will search AntiPhishing checksum in AP index list.If
	 * checksum is found then its position would be returned.
	 * 
	 * @param lChecksum
	 *            : checksum to be searched in AP index list
	 * @return int : Returns position of checksum in AP index list or -1 if
	 *         checksum is not found.
	 */

	private int SearchInAPIndexList(long lChecksum) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry SearchInAPIndexList");
		int iBegin = 0;
		int iEnd = 0;
		int iIndex = 0;

		if ((null == m_objarrAntiPhishingDomainIndexEntry)
				|| (0 == m_objarrAntiPhishingDomainIndexEntry.length)) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Anti-phishing local database is not loaded in memory.");
			return -1;
		}

		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "m_objarrAntiPhishingDomainIndexEntry size="
				+ m_objarrAntiPhishingDomainIndexEntry.length);

		iEnd = m_objarrAntiPhishingDomainIndexEntry.length - 1;
		iBegin = 0;

		while (true) {
			if (iBegin > iEnd) {
				iIndex = -1;
				break;
			}
			iIndex = (iEnd + iBegin) / 2;

			if (lChecksum < m_objarrAntiPhishingDomainIndexEntry[iIndex].m_lChecksum) {
				iBegin = iIndex + 1;
				continue;
			} else {
				if (lChecksum <= m_objarrAntiPhishingDomainIndexEntry[iIndex].m_lChecksum) {
					break;
				}
			}
			iEnd = iIndex - 1;
		}

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "SearchInAPIndexList Exit. iIndex= " + iIndex);
		return iIndex;
	}

	/**
	 * This function will search domain and URL path in BP domain index. If
	 * domain and URL path are found then True(that URL is malicious and include
	 * malicious virus name in object parameter) would be returned.
	 * 
	 * @param strDomainName
	 *            : Domain name
	 * @param strURLPath
	 *            : URL path
	 * @return Result : Result object
	 */

	private Result SearchURLInBPList(String strDomainName, String strURLPath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry SearchURLInBPList");
		int iIndex = 0;
		long lChecksum = 0;
		Result objResult = new Result();
		objResult.m_bRet = false;
		objResult.m_object = null;

		if ((null == strDomainName) || (null == strURLPath)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter. Domain name: " + strDomainName
					+ ", URL path: " + strURLPath);
			return objResult;
		}
		// Get the checksum value of input domain
		lChecksum = new QHCrc32().GetStringCrc32(strDomainName);

		// Search the checksum in BP domain index list
		iIndex = SearchInBPIndexList(lChecksum);

		if (-1 == iIndex) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "SearchInBPIndexList() method failed.");
			return objResult;
		}

		/**
		 * Checksum is found. But we are not sure whether the domain is present
		 * in the local database or not. So we will check the lower part of the
		 * index array linearly.
		 */
		int index;
		for (index = iIndex - 1; (index >= 0); --index) {
			if (null == m_objarrBrowsingProtectionIndexEntry[index]) {
				continue;
			}

			/**
			 * Check if the checksum again matches index's checksum. If not then
			 * we have traversed all the checksum entries.
			 */
			if (lChecksum != m_objarrBrowsingProtectionIndexEntry[index].m_lChecksum) {
				break;
			}
		}

		// Move one position up to the first entry with the same checksum
		index++;

		/**
		 * Now search for domain
		 */
		for (; index <= iIndex; ++index) {
			if (null == m_objarrBrowsingProtectionIndexEntry[index]) {
				continue;
			}

			// An entry without domain name is also checked
			if ((null != m_objarrBrowsingProtectionIndexEntry[index].m_strDomain)
					&& (false == strDomainName
							.equals(m_objarrBrowsingProtectionIndexEntry[index].m_strDomain))) {
				continue;
			}

			/**
			 * If URL has a path other than '/' then search it in the partial
			 * URL list.
			 */
			if ((FORWARD_SLASH_STR == strURLPath.charAt(0))
					&& (1 < strURLPath.length())) {
				if (true == SearchForBPPartialURL(
						m_objarrBrowsingProtectionIndexEntry[index].m_objBPPartialUrlList,
						strURLPath, objResult)) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					return objResult;
				}
			}

			/**
			 * If malicious URL is domain then this need not be checked in
			 * MaliciousPartialURLList.
			 */
			if (true == m_objarrBrowsingProtectionIndexEntry[index].m_bIsDomain) {
				// Search for URLPath = '/' in case of malicious domain
				Iterator<BrowsingProtectionPartialUrlList> bpURLLitIterator = m_objarrBrowsingProtectionIndexEntry[index].m_objBPPartialUrlList
						.iterator();
				while (bpURLLitIterator.hasNext()) {
					BrowsingProtectionPartialUrlList objBPPartialUrlListValue = bpURLLitIterator
							.next();
					if ((null == objBPPartialUrlListValue.m_strURLPath)
							|| (FORWARD_SLASH_STR != objBPPartialUrlListValue.m_strURLPath
									.charAt(0))
							|| (1 != objBPPartialUrlListValue.m_strURLPath
									.length())) {
						continue;
					}
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					objResult.m_bRet = true;
					objResult.m_object = objBPPartialUrlListValue.m_strVirusName;
					return objResult;
				}
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "URL is not found in BP local db.");
				return objResult;
			}

		}

		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "URL is not found in BP local db.");
		return objResult;
	}

	/**
	 * This method will search URL path portion in BP partial URL List. If URL
	 * path is found in the list then True(that URL is malicious and malicious
	 * virus name in objResult) would be returned.
	 * 
	 * @param objBPPartialUrlList
	 *            : Browsing Protection Partial Url list
	 * @param strURLPath
	 *            : URL path
	 * @param objResult
	 *            : result type
	 * @return boolean : TRUE -> If URL path is found, FALSE -> Otherwise
	 */

	private boolean SearchForBPPartialURL(
			LinkedList<BrowsingProtectionPartialUrlList> objBPPartialUrlList,
			String strURLPath, Result objResult) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "ENTRY SearchForBPPartialURL.");
		int iMaliciousURLPathLength = 0;

		if (null == objResult) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Invalid input parameter objResult.");
			return false;
		}
		// Initialize objResult
		objResult.m_bRet = false;
		objResult.m_object = null;

		if ((null == objBPPartialUrlList) || (null == strURLPath)) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			return false;
		}

		Iterator<BrowsingProtectionPartialUrlList> bpPartialUrlListIterator = objBPPartialUrlList
				.iterator();
		while (bpPartialUrlListIterator.hasNext()) {
			iMaliciousURLPathLength = 0;
			BrowsingProtectionPartialUrlList objBPPartialUrlListValue = bpPartialUrlListIterator
					.next();
			if (null == objBPPartialUrlListValue) {
				continue;
			}

			if (null == objBPPartialUrlListValue.m_strURLPath) {
				continue;
			}

			iMaliciousURLPathLength = objBPPartialUrlListValue.m_strURLPath
					.length();
			if (0 == iMaliciousURLPathLength) {
				continue;
			}

			// If URLPath length is greater than 1
			if (1 < iMaliciousURLPathLength) {
				// Check if the partial url ends with "/".
				// If yes, remove it
				if (FORWARD_SLASH_STR == objBPPartialUrlListValue.m_strURLPath
						.charAt(iMaliciousURLPathLength - 1)) {
					objBPPartialUrlListValue.m_strURLPath = objBPPartialUrlListValue.m_strURLPath
							.substring(0, iMaliciousURLPathLength - 1);
				}
			}

			// URL is found in malicious list
			if (null != objBPPartialUrlListValue.m_strURLPath
					&& true == strURLPath
							.startsWith(objBPPartialUrlListValue.m_strURLPath))
			{
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				objResult.m_bRet = true;
				objResult.m_object = objBPPartialUrlListValue.m_strVirusName;
				return true;
			}
		}

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return false;
	}

	/**
	 * This method will search Browsing Protection checksum in BP index
	 * list.If checksum is found then its position would be returned.
	 * 
	 * @param lChecksum
	 *            : checksum to be searched in BP index list
	 * @return int : Returns position of checksum in BP index list or -1 if
	 *         checksum is not found.
	 */

	private int SearchInBPIndexList(long lChecksum) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry SearchInBPIndexList.");
		int iBegin = 0;
		int iEnd = 0;
		int iIndex = 0;

		if ((null == m_objarrBrowsingProtectionIndexEntry)
				|| (0 == m_objarrBrowsingProtectionIndexEntry.length)) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "BP local db is not loaded in memory.");
			return -1;
		}

		iEnd = m_objarrBrowsingProtectionIndexEntry.length - 1;
		iBegin = 0;

		while (true) {
			if (iBegin > iEnd) {
				iIndex = -1;
				break;
			}
			iIndex = (iEnd + iBegin) / 2;

			if (lChecksum < m_objarrBrowsingProtectionIndexEntry[iIndex].m_lChecksum) {
				iBegin = iIndex + 1;
				continue;
			} else if (lChecksum <= m_objarrBrowsingProtectionIndexEntry[iIndex].m_lChecksum) {
				break;
			}
			iEnd = iIndex - 1;
		}

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return iIndex;
	}

	/**
	 * This method will check for required category's category name. This will
	 * search category name corresponding to category ID.If corresponding
	 * category name is found then ArrayList of WSCategoryName would be
	 * returned.
	 * 
	 * @param iarrCategoryID
	 *            : Array of Category numbers
	 * @return ArrayList<WSCategoryName> : Returns a List of categories
	 */

	private ArrayList<WSCategoryName> GetCategoryNameWithId(int[] iarrCategoryID) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry GetAnyCategoryName");

		ArrayList<WSCategoryName> objCatListArray;

		if ((null == iarrCategoryID) || (null == m_objarrWSCategories))
		{
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter or categories are not loaded in memory.");
			return null;
		}

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "iarrURLCatID length :" + iarrCategoryID.length + "value :"
				+ iarrCategoryID[0]);
		objCatListArray = new ArrayList<WSCategoryName>();
		int iIndex = 0;
		for (int count = 0; count < iarrCategoryID.length; ++count) {
			for (int index = 0; index < m_objarrWSCategories.length; ++index) {
				if (null == m_objarrWSCategories[index]) {
					continue;
				}

				if (iarrCategoryID[count] == m_objarrWSCategories[index].m_iCategoryID)
				// Set the category name
				{
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					WSCategoryName objWSCategoryName = new WSCategoryName();

					objWSCategoryName.strCategoryName = m_objarrWSCategories[index].m_strCategoryname;
					objWSCategoryName.categoryId = m_objarrWSCategories[index].m_iCategoryID;
					objCatListArray.add(objWSCategoryName);

					++iIndex;
				}

			}
		}
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "Category name is not found.");
		return objCatListArray;
	}

	/**
	 * This method will search for supplied category ID's permission from user.
	 * It will return true if any of the categories, other than malicious and
	 * phishing, is blocked by the user.
	 * 
	 * @param iarrURLCatID
	 *            : Array of Category number
	 * @return boolean : TRUE -> If category is blocked, FALSE -> Otherwise
	 */
	private boolean IsCatBlocked(int[] iarrURLCatID) {
		boolean bRet = false;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Entry IsCatBlocked.");

		if (null == iarrURLCatID || null == m_objarrWSCategories) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter or categories are not loaded in memory.");
			return bRet;
		}

		for (int count = 0; count < iarrURLCatID.length; ++count) {
			for (int index = 0; index < m_objarrWSCategories.length; ++index) {
				if ((null == m_objarrWSCategories[index])
						|| (iarrURLCatID[count] != m_objarrWSCategories[index].m_iCategoryID)) {
					continue;
				}

				if ((false == m_objarrWSCategories[index].m_bAllow)
						&& (MALICIOUS_CATEGORY != iarrURLCatID[count])
						&& (ANTIPHISING_CATEGORY != iarrURLCatID[count])) {
					bRet = true;
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ "Category is blocked.");
					LogHelper
							.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
					return bRet;
				}
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Category is allowed.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bRet;
	}

	/**
	 * This method will search whether supplied category is malicious or not
	 * 
	 * @param iarrURLCatID
	 *            : Array of Category number
	 * @return boolean : TRUE -> If category is malicious, FALSE -> Otherwise
	 */
	private boolean IsCatMalicious(int[] iarrURLCatID) {
		boolean bRet = false;

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry IsCatMalicious.");

		if (null == iarrURLCatID) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			return bRet;
		}

		for (int index = 0; index < iarrURLCatID.length; ++index) {
			if (MALICIOUS_CATEGORY == iarrURLCatID[index]) {
				bRet = true;
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ "Category is malicious.");
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
				return bRet;
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Category is not malicious.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit.");
		return bRet;
	}

	/**
	 * This method will search whether supplied category is Phishing or not
	 * 
	 * @param iarrURLCatID
	 *            : Array of Category number
	 * @return boolean : TRUE -> If category is Phishing, FALSE -> Otherwise
	 */
	private boolean IsAntiPhishingCategory(int[] iarrURLCatID) {
		boolean bRet = false;

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry IsAntiPhishingCategory");

		if (null == iarrURLCatID) {
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			return bRet;
		}

		for (int index = 0; index < iarrURLCatID.length; ++index) {
			if (ANTIPHISING_CATEGORY == iarrURLCatID[index]) {
				bRet = true;
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ "Category is phishing.");
				LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
						+ "Invalid input parameter.");
				return bRet;
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Category is not phishing.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Invalid input parameter.");
		return bRet;
	}

	/**
	 * This method will set Browsing Protection flag and if flag is set to False
	 * then BP is OFF otherwise it is ON.
	 * 
	 * @param bBrowsingProtection
	 *            : Flag for browsing protection
	 * @return boolean : Returns TRUE on successful execution or FALSE on error
	 */

	public boolean WSSetBrowsingProtection(boolean bBrowsingProtection) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetBrowsingProtection");

		if (false == m_bInitFlag) {
			return false;
		}

		m_bBrowsingProtection = bBrowsingProtection;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This method will set the PhishingProtection flag and if flag is set to
	 * False then PP is OFF otherwise it is ON.
	 * 
	 * @param bPhishingProtection
	 *            : Flag for Phishing Protection
	 * @return boolean : Returns TRUE on successful execution or FALSE on error
	 */

	public boolean WSSetPhishingProtection(boolean bPhishingProtection) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetPhishingProtection");

		if (false == m_bInitFlag) {
			return false;
		}

		m_bPhishingProtection = bPhishingProtection;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This method will set the bRestrictCategory flag and if flag is set to
	 * False then RC is OFF otherwise it is ON.
	 * 
	 * @param bRestrictCategory
	 *            : Flag for Restrict Category
	 * @return boolean : Returns TRUE on successful execution or FALSE on error
	 */
	public boolean WSSetRestrictCategory(boolean bRestrictCategory) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetRestrictCategory");

		if (false == m_bInitFlag) {
			return false;
		}

		m_bRestrictCategory = bRestrictCategory;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This method will set the bRestrictWebsite flag and if flag is set to
	 * False then RW is OFF otherwise it is ON.
	 * 
	 * @param bRestrictWebsites
	 *            : Flag for Restrict Website
	 * @return boolean : Returns TRUE on successful execution or FALSE on error
	 */
	public boolean WSSetRestrictWebsites(boolean bRestrictWebsites) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetRestrictWebsites");

		if (false == m_bInitFlag) {
			return false;
		}

		m_bRestrictWebsites = bRestrictWebsites;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This method will set the strRestrictedWebsites if setting is changed by
	 * user.
	 * 
	 * @param strRestrictedWebsites
	 *            : List of website which are restricted by user
	 * @return boolean : Returns TRUE on successful execution or FALSE on error
	 */
	public boolean WSSetRestrictedWebsites(String[] strRestrictedWebsites) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetRestrictedWebsites");

		if (false == m_bInitFlag) {
			return false;
		}

		// Checking for Null/invalid values; an empty list clears the restriction
		if ((null == strRestrictedWebsites) || (0 == strRestrictedWebsites.length))
		{
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			m_objarrWSRestrictedWebsites = null;
			m_strarrWSRestrictedWebsites = null;
			return true;
		}

		m_strarrWSRestrictedWebsites = new String[strRestrictedWebsites.length];
		try {
			System.arraycopy(strRestrictedWebsites, 0,
					m_strarrWSRestrictedWebsites, 0,
					strRestrictedWebsites.length);
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception: " + e);
			return false;
		}

		// Convert Array of String type into array of WS format URLs
		m_objarrWSRestrictedWebsites = ConvertURLsInWSFormat(strRestrictedWebsites);
		if (null == m_objarrWSRestrictedWebsites) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "ConvertURLsInWSFormat() method failed.");
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This method will set the strExcludeWebsites if setting is changed by
	 * user.
	 * 
	 * @param strExcludeWebsites
	 *            : List of website which are excluded by user
	 * @return boolean : Returns TRUE on successful execution or FALSE on error
	 */
	public boolean WSSetExcludeWebsites(String[] strExcludeWebsites) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetExcludeWebsites");

		if (false == m_bInitFlag) {
			return false;
		}

		// Checking for Null/invalid values; an empty list clears the exclusions
		if ((null == strExcludeWebsites) || (0 == strExcludeWebsites.length)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter.");
			m_objarrWSExcludedWebsites = null;
			m_strarrWSExcludedWebsites = null;
			return true;
		}

		m_strarrWSExcludedWebsites = new String[strExcludeWebsites.length];
		try {
			System.arraycopy(strExcludeWebsites, 0,
					m_strarrWSExcludedWebsites, 0, strExcludeWebsites.length);
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception: " + e);
			return false;
		}
		// Convert Array of String type into array of WS format URLs
		m_objarrWSExcludedWebsites = ConvertURLsInWSFormat(strExcludeWebsites);

		if (null == m_objarrWSExcludedWebsites) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "ConvertURLsInWSFormat() method failed.");
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * Whitelist URLs by user for browsing protection purposes
	 * 
	 * @param : strURL
	 *            : URL to be whitelisted
	 * @return boolean : true->If successfully whitelisted, false->Otherwise
	 */

	public boolean WSWhiteListURL(String strURL) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSWhiteListURL");
		String strFormattedURL = null;

		if (false == m_bInitFlag) {
			return false;
		}

		// Check if BP WL is initialized
		if ((null == strURL) || (null == m_alBPUserWLUrls))
		{
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter or BP WL is empty.");
			return false;
		}

		/**
		 * Format the URL as Domain/URLPath
		 */
		strFormattedURL = FormatUrl(strURL, false);
		if (null == strFormattedURL) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "WSFormatUrl() method failed.");
			return false;
		}

		/**
		 * Try to add URLs in circular manner in case of overflow. Check if URL
		 * is already present in array list.
		 */
		if (false == m_alBPUserWLUrls.contains(strFormattedURL)) {
			if (m_alBPUserWLUrls.size() < 50) {
				m_alBPUserWLUrls.add(strFormattedURL);
			} else {
				try {
					m_alBPUserWLUrls.set(m_iBPUserWLIndex, strFormattedURL);
					m_iBPUserWLIndex++;

					if (m_iBPUserWLIndex >= 50) {
						m_iBPUserWLIndex = 0;
					}
				} catch (IndexOutOfBoundsException e) {
					LogHelper
							.log("WEBSEC", 5,
									CLASS_LOG_TAG
											+ "IndexOutOfBoundsException is thrown by set method of arraylist. "
											+ e);
				} catch (Exception e) {
					LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
							+ "Exception is thrown by arraylist operations. "
							+ e);
				}
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This function will handle the new updates arrival. Again the whole
	 * de-initialization and re-initialization of all settings will be carried
	 * out
	 * <p>
	 * This method will actually do following operations: 1. Store old
	 * parameters 2. De-init the Web Security. 3. Re-init the Web security with
	 * the old parameters
	 * </p>
	 * <p>
	 * Note: Blocking call
	 * </p>
	 * 
	 * @return boolean : TRUE->On successful execution, FALSE->Otherwise
	 */

	public boolean WSUpdateArrived() {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSUpdateArrived");

		if (true == m_bInitFlag) {
			String strModulePathLocal = m_strModulePath;
			boolean bBrowsingProtectionLocal = m_bBrowsingProtection;
			boolean bPhishingProtectionLocal = m_bPhishingProtection;
			boolean bRestrictCategoryLocal = m_bRestrictCategory;
			boolean bRestrictWebsitesLocal = m_bRestrictWebsites;
			String[] strRestrictWebsitesLocal = m_strarrWSRestrictedWebsites;
			String[] strExcludeWebsitesLocal = m_strarrWSExcludedWebsites;
			WSError objWSErrorLocal = m_objWSError;
			boolean startTimerValueFlagLocal = m_startTimerValueFlag;

			// Testing Code
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Before DeInit Restricted websites:");
			try {
				for (int count = 0; count < strRestrictWebsitesLocal.length; count++) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ strRestrictWebsitesLocal[count]);
				}
			} catch (Exception e) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG + "Exception: "
						+ e);
			}

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "Before DeInit Excluded websites:");
			if (m_strarrWSExcludedWebsites != null) {
				for (int count = 0; count < m_strarrWSExcludedWebsites.length; count++) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ m_strarrWSExcludedWebsites[count]);
				}
			}
			// Ends
			if (false == WSDeInitWebSecurity()) {
				LogHelper
						.log("WEBSEC", 1, CLASS_LOG_TAG
								+ "WSDeInitWebSecurity() method failed.");
			}

			// Testing Code
			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "After DeInit Restricted websites:");
			if (strRestrictWebsitesLocal != null) {
				for (int count = 0; count < strRestrictWebsitesLocal.length; count++) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ strRestrictWebsitesLocal[count]);
				}
			}

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
					+ "After DeInit Excluded websites:");
			if (strExcludeWebsitesLocal != null) {
				for (int count = 0; count < strExcludeWebsitesLocal.length; count++) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ strExcludeWebsitesLocal[count]);
				}
			}

			// Ends here
			if (false == WSInitWebSecurity(strModulePathLocal,
					bBrowsingProtectionLocal, bPhishingProtectionLocal,
					bRestrictCategoryLocal, bRestrictWebsitesLocal,
					strRestrictWebsitesLocal, strExcludeWebsitesLocal,
					objWSErrorLocal, startTimerValueFlagLocal,
					ucAlternateServerBin, ucAlternateServer)) {
				LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
						+ "Initializing web security failed.");
				return false;
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return true;
	}

	/**
	 * This method will fetch and return all the available category list which
	 * are loaded into local DB. If this function is called with bDefault as
	 * boolean=TRUE then every category's m_bAllow value is reset to its
	 * default value and the parental control default settings are stored.
	 * <p>
	 * WSCategory[] objectname WSCategory[i].m_bAllow Flag which tells whether
	 * the category should be allowed or blocked. WSCategory[i].m_iCategoryID
	 * Category ID for which the required action will be implemented
	 * </p>
	 * 
	 * @return WSCategory[] : List of Categories
	 */
	public WSCategory[] WSGetCategories(boolean bDefault) {
		WSCategory[] objarrWSCategories = null;

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSGetCategories");
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "m_bInitFlag="
				+ m_bInitFlag + "\nm_objarrWSCategories="
				+ m_objarrWSCategories);

		if (null != m_objarrWSCategories) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "m_objarrWSCategories length="
					+ m_objarrWSCategories.length);
		}

		if ((false == m_bInitFlag) || (null == m_objarrWSCategories)
				|| (0 == m_objarrWSCategories.length)) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Web-security initialization is not done or categories are not loaded into memory.");
			return null;
		}
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Default: "
				+ bDefault);

		if (true == bDefault) {
			try {
				/**
				 * Make m_objarrWSCategories index's value as default
				 */
				for (int count = 0; count < m_objarrWSCategories.length; ++count) {
					m_objarrWSCategories[count].m_bAllow = m_objarrWSCategories[count].m_bDefault;
				}

				/**
				 * Set default settings for Parental Control
				 */
				if (false == m_objWSUtil.SetDefaultPCSettings(m_strModulePath)) {
					LogHelper
							.log("WEBSEC", 1, CLASS_LOG_TAG
									+ "Setting parental control default settings failed.");
					return null;
				}
			} catch (Exception e) {
				LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
						+ "Exception in WSGetCategories. " + e);
				return null;
			}
		}

		objarrWSCategories = new WSCategory[m_objarrWSCategories.length];

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Cnt: "
				+ m_objarrWSCategories.length);

		for (int count = 0; count < m_objarrWSCategories.length; ++count) {
			objarrWSCategories[count] = new WSCategory();
			if (null == m_objarrWSCategories[count]) {
				continue;
			}

			objarrWSCategories[count].m_bAllow = m_objarrWSCategories[count].m_bAllow;
			objarrWSCategories[count].m_iCategoryID = m_objarrWSCategories[count].m_iCategoryID;
			if (null != m_objarrWSCategories[count].m_strCategoryname) {
				objarrWSCategories[count].m_strCategoryname = new String(
						m_objarrWSCategories[count].m_strCategoryname).trim();
			}

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Cat: "
					+ count);

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "allow: "
					+ objarrWSCategories[count].m_bAllow);

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "CatID: "
					+ objarrWSCategories[count].m_iCategoryID);

			LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "CatName: "
					+ objarrWSCategories[count].m_strCategoryname);
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return objarrWSCategories;
	}

	/**
	 * This method will read categories present in the local db and write all
	 * categories at once.
	 * 
	 * @param iCategoryId
	 *            : Category ID
	 * @param bBlockAllow
	 *            : TRUE -> Allow, FALSE -> Block
	 * @return boolean : Returns TRUE on success or FALSE on error
	 */
	public boolean WSSetCategory(int iCategoryId, boolean bBlockAllow) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSSetCategory");
		boolean bRet = false;

		if ((false == m_bInitFlag) || (null == m_objWSUtil)
				|| (null == m_strModulePath)) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Web-security initialization is  not done or members of class WSWebSec are not initialized.");
			return bRet;
		}

		// Set category in memory
		bRet = m_objWSUtil.SetCategory(iCategoryId, bBlockAllow,
				m_strModulePath);

		// Now read local db
		m_objarrWSCategories = m_objWSUtil.ReadWCCategories(m_strModulePath);

		if (null == m_objarrWSCategories) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "ReadWCCategories() method failed.");
			return false;
		}

		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");

		return bRet;
	}

	/**
	 * This method will format the strURL as per protocol://Domain/URLPath
	 * 
	 * @param strURL
	 *            : supplied URL
	 * @return String : String after format
	 */
	public String WSFormatUrl(String strURL) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry WSFormatUrl");
		String strFormattedUrl = FormatUrl(strURL, true);
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return strFormattedUrl;
	}

	/**
	 * This method will separate strDomainName and strURLPath from strUrl.
	 * 
	 * @param strURL
	 *            : supplied URL
	 * @param bIncludeProtocol
	 *            : if TRUE include protocol otherwise not
	 * @return String : String after format
	 */
	private String FormatUrl(String strURL, boolean bIncludeProtocol) {
		String strFormattedUrl = null;
		QHURL objQHURL = null;
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry FormatUrl");

		if (null == strURL) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter.");
			return null;
		}

		try {
			// Since Windows mostly uses backward slashes for its URLs, convert
			// them to forward slashes
			strFormattedUrl = strURL.replace('\\', '/');

			objQHURL = new QHURL(strFormattedUrl);
			if ((null == objQHURL.m_strDomainName)
					|| (null == objQHURL.m_strURLPath)) {
				strFormattedUrl = null;
			} else {
				strFormattedUrl = objQHURL.m_strDomainName.concat(
						objQHURL.m_strURLPath);
				// Append it with protocol
				if ((true == bIncludeProtocol)
						&& (null != objQHURL.m_strProtocolName)) {
					strFormattedUrl = objQHURL.m_strProtocolName
							.concat("://")
							.concat(strFormattedUrl);
				}
			}
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "Exception occurred while separating url. " + e);
			return null;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return strFormattedUrl;
	}

	/**
	 * This method will check for incoming URL against the internal static
	 * white-list. User will not have the authority to manipulate this
	 * white-list but the URLs present in the white-list should be considered
	 * as safe URLs in all the cases.
	 * 
	 * @param : strURL
	 *            : supplied URL
	 * @return boolean : TRUE -> If URL is found else FALSE
	 */
	private boolean CheckInPCInternalWhiteList(String strURL) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry CheckInPCInternalWhiteList");

		if (null == strURL) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter.");
			return false;
		}

		if ((null == m_objWSUtil) || (null == m_objQHWSWhiteList)
				|| (null == m_objQHWSWhiteList.m_strarrURL)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "QH internal WL may not be initialized.");
			return false;
		}

		try {
			final int iSlashIndex = strURL.indexOf(FORWARD_SLASH_STR);
			for (long count = 0; count < m_objQHWSWhiteList.m_lURLCount; ++count) {
				if (null == m_objQHWSWhiteList.m_strarrURL[(int) count]) {
					continue;
				}

				// Remove leading and trailing whitespaces
				// Remove leading '*'(*e4.cnn.com)
				String strLocalWL = m_objQHWSWhiteList.m_strarrURL[(int) count]
						.trim();

				// Remove Initial *(ex - *mail.google.com)

				if ('*' == strLocalWL.charAt(0)) {
					strLocalWL = strLocalWL.substring(1);
				}

				if ((null == strLocalWL)
						|| (true == strLocalWL.trim().equals(""))) {
					continue;
				}

				int iLocalWLLength = strLocalWL.length();

				if (iLocalWLLength <= 0) {
					continue;
				}
				/**
				 * Make sure to remove the trailing '/' of the whitelisted URLs
				 */

				if (FORWARD_SLASH_STR == strLocalWL
						.charAt(iLocalWLLength - 1)) {
					strLocalWL = strLocalWL.substring(0, iLocalWLLength - 1);
					--iLocalWLLength;
				}

				// Match function for URL
				int iIndex = strURL.indexOf(strLocalWL);
				if (-1 != iIndex) {
					String strURLFromHost = strURL.substring(iIndex);

					// Check if current local WL URL is domain
					boolean bLocalWLDomain = true;

					if (true == m_objQHWSWhiteList.m_strarrURL[(int) count]
							.trim()
							.substring(1).startsWith(strLocalWL)) {
						bLocalWLDomain = false;
					} else {
						bLocalWLDomain = true;
					}

					if (false == bLocalWLDomain)
					{
						if ((-1 == iSlashIndex)
								|| (iIndex < iSlashIndex)) {
							LogHelper
									.log("WEBSEC", 3,
											CLASS_LOG_TAG
													+ "URL is found in QH internal WL.");
							LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
									+ "Exit");
							return true;
						}
					} else {
						if (true == strURL.startsWith(strURLFromHost)) {
							LogHelper
									.log("WEBSEC", 3,
											CLASS_LOG_TAG
													+ "URL is found in QH internal WL.");
							LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
									+ "Exit");
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "Exception occurred. " + e);
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "URL is not found in QH internal WL.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return false;
	}

	/**
	 * This method will check for incoming URL against the Browsing Protection
	 * internal white-list. The internal white-list will be kept for preventing
	 * false positives for safe domains. User will not have the authority to
	 * manipulate this white-list but the URLs present in the white-list should
	 * be considered as safe URLs in BP scan only.
	 * 
	 * @param strURL
	 *            : supplied URL
	 * @return boolean : TRUE - URL is found in BP internal white-list,FALSE -
	 *         Not found in BP internal white-list OR any error occured.
	 **/

	private boolean CheckInBPInternalWhiteList(String strURL) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry CheckInBPInternalWhiteList");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		if ((null == strURL) || (null == m_objBPWSWhiteList)
				|| (null == m_objBPWSWhiteList.m_strarrURL)) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input URL or BP internal WL may not be initialized.");
			return false;
		}

		try {
			final int iSlashIndex = strURL.indexOf(FORWARD_SLASH_STR);
			for (long count = 0; count < m_objBPWSWhiteList.m_lURLCount; ++count) {
				if (null == m_objBPWSWhiteList.m_strarrURL[(int) count]) {
					continue;
				}

				// Remove leading and trailing whitespaces
				// Remove leading '*'(*e4.cnn.com)
				String strLocalWL = m_objBPWSWhiteList.m_strarrURL[(int) count]
						.trim();

				// Remove Initial *(ex - *mail.google.com)

				if ('*' == strLocalWL.charAt(0)) {
					strLocalWL = strLocalWL.substring(1);
				}

				int iLocalWLLength = strLocalWL.length();

				if (iLocalWLLength <= 0) {
					continue;
				}
				/**
				 * Make sure to remove the trailing '/' of the whitelisted URLs
				 */

				if (FORWARD_SLASH_STR == strLocalWL
						.charAt(iLocalWLLength - 1)) {
					strLocalWL = strLocalWL.substring(0, iLocalWLLength - 1);
					--iLocalWLLength;
				}

				// Match function for URL
				int iIndex = strURL.indexOf(strLocalWL);
				if (-1 != iIndex) {
					String strURLFromHost = strURL.substring(iIndex);

					// Check if current local WL URL is domain
					boolean bLocalWLDomain = true;

					if (true == m_objBPWSWhiteList.m_strarrURL[(int) count]
							.trim().substring(1).startsWith(strLocalWL)) {
						bLocalWLDomain = false;
					} else {
						bLocalWLDomain = true;
					}

					if (false == bLocalWLDomain)
					{
						if ((-1 == iSlashIndex)
								|| (iIndex < iSlashIndex)) {
							LogHelper
									.log("WEBSEC", 3,
											CLASS_LOG_TAG
													+ "URL is found in BP internal WL.");
							LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
									+ "Exit");
							return true;
						}
					} else {
						if (true == strURL.startsWith(strURLFromHost)) {
							LogHelper
									.log("WEBSEC", 3,
											CLASS_LOG_TAG
													+ "URL is found in BP internal WL.");
							LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
									+ "Exit");
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "Exception occurred. " + e);
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "URL is not found in BP internal WL.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return false;
	}

	/**
	 * This method will check for incoming URL against the array list of user
	 * white-listed URLs.
	 * 
	 * @param strURL
	 *            : supplied URL
	 * @return boolean : TRUE - URL is found in BP user white-list,FALSE - Not
	 *         found in BP user white-list OR any error occured.
	 **/

	private boolean CheckBPUserWhitelist(String strURL) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry CheckBPUserWhitelist");

		if ((null == strURL) || (null == m_alBPUserWLUrls)
				|| (0 == m_alBPUserWLUrls.size())) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter or BP user WL is empty.");
			return false;
		}

		try {
			Iterator<String> strLitIterator = m_alBPUserWLUrls.iterator();
			while (strLitIterator.hasNext()) {
				String strLocalWL = strLitIterator.next();

				int iLocalWLLength = strLocalWL.length();

				if (0 == iLocalWLLength) {
					continue;
				}
				/**
				 * Make sure to remove the trailing '/' of the whitelisted URLs
				 */

				if (FORWARD_SLASH_STR == strLocalWL
						.charAt(iLocalWLLength - 1)) {
					strLocalWL = strLocalWL.substring(0, iLocalWLLength - 1);
					--iLocalWLLength;
				}

				// Match function for URL
				int iIndex = strURL.indexOf(strLocalWL);
				if (-1 != iIndex) {
					String strURLFromHost = strURL.substring(iIndex);

					if (true == strURL.startsWith(strURLFromHost)) {
						LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
								+ "URL is found in BP user WL.");
						LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
								+ "Exit");
						return true;
					}
				}
			}
		} catch (Exception e) {
			LogHelper.log("WEBSEC", 5, CLASS_LOG_TAG
					+ "Exception occurred. " + e);
			return false;
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "URL is not found in BP user WL.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return false;
	}

	/**
	 * This method will check for incoming URL against the website category
	 * exception list.This function will return true if URL is found in list
	 * otherwise false.
	 * 
	 * @param strProtocolName
	 *            : Protocol name
	 * @param strDomainName
	 *            : Domain Name
	 * @param strURLPath
	 *            : URL Path
	 * @return boolean : TRUE - URL is found in WC exception list,FALSE - Not
	 *         found in WC exception list OR any error occured.
	 */

	private boolean CheckInWebCatExceptionList(String strProtocolName,
			String strDomainName, String strURLPath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry CheckInWebCatExceptionList");

		if ((null == strProtocolName) || (null == strDomainName)
				|| (null == strURLPath)
				|| (null == m_objarrWSExcludedWebsites)
				|| (0 == m_objarrWSExcludedWebsites.length)) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter or exception list is empty.");
			return false;
		}

		for (int index = 0; index < m_objarrWSExcludedWebsites.length; ++index) {
			if (null == m_objarrWSExcludedWebsites[index]) {
				continue;
			}

			if ((null != m_objarrWSExcludedWebsites[index].m_strDomainName)
					&& (null != strDomainName)
					&& (true == strDomainName
							.equalsIgnoreCase(m_objarrWSExcludedWebsites[index].m_strDomainName))
					&& (true == strProtocolName
							.equalsIgnoreCase(m_objarrWSExcludedWebsites[index].m_strProtocolName))) {
				// If URL path is null or root then return true
				if ((null == m_objarrWSExcludedWebsites[index].m_strURLPath)
						|| (true == m_objarrWSExcludedWebsites[index].m_strURLPath
								.equals("/"))) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ "URL is found in exception list.");
					LogHelper
							.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
					return true;
				}
				if ((null != m_objarrWSExcludedWebsites[index].m_strURLPath)
						&& (null != strURLPath)
						&& (true == strURLPath
								.startsWith(m_objarrWSExcludedWebsites[index].m_strURLPath))) {
					LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
							+ "URL is found in exception list.");
					LogHelper
							.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
					return true;
				}
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "URL is not found in exception list.");
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return false;
	}

	/**
	 * This method will check for incoming URL against the user restricted list.
	 * This function will return true if URL is found in list otherwise false.
	 * 
	 * @param strProtocolName
	 *            : Protocol name
	 * @param strDomainName
	 *            : Domain Name
	 * @param strURLPath
	 *            : URL Path
	 * @return boolean : TRUE - URL is found in user restricted websites,FALSE -
	 *         Not found in user restricted websites OR any error occured.
	 */

	private boolean CheckInUserRestrictedList(String strProtocolName,
			String strDomainName, String strURLPath) {
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG
				+ "Entry CheckInUserRestrictedList");

		if ((null == strProtocolName) || (null == strDomainName)
				|| (null == strURLPath)
				|| (null == m_objarrWSRestrictedWebsites)) {
			LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
					+ "Invalid input parameter or restricted website list is empty.");
			return false;
		}

		for (int index = 0; index < m_objarrWSRestrictedWebsites.length; ++index) {
			if (null == m_objarrWSRestrictedWebsites[index]) {
				continue;
			}

			if ((null != m_objarrWSRestrictedWebsites[index].m_strDomainName)
					&& (null != strDomainName)
					&& (true == strDomainName
							.equalsIgnoreCase(m_objarrWSRestrictedWebsites[index].m_strDomainName))
					&& (true == strProtocolName
							.equalsIgnoreCase(m_objarrWSRestrictedWebsites[index].m_strProtocolName))) {
				// If URL path is null or root then return true
				if ((null == m_objarrWSRestrictedWebsites[index].m_strURLPath)
						|| (true == m_objarrWSRestrictedWebsites[index].m_strURLPath
								.equals("/"))) {
					LogHelper
							.log("WEBSEC", 3, CLASS_LOG_TAG
									+ "URL is found in restricted website list.");
					return true;
				}
				if ((null != m_objarrWSRestrictedWebsites[index].m_strURLPath)
						&& (null != strURLPath)
						&& (true == strURLPath
								.startsWith(m_objarrWSRestrictedWebsites[index].m_strURLPath))) {
					LogHelper
							.log("WEBSEC", 3, CLASS_LOG_TAG
									+ "URL is found in restricted website list.");
					LogHelper
							.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
					return true;
				}
			}
		}
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "URL is not found in restricted website list.");
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exit");
		return false;
	}

	/**
	 * This method will convert supplied URLs in String format to QHURL format.
	 * 
	 * @param strURLs
	 *            : Supplied Array of URLs
	 * @return QHURL[] : Array of QHURL objects.
	 */
	final QHURL[] ConvertURLsInWSFormat(String[] strURLs) {
		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG
				+ "WSWebSec::ConvertURLsInWSFormat");

		LogHelper.log("WEBSEC", 1, CLASS_LOG_TAG + "Exit");
		if ((null == strURLs) || (0 == strURLs.length)) {
			LogHelper
					.log("WEBSEC", 1, CLASS_LOG_TAG
							+ "Invalid input parameter.");
			return null;
		}

		QHURL[] objarrWSURLs = new QHURL[strURLs.length];

		for (int count = 0; count < strURLs.length; ++count) {
			try {
				objarrWSURLs[count] = new QHURL(strURLs[count]);
				// Remove the trailing '/' from the URL path
				int iLength = objarrWSURLs[count].m_strURLPath.length();

				if (1 < iLength) {
					if (FORWARD_SLASH_STR == objarrWSURLs[count]
							.m_strURLPath.charAt(iLength - 1)) {
						objarrWSURLs[count].m_strURLPath = objarrWSURLs[count]
								.m_strURLPath.substring(0, iLength - 1);
					}
				}
			} catch (Exception e) {
				LogHelper
						.log("WEBSEC", 5, CLASS_LOG_TAG
								+ "Exception occurred while separating url. "
								+ e);
				return null;
			}
		}
		LogHelper.log("WEBSEC", 3, CLASS_LOG_TAG + "Exit");
		return objarrWSURLs;
	}

	static class WSInitThread implements Runnable {
		final WSWebSec webSec;
	String[] strRestrictedWebsites;
	String[] strExcludeWebsites;
	WSError objWSError;

	public WSInitThread(WSWebSec objWebSec,String[] strRestrictedWebsites,String[] strExcludeWebsites,WSError	objWSError)
	{
		this.webSec = objWebSec;

		LogHelper.log("WEBSEC", 1, "WSWebSec : Entry. WSInitThread");
		this.strRestrictedWebsites = strRestrictedWebsites;
		this.strExcludeWebsites = strExcludeWebsites;

		this.objWSError = objWSError;
		LogHelper.log("WEBSEC", 1, "WSWebSec : Exit WSInitThread");
	}

	@Override
	public void run()
	{
		LogHelper.log("WEBSEC", 3, "WSWebSec : Entry in thread");

		//Reading Mapping File
		this.webSec.m_objarrWSCategories = this.webSec.m_objWSUtil.ReadWCCategories(this.webSec.m_strModulePath);
	
		if (this.webSec.m_objarrWSCategories == null)
		{
			LogHelper.log("WEBSEC", 5, "WSWebSec : Reading mapping file failed.");
			this.webSec.m_bInitFlag = false;
			this.objWSError.iErrorCode = 3; //Reading of mapping file failed.
			this.webSec.m_iInitStatus = 3;
		}
		else
		{
			//read browsing protection setting index
			this.webSec.m_objarrBrowsingProtectionIndexEntry = this.webSec.m_objWSUtil.ReadBPSettings(this.webSec.m_strModulePath);
		
			if (this.webSec.m_objarrBrowsingProtectionIndexEntry == null)
			{
				this.webSec.m_bInitFlag = false;
				LogHelper.log("WEBSEC", 1, "WSWebSec : Reading browsing phishing setting index entry is null.");
				this.objWSError.iErrorCode = 3;
				this.webSec.m_iInitStatus = 3;
			}
			else
			{
				//get anti phishing setting index.
				this.webSec.m_objarrAntiPhishingDomainIndexEntry = this.webSec.m_objWSUtil.ReadAPSettings(this.webSec.m_strModulePath);
				if (this.webSec.m_objarrAntiPhishingDomainIndexEntry == null)
				{
					this.webSec.m_bInitFlag = false;
					LogHelper.log("WEBSEC", 1, "WSWebSec : Reading anti phishing setting index entry is null.");
					this.objWSError.iErrorCode = 3;
					this.webSec.m_iInitStatus = 3;
				}
				else
				{
					LogHelper.log("WEBSEC", 1, "WSWebSec : m_objarrAntiPhishingDomainIndexEntry " + this.webSec.m_objarrAntiPhishingDomainIndexEntry.length);
					for(AntiPhishingDomainIndexEntry objEntry :this.webSec.m_objarrAntiPhishingDomainIndexEntry)
					{
						LogHelper.log("WEBSEC", 1, "WSWebSec : m_objarrAntiPhishingDomainIndexEntry " +objEntry.m_bIsDomain+ " /n checksum : " + objEntry.m_lChecksum + " m_strDomain :" + objEntry.m_strDomain);
					}

					//Init Whitelist...
					this.webSec.m_objQHWSWhiteList = new WSWhiteList();
					if (this.webSec.m_objWSUtil.ReadQHWhiteList(this.webSec.m_strModulePath, this.webSec.m_objQHWSWhiteList) == false)
					{
					}

					this.webSec.m_objBPWSWhiteList = new WSWhiteList();
					if (this.webSec.m_objWSUtil.ReadBPWhiteList(this.webSec.m_strModulePath, this.webSec.m_objBPWSWhiteList) == false)
					{
					}

					//convert restricted and excluded websites
					if ((this.strRestrictedWebsites != null) && (this.strRestrictedWebsites.length != 0))
					{
						this.webSec.m_objarrWSRestrictedWebsites = this.webSec.ConvertURLsInWSFormat(this.strRestrictedWebsites);
					
						if (this.webSec.m_objarrWSRestrictedWebsites == null)
						{
						}
					}
					if ((this.strExcludeWebsites != null) && (this.strExcludeWebsites.length != 0))
					{
						this.webSec.m_objarrWSExcludedWebsites = this.webSec.ConvertURLsInWSFormat(this.strExcludeWebsites);
					
						if (this.webSec.m_objarrWSExcludedWebsites == null)
						{
						}
					}

					//init webcat
					if (this.webSec.m_objWebCat.Init(this.webSec.m_strModulePath, this.webSec.m_startTimerValueFlag) == false)
					{
						LogHelper.log("WEBSEC", 1, "WSWebSec : Init of urlcat failed");
						this.objWSError.iErrorCode = 3;
						this.webSec.m_iInitStatus = 3;
					}
					else
					{
						this.webSec.m_bInitFlag = true;
						LogHelper.log("WEBSEC", 1, "WSWebSec : set init flag as true.");
	
						this.webSec.m_iInitStatus = 1;
						this.objWSError.iErrorCode = 1;
					
					}
				}
			}
		}
	}
	}
}
