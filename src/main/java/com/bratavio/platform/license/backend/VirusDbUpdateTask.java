package com.bratavio.platform.license.backend;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.alerts.ScanUtil;

/**
 * Task that stores the current virus database date through the license manager.
 *
 */
final class VirusDbUpdateTask implements Runnable {

  /**
   * Runs the Task, reads the virus database date and stores it.
   */
  @Override
  public void run() {
    long virusDbDate = ScanUtil.getVirusDatabaseDate2();
    // Only a positive timestamp is stored; zero or negative values end the task without logging.
    if (virusDbDate > 0) {
      // get the date as string from Milliseconds
      String date =
          DateTimeUtils.formatMillisWithPattern(virusDbDate, "yyyy-MM-dd");
      // A null or blank formatted date aborts before anything is stored, so the license manager
      // never receives an empty date.
      if (date == null || date.trim().equals("")) {
        LogHelper.log("MAIN", 5,
            "Invalid date.");
        return;
      }
      // Slashes become hyphens so the stored date always uses the yyyy-MM-dd separator.
      date = date.replace("/", "-");
      // update the stored virus database date
      LicenseManager licenseManager1 = LicenseManager.getInstance();
      if (licenseManager1.updateVirusDbDate(date)) {
        LogHelper.log("MAIN", 3,
            "Virus database date updated successfully.");
      } else {
        LicenseManager context = LicenseManager.getInstance();
        // The last error may be null; the log then shows "null" for its details.
        RegistrationError error = context.getRegistrationError();
        LogHelper.log("MAIN", 5,
            "Virus Database could not be updated." +
                " Error desc: " + (error != null ?
                error.getDescription() + ", Error Type: " +
                    error.getType() + ", StatusCode: " +
                    error.getStatusCode() : null) + ", Virus DB date: " + date);
      }
    }
  }
}
