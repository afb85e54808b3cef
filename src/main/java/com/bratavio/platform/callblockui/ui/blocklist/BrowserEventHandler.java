/*
 * Forwards every menu action selection to the owning details fragment as action 3, without looking
 * at which item was chosen.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class BrowserEventHandler implements MenuActionHandler {
    final BlockedCallDetailsFragment outerRef;

    BrowserEventHandler(BlockedCallDetailsFragment outerThis) {
        this.outerRef = outerThis;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {
        this.outerRef.performAction(3);
    }
}
