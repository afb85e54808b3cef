/*
 * Runs one cloud scan for a single ScanRecord and records the outcome in local stores. run first
 * loads four static settings shared by all instances, once each. It then writes an app-stats entry
 * through upsertAppMetaData and builds a CloudComm client that sends a type 2 request carrying the
 * record name, retrying up to the configured count. A nonzero cloud status is written to the cache
 * through AppInfoDao and reported to the listener; status 0 is written with queue status 1, then a
 * type 3 request carries the app details and, on success, the record's cache flag is set to 0.
 * Each app-stats and cache write holds the write side of the shared ReadWriteGate, and each return
 * from run sets slotIndex.index to 1 and notifies threads waiting on slotIndex.
 */
package com.bratavio.cloudscan;

import com.bratavio.appstats.dao.AppInfoDao;
import com.bratavio.appstats.dao.AppMetadata;
import com.bratavio.appstats.dao.AppStatsDao;
import com.bratavio.appstats.dao.ProductInfo;
import com.bratavio.cloud.AppInfo;
import com.bratavio.cloud.CloudComm;
import com.bratavio.cloud.ResponseData;
import com.bratavio.cloud.ServerResponse;
import com.bratavio.cloud.TextValue;
import com.bratavio.cloudscan.error.RequestException;
import com.bratavio.cloudscan.error.ServiceException;
import com.bratavio.cloudscan.util.CryptoUtil;

import java.io.IOException;

import org.json.JSONException;

/// <summary>
/// Sends one app to the cloud for scanning and stores the result in the cache
/// </summary>

class ScanThread implements Runnable{
	
	/**
	 * The record being scanned; its name is the app-stats key, the text of the first request and
	 * the md5 field of the second request.
	 */
	private ScanRecord scanRecord;
	/**
	 * Shared gate whose write side is held around each app-stats and cache write made here,
	 * including the whole lookup-then-write in upsertAppMetaData.
	 */
	ReadWriteGate cacheLock;
	
	/**
	 * Cache store written with updateCacheRecord after the first response and, for status 0, with
	 * updateCacheFlag after the second response.
	 */
	private AppInfoDao encoder;
	
	/**
	 * May be null; it is called only when the server returns a nonzero cloud status.
	 */
	private ScanListener listener;
	/**
	 * Completion signal: each return from run sets index to 1 and then calls notify while holding
	 * the monitor of this object.
	 */
	private SlotIndex slotIndex;
	
	/// Static objects cached after first call
	private static volatile InitInfo initInfo = null;
	/**
	 * Like the other three static fields, shared by every ScanThread and set at most once per
	 * successful load; volatile lets the unlocked null test see a value another thread stored.
	 */
	private static volatile HashResult serverInfo = null;
	private static volatile ProductInfo regParams = null;
	private static volatile NetworkSettings scanOptions = null;
	
	/**
	 * The options argument is not stored. scanOptions comes from CloudScan.getNetworkSettings()
	 * inside run().
	 */
	public ScanThread(ScanRecord rec, ScanListener listener, ReadWriteGate lock, 
			AppInfoDao encoder, NetworkSettings options, SlotIndex slotIndex){
		
		// Only references are kept; nothing is called until run.
		this.scanRecord = rec;
		this.cacheLock = lock;
		this.encoder = encoder;
		this.listener = listener;
		this.slotIndex = slotIndex;
    }

