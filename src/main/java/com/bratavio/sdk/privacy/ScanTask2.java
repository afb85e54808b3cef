/*
 * Runs one privacy scan and notification pass with the application context stored in
 * PrivacyController, then clears PrivacyController.started under the class lock so another scan
 * can begin.
 */
package com.bratavio.sdk.privacy;

import com.bratavio.lib.logging.LogHelper;

final class ScanTask2 implements Runnable
{
    @Override
    public void run()
    {
    	LogHelper.log( "PRIVACY_ADVISOR_SDK", 3, "Controller: in Run() start isScanning=true" );

        AppPrivacyScanner.getInstance().scanAndNotify( PrivacyController.appContext );

        synchronized ( PrivacyController.class )
        {
            PrivacyController.started = false;
        }
        LogHelper.log( "PRIVACY_ADVISOR_SDK", 3, "Controller: in Run() end isScanning=false" );
    }
}
