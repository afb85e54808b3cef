/*
 * Menu handler that, whatever item is picked, sends the held fragment to its permission list with
 * argument 9, or to the disabled dialog.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;

class LocationRequestCallback implements MenuActionHandler {
final PrivacyAdvisorFragment adn_;

LocationRequestCallback(PrivacyAdvisorFragment adn) {
    adn_ = adn;
}

@Override
public void onActionSelected(ActionMenuItem action) {
    // Queried on each selection, not cached, so the current state decides.
    if(PrivacyAdvisorController.isEnabled()) {
        adn_.openPermissionList(9);
    } else {
        adn_.showDisabledDialog();
    }
}

}
