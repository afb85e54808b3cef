/*
 * A bus handler that passes network change events (code 35) to the controller's onNetworkChange.
 * Other events are ignored, and every call returns 2.
 */
package com.bratavio.platform.backup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;

class NetworkChangeListener implements Handler2 {

	final BackupController controller;

    NetworkChangeListener(BackupController ctrl){
        controller = ctrl;
    }

    @Override
    public int handle(int what, Object arg) {
        // 35: network change event
        if(35 == what){
            LogHelper.log("BACKUP", 1,
                    "Controller : Got network change event");
            // A null or non-String payload is still logged but is not forwarded.
            if (null != arg && arg instanceof String) {
                controller.onNetworkChange((String) arg);
            }
        }
        return 2;
    }
}
