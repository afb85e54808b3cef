/*
 * Tracks apps that scans flag as threats while the service runs, and turns scan callbacks and
 * app-uninstall events into notifications, report-database rows and a shared threat count. onStart
 * creates the threat table and registers this instance under notifier id 17. Scan results flow
 * from onApplicationScanned through handleScanResult to onNewThreat or onOldThreat. Event 25
 * removes an entry through onThreatRemoved and onThreatAction, which update the report row whose
 * id was stored with the entry. onStop is deferred through stopPending while the table holds
 * entries, and stopIfIdle completes it once the table empties; the synchronized methods share
 * threatTable, started and stopPending on this instance.
 */
package com.bratavio.platform.services;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.malware.config2.ThreatSummary;
import com.bratavio.platform.scan.malware.config.ThreatItem;
import com.bratavio.platform.scan.storage.notification.ThreatNotifications;
import com.bratavio.platform.scan.report2.VirusProtectionReportDatabase;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.vulnerability.VulnerabilityScanUiController;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.AppStateMonitor;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.VulnerabilityScanResult;
import com.bratavio.sdk.upload.MalwareReporter;

import java.util.Hashtable;
import java.util.List;

public class ApplicationScannerService implements TransactionListener,
		EventListener, Handler2 {
	/**
	 * Each entry's key and value are the same PrioritizedThreat, but lookups pass AppInfo2 or
	 * ApplicationThreat objects, so matches depend on their equals and hashCode; null before the
	 * first onStart and after a full stop.
	 */
	private Hashtable threatTable;
	/**
	 * Set when onStop finds tracked threats; cleared by the next onStart or by stopIfIdle once the
	 * table is empty.
	 */
	private boolean stopPending;
	private boolean started;
	/**
	 * Set in onStarted as the inverse of the background-scan setting, and forced true by a full
	 * stop.
	 */
	private boolean scanAllOnStart;
	/**
	 * Nothing here assigns it, so clean-scan notifications in handleScanResult depend only on
	 * whether a repair was found.
	 */
	private boolean actionEnabled = true;

	@Override
	public void onFinished() {}

	@Override
	public void onStarted() {
		LogHelper.log("VP", 3, "ApplicationScannerService: onInitialize()");
		// For example, with background scanning enabled this becomes false, so onStart skips
		// scanAllApps.
		this.scanAllOnStart = !(AntivirusSettingsController.isBackgroundScanEnabled());
	}

	/**
	 * Despite its name, this brings the service up: it marks it started and creates a fresh threat
	 * table, unless a deferred stop has kept the tracked threats.
	 */
	@Override
	public void onStart() {
		LogHelper.log("VP", 3, "ApplicationScannerService: start()");
		this.started = true;
		// Resuming after a deferred stop: the earlier table and notifier registration are still in
		// place, so neither is recreated.
		if(this.stopPending) {
			this.stopPending = false;
			scanAllApps();
		} else {
			this.threatTable = new Hashtable();
			// Only the full-stop branch of onStop removes this registration.
			ApplicationManager.getInstance().addNotifier(17, this, 0);
			if(scanAllOnStart) {
				scanAllApps();
			}
			VirusProtectionReportDatabase.getInstance().updateOldReports();
		}
	}

	@Override
	public synchronized void onStop() {
		LogHelper.log("VP", 3, "ApplicationScannerService: stop()");
		this.started = false;
		AppStateMonitor.noOp();
		// Defer the stop while threats are still being tracked
		if(this.threatTable.size() > 0) {
			this.stopPending = true;
		} else {
			// Full stop: the next onStart scans all apps regardless of the setting, the shared
			// count is reset and the table is dropped.
			this.scanAllOnStart = true;
			ThreatSummary.setThreatCount(0);
			ScanUiHelper.removeNotification2(29001);
			ApplicationManager.getInstance().removeNotifier(17, this, 0);
			this.threatTable = null;
		}
	}

	@Override
	public void onFailed() {
		LogHelper.log("VP", 3, "ApplicationScannerService: onDeinitialize()");
	}

	@Override
	public int handle(int eventId, Object eventData) {
		// Returns 2 for the handled event and 3 for every other id.
		int result = 2;
		LogHelper.log("VP", 3, "ApplicationScannerService: eventNotify()");
		switch(eventId) {
		case 25 :
			LogHelper.log("VP", 3, "ApplicationScannerService: eventNotify() : App uninstalled");
			// The 2 passed here is written as the app state into the threat's report row by
			// onThreatAction.
			onThreatRemoved((AppInfo2)eventData, 2);
			// After the removal, completes a deferred stop if that was the last tracked threat.
			stopIfIdle();
			break;
		default :
			result = 3;
			break;
		}
		return result;
	}

	synchronized void onApplicationScanning(AppInfo2 newApplicationEntry) {
		LogHelper.log("VP", 3, "ApplicationScannerService: onApplicationScanning()");
		// The started check must come first because threatTable is null when the service has never
		// started or has fully stopped.
		if(!this.started) {
			LogHelper.log("VP", 5, "ApplicationScannerService: onApplicationScanning() : Service not started");
		} else if(!threatTable.containsKey(newApplicationEntry)) {
			ScanUiHelper.showTicketNotification(ThreatNotifications.formatScanning(newApplicationEntry), 29004, true);
		}
	}
	synchronized void onApplicationScanned(ScanResult scanResult) {
		LogHelper.log("VP", 3, "ApplicationScannerService: onApplicationScanned()");
		if(!this.started) {
			LogHelper.log("VP", 5, "ApplicationScannerService: onApplicationScanned() : Service not started");
			return;
		} else if((scanResult == null) || (scanResult.result != 0)) {
			LogHelper.log("VP", 5, "ApplicationScannerService: onApplicationScanned() : Scan failed");
			return;
		}
		handleScanResult(scanResult);
		// Results flagged isUpload trigger another scan of the same package in a thread.
		if(scanResult.isUpload) {
			ApplicationThreat threat = (ApplicationThreat)scanResult.getExtra("application_threat_entry");
			if(threat != null) {
				AntiVirusController.runScanInThread(threat.packageName);
			}
		}
	}

	/**
	 * Picks one of three outcomes: a resultCode other than 3 is handled as clean, 3 with action 4
	 * is recorded as skipped, and any other 3 is a detected threat that is either already tracked
	 * or new.
	 */
	private void handleScanResult(ScanResult scanResult) {
		boolean repairable = false;
		ApplicationThreat threat = (ApplicationThreat)scanResult.getExtra("application_threat_entry");
		// The action comes from the scan option current when the result arrives, so the branch
		// below follows the settings at that moment.
		threat.setAction(ScanSettings.getScanOption());
		if(scanResult.resultCode != 3) {
			VulnerabilityScanResult repairStat = scanResult.repairInfo;
			// A repairable vulnerability result refreshes the vulnerability UI instead of showing
			// the clean notification.
			if((repairStat != null) && VulnerabilityScanUiController.isRepairable(repairStat)) {
				VulnerabilityScanUiController.refreshAndNotify(true);
				repairable = true;
			}
			if(actionEnabled && !repairable) {
				String message = ThreatNotifications.formatClean(threat);
				ScanUiHelper.showNotification3(message, 29004);
			}
		} else if(threat.getAction() == 4) {
			LogHelper.log("VP", 3, "ApplicationScannerService: onApplicationScanned() : SKIP");
			ScanUiHelper.removeNotification2(29004);
			String message = ThreatNotifications.formatClean(threat);
			ScanUiHelper.showNotification3(message, 29004);
			// Skipped threats get a report row but never enter threatTable, so they cannot defer a
			// stop.
			ThreatItem threatItem = new ThreatItem(System.currentTimeMillis(), 3, threat.getVirusName(), threat.packageName, 1, 0);
			VirusProtectionReportDatabase.getInstance().addWithId2(threatItem);
		} else {
			if(threatTable.containsKey(threat)) {
				LogHelper.log("VP", 3, "ApplicationScannerService: onApplicationScanned() : App present in Threat list");
				onOldThreat(threat);
			} else {
				// The report row is created first; its returned id travels with the table entry so
				// onThreatAction can later update the same row.
				ThreatItem threatItem = new ThreatItem(System.currentTimeMillis(), 3, threat.getVirusName(), threat.packageName, 3, 0);
				int perId = VirusProtectionReportDatabase.getInstance().addWithId2(threatItem);
				onNewThreat(threat, perId);
				// A failure while saving the malware report is only logged; the tracking and
				// notifications above remain.
				try {
					AntiVirusController.saveMalwareReport(ApplicationManager.getAppContext(), threat.packageName, scanResult.virusInfo, threat.appLabel);
				} catch (Exception e) {
					LogHelper.logException("VP", 5, "ApplicationScannerService: onApplicationScanned()", e);
				}
				// Statistics are uploaded only when the build is a debug build and statistics are
				// enabled.
				if(ApplicationManager.getInstance().isDebugBuild() && SettingsFacade.isApplicationStatisticsEnabled()) {
					String url = ServerUrls.getUploadContactsUrl();
					String buildNo = ApplicationManager.getInstance().getBuildNumber();
					MalwareReporter.uploadMalwareStat(ApplicationManager.getAppContext(), url, buildNo);
				}
			}
		}
	}

	private void scanAllApps() {
		LogHelper.log("VP", 3, "ApplicationScannerService: scanAllApps()");
		if(scanAllOnStart) {
			AppStateMonitor.noOp();
		}
	}

	private synchronized void stopIfIdle() {
		// With the table now empty, the outer service's stop is requested again and the flag is
		// cleared so this happens once.
		if(this.stopPending && threatTable.size() <= 0) {
			this.stopPending = false;
			VirusProtectionService.getInstance().onStop();
		}
	}

	public synchronized boolean isStopPending() {
		return this.stopPending;
	}

	private void onOldThreat(ApplicationThreat threat) {
		LogHelper.log("VP", 3, "ApplicationScannerService: onOldThreat()");
		// The count comes from the helper's kind-1 threat list rather than threatTable; a null
		// list counts as zero.
		List threatList = ScanUiHelper.getThreatList(1);
		int unresThreatCount = 0;
		if(threatList != null) {
			unresThreatCount = threatList.size();
		}
		// Both branches store the same count; only a positive count refreshes summary
		// notifications 29001 and 29002 for kinds 1 and 2 that still have unresolved threats.
		if(unresThreatCount == 0) {
			ThreatSummary.setThreatCount(unresThreatCount);
		} else if(unresThreatCount > 0) {
			ThreatSummary.setThreatCount(unresThreatCount);
			int unresAppThreatCount = ScanUiHelper.getThreatCount(1);
			if(unresAppThreatCount > 0) {
				ScanUiHelper.removeNotification2(29001);
				String message = ThreatSummary.buildMessage(29001);
				ScanUiHelper.showNotification3(message, 29001);
			}
			int unresFileThreatCount = ScanUiHelper.getThreatCount(2);
			if(unresFileThreatCount > 0) {
				ScanUiHelper.removeNotification2(29002);
				String message = ThreatSummary.buildMessage(29002);
				ScanUiHelper.showNotification3(message, 29002);
			}
		}
	}

	private void onNewThreat(ApplicationThreat threat, int perId) {
		LogHelper.log("VP", 3, "ApplicationScannerService: onNewThreat()");
		// The report row id is stored as the entry's priority, which onThreatRemoved reads back as
		// the row id.
		PrioritizedThreat scanResult = new PrioritizedThreat(threat, perId);
		this.threatTable.put(scanResult, scanResult);
		// The count is incremented from ThreatSummary's stored value, for example from 2 to 3,
		// rather than recounted from the list as onOldThreat does.
		int unresolvedThreatCount = ThreatSummary.getThreatCount();
		int threatType = threat.getThreatKind();
		// Kinds 2 and 3 go to notification 29002 and all other kinds to 29001; both branches bump
		// the count and clear 29004.
		if(threatType != 2 && threatType != 3) {
			ThreatSummary.setThreatCount(++unresolvedThreatCount);
			ScanUiHelper.removeNotification2(29004);
			ScanUiHelper.removeNotification2(29001);
			ScanUiHelper.showNotification3(ThreatNotifications.formatThreatFound(threat), 29001);
		} else {
			ThreatSummary.setThreatCount(++unresolvedThreatCount);
			ScanUiHelper.removeNotification2(29004);
			ScanUiHelper.removeNotification2(29002);
			ScanUiHelper.showNotification3(ThreatNotifications.formatThreatFound(threat), 29002);
		}
		showThreatPrompt(threatType);
	}

	private synchronized void onThreatRemoved(AppInfo2 appInfo, int appState) {
		LogHelper.log("VP", 3, "ApplicationScannerService: onThreatRemoved()");
		// Removing by the AppInfo2 key relies on its equality with the stored entry; an untracked
		// app changes nothing.
		PrioritizedThreat tempScanResult = (PrioritizedThreat)this.threatTable.remove(appInfo);
		if(tempScanResult != null) {
			onThreatAction(tempScanResult, appState, tempScanResult.priority);
		}
	}

	private synchronized void onThreatAction(ApplicationThreat applicationThreatEntry, int appState, int perId) {
		LogHelper.log("VP", 3, "ApplicationScannerService: onThreatAction()");
		int unresolvedThreatCount = 0;
		// Recounts unresolved kind-1 threats after marking the package resolved; for example, 3
		// remaining rebuilds the 29001 summary, while 0 clears 29004 and 29001.
		AntivirusSdk.markThreatResolved(applicationThreatEntry.packageName);
		List threatList = ScanUiHelper.getThreatList(1);
		if(threatList != null) {
			unresolvedThreatCount = threatList.size();
		}
		if(unresolvedThreatCount > 0) {
			LogHelper.log("VP", 3, "ApplicationScannerService: onThreatAction() : Unresolved threat count: " + unresolvedThreatCount);
			ThreatSummary.setThreatCount(unresolvedThreatCount);
			ScanUiHelper.showNotification3(ThreatSummary.buildMessage(29001), 29001);
		} else if(unresolvedThreatCount == 0) {
			LogHelper.log("VP", 3, "ApplicationScannerService: onThreatAction() : Unresolved Threat count = 0");
			ThreatSummary.setThreatCount(unresolvedThreatCount);
			ScanUiHelper.removeNotification2(29004);
			ScanUiHelper.removeNotification2(29001);
		}
		// Overwrites the row created in handleScanResult with the new app state, which is 2 on the
		// uninstall path.
		ThreatItem threatItem = new ThreatItem(System.currentTimeMillis(), 3, applicationThreatEntry.getVirusName(), applicationThreatEntry.packageName, appState, 0);
		VirusProtectionReportDatabase.getInstance().update2(perId, threatItem);
	}

	private void showThreatPrompt(int threatType) {
		LogHelper.log("VP", 3, "ApplicationScannerService: showThreatPrompt()");
		// The prompt is shown only when the app-scan setting is on.
		if(ScanSettings.isAppScan()) {
			boolean showSkip = true;
			LogHelper.log("VP", 1, "ApplicationScannerService: showThreatPrompt() : Virus type: " + threatType);
			// Kinds 2 and 3 hide the skip option, the same kinds that onNewThreat routes to
			// notification 29002.
			if((threatType == 2)
					|| (threatType == 3)) {
				showSkip = false;
			}
			ScanUtil.showMalwareDialog2(showSkip);
		}
	}
}
