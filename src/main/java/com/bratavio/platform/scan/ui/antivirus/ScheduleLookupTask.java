/*
 * Fetches the phone security message on a background thread. onPostExecute then shows it on the UI
 * thread, passing it with the anti-virus heading to the activity's setTitles. The activity comes
 * from the first execute argument.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.os.AsyncTask;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.malware.config2.ThreatSummary;
import com.bratavio.platform.utils.ResourceUtils;

class ScheduleLookupTask extends AsyncTask<BaseActionBarActivity, Void, String> {

    BaseActionBarActivity activity;

    final ScanSettingsFragment owner;

    ScheduleLookupTask(final ScanSettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected String doInBackground(final BaseActionBarActivity... activities) {

        activity = activities[0];
        return ThreatSummary.getPhoneSecurityMessage();
    }

    @Override
    protected void onPostExecute(final String message) {
        showResult(message);
    }

    protected void showResult(final String message) {
        // A blank message, or no activity, leaves the titles unchanged.
        if (StringUtils.isBlank(message) || activity == null) {
            return;
        }
        activity.setTitles(
                ResourceUtils.getString(ScanConstants.lbl_anti_virus_card_heading_ui),
                message, null);
    }

}
