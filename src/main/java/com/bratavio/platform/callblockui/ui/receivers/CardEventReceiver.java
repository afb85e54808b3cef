/*
 * Receives card and dialog broadcasts and chooses what to do from the intent's action string. Two
 * actions start a transparent host activity. They tell it, by class name, which dialog fragment to
 * show and pass on the sender's fragment arguments, and each then sets a different static flag on
 * CallBlockManager. Two more actions add or remove a dashboard card under 54. The last action
 * blocks a number read from the intent's arguments, or shows a toast instead when the number is
 * already listed or isPrivateContact2 reports it, and then cancels notification 1004.
 */
package com.bratavio.platform.callblockui.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.callblockui.ui.blockdialog.AddNumberDialog;
import com.bratavio.platform.callblockui.ui.blockdialog.InternationalBlockDialog;
import com.bratavio.platform.callblockui.ui.cards.InternationalBlockCard;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;

public class CardEventReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // The action must be non-null, because a switch on a null String throws NullPointerException;
    // any action not listed here reaches default and is ignored.
    switch (intent.getAction()) {
      // The braces give this case its own scope, which it needs because the next case declares
      // locals with the same names.
      case "com.bratavio.platform.ACTION_BLOCK_NUMBERS_SHOW_DIALOG": {
        LogHelper.log("CALL_BLOCKER", 1, "Launch CallBlock Block Number Dialog");
        Bundle argsToAddNumberDialog = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
        // The activity is started from the application context, not the receiver's; starting an
        // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent activityIntent = new Intent(ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
        // setFlags replaces every flag already set, so it must run before the two addFlags calls;
        // moving it after them would drop CLEAR_TOP and NO_HISTORY.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", AddNumberDialog.class.getName());
        activityIntent.putExtra("EXTRA_FRAGMENT_ARGS", argsToAddNumberDialog);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NO_HISTORY keeps the host activity out of the back stack once the user leaves it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ApplicationManager.getInstance().getContext().startActivity(activityIntent);
        // Set as soon as startActivity returns, before the dialog is on screen; nothing in this
        // class sets it back to false.
        CallBlockManager.dialogShowing = true;
        break;
      }
      // Same launch as the case above except for the fragment class name and the flag it sets
      // afterwards, dialogSuppressed rather than dialogShowing.
      case "com.bratavio.platform.ACTION_INTERNATIONAL_BLOCK_NUMBERS_SHOW_DIALOG": {
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "Launch Int CallBlock Block Number Dialog");
        Bundle argsToAddNumberDialog = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
        Intent activityIntent = new Intent(ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", InternationalBlockDialog.class.getName());
        activityIntent.putExtra("EXTRA_FRAGMENT_ARGS", argsToAddNumberDialog);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ApplicationManager.getInstance().getContext().startActivity(activityIntent);
        CallBlockManager.dialogSuppressed = true;
        break;
      }
      // This case and the ones after it have no braces, so MODULE_NAME, countryName, HEAD,
      // arguments and number all share the switch block's scope and must keep distinct names.
      case "com.bratavio.platform.ACTION_INTERNATIONAL_COUNTRY_CHANGE":
        final String MODULE_NAME = "INTERNATIONAL_CALL_BLOCK";
        LogHelper.log(MODULE_NAME, 1, "Launch Int CallBlock Country Change Card ");

        // The analytics label comes from a string resource, and the event value is passed as null.
        String countryName = ResourceUtils.getString(StringRes.analytics_int_cb_country);
        GoogleAnalyticsTracker.getInstance().sendEvent(
            "Block Numbers", "Functionality",
            countryName, null);

        // Adds an InternationalBlockCard under 54 and logs whatever addCard returns.
        LogHelper.log(MODULE_NAME, 1, "ICB CardReceiver: Remove card result="+
            DashboardCardManager.getInstance().addCard(InternationalBlockCard.class, 54));
        break;
      case "com.bratavio.platform.ACTION_REMOVE_ICB_CARD":
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "PACardReceiver: Event to remove card");
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "ICB CardReceive: Remove card result=" +
            DashboardCardManager.getInstance().removeCard(54, true));
        break;
      case "com.bratavio.platform.ACTION_BLOCK_NUMBER":
        final String HEAD = "Global Dialog add number";
        LogHelper.log("CALL_BLOCKER", 1, "Block given number directly.. ");
        // The intent must carry EXTRA_FRAGMENT_ARGS; only the extracted number is null-checked,
        // and a BLOCKNUMBER value that is not a String fails the cast.
        Bundle arguments = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");
        final String number = (String) arguments.get("BLOCKNUMBER");
        LogHelper.log("CALL_BLOCKER", 1, "Block given number directly.. : "+ number);
        // A null or empty number skips the lookup, the toasts and the add, but still reaches the
        // notification cancel below.
        if (number != null && !number.equals("")) {
          ListItem num = CallBlockerSdk.getBlockedNumber(number);

          // A found entry counts as already added only if it is enabled or blocked; an entry that
          // is found but neither goes on to the private-contact check and can be added again.
          if (num != null && (num.isEnabled() || num.isBlocked())) {
            UiUtils.makeToast(StringRes.lbl_cb_dlg_number_already_added, Toast.LENGTH_SHORT);
          } else if (PrivacyProtectionUtil.isPrivateContact2(
              number)) {
            // Reached only when no enabled or blocked entry exists; the number is then refused if
            // isPrivateContact2 returns true.
            UiUtils.makeToast(StringRes.lbl_cb_dlg_number_present_in_private_contacts, Toast.LENGTH_SHORT);
          } else {

            // The analytics event is sent before the add, and the add itself, addCallRecord, runs
            // inside the argument of the log call below, so deleting that log statement would also
            // stop the number being blocked.
            String callBlockOnAddEvent = ResourceUtils.getString(StringRes.ga_cb_dnd_add_event);
            GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers",
                "Setting Changed", callBlockOnAddEvent, null);
            //add to blocked
            LogHelper.log("CALL_BLOCKER", 1, HEAD + number +" true false : "+CallBlockerSdk.addCallRecord("", number, 1, 0));
          }
        } else {
          LogHelper.log("CALL_BLOCKER", 1, HEAD + " null");
        }
        // Runs after every path of this case that completes normally, including the empty-number
        // and refused paths, so notification 1004 is dismissed whatever the outcome.
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 1004);
        break;
      default:
        break;
    }
  }

}
