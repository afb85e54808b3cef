/*
 * Connects device-API push messages with the antivirus engine: it builds and applies
 * virus-protection settings messages, starts scans, turns a finished scan's stored report and
 * threat records into a JSON message registered through PushUtils, and runs a blocking signature
 * update that yields a numeric code. startScanQueue keeps the scan source in the static
 * lastScanSource, and parseScanReport later sends it as the request token. sendScanReport reads
 * ScanUiHelper's global scan type and id, so that state must describe the scan being reported.
 * Most methods catch exceptions, log them and return null.
 */
package com.bratavio.platform.scan.report;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.report2.ScanReportDatabase;
import com.bratavio.platform.scan.malware.config.ScanConfig;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.antivirus.progress.UpdateProgress;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.UpdateEvent;
import org.json.me.JSONObject;

import java.util.List;

public class AntivirusPushHelper {
	
	/**
	 * The reported enabled flag is true only when the background-scan setting is on and
	 * canRunScan() also allows scanning. An exception from any call leaves the result null.
	 */
	public static JsonMessage getVirusProtectionSettingsMessage() {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: getVirusProtectionSettingsMessage()");

		ProtectionState settingsMsg = null;
		try {
			boolean isEnabled = (AntivirusSettingsController.isBackgroundScanEnabled() && AntiVirusController.canRunScan());
			LogHelper.log("SCANNER", 1, "AntivirusPushHelper: getVirusProtectionSettingsMessage() : isBackgroundScanEnabled: " + isEnabled);
			
			//Get app scan settings from Antivirus config
			boolean isAppScan = ScanSettings.isAppScan();
			settingsMsg = new ProtectionState(isEnabled, isAppScan);					
		} catch (Exception e) {
			LogHelper.log("PUSH NOTIFICATION", 5, "AntivirusPushHelper: getVirusProtectionSettingsMessage(): Exception: "+ e);
		}

		return settingsMsg;
	}
	
	/**
	 * Returns null on success, on a null message or on an exception, and "175" only when scanning
	 * is not allowed. In that case the background-scan setting is left as it was, but the app-scan
	 * flag is still applied. An exception after parsing can leave earlier settings already
	 * applied.
	 */
	public static String processVirusProtectionMessage(String message) {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: processVirusProtectionMessage() : message: " + message);

		String errorCode = null;
		try {
			if (message == null) {
				LogHelper.log("PUSH NOTIFICATION", 5, "AntivirusPushHelper: processVirusProtectionMessage() : null security message");
			} else {
				ProtectionState securityMP = new ProtectionState();
				securityMP.parseSettings(message);

				if (AntiVirusController.canRunScan()) {
					AntivirusSettingsController.setEnabledBackgroundScan(securityMP.isVpOn());
				} else {
					errorCode = "175";
				}

				ScanSettings.setAppScan(securityMP.isIapOn());
			}
		} catch (Exception e) {
			LogHelper.logException("PUSH NOTIFICATION", 5, "AntivirusPushHelper: processVirusProtectionMessage() : Exception: ", e);
		}
		
		return errorCode;
	}
	
	public static void startScanQueue(int id, int scanType, List<String> filesToScan, boolean showProgress, String source) {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: startScanQueue()");
		
		// A null list is passed on to startScan as a null array.
		String[] filesToScanArray = null;
		if (filesToScan != null) {
			filesToScanArray = new String[filesToScan.size()];		
			filesToScanArray = filesToScan.toArray(filesToScanArray);
		}
		
		// Fall back to scan type 1 when a type 2 scan is not allowed to run
    	scanType = (2 == scanType && !AntiVirusController.canRunScan()) ? 1 : scanType;
		
		AntivirusSdk.startScan(scanType, id, showProgress, filesToScanArray);

		// A blank or null source keeps the previous lastScanSource, so the next report reuses the
		// older token, which starts as an empty string.
		if (!StringUtils.isBlank(source)) {
			lastScanSource = source;
		}
	}
	
