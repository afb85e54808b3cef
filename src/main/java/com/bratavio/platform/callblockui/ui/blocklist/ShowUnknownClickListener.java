/*
 * Forwards every menu selection to the fragment's performAction with 2, whatever item was chosen.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class ShowUnknownClickListener implements MenuActionHandler {
    final BlockedCallDetailsFragment outer;

    ShowUnknownClickListener(BlockedCallDetailsFragment owner) {
        this.outer = owner;
    }

    @Override
    public void onActionSelected(ActionMenuItem paramActionMenuItem) {
        this.outer.performAction(2);
    }
}
