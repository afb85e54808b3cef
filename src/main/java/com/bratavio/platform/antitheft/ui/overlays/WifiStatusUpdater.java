/*
 * Checks network connectivity once per run and shows the result in the offline overlay, enabling
 * its submit button only when connected.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;

class WifiStatusUpdater implements Runnable
{
    final DlgFrgInternetNotAvailOverlay owner;
    
    WifiStatusUpdater(DlgFrgInternetNotAvailOverlay owner)
    {
        this.owner = owner;
    }
    
    
    
    @Override
    public void run()
    {
        // The state is read afresh on each run, so running it again after a network change updates
        // the text and button.
        boolean isInternetAvailable = NetworkUtils.isConnected(ApplicationManager.getAppContext());
        
        LogHelper.log("AT", 1, "DlgFrgInternetNotAvailOverlay: isAnyNetworkAvail : " + isInternetAvailable);
        
        // It changes views, so under Android's view threading rule it must run on the thread that
        // created them, normally the main thread.
        if(isInternetAvailable)
        {
            owner.tvStatus.setText(owner.getString(AntiTheftStrings.at_wifi_connected));                       
            owner.btnSubmit.setEnabled(true);
        }
        else
        {
            owner.tvStatus.setText(owner.getString(AntiTheftStrings.at_wifi_not_connected));            
            owner.btnSubmit.setEnabled(false);
        }
    }
}
