/*
 * Handles the delete-spam-SMS menu action for a ContactSmsFragment, reading the fragment's adapter
 * and default-SMS helper and calling back into the fragment to do the deletion. The checks run in
 * a fixed order: first whether the call-block dialog is allowed, then whether any spam items
 * exist, then whether SMS is supported and this app already holds the default SMS role.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.utils.UiUtils;

class DeleteSpamSmsListener implements MenuActionHandler {

    final ContactSmsFragment fragment;

    DeleteSpamSmsListener(ContactSmsFragment contactsmsfragment) {
        fragment = contactsmsfragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem actionmenuitem) {
        LogHelper.log("CALL_BLOCKER", 1, "delete spam sms clicked");
        // When the dialog is not allowed, the only effect is clearing the permission state; no
        // deletion, toast or analytics follows.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {
            // A null or empty item list falls through to the toast below instead of attempting a
            // delete.
            if (fragment.spamSmsAdapter.items != null && fragment.spamSmsAdapter.items.size() > 0) {
                LogHelper.log("CALL_BLOCKER", 1, " clear all spam sms ");
                if (fragment.defaultSmsHelper.isSmsSupported()) {
                    if (fragment.defaultSmsHelper.isDefaultSmsApp()) {
                        fragment.handleMenuAction(0);
                    } else {
                        // remember the current default SMS app before asking to become the default
                        DefaultSmsAppHelper.defaultSmsPackage = fragment.defaultSmsHelper.getDefaultSmsPackage();
                        // The delete is not run in this branch; the fragment is used to ask the
                        // user to make this app the default SMS app, with request code 112.
                        fragment.defaultSmsHelper.requestDefaultSmsApp(fragment, 112);
                    }
                } else {
                    fragment.handleMenuAction(0);
                    GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", fragment.getString(StringRes.analytics_spam_action_delete), null);
                }
            } else {
                UiUtils.makeToast(StringRes.msg_cd_no_spam_to_clear, 0);
            }
        }
    }
}
