/*
 * Background task that turns owner.vulnerabilityIds into SwitchableListItem entries named from a
 * string resource array. It publishes each entry as progress, so the adapter of the fragment in
 * ownerRef receives the items one at a time on the main thread. owner is used for reading ids and
 * as each item's owner, while ownerRef is used for UI updates.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.os.AsyncTask;

import com.bratavio.platform.scan.ArrayIds;
import com.bratavio.platform.utils.ResourceUtils;

import java.lang.ref.WeakReference;

     class ThreatScanTask extends AsyncTask<Void, ThreatItem, Void>
{

		final VulnerabilityDetailsFragment owner;
        WeakReference<VulnerabilityDetailsFragment> ownerRef;
        
        public  ThreatScanTask(VulnerabilityDetailsFragment vulnerabilityDetailsFragment, VulnerabilityDetailsFragment fragment)
        {
        	super();
        	
			this.owner = vulnerabilityDetailsFragment;
			
			ownerRef = new WeakReference<VulnerabilityDetailsFragment>(fragment);
			
		}

		 protected Void scanVulnerabilities(Void... arg0)
        {
            if(owner.vulnerabilityIds != null)
            {
            	final String[] vulnerabilityNames = ResourceUtils.getStringArray(ArrayIds.array_av_vulnerability_names);
            	
                for (Integer id : owner.vulnerabilityIds)
                {
                	// Ids are 1-based: id 3 takes vulnerabilityNames[2], and ids of 0, negative,
                	// or beyond the array length are skipped.
                	if((id > 0) && (id <= vulnerabilityNames.length))
                	{
	                    SwitchableListItem vuln = new SwitchableListItem(owner, vulnerabilityNames[id-1], false,  id);
	                    // Each item goes out on its own, so the list can fill while the loop is
	                    // still running.
	                    publishProgress(vuln);
                	}
                }
            }
           return null;
        }

        @Override
        protected void onProgressUpdate(ThreatItem... values)
        {
           
            updateListItem(values);
            
        }

        protected void updateListItem(ThreatItem... values)
        {
        	// Base progress handling runs before the adapter update.
        	super.onProgressUpdate(values);
        	
            // Only values[0] is used, which covers every item because publishProgress is called
            // with one item at a time.
            if(values != null && ownerRef != null)
            ownerRef.get().adapter.updateListItem(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return scanVulnerabilities(params);
           
        }
    }