	public static void sendScanReport() {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: sendScanReport()");
		
		// Reports are sent only when the global scan type is 1. The scan id is cast to int to look
		// up the stored entry.
		if (ScanUiHelper.scanType == 1) {
			//Get Event Id from global scan state
			int eventId = (int)ScanUiHelper.scanId;
			LogHelper.log("SCANNER", 3, "AntivirusPushHelper: sendScanReport() : event ID: " + eventId);
	
			ScanConfig[] scanReports = new ScanConfig[1];
			scanReports[0] = ScanReportDatabase.getInstance().getScanTypeEntry2(eventId);
			if (scanReports[0] != null){
				LogHelper.log("SCANNER", 3, "AntivirusPushHelper: sendScanReport() : scanTypeEntry not null");
                // parseScanReport returns null if building the message throws, and that null is
                // what gets registered.
                PushUtils.registerCallback(AntivirusPushHelper.parseScanReport(scanReports));
			} else {
				LogHelper.log("SCANNER", 3, "AntivirusPushHelper: sendScanReport() : Report not found.");
			}
		}
	}
	
	/**
	 * Builds one JSON summary per stored config, indexed like the input array. Any exception, such
	 * as a null element, drops the whole message and returns null.
	 */
	private static JsonMessage parseScanReport(ScanConfig[] scanReportFromDb) {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: parseScanReport()");		
		ScanReportMessage scanReportMessage = null;
		JSONObject[] parsedScanSummary = new JSONObject[scanReportFromDb.length];
		try {				
			for (int index = 0; index < scanReportFromDb.length; index++) {
				long startTime = scanReportFromDb[index].getStartTime();
				long endTime = scanReportFromDb[index].getEndTime();
				
				// Stored type 3 maps to 1. Type 2 and every other value map to 0.
				int scanType = 0;
				switch (scanReportFromDb[index].getScanType()) {
					case 2:
						scanType = 0;
						break;						
					case 3:
						scanType = 1;
						break;
				}
				
				int totalScannedFiles = scanReportFromDb[index].getTotalScanned();
				int totalRepairedFiles = scanReportFromDb[index].getTotalRepaired();
				int totalDeletedFiles = scanReportFromDb[index].getTotalDeleted();
				int totalQuarantinedFiles = scanReportFromDb[index].getTotalQuarantined();
				int totalThreatsFound = scanReportFromDb[index].getThreatsDetected();
				int totalSkippedFiles = scanReportFromDb[index].getTotalSkipped();
				
				// Only status 4 gives isStopped 1, and every other status leaves it at 0.
				int isStopped = 0;
				if (scanReportFromDb[index].getStatus() ==4) {
					isStopped = 1;
				}else if(scanReportFromDb[index].getStatus()==0){
					isStopped=0;
				}
				
				// This is null when the database has no threat records for the scan, and the
				// summary takes it as it is.
				JSONObject[] threatList = getThreatDetails(scanReportFromDb[index]);
				parsedScanSummary[index] = new ScanSummary(null, null, startTime, endTime, scanType, totalScannedFiles,
						totalRepairedFiles, totalThreatsFound, totalSkippedFiles, totalDeletedFiles,
						totalQuarantinedFiles, isStopped, threatList).toJson();
								
				LogHelper.log("SCANNER", 3, "AntivirusPushHelper: parseScanReport() " + startTime + " " + endTime + " " + scanType + " " + totalScannedFiles 
						+ " "  + totalRepairedFiles + " " + totalDeletedFiles + " " + totalQuarantinedFiles + " " + totalThreatsFound
						+ " " + totalSkippedFiles + " " + isStopped);			
			}
			
			//Returning scan report with requestToken and list of filled scan report
			scanReportMessage = new ScanReportMessage(lastScanSource, parsedScanSummary);
		} catch (Exception e) {
			LogHelper.log("PUSH NOTIFICATION", 5, "AntivirusPushHelper: parseScanReport() : Exception: " + e);
		}
	
		return scanReportMessage;
	}
	
