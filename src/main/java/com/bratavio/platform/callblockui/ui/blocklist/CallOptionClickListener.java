/*
 * Places a phone call from a menu action on BlockedCallDetailsFragment. When the call-block dialog
 * is not allowed, it clears the stored permission state and stops there. Otherwise it takes the
 * fragment's raw number if the contact lookup key is blank, or else the contact's first phone
 * number. It then sends an analytics event and hands the number to CallBlockerSdk.makeCall.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.sdk.callblock.CallBlockerSdk;

class CallOptionClickListener implements MenuActionHandler {
    final BlockedCallDetailsFragment outer;

    CallOptionClickListener(BlockedCallDetailsFragment owner) {
        this.outer = owner;
    }

    @Override
    public void onActionSelected(ActionMenuItem paramActionMenuItem) {
        LogHelper.log("CALL_BLOCKER", 3, "call option clicked");
        // This check runs before any number lookup, so a denied state neither logs analytics nor
        // dials.
        if(CallBlockManager.isCallBlockDialogAllowed() == false){
            PermissionUtil.clearPermissionState();
            return;
        }
        String str = null;
        // A blank uid means the entry is not tied to a contact, so the number stored on the
        // fragment is dialled as it is.
        if(StringUtils.isBlank(this.outer.uid)){
            str = this.outer.number;
        }
        else{
            Context context = ApplicationManager.getAppContext();
            String[] arrayOfString = ContactManager.getPhoneNumbers(context, this.outer.uid);
            // If the contact has no phone numbers, str stays null, and that null is what makeCall
            // receives.
            if ((arrayOfString != null) && (arrayOfString.length > 0)) {
                str = arrayOfString[0];
            }
        }
        String callStr = this.outer.getString(StringRes.ga_cb_menu_call);
        // The event is sent before the call is started, so it is recorded even if dialling then
        // fails.
        GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", callStr, null);
        CallBlockerSdk.makeCall(str);
    }
}
