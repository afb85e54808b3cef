/*
 * Adds licensing cards to the dashboard through the shared DashboardCardManager, logging each
 * addition under the REGISTRATION tag. Only the renewal card varies, on whether the build info
 * reports expiry.
 */
package com.bratavio.platform.license.ui.activation;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.ui.registration.PremiumCard;
import com.bratavio.platform.license.ui.registration.PremiumCardFragment;
import com.bratavio.platform.license.ui.registration.RenewCardFragment;

public class CardNavigator {

    /**
     * Both branches add RenewCardFragment; only the number passed to addCard (3 when expired, 2
     * otherwise) and the log text differ.
     */
    public static void addRenewCard() {
        if (com.bratavio.platform.ApplicationManager.getInstance().getBuildInfo().isExpired()) {
            LogHelper.log("REGISTRATION", 1, "Adding renew card. Expired Renewal.");
            DashboardCardManager.getInstance().addCard(RenewCardFragment.class, 3);
        } else {
            LogHelper.log("REGISTRATION", 1, "Adding renew card. Near Expiry Renewal.");
            DashboardCardManager.getInstance().addCard(RenewCardFragment.class, 2);
        }
    }

    public static void addPremiumCard() {
        LogHelper.log("REGISTRATION", 1, "Adding premium card.");
        // The premium card and the premium expiry card use distinct classes and distinct numbers,
        // 71 here and 72 below.
        DashboardCardManager.getInstance().addCard(PremiumCard.class, 71);
    }

    public static void addPremiumExpiryCard() {
        LogHelper.log("REGISTRATION", 1, "Adding premium expiry card.");
        DashboardCardManager.getInstance().addCard(PremiumCardFragment.class, 72);
    }
}