	/**
	 * Fetches threat records by the config's scan id. It returns null, not an empty array, when
	 * the database returns null.
	 */
	private static JSONObject[] getThreatDetails(ScanConfig scanConfig) {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: getThreatDetails()");

		JSONObject[] threatRecordSummaries = null;
		com.bratavio.platform.scan.malware.config.ThreatRecord[] threatDetails = ScanReportDatabase.getInstance().getList2(scanConfig.getScanId());
		if (threatDetails != null) {
			//Populate actual threat summary
			threatRecordSummaries = new JSONObject[threatDetails.length];
			for (int threatCount = 0; threatCount < threatDetails.length; threatCount++) {
				String detectedVirus = threatDetails[threatCount].getDetectedVirus();
				String fileName = threatDetails[threatCount].getFileName();
				int actionTaken = threatDetails[threatCount].getActionTaken();
				String appName = threatDetails[threatCount].getAppName();
				String appIcon = threatDetails[threatCount].getAppIcon();
				// The record's priority is what gets sent as the threat type.
				int threatType = threatDetails[threatCount].getPriority();
				
				// Action codes not listed below stay NONE. The enum ordinal is sent, for example
				// action 100 gives QUARANTINED, which is 3, so reordering ThreatStatus changes the
				// transmitted values.
				ThreatStatus threatStatus = ThreatStatus.NONE;
				switch (actionTaken) {
					case 1:
						threatStatus = ThreatStatus.REPAIRED;
						break;						
					case 2:
						threatStatus = ThreatStatus.DELETED;
						break;
					case 4:
						threatStatus = ThreatStatus.SKIPPED;
						break;
					case 100:
						threatStatus = ThreatStatus.QUARANTINED;
						break;
					case 101:
						threatStatus = ThreatStatus.APP_REMOVED;
						break;
					case 102:
						threatStatus = ThreatStatus.APP_SKIPPED;
						break;
					case 103:
						threatStatus = ThreatStatus.REPAIR_FAILED;
						break;
					case 104:
						threatStatus = ThreatStatus.DELETE_FAILED;
						break;
				}
				
				threatRecordSummaries[threatCount] =  new ThreatRecord(detectedVirus, fileName, appName, appIcon,
										threatType, threatStatus.ordinal()).toJson();
				
				LogHelper.log("SCANNER", 3, "AntivirusPushHelper: getThreatDetails() : " + detectedVirus 
						+ "  " + fileName + " " + appName + " " + appIcon + " " + threatType + " " + threatStatus.ordinal());
			}			
		}
		
		return threatRecordSummaries;
	}
	
	/**
	 * Blocks the calling thread until the update finishes. 802 is returned unchanged unless flag 1
	 * is set and flags 12, 5 and 256 are all clear.
	 */
	public static int updateVirusDB(String signatureVersion) {
		LogHelper.log("SCANNER", 3, "AntivirusPushHelper: updateVirusDB()");
		int errorCode = 802;
		
		if(!StateUpdater.isFlagSet(12L) && 
				!StateUpdater.isFlagSet(5L) &&
				  StateUpdater.isFlagSet(1L) &&
				 !StateUpdater.isFlagSet(256L)) {
			
			UpdateProgress progress = new UpdateProgress();
			
			// When isUpdateRunning() is already true, no wait starts and 813 is returned.
			if (progress.isUpdateRunning()) {
				LogHelper.log("SCANNER", 1, "AntivirusPushHelper: updateVirusDB() : Update already in progress for : "+signatureVersion);
				errorCode = 813;
			} else {
				// Progress is reset before await() so that the later check for 100 reflects this
				// update only.
				progress.resetProgress();
				progress.await();
				UpdateEvent event = progress.getResult();
				// With no event, result stays -1 and ends as 799.
				int result = -1;
				if (event != null) {
					result = event.getResult();
				}
				
				int progressCount = progress.getProgress(); 

				 // Success codes need progress to reach 100. For example, progress 100 with result
				 // 1 gives 780 and with result 3 gives 786, while progress 80 gives 799 whatever
				 // the result.
				 if(progressCount == 100){
					 
					if(result == 3){
						LogHelper.log("SCANNER", 1, "AntivirusPushHelper: updateVirusDB() : RESULT_UP_TO_DATE");
						errorCode = 786;
					}else if(result == 2){
						LogHelper.log("SCANNER", 1, "AntivirusPushHelper: updateVirusDB() : RESULT_UPDATE_FAILED");
						errorCode = 799;
					}else if(result == 1){
						LogHelper.log("SCANNER", 1, "AntivirusPushHelper: updateVirusDB() : RESULT_UPDATE_SUCCESSFUL");
						errorCode = 780;
					}else {
						errorCode = 799;
					}
				} else {
					errorCode = 799;
				}
			}
		}
		
		return errorCode;
	}
	
	/**
	 * Holds the source of the most recent scan started with a non-blank source, and is read when
	 * building the report message.
	 */
	private static String lastScanSource = "";
}
