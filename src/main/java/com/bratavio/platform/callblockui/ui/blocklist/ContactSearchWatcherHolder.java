/*
 * Forwards any selected menu action to the BlockedCallDetailsFragment it was built with, always as
 * performAction(0), whichever item was chosen.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class ContactSearchWatcherHolder implements MenuActionHandler {
  final BlockedCallDetailsFragment fragment;

    ContactSearchWatcherHolder(BlockedCallDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {
        fragment.performAction(0);
    }
}
