package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;

/**
 * The security adviser entry of the dashboard menu.
 */
public class SecurityAdviserUtil {

    private SecurityAdviserUtil() {
    }

    /**
     * The menu entry (type 21): with the adviser on, the number of insecure settings (state 0 and
     * "n risks" when there are any, state 2 and "secure" when none); with the adviser off, state 3
     * and the "off" text.
     */
    public static Object getSecurityAdviserMenuItem() {
        int statusIconCode;
        int statusTextID = -1;
        int actionTextID = -1;
        String[] arg = null;

        // isSecurityOffCardVisible() reads feature 21 and is true while the adviser is on.
        if (SecurityCardManager.isSecurityOffCardVisible()) {
            int count = SecurityCardManager.countInsecureSettings();
            if (count > 0) {
                statusIconCode = 0;
                actionTextID = SecurityAdviserStrings.subtitle_sa_risk;
                arg = new String[] { count + "" };
            } else {
                statusIconCode = 2;
                actionTextID = SecurityAdviserStrings.subtitle_sa_secure;
            }
        } else {
            statusIconCode = 3;
            statusTextID = SecurityAdviserStrings.subtext_sa;
        }

        Context context = ApplicationManager.getAppContext();
        Intent intent = new Intent(context, ScrSecurityAdviser.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return DashboardEntry.createAction(21, SecurityAdviserStrings.title_sa, statusIconCode, statusTextID,
                actionTextID, arg, intent, false);
    }
}
