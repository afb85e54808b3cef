/*
 * Keeps one shared CloudScan engine and turns app configuration and scan calls into engine
 * requests. init checks the config, splits the server URL into port, host and path inside a
 * HashResult, builds the engine and then runs performInit, which registers the client and
 * initializes cloud scanning, or starts a retry thread. The scan methods call the engine up to
 * three times, pausing while the answer is still pending, and map its output into ScanResult or
 * VulnerabilityScanResult. cleanFile quarantines a file and then deletes the original. engine,
 * config and context stay null until init runs, so init must come first.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.os.SystemClock;

import com.bratavio.cloudscan.CloudScan;
import com.bratavio.cloudscan.HashResult;
import com.bratavio.cloudscan.IndexHolder;
import com.bratavio.cloudscan.InitInfo;
import com.bratavio.cloudscan.NetworkSettings;
import com.bratavio.cloudscan.ScanBatch;
import com.bratavio.cloudscan.ScanOutcome;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

class CloudScanner 
{
	/**
	 * Created lazily by the first getInstance call and reused for the rest of the process.
	 */
	private static CloudScanner instance = null;
	private Context context = null;
	private CloudConfig config = null;
	/**
	 * Replaced only when no earlier refresh thread is still alive, so at most one refresh started
	 * here runs at a time.
	 */
	private CacheRefreshThread cacheRefreshThread = null;
	/**
	 * Assigned only after every check in init passes; all scan, register and deinit calls go
	 * through it.
	 */
	private CloudScan engine = null;
	/**
	 * Started by performInit when registration fails with a code that may be retried; one that is
	 * still alive is not replaced.
	 */
	private RegistrationRetryThread retryThread = null;

	private CloudScanner() { }
	
	public static CloudScanner getInstance() 
	{
		if (instance == null)
		{
			instance = new CloudScanner();
		}
		
		return instance;
	}
	
	/*
	 * Step 1 : Prepare InitInfo
	 * Step 2 : Prepare HashResult with the server port, host and URL pattern
	 * Step 3 : Prepare NetworkSettings
	 * Step 4 : Create instance of CloudScan
	 * Step 5 : Register client
	 * Step 6 : init cloud scan
	 */
	public void init(final Context cx, final CloudConfig cc)
	{
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: init");
		
		// A null config is only logged here; the later read of config.encKey then throws inside
		// the try, and the outer catch logs it, so init returns without building an engine.
		if (cc == null)
		{
			LogHelper.log("AntivirusSDK", 3, "CloudScanner: init : Cloud config null");
		}
		
		// Stored before validation, so context and config stay set even when a check below rejects
		// the config.
		context = cx;
		config = cc;
		
	    /********************* Step 1: Check InitInfo fields *******************************/
		try 
		{
			if (StringUtils.isBlank(config.encKey))
			{
				throw new IllegalArgumentException("CloudScanner: :Invalid Encryption key");
			}
			InitInfo initInfo = new InitInfo();
			
			initInfo.context = context;
			initInfo.packageName = config.encKey;
			initInfo.initialized = cc.isLogEnabled;
			
			/********************* Step 2: Check server URL *******************************/
			if (StringUtils.isBlank(config.serverUrl))
			{
				throw new IllegalArgumentException("CloudScanner: :Invalid Server URL");
			}

			HashResult hashResult = new HashResult();
			
			int serverPort = parsePort(config.serverUrl);
			LogHelper.log("AntivirusSDK", 1, "CloudScanner: constructor : serverPort: " + serverPort);

			if (serverPort < 0)
			{
				throw new IllegalArgumentException("CloudScanner: :Invalid Server port");
			}
			hashResult.code = serverPort;
			
			String serverHost = parseHost(config.serverUrl);
			LogHelper.log("AntivirusSDK", 1, "CloudScanner: constructor : serverHost: " + serverHost);
			if (StringUtils.isBlank(serverHost))
			{
				throw new IllegalArgumentException("CloudScanner: :Invalid Server host");
			}
			hashResult.hashValue = serverHost;

			String serverURLPattern = parseUrlPattern(config.serverUrl);
			LogHelper.log("AntivirusSDK", 1, "CloudScanner: constructor : serverURLPattern: " + serverURLPattern);
			if (StringUtils.isBlank(serverURLPattern))
			{
				throw new IllegalArgumentException("CloudScanner: :Invalid Server URl pattern");
			}
			hashResult.detail = serverURLPattern;

			/********************* Step 3: Network settings *******************************/
			NetworkSettings networkSettings = new NetworkSettings((short) 3,
					config.maxRetryAttempts, config.httpReadTimeout,
					config.httpConnectTimeout, 0);

	 		/********************* Step 4: Create the cloud scan engine *******************************/
	        engine = new CloudScan(initInfo, hashResult, networkSettings);
			
			// Passing true lets a failed registration start the background retry thread.
			performInit(true);
		} 
		catch (Exception e) 
		{
			// Any failed check throws before the engine is assigned, so engine keeps its earlier
			// value, which is null on the first call.
			LogHelper.logException("AntivirusSDK", 5, "CloudScanner: init ", e);
		}
	}
	
	final int registerClient()
	{
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: RegisterClient");

		// Starts at 5, which performInit takes as success; it is replaced by the engine's error
		// index on a false result, or by 3 when the call throws.
		int ret = 5 ;
		String productKey = config.productKey;
		
		if (!StringUtils.isBlank(config.deviceId))
		{
			// Appends the device id after a '#', so product key "P1" and device id "D9" are sent
			// as "P1#D9".
			productKey += "#" + config.deviceId;
		}

		LogHelper.log("AntivirusSDK", 3, "CloudScanner: RegisterClient : product key: ****");
		try 
		{			
			IndexHolder indexHolder = new IndexHolder();
			boolean regResult = engine.registerClient(productKey, config.licenseKey, indexHolder);
			LogHelper.log("AntivirusSDK", 3, "CloudScanner: RegisterClient : " + regResult);
			if (!regResult && indexHolder != null)
			{
				LogHelper.log("AntivirusSDK", 5, "CloudScanner: RegisterClient : Registration failed : Error code: " + indexHolder.getIndex());
				ret = indexHolder.getIndex();
			}
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "CloudScanner: RegisterClient : ", e);
			ret = 3;
		}
		return ret;
	}

	final boolean initCloudScan()
	{
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: InitCloudScan");

		// Built from the same config fields as in init, so the engine gets the current retry count
		// and timeouts.
		NetworkSettings networkSettings = new NetworkSettings((short) 3,
				config.maxRetryAttempts, config.httpReadTimeout,
				config.httpConnectTimeout, 0);
		boolean ret = false;
		
		try 
		{
			IndexHolder indexHolder = new IndexHolder();
			// Returns false on a refused init or an exception; the error index is only logged and
			// is not returned.
			ret = engine.initCloudscan(networkSettings, indexHolder);
			LogHelper.log("AntivirusSDK", 3, "CloudScanner: InitCloudScan : " + ret);
			if (!ret && indexHolder != null)
			{
				LogHelper.log("AntivirusSDK", 5, "CloudScanner: InitCloudScan : Init failed : Error code: " + indexHolder.getIndex());
			}
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "CloudScanner: InitCloudScan : ", e);
		}
		return ret;
	}
	
	public void deinitCloudScan() 
	{
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: DeInitCloudScan");

		try 
		{
			// If init never built an engine, the failed call is caught and logged below.
			LogHelper.log("AntivirusSDK", 3, "CloudScanner: DeInitCloudScan : Result : " + engine.deInit());
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "CloudScanner: DeInitCloudScan: ", e);
		}
	}
	
	public void refreshCache() 
	{
		 	LogHelper.log("AntivirusSDK", 3, "CloudScanner: CacheRefresh");

	        // A finished thread is replaced by a new one; a thread that is still running is left
	        // alone, and no second one is started.
	        if (cacheRefreshThread != null && cacheRefreshThread.isAlive()) 
	        {
	        	LogHelper.log("AntivirusSDK", 3, "CloudScanner: CacheRefresh thread is already running");
	        }
	        else
	        {
	            cacheRefreshThread = new CacheRefreshThread();
	            cacheRefreshThread.start();
	        }
	}

	public boolean notifyUninstalledApp(String packageName)
	{
		boolean ret = false;
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: NotifyUninstalledApp : packageName: " + packageName);
		
	     // A blank package name returns false without contacting the engine.
	     if (!StringUtils.isBlank(packageName)) 
	     {
	    	 try 
	    	 {
		    	 IndexHolder indexHolder = new IndexHolder();
				 ret = engine.notifyUninstalledApp(packageName, indexHolder);
				 if (!ret && indexHolder != null)
				 {
					 LogHelper.log("AntivirusSDK", 5, "CloudScanner: NotifyUninstalledApp : Error code: " + indexHolder.getIndex());
				 }
			} 
	    	 catch (Exception e) 
	    	 {
				 LogHelper.logException("AntivirusSDK", 5, "CloudScanner: NotifyUninstalledApp ", e);
			 }
	     }
	     return ret;
	}
	
	public ScanResult scanApkFile(final String filePath, final boolean retryForSuspicious) 
	{
		ScanResult result = null;
		
		// Only paths that ScanUtils.isSystemPath accepts are scanned; any other path returns null.
		if (!ScanUtils.isSystemPath(filePath))
		{
			return result;
		}

		try 
		{
			boolean scanResult = false;
			ScanOutcome outcome = new ScanOutcome();
			IndexHolder errorCode = new IndexHolder();

			// At most three engine calls share one outcome and error holder. A successful call
			// whose code is 0 is retried after a pause only when retryForSuspicious is set. If all
			// three calls return code 0, the loop ends with code 0 and null is returned, after
			// nine seconds of sleeping.
			for (int i = 0; i < 3; i++) 
			{
				scanResult = engine.scanApkFile(filePath, outcome, errorCode);
				
				LogHelper.log("AntivirusSDK", 3, "CloudScanner: ScanAPKFile : scan Apk file Res : " + scanResult);
				if (scanResult)
				{
					if (outcome != null)
					{
						LogHelper.log("AntivirusSDK", 1, "CloudScanner: ScanAPKFile : " + outcome.code);
						// Outcome code 0: ask the server again after a pause
						if (retryForSuspicious && outcome.code == 0) 
						{
							SystemClock.sleep(3 * 1000);
						}
						else
						{
							break;
						}
					}
				} 
				else 
				{
					if (errorCode != null)
					{
						LogHelper.log("AntivirusSDK", 1, "CloudScanner: ScanAPKFile : APK scan failed : Error code: " + errorCode.getIndex());
					}
					// An engine failure returns null at once and is not retried.
					return result;
				}
			} // for-loop
		
			// Only codes 3 and 2 produce a result, and both report result 0. Code 3 carries threat
			// type, name and source, and becomes resultCode 3; code 2 becomes resultCode 4 with
			// just the upload flag. Any other code returns null.
			if (outcome != null && (outcome.code == 3 || outcome.code == 2)) 
			{
				result = new ScanResult();
				result.result = 0;
				
				if (outcome.code == 3)
				{
					result.resultCode = 3;
					result.threatType = mapMalwareLevel(outcome.malwareType);
					result.threatName = outcome.name;
					result.scanSource = 2;
					result.isUpload = outcome.flagged;
				}
				else
				{
					result.resultCode = 4;
					result.isUpload = outcome.flagged;
				}
			}
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "CloudScanner: ScanAPKFile", e);
		}
		return result;
	}
	
	/*
	 * filePath - Apk file path
	 * packageName - Package name of .apk file
	 * versionCode - package version code
	 * isSystemApp - true , if .apk file is system installed app. False if user installed app.
	 */
	ScanResult scanInstalledApkFile(final String filePath, final String packageName, final int versionCode,
			final boolean isSystemApp, final boolean checkForSuspiciousFileFlag)
	{
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: ScanInstalledAPKFile : apkFilePath: " + filePath + 
				" packageName: " + packageName + " versionCode: " + versionCode + " isSystemApp: " + isSystemApp);
		ScanResult scanResult = null;

		try 
		{
			boolean scanFileResult = false;
			ScanOutcome outcome = new ScanOutcome();
			IndexHolder errorCode = new IndexHolder();

			// Same retry and mapping rules as scanApkFile, but without the path check, and with
			// the pause controlled by checkForSuspiciousFileFlag.
			for (int i = 0; i < 3; i++) 
			{
				scanFileResult = engine.scanInstalledApkFile(filePath, packageName, versionCode, isSystemApp, outcome, errorCode);

				LogHelper.log("AntivirusSDK", 3, "CloudScanner: ScanInstalledAPKFile : scan installed Apk Res : " + scanFileResult);

				if (scanFileResult)
				{
					if (outcome != null)
					{
						LogHelper.log("AntivirusSDK", 1, "CloudScanner: ScanAPKFile : " + outcome.code);
						if (checkForSuspiciousFileFlag && outcome.code == 0) 
						{
							SystemClock.sleep(3 * 1000);
						}
						else
						{
							break;
						}
					}
				} 
				else 
				{
					if (errorCode != null)
					{
						LogHelper.log("AntivirusSDK", 5, "CloudScanner: ScanInstalledAPKFile : Scan installed app failed : Error code: " + errorCode.getIndex());
					}
					return scanResult;
				}
			} // for-loop
				
			if (outcome != null && (outcome.code == 3 || outcome.code == 2)) 
			{
				scanResult = new ScanResult();
				scanResult.result = 0;
				
				if (outcome.code == 3)
				{
					scanResult.resultCode = 3;
					scanResult.threatType = mapMalwareLevel(outcome.malwareType);
					scanResult.threatName = outcome.name;
					scanResult.scanSource = 2;
					scanResult.isUpload = outcome.flagged;
				}
				else
				{
					scanResult.resultCode = 4;
					scanResult.isUpload = outcome.flagged;
				}
			}
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "CloudScanner: ScanInstalledAPKFile ", e);
		}
		return scanResult;
	}

	VulnerabilityScanResult scanInstalledApkFileForVul(final String filePath,
			final String packageName, final int versionCode, final boolean isSystemApp,
			final boolean checkFullScan) 
	{
		boolean scanFileResult = false;
		VulnerabilityScanResult vulScanResult = null;
		try 
		{
			ScanBatch scanbatch = new ScanBatch();
			IndexHolder errorCode = new IndexHolder();

			// Up to three calls; a batchIndex of -2 is asked again after three seconds only when
			// checkFullScan is set. Any other index ends the loop, and an engine failure returns
			// null at once.
			for (int i = 0; i < 3; i++) 
			{
				scanFileResult = engine.scanInstalledApkForVuln(filePath, packageName, versionCode, isSystemApp, scanbatch, errorCode);

				if (scanFileResult)
				{
					if (scanbatch != null)
					{
						// Batch index -2: ask the server again after a pause
						if (checkFullScan && scanbatch.batchIndex == -2) 
						{
							SystemClock.sleep(3 * 1000);
						}
						else
						{
							break;
						}
					}
				} 
				else 
				{
					if (errorCode != null)
					{
						LogHelper.log("AntivirusSDK", 1, "CloudScanner: ScanInstalledAPKFileForVul : APK scan failed : Error code: " + errorCode.getIndex());
					}
					return vulScanResult;
				}
			} // for-loop
			
			// Always true here, so a successful loop always builds a result; vulScore can still be
			// -2 when every attempt stayed pending.
			if (scanbatch != null) 
			{
				vulScanResult = new VulnerabilityScanResult();
				vulScanResult.vulScore = scanbatch.batchIndex;
				vulScanResult.vulidList = scanbatch.values;
				vulScanResult.uploadFile = scanbatch.complete;
			}
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "ScanInstalledAPKFileForVul", e);
		}
		return vulScanResult;
	}
	
	VulnerabilityScanResult scanApkFileForVul(final String filePath,
			final boolean checkFullScan) 
	{
		boolean scanFileResult = false;
		VulnerabilityScanResult vulScanResult = null;

		// Same path check as scanApkFile; a rejected path returns null before the engine is used.
		if (!ScanUtils.isSystemPath(filePath))
		{
			return vulScanResult;
		}
		
		try
		{
			ScanBatch scanbatch = new ScanBatch();
			IndexHolder errorCode = new IndexHolder();

			// Same three-attempt loop as scanInstalledApkFileForVul, with the pause triggered by
			// batchIndex -2 when checkFullScan is set.
			for (int i = 0; i < 3; i++) 
			{
				scanFileResult = engine.scanApkForVuln(filePath, scanbatch, errorCode);

				if (scanFileResult)
				{
					if (scanbatch != null)
					{
						if (checkFullScan && scanbatch.batchIndex == -2) 
						{
							SystemClock.sleep(3 * 1000);
						}
						else
						{
							break;
						}
					}
				} 
				else 
				{
					if (errorCode != null)
					{
						LogHelper.log("AntivirusSDK", 1, "CloudScanner: ScanAPKFileForVul : APK scan failed : Error code: " + errorCode.getIndex());
					}
					return vulScanResult;
				}
			}	// for-loop 
			
			if (scanbatch != null) 
			{
				vulScanResult = new VulnerabilityScanResult();
				vulScanResult.vulScore = scanbatch.batchIndex;
				vulScanResult.vulidList = scanbatch.values;
				vulScanResult.uploadFile = scanbatch.complete;
			}
		} 
		catch (Exception e) 
		{
			LogHelper.logException("AntivirusSDK", 5, "ScanAPKFileForVul", e);
		}
		return vulScanResult;
	}
	
	private int parsePort(String url)
	{
		int port = -1;
		try {
			URL parsedUrl = new URL(url);
			port = parsedUrl.getPort();
			// getPort returns -1 when the URL names no port, so the scheme default is used
			// instead; a malformed URL leaves port at -1.
			if (port == -1)
			{
				port = parsedUrl.getDefaultPort();
			}
		} 
		catch (MalformedURLException me) {
		}
		return port;
	}
	
	private String parseHost(String url)
	{
		String host = "";
		try {
			// A malformed URL returns the empty string, which init rejects as a blank host.
			host = new URL(url).getHost();
		} 
		catch (MalformedURLException me) {
		}
		return host;
	}
	
	private String parseUrlPattern(String url)
	{
		String host = "";
		try 
		{
			String urlPath = new URL(url).getPath();
			if (!StringUtils.isBlank(urlPath))
			{
				// getPath starts with "/", so indexOf gives 0 and substring(1) removes just that
				// slash, for example "/a/b" becomes "a/b".
				host = urlPath.substring(urlPath.indexOf("/")+1);
			}
		} 
		catch (MalformedURLException me) {
		}
		return host;
	}
	
	void performInit(final boolean retry)
	{
		LogHelper.log("AntivirusSDK", 3, "CloudScanner: performInit");

		int regResult = registerClient();
		
		// 5 is the success value from registerClient; code 4 is never retried, and any other
		// failure code starts the retry thread only when retry is true.
		if (regResult == 5)
		{
			// Proceed for init cloud scan
			initCloudScan();
		}
		else if (retry && regResult != 4)
		{
			 LogHelper.log("AntivirusSDK", 3, "CloudScanner: performInit : Reg failed so retry");
			 if (retryThread != null && retryThread.isAlive()) 
			 {
				 LogHelper.log("AntivirusSDK", 3, "CloudScanner: performInit : Reg retry thread is already running");
		     }
			 else
			 {
				 retryThread = new RegistrationRetryThread();
				 retryThread.start();   
			 }
		}
	}
	
	public void setLogEnabled(final boolean enableLogging) 
	{
		// Does nothing before init, because the engine is still null.
		if (engine != null)
		{
			engine.setDebug(enableLogging);
		}
	}
	
	private int mapMalwareLevel(int malwarelevel)
	{
		// Levels 1, 2 and 3 pass through unchanged; any other value, for example 7, maps to 4.
		int ret = 4;
		switch(malwarelevel)
		{
			case 1:
				ret = 1;
				break;
				
			case 2:
				ret = 2;
				break;
				
			case 3:
				ret = 3;
				break;
		}
		return ret;
	}
	
	/*
	 * 1. Quarantines the infected item and then deletes the original file
	 * 2. The quarantine entry is returned as an extra of the result
	 */
	public synchronized ScanResult cleanFile(final int actionId, final String infectedFile, ScanResult scanThreat)
	{
		ScanResult result = new ScanResult();

		QuarantineEntry qfileEntry = null;
		
		// Actions 1 and 2 run the same steps. scanThreat must not be null for them, since its
		// threatName is read. Any other action id skips cleaning and reports success with
		// resultCode -1. The method is synchronized, so clean calls on this instance run one at a
		// time.
		switch(actionId)
		{
			case 1: //REPAIR
			{
				LogHelper.log("AntivirusSDK", 1, "CloudScanner: clean : REPAIR");

				// Quarantine the file first
				qfileEntry = QuarantineManager.getInstance().quarantine(1, infectedFile, scanThreat.threatName, result);
				
				// Delete the original file
				verifyCleanResult(infectedFile, result);
				
				// verifyCleanResult overwrites result and resultCode, so whatever quarantine wrote
				// there is replaced. When deletion failed (result 1), the quarantine entry is
				// passed to deleteFile2. Otherwise the entry, possibly null, is attached as the
				// "quarantined_file_entry" extra.
				if (result.result == 1 && qfileEntry != null)
				{
					QuarantineManager.getInstance().deleteFile2(qfileEntry);
				}
				else
				{
					// Return the quarantine entry with the result
					result.setExtra("quarantined_file_entry", qfileEntry);
				}
			}
			break;
			
			case 2: //DELETE
			{
				LogHelper.log("AntivirusSDK", 1, "CloudScanner: clean : DELETE");

				// Quarantine the file first
				qfileEntry = QuarantineManager.getInstance().quarantine(1, infectedFile, scanThreat.threatName, result);
				
				// Delete the original file
				verifyCleanResult(infectedFile, result);
				
				// Same outcome handling as action 1: on a failed deletion the entry goes to
				// deleteFile2, otherwise it is attached as an extra.
				if (result.result == 1 && qfileEntry != null)
				{
					QuarantineManager.getInstance().deleteFile2(qfileEntry);
				}
				else
				{
					// Return the quarantine entry with the result
					result.setExtra("quarantined_file_entry", qfileEntry);
				}
			}
			break;
			
			default:
			{
				LogHelper.log("AntivirusSDK", 1, "CloudScanner: clean : SKIP");
				// Skip
				result.result = 0; // Set as success
				result.resultCode = -1;
			}
		} // switch
		return result;
	}
	
	// Deletes the file and records whether that succeeded
	private void verifyCleanResult(final String filePath, ScanResult res)
	{
		StorageFile file = new StorageFile(filePath);
	     // The path is exempted in RealTimeScanner while the delete runs.
	     RealTimeScanner.getInstance().addExempt(filePath);
	     try
	     {
			 boolean deleteResult = file.delete(context);
			 if (deleteResult)
			 {
				 res.result = 0;
				 res.resultCode = 6;
			 }
			 else
			 {
				 // A false return is turned into an exception, so both ways of failing share the
				 // handler that sets result 1. resultCode is 6 on both success and failure.
				 throw new Exception();
			 }
	     }
	     catch(Exception e)
	     {
	    	 res.result = 1;
  		 	 res.resultCode = 6;
	     }
	     // Runs after the catch, so the exemption is lifted whether delete returned false or threw
	     // an Exception.
	     RealTimeScanner.getInstance().removeExempt(filePath);
	}
	
	/**
	 * Returns null until init has built the engine.
	 */
	final CloudScan getEngine() {
		return engine;
	}

	final Context getContext() {
		return context;
	}

}
