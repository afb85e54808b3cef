/*
 * Handles the outcome of a real-time file scan. The caller sets the path of the scanned file
 * first. A successful result then records the threat in the report database and saves a malware
 * report, and it may show a quarantine notice and upload statistics. It may also start a further
 * scan of that path before the stored path is cleared.
 */
package com.bratavio.platform.services;

import com.bratavio.java.event.EventListener;
import com.bratavio.java.TransactionListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.report2.VirusProtectionReportDatabase;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.malware.config.ThreatItem;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.upload.MalwareReporter;

/**
 * RealTime Protection Service
 *
 */
public class RealTimeProtectionService implements TransactionListener, EventListener {

    /**
     * Path of the file being scanned, set by setFilePath and read while handling the next result;
     * onScanResult resets it to null after a successful result.
     */
    private String filePath;

    RealTimeProtectionService() {   }

    @Override
    public void onFinished() {
    }

    @Override
    public void onStarted() {
        LogHelper.log("VP", 3, "RealTimeProtectionService: onInitialize()");
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onStart() {
        LogHelper.log("VP", 3, "RealTimeProtectionService: start()");
    }

    @Override
    public void onStop(){
        LogHelper.log("VP", 3, "RealTimeProtectionService: stop()");
    }
    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    void onScanResult(ScanResult file) {
        // Null results and any result other than 0 are ignored and leave filePath unchanged.
        if((file != null) && (file.result == 0)) {
            handleScanResult(file);
            if(file.isUpload) {
                AntiVirusController.runScanInThread(filePath);
            }
            // Cleared only after the threat report and the further scan have used the path, so the
            // next result needs a new setFilePath call.
            filePath = null;
        }
    }

    //Process the result of the scanned file
    private void handleScanResult(ScanResult file) {
        // A resultCode of 4 skips all reporting.
        if(file.resultCode != 4) {
            int protectionOption = ScanSettings.getVirusProtectionOption();
            Object quarantineEntry = file.getExtra("quarantined_file_entry");
            // With protection option 4 no quarantine notice is shown, even when the result carries
            // a quarantined_file_entry.
            if((protectionOption != 4) && (quarantineEntry != null)) {
                LogHelper.log("VP", 1, "RealTimeProtectionService: onFileScanned() : file successfully Quarantined");
                ScanUiHelper.onFileThreatQuarantined2();
            }
            // Adding the threat to threat report repository
            VirusProtectionReportDatabase reportRepository = VirusProtectionReportDatabase.getInstance();
            ThreatItem threatDetail = new ThreatItem(System.currentTimeMillis(), 2,file.threatName, filePath, mapActionCode(protectionOption, file), 0);
            reportRepository.add2(threatDetail);
            // A failure while saving the malware report is logged and does not stop the statistics
            // upload below.
            try {
                AntiVirusController.saveMalwareReport(ApplicationManager.getAppContext(),filePath,file.virusInfo,null);
            } catch (Exception e) {
                LogHelper.logException("VP", 5,"RealTimeProtectionService: onApplicationScanned()",e);
            }
            // Statistics are uploaded only when the build info reports enabled and application
            // statistics are turned on in settings.
            if(ApplicationManager.getInstance().getBuildInfo().isEnabled() && SettingsFacade.isApplicationStatisticsEnabled())
            {
                String uploadUrl = ServerUrls.getUploadContactsUrl();
                String buildNumber = ApplicationManager.getInstance().getBuildNumber();
                MalwareReporter.uploadMalwareStat(ApplicationManager.getAppContext(), uploadUrl, buildNumber);
            }
        }
    }

    //map virus protection option code to threat-action
    private int mapActionCode(int option,ScanResult result){
        // Unlisted options map to 0. Example: option 2 with result 0 gives 2, option 1 with result
        // 0 gives 3, and option 4 gives 1 whatever the result.
        int actionCode  =0;
        switch (option){
            case 1:
                actionCode = (result.result == 0)? 3 : 5;
                break;
            case 2:
                actionCode = (result.result == 0)? 2 : 4;
                break;
            case 4:
                actionCode = 1;
                break;
            default: break;
        }
        return actionCode;
    }


}