    /// <summary>
    /// Scan task. Processes request and update status in cache.
    /// </summary>
	public void run(){
		
		try{
			if (DebugFlags.debugEnabled
					&& DebugFlags.traceEnabled)
				Logger.writeLog("ScannerThread " + Thread.currentThread().getId() + " run: Enter");
		} catch (IOException e) { e.printStackTrace(); }

		// Double-checked lazy load: the outer test skips the class lock once the value is set, and
		// the inner test keeps two threads from both calling the getter. A null result leaves the
		// field null, so the next task tries again.
		if (initInfo == null) {
			synchronized (ScanThread.class) {
				if (DebugFlags.debugEnabled
						&& DebugFlags.traceEnabled)
					try {
						Logger.writeLog("ScannerThread "
								+ Thread.currentThread().getId()
								+ " run: Calling QHCloudScan.getExtraInfo(). One time task");
					} catch (IOException e) { e.printStackTrace(); }

				if (initInfo == null)
					initInfo = CloudScan.getInitInfo();
				if (initInfo != null) {
					if (DebugFlags.debugEnabled
							&& DebugFlags.traceEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: QHCloudScan.getExtraInfo(). Successful");
						} catch (IOException e) { e.printStackTrace(); }
				} else {
					if (DebugFlags.debugEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: Init might not have been succeeded as init info contains null");
						} catch (IOException e) { e.printStackTrace(); }
					// index is set before notify so a waiter that wakes already sees 1.
					slotIndex.index = 1;
					synchronized (slotIndex) { slotIndex.notify(); }
					// Returning here also skips the app-stats write, because upsertAppMetaData
					// builds its AppStatsDao from initInfo.context.
					return;
				}
			}
		}
		
		/// AppStats implementation
		AppMetadata appMetaData = new AppMetadata();
		// This comes after the initInfo load on purpose: upsertAppMetaData reads initInfo.context,
		// so initInfo must already be set.
		appMetaData.key = this.scanRecord.name;

		// For a scanned record lastModified is 1, and upsertAppMetaData adds it to the stored
		// value, so a stored 4 becomes 5; an unscanned record adds 0. Flags and status are set
		// only when the record was scanned.
		if(this.scanRecord.scanned){
			appMetaData.lastModified = 1;
			appMetaData.flags = this.scanRecord.kind;
			// infected maps to status 1, otherwise 0.
			if(this.scanRecord.infected)
				appMetaData.status = 1;
			else
				appMetaData.status = 0;
			
		}
		else{
			appMetaData.lastModified = 0;
		}
		
		// Always 0, so the sum in upsertAppMetaData leaves a stored fileSize unchanged.
		appMetaData.fileSize = 0;
		
		boolean upsertResult = upsertAppMetaData(appMetaData);
		// A failed app-stats write is only logged; the scan goes on.
		if(upsertResult == false){
			if (DebugFlags.debugEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: upsertAppMetaData failed");
				} catch (IOException e) { e.printStackTrace(); }
		}
		/// AppStats implementation
		
		if (serverInfo == null) {
			// Same once-only load as initInfo; serverInfo supplies the hashValue, code and detail
			// passed to each CloudComm built below.
			synchronized (ScanThread.class) {
				if (DebugFlags.debugEnabled
						&& DebugFlags.traceEnabled)
					try {
						Logger.writeLog("ScannerThread "
								+ Thread.currentThread().getId()
								+ " run: Calling QHCloudScan.getServerInfo(). One time task");
					} catch (IOException e) { e.printStackTrace(); }
				if (serverInfo == null)
					serverInfo = CloudScan.getServerInfo();
				if (serverInfo != null) {
					if (DebugFlags.debugEnabled
							&& DebugFlags.traceEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: QHCloudScan.getServerInfo(). Successful");
						} catch (IOException e) { e.printStackTrace(); }
				} else {
					if (DebugFlags.debugEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: Init might not have been succeeded as init info contains null");
						} catch (IOException e) { e.printStackTrace(); }
					slotIndex.index = 1;
					synchronized (slotIndex) { slotIndex.notify(); }
					return;
				}
			}
		}
		
		/// Get the NetworkSettings. It includes timeout and retries.
		if (scanOptions == null) {
			// scanOptions supplies both timeouts and the retry count that limits both send loops.
			synchronized (ScanThread.class) {
				if (DebugFlags.debugEnabled
						&& DebugFlags.traceEnabled)
					try {
						Logger.writeLog("ScannerThread "
								+ Thread.currentThread().getId()
								+ " run: Calling QHCloudScan.getScanOptions(). One time task");
					} catch (IOException e) { e.printStackTrace(); }
				if (scanOptions == null)
					scanOptions = CloudScan.getNetworkSettings();
				if (scanOptions != null) {
					if (DebugFlags.debugEnabled
							&& DebugFlags.traceEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: QHCloudScan.getScanOptions(). Successful");
						} catch (IOException e) { e.printStackTrace(); }
				} else {
					if (DebugFlags.debugEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: getScanOptions() might not have been succeeded as init info contains null");
						} catch (IOException e) { e.printStackTrace(); }
					slotIndex.index = 1;
					synchronized (slotIndex) { slotIndex.notify(); }
					return;
				}
			}
		}

		if (regParams == null) {
			// regParams supplies productName and buildNumber, the inputs to the auth key below.
			synchronized (ScanThread.class) {
				if (DebugFlags.debugEnabled
						&& DebugFlags.traceEnabled)
					try {
						Logger.writeLog("ScannerThread "
								+ Thread.currentThread().getId()
								+ " run: Calling QHCloudScan.getRegParams(). One time task");
					} catch (IOException e) { e.printStackTrace(); }
				if (regParams == null)
					regParams = CloudScan.getRegInfo();
				if (regParams != null) {
					if (DebugFlags.debugEnabled
							&& DebugFlags.traceEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: QHCloudScan.getRegParams(). Successful");
						} catch (IOException e) { e.printStackTrace(); }
				} else {
					if (DebugFlags.debugEnabled)
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ " run: getRegParams() might not have been succeeded as init info contains null");
						} catch (IOException e) { e.printStackTrace(); }
					slotIndex.index = 1;
					synchronized (slotIndex) { slotIndex.notify(); }
					// Without regParams the auth key cannot be built, so the task ends here.
					return;
				}
			}
		}
		
		
		/// Create the CloudComm instance used to communicate with the server.
		
		CloudComm objProtocol;
    	// The first request carries only the record name as its text.
    	TextValue appInfo = new TextValue();
    	
    	appInfo.text     = scanRecord.name;
    	
		try {
			// The auth key is static on CloudComm, so it is built once for all clients by
			// combining productName and buildNumber and encrypting the result. Any exception while
			// building or setting it ends the task.
			if (CloudComm.getAuthKey() == null) {
				CryptoUtil cryptoUtil = new CryptoUtil();
				String extra = cryptoUtil.combine(regParams.productName, regParams.buildNumber);
				CloudComm.setAuthKey(cryptoUtil.encrypt(extra));
			}
		} catch (Exception e1) {
			slotIndex.index = 1;
			synchronized (slotIndex) { slotIndex.notify(); }
			return;
		}
    	
    	try {
    		// Both timeouts come from the shared scanOptions and are passed straight to the
    		// CloudComm constructor.
    		final int cTimeoutMs = scanOptions.getTimeoutMs();
    		final int cTimeoutSec = scanOptions.getReadTimeoutMs();
    		
    		// The client takes the three serverInfo fields and the two timeouts.
    		// NoClassDefFoundError, which the JVM raises when a needed class cannot be loaded,
    		// ends the task.
    		objProtocol = new CloudComm(serverInfo.hashValue, serverInfo.code, serverInfo.detail, cTimeoutMs, cTimeoutSec);
        	} 
    	catch (NoClassDefFoundError error) {

        	if (DebugFlags.debugEnabled)
        		try {
					Logger.writeLog("ScannerThread " + Thread.currentThread().getId() +  
							" run: failed to create object of QHCloudComm");
				} catch (IOException e) {
					e.printStackTrace();
				}
    		slotIndex.index = 1;
    		synchronized (slotIndex) { slotIndex.notify(); }
    		return;
    		}
		
        String szRequest = null;
        String szResponse = null;
        ServerResponse objScanAppResInfo = null;
        // Set to true only when a send returns a non-null response.
        boolean bResult = false;

        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
        	try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: Calling objCloudComm.createRequest() with QHCLOUD_SCANAPP_REQ");
			} catch (IOException e) {
				e.printStackTrace();
			}

        try {
        	// Type 2 here must match the type 2 passed to parseResponse below. A null request or a
        	// JSONException ends the task before anything is sent.
        	szRequest = objProtocol.createRequest(2, appInfo);
        	if (null == szRequest) {
        		if (DebugFlags.debugEnabled) {
        			try {
        				Logger.writeLog("ScannerThread "
        						+ Thread.currentThread().getId()
        						+ " run: m_objQHCloudComm.createRequest() failed");
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        		}
        		slotIndex.index = 1;
        		synchronized (slotIndex) { slotIndex.notify(); }
        		return;
        	}
		} catch (JSONException e3) {
			slotIndex.index = 1;
    		synchronized (slotIndex) { slotIndex.notify(); }
			return;
		}
        
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
        	try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: mqhInitInfo.mstrAppMD5: " + this.scanRecord.name);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
        	try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: objCloudComm.createRequest() successful");
			} catch (IOException e) {
				e.printStackTrace();
			}

        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
        	try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: Calling objCloudComm.sendRequestAndGetResponse()");
			} catch (IOException e) {
				e.printStackTrace();
			}

        // Sends until a non-null response arrives or nAttempts reaches nRetries, always making at
        // least one attempt. With nRetries 3 and every send returning null, attempts 1 and 2
        // continue and attempt 3 stops because 3 < 3 is false; with nRetries 0 or 1 there is a
        // single attempt.
        int nAttempts = 0;
        int nRetries = scanOptions.getRetries();
        do {
            try {
            	++nAttempts;
            	szResponse = objProtocol.sendRequestAndGetResponse(szRequest);
            	if (null == szResponse) {
            		if (DebugFlags.debugEnabled) {
            			try {
            				Logger.writeLog("ScannerThread "
            						+ Thread.currentThread().getId()
            						+ " run: m_objQHCloudComm.sendRequestAndGetResponse() failed");
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            		}
            	} else {
            		bResult = true;
            	}
            } catch (RequestException e) {
            	// A RequestException counts as a failed attempt and may be retried, while a
            	// ServiceException ends the task at once.
            	bResult = false;
            } catch (ServiceException e1) {
            	slotIndex.index = 1;
        		synchronized (slotIndex) { slotIndex.notify(); }
        		return;
            }
            if (!bResult && nAttempts < nRetries) {
                continue;
            } else {
                break;
            }
        } while (true);

        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
        	try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: objCloudComm.sendRequestAndGetResponse() successful");
			} catch (IOException e) {
				e.printStackTrace();
			}
        
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
        	try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: Calling objCloudComm.parseResponse()");
			} catch (IOException e) {
				e.printStackTrace();
			}

        try {
        	// Parsed with the same type code as the request and cast to ServerResponse; a null
        	// result or a JSONException ends the task.
        	objScanAppResInfo = (ServerResponse) objProtocol.parseResponse(2, szResponse);
	        if (null == objScanAppResInfo) {
	        	if (DebugFlags.debugEnabled) {
	        		try {
	        			Logger.writeLog("ScannerThread "
	        					+ Thread.currentThread().getId()
	        					+ " run: m_objQHCloudComm.parseResponse() failed");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        	slotIndex.index = 1;
	    		synchronized (slotIndex) { slotIndex.notify(); }
	    		return;
	        }
		} catch (JSONException e2) {
			slotIndex.index = 1;
    		synchronized (slotIndex) { slotIndex.notify(); }
			return;
		}
		// Any result code other than 200 is treated as a failure.
		if (200 != objScanAppResInfo.resultCode)
		{
			if (DebugFlags.debugEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: IStatusCode.QHCLOUD_SUCCESS != objScanAppResInfo.resCode");
				} catch (IOException e) {
					e.printStackTrace();
				}
			slotIndex.index = 1;
    		synchronized (slotIndex) { slotIndex.notify(); }
			return;
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
			try {
				Logger.writeLog("ScannerThread "
						+ Thread.currentThread().getId()
						+ " run: objCloudComm.parseResponse() successful");
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		/// Process result from server
        if(objScanAppResInfo.status.cloudScanStatus != 0){
        	
        	if(DebugFlags.debugEnabled && DebugFlags.traceEnabled){
        		try {
					Logger.writeLog("ScannerThread " + Thread.currentThread().getId() +  
							" run: objScanAppResInfo.mobjServerResult.miCloudScanStatus: " 
							+ objScanAppResInfo.status.cloudScanStatus);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        	// The write lock covers only the cache update; if the wait is interrupted the task
        	// ends without writing.
        	try {
				cacheLock.acquireWrite();
			} catch (InterruptedException e1) {
				if (DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
								" run: Received interupted exception while in waiting to get write access");
					} catch (IOException e) {e.printStackTrace();}
				}
				slotIndex.index = 1;
        		synchronized (slotIndex) { slotIndex.notify(); }
        		return;
			}
        	
        	// Assigned on every branch below.
        	int queueStatus;
        	String malwareName = null;
        	// These stay at -1, and malwareName at null, unless the status is 3.
        	int malwareType = -1;
        	int priority = -1;
        	short rank = -1;
    		
           	// Cloud status 1 gives queue status 1; status 3 gives 3 and copies malware name, type,
           	// priority and rank from the response; any other nonzero status, such as 2 or 5, gives
           	// 2.
           	if(1 == objScanAppResInfo.status.cloudScanStatus)
           		queueStatus = 1;
           	else if (3 == objScanAppResInfo.status.cloudScanStatus){
           		malwareName = objScanAppResInfo.status.malwareName;
           		malwareType = objScanAppResInfo.status.malwareType;
           		queueStatus = 3;
           		priority = objScanAppResInfo.status.priority;
           		rank = objScanAppResInfo.status.rank;
           	} else
           		queueStatus = 2;

           	try {
           		// queueStatus is always 1, 2 or 3, so the byte cast keeps its value, and flagged
           		// is passed as 1 or 0. If the call throws NullPointerException, upsertResult keeps
           		// the value from the earlier upsertAppMetaData call.
           		upsertResult = encoder.updateCacheRecord(objScanAppResInfo.status.name,
           				(byte)queueStatus, malwareType, malwareName, rank, priority, 0,
           				objScanAppResInfo.status.path,objScanAppResInfo.status.md5,
           				(objScanAppResInfo.status.flagged==true ? 1 : 0));
           	} catch (NullPointerException e) {}
           	
  			if(false == upsertResult){
  				if(DebugFlags.debugEnabled){
  					try {
  						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() +
  								" run: mobjCacheMngr.updateReqStatus() failed");
  					} catch (IOException e) {
  						e.printStackTrace();
  					}
  				}
  			} 
  			
  			try {
				// A failed release is only logged; the listener is still called and slotIndex
				// still signalled.
				cacheLock.releaseWrite();
			} catch (InterruptedException e) {
				if(DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
								" run: Received interupted exception while in releasing write lock");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
  			
            if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
            	try {
    				Logger.writeLog("ScannerThread " + Thread.currentThread().getId() + " run: Exit");
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
            
           	// The outcome repeats what was written to the cache; for queue status 1 or 2 the
           	// malware fields stay -1 and null.
           	if(this.listener != null){
           		ScanOutcome outcome = new ScanOutcome();
           		outcome.priority = priority;
           		outcome.name = objScanAppResInfo.status.name;
           		outcome.malwareName = malwareName;
           		outcome.malwareType = malwareType;
           		outcome.rank = rank;
           		outcome.code = queueStatus;
           		this.listener.onScanResult(outcome);
           	}
            
           	slotIndex.index = 1;
    		synchronized (slotIndex) { slotIndex.notify(); }
    		return;
        }
        
        // Reached only for status 0, since every nonzero status returned above.
        if (objScanAppResInfo.status.cloudScanStatus == 0) {
        	
        	if(DebugFlags.debugEnabled && DebugFlags.traceEnabled){
        		try {
					Logger.writeLog("ScannerThread " + Thread.currentThread().getId() +  
							"run: objScanAppResInfo.mobjServerResult.miCloudScanStatus: " 
							+ objScanAppResInfo.status.cloudScanStatus);
					Logger.writeLog("ScannerThread " + Thread.currentThread().getId() +  
							"run: objScanAppResInfo.mobjServerResult.miCloudScanStatus: QHCLOUD_STATUS_UNKNOWNTODC");
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        	try {
				cacheLock.acquireWrite();
			} catch (InterruptedException e1) {
				if (DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
								" run: Received interupted exception while in waiting to get write access");
					} catch (IOException e) {e.printStackTrace();}
				}
				slotIndex.index = 1;
        		synchronized (slotIndex) { slotIndex.notify(); }
        		return;
			}

       		try {
       			// Same cache update as the nonzero branch, here with queue status 1, no malware
       			// data and 1 instead of 0 as the seventh argument.
       			upsertResult = encoder.updateCacheRecord(objScanAppResInfo.status.name,
       					(byte)1, -1, null, -1, -1, 1,
       					objScanAppResInfo.status.path,objScanAppResInfo.status.md5,
       					(objScanAppResInfo.status.flagged==true ? 1 : 0));
       		} catch (NullPointerException e) {}
       		
       		if(false == upsertResult){
       			if(DebugFlags.debugEnabled){
       				try {
       					Logger.writeLog("ScannerThread" + Thread.currentThread().getId() +
       							" run: mobjCacheMngr.updateReqStatus() failed");
       				} catch (IOException e) {e.printStackTrace();}
       			}
       		}
       		
       		try {
				cacheLock.releaseWrite();
			} catch (InterruptedException e) {
				if(DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
								" run: Received interupted exception while in releasing write lock");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			
       	   /// The server does not know this app yet: send its app info and update the cache flag
            AppInfo objScanAppInfo = null;
			// Record fields are copied exactly as assigned below: md5 takes the record name, name
			// takes the record md5, packageName the path, versionCode the status, fileSize the
			// size and versionName the sha1.
			objScanAppInfo = new AppInfo();

			objScanAppInfo.md5 = this.scanRecord.name;
			objScanAppInfo.packageName = this.scanRecord.path;
			objScanAppInfo.versionCode =  this.scanRecord.status;
			objScanAppInfo.fileSize = this.scanRecord.size;
			objScanAppInfo.name = this.scanRecord.md5;
			objScanAppInfo.versionName = this.scanRecord.sha1;

			String szRequest1 = null;
			String szResponse1 = null;
			ResponseData objAppInfoResInfo = null;

			try {
				// The key was normally set before the first request, so this usually skips; an
				// exception here still ends the task.
				if (CloudComm.getAuthKey() == null) {
					CryptoUtil cryptoUtil = new CryptoUtil();
					String extra = cryptoUtil.combine(regParams.productName, regParams.buildNumber);
					CloudComm.setAuthKey(cryptoUtil.encrypt(extra));
				}
			} catch (Exception e1) {
				slotIndex.index = 1;
				synchronized (slotIndex) { slotIndex.notify(); }
				return;
			}

			CloudComm objCloudComm = null;
			try {
				final int cTimeoutMs = scanOptions
						.getTimeoutMs();
				final int cTimeoutSec = scanOptions
						.getReadTimeoutMs();

				// A second client built from the same serverInfo and scanOptions values as
				// objProtocol.
				objCloudComm = new CloudComm(serverInfo.hashValue,
						serverInfo.code, serverInfo.detail, cTimeoutMs, cTimeoutSec);
			} catch (NoClassDefFoundError error) {

				if (DebugFlags.debugEnabled)
					try {
						Logger.writeLog("ScannerThread "
								+ Thread.currentThread().getId()
								+ " run: failed to create object of QHCloudComm");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					slotIndex.index = 1;
				synchronized (slotIndex) { slotIndex.notify(); }
				return;
			}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: Calling objCloudComm.objCloudComm.createRequest() with QHCLOUD_APPINFO_REQ");
				} catch (IOException e) {
					e.printStackTrace();
				}

			try {

				// Type 3 here must match the type 3 passed to parseResponse below.
				szRequest1 = objCloudComm.createRequest(3, objScanAppInfo);
				if (null == szRequest1) {
					if (DebugFlags.debugEnabled) {
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ ": m_objQHCloudComm.createRequest() failed");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					slotIndex.index = 1;
		    		synchronized (slotIndex) { slotIndex.notify(); }
		    		return;
				}
			} catch (JSONException e) {
				slotIndex.index = 1;
	    		synchronized (slotIndex) { slotIndex.notify(); }
				return;
			}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: objCloudComm.objCloudComm.createRequest() successful");
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: Calling objCloudComm.objCloudComm.sendRequestAndGetResponse()");
						} catch (IOException e) {
					e.printStackTrace();
				}

         // Counters are reset for the second send loop, which reuses the nRetries value read for
         // the first and follows the same attempt rule.
         nAttempts = 0;
         bResult = false;
			do {
				try {
					szResponse1 = null;
					++nAttempts;
					szResponse1 = objCloudComm.sendRequestAndGetResponse(szRequest1);
					if (null == szResponse1) {
						if (DebugFlags.debugEnabled) {
							try {
								Logger.writeLog("ScannerThread "
										+ Thread.currentThread().getId()
										+ ": m_objQHCloudComm.sendRequestAndGetResponse() failed");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						bResult = true;
					}
				} catch (RequestException e) {
					bResult = false;
				} catch (ServiceException e1) {
					slotIndex.index = 1;
		    		synchronized (slotIndex) { slotIndex.notify(); }
		    		return;
				}
				if (!bResult && nAttempts < nRetries) {
					continue;
				} else {
					break;
				}
			} while (true);

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: objCloudComm.objCloudComm.sendRequestAndGetResponse() successful");
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: Calling objCloudComm.objCloudComm.parseResponse()");
				} catch (IOException e) {
					e.printStackTrace();
				}

			try {
				// Parsed as ResponseData; a null result or a JSONException ends the task without
				// touching the cache flag.
				objAppInfoResInfo = (ResponseData) objCloudComm.parseResponse(3, szResponse1);
				if (null == objAppInfoResInfo) {
					if (DebugFlags.debugEnabled) {
						try {
							Logger.writeLog("ScannerThread "
									+ Thread.currentThread().getId()
									+ ": m_objQHCloudComm.parseResponse() failed");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					slotIndex.index = 1;
		    		synchronized (slotIndex) { slotIndex.notify(); }
		    		return;
				}
			} catch (JSONException e) {
				slotIndex.index = 1;
	    		synchronized (slotIndex) { slotIndex.notify(); }
				return;
			}
			// Any result code other than 200 is treated as a failure.
			if (200 != objAppInfoResInfo.status) {
				if (DebugFlags.debugEnabled)
					try {
						Logger.writeLog("ScannerThread "
								+ Thread.currentThread().getId()
								+ ": m_objQHCloudComm.parseResponse() failed");
					} catch (IOException e) {
						e.printStackTrace();
					}
				slotIndex.index = 1;
	    		synchronized (slotIndex) { slotIndex.notify(); }
				return;
			}

			/// Successful operation
			try {
				// On a 200 reply the cache flag for objScanAppInfo.md5, which holds the record
				// name, is set to 0 under the write lock.
				cacheLock.acquireWrite();
			} catch (InterruptedException e1) {
				if (DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
								" run: Received interupted exception while in waiting to get write access");
					} catch (IOException e) {e.printStackTrace();}
				}
				slotIndex.index = 1;
        		synchronized (slotIndex) { slotIndex.notify(); }
        		return;
			}
			
			try {
				// A NullPointerException is ignored and the lock is still released below.
				encoder.updateCacheFlag(objScanAppInfo.md5, 0);
			} catch (NullPointerException e) {}
            
            try {
				cacheLock.releaseWrite();
			} catch (InterruptedException e) {
				if(DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
								" run: Received interupted exception while in releasing write lock");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: objCloudComm.objCloudComm.parseResponse() successful");
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
				try {
					Logger.writeLog("ScannerThread "
							+ Thread.currentThread().getId()
							+ " run: Exit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			// Normal end of the status 0 path, signalled like every other exit.
			slotIndex.index = 1;
			synchronized (slotIndex) { slotIndex.notify(); }
        }
	}

	/**
	 * This method will check and update/insert the records in appstats table.
	 * Steps invloved:
	 * 1. Query the appstats db to check if the key is already present.
	 * 2. If item is present, update it. Else, insert a record.
	 * @param appMetaData record to update or insert
	 * @return true if the record was updated or inserted
	 */
	public boolean upsertAppMetaData(AppMetadata appMetaData){
				
		// Stays false unless updateAppStats or insertAppStats reports success.
		boolean appOperationResult = false;
		
		AppMetadata readAppMetaData = new AppMetadata();
		// Reads initInfo.context, so this call relies on initInfo having been loaded; run calls it
		// only after that load succeeds.
		AppStatsDao appStatsDao = new AppStatsDao(ScanThread.initInfo.context);
		
		try {
			// The lock is held across both the lookup and the write, so no other holder of
			// cacheLock can write between them; two tasks for one key cannot both find it absent
			// and both insert. If the wait is interrupted nothing is written and false is
			// returned.
			cacheLock.acquireWrite();
		} catch (InterruptedException e1) {
			if (DebugFlags.debugEnabled){
				try {
					Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
							" upsertAppMetaData: Received interupted exception while in waiting to get write access");
				} catch (IOException e) {e.printStackTrace();}
			}
			return false;
		}
		
		/// Check if we have the data using selection query match first 
		readAppMetaData.key = appMetaData.key;
		boolean getResult = false;

		try {
			// lookupAppStats returns whether the key was found, and the branch below reads the
			// stored values from readAppMetaData. A NullPointerException leaves getResult false,
			// which leads to an insert.
			getResult = appStatsDao.lookupAppStats(readAppMetaData);
		} catch (NullPointerException e) {}


		if(getResult){
			/// If present, then update it, adding the stored counts to the new ones.
			appMetaData.lastModified = readAppMetaData.lastModified + appMetaData.lastModified;
			appMetaData.fileSize = readAppMetaData.fileSize + appMetaData.fileSize;
			
			// A stored flags of 2 replaces the new flags with -1, and a stored status of 1
			// replaces the new status with -1, whatever run set.
			if(readAppMetaData.flags == 2)
				appMetaData.flags = -1;
			if(readAppMetaData.status == 1)
				appMetaData.status = -1;
			
			boolean updateResult = false;
			
			try {
				updateResult = appStatsDao.updateAppStats(appMetaData);
			} catch (NullPointerException e) {}

			// The method's result is the update's result; a NullPointerException in updateAppStats
			// counts as failure.
			appOperationResult = updateResult;

			if(false == updateResult){
				
				if(DebugFlags.debugEnabled){
					try {
						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() +
								" upsertAppStats: updateAppStats failed");
					} catch (IOException e) { e.printStackTrace();}
				}
			}
 		} else {
 			/// Record not present. Then add it.
 			boolean insertResult = false;

 			try {
 				// A new key is inserted as run built it, with lastModified 1 or 0 and fileSize 0.
 				insertResult = appStatsDao.insertAppStats(appMetaData);
 			} catch (NullPointerException e) {}

 			appOperationResult = insertResult;
 			
 			if(false == insertResult){
 				if(DebugFlags.debugEnabled){
 					try {
 						Logger.writeLog("ScannerThread" + Thread.currentThread().getId() +
 								" upsertAppMetaData: insertAppMetadata failed");
 					} catch (IOException e) { e.printStackTrace();}
 				}
			}
		}

		try {
			// A failed release is only logged and does not change the returned result.
			cacheLock.releaseWrite();
		} catch (InterruptedException e) {
			if(DebugFlags.debugEnabled){
				try {
					Logger.writeLog("ScannerThread" + Thread.currentThread().getId() + 
							" upsertAppMetaData: Received interupted exception while in releasing write lock");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
				
		/// True only if the item has been either added or updated in local app stats table.
		return appOperationResult;
    }	
}
