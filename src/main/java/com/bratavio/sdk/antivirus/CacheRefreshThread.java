/*
 * Refreshes the cloud scanner's cache on its own thread. It returns early when CloudScanner's
 * context reports no network. Otherwise it asks the engine to refresh into a new IndexHolder and,
 * on failure, logs the holder's code and may re-run performInit(false). Any exception is logged
 * rather than thrown, so the thread ends quietly.
 */
package com.bratavio.sdk.antivirus;

import com.bratavio.cloudscan.IndexHolder;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;

/**
 * Thread that refreshes the cloud scanner cache.
 */
class CacheRefreshThread extends Thread {

    @Override
    public void run() {
        try {
            // Check internet availability
            if (!NetworkUtils.isConnected(CloudScanner.getInstance().getContext()))
            {
                LogHelper.log(TAG, 3, "CloudScanner: CacheRefreshThread : No Internet available");
                return;
            }

            IndexHolder indexHolder = new IndexHolder();
            // When refreshCache returns false, the code it leaves in indexHolder decides the
            // branch below.
            boolean result = CloudScanner.getInstance().getEngine().refreshCache(indexHolder);

            if (!result && indexHolder != null)
            {
                LogHelper.log(TAG, 1, "CloudScanner: CacheRefreshThread : Cache refresh failed : Error code: " + indexHolder.getIndex());

                // Codes 1 and 6 trigger performInit(false); code 4 and any other code are only
                // logged. Example: a false result with code 6 re-initialises, while code 4 stops
                // after the log.
                if (indexHolder.getIndex() != 4)
                {
                    if (indexHolder.getIndex() == 1 ||
                            indexHolder.getIndex() == 6)
                    {
                        CloudScanner.getInstance().performInit(false);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "CloudScanner: CacheRefreshThread ", e);
        }
    }

    private static final String TAG = "AntivirusSDK";
}
