/*
 * Spinner listener that turns the selected position into a number of days from an int resource
 * array. It stores that number through ScanSettings, then logs it and sends an analytics event.
 * The AvThreatDetailsFragment it holds is not used by these methods.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.view.View;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.scan.ArrayIds;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.utils.ResourceUtils;

class QuarantineDaysListener implements AdapterView.OnItemSelectedListener
{
    final AvThreatDetailsFragment owner;

    QuarantineDaysListener(AvThreatDetailsFragment owner)
	{
	this.owner = owner;
		
	}

	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        int items[] = ResourceUtils.getIntArray(ArrayIds.delete_quarantined_files_days);
        // pos is used directly as an index, so spinner entries must follow the array's order; for
        // example, position 1 picks items[1].
        int daysToDelte = items[pos]; 
        LogHelper.log("SCANNER", 1,
                "FrgAVThreatDetails: Delete quarantined files after " + daysToDelte + " days");
        // The setting is saved before the analytics event is sent.
        ScanSettings.setQuarantineDaysToDelete(daysToDelte);
        AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Setting Changed", 
        		ResourceUtils.getFormattedString(ScanConstants.analytics_av_quarantine_delete_days, daysToDelte), null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
        //do nothing        
    }
}
