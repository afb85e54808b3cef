package com.bratavio.lib.system.telephony.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

public class QhSmsManager$SmsDeliveredReceiver extends BroadcastReceiver
{

  /**
   * Passes the delivery result code and the intent's data URI, which holds the message id and part
   * index, to the singleton.
   */
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    LogHelper.log("SMS", 1, "sms delivered");
    QhSmsManager.getInstance(paramContext).onSmsDelivered(paramIntent.getData(), getResultCode());
  }
}
