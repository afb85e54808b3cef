package com.bratavio.lib.system.telephony.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

public class QhSmsManager$SmsSentReceiver extends BroadcastReceiver
{
  private String errorCodeKey = "errorCode";


  /**
   * Passes the send result code and the optional errorCode extra to the singleton. The error code
   * stays 0 if the extra is missing or cannot be read.
   */
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    int errorCode = 0;
    LogHelper.log("SMS", 1, "sms sent");
    try{
      errorCode = paramIntent.getIntExtra(this.errorCodeKey, 0);
    }
    catch(Exception e){
      LogHelper.log("SMS", 5, "SmsSentReceiver could not get error code " + e.toString());
    }
    QhSmsManager.getInstance(paramContext).onSmsSent(paramIntent.getData(), getResultCode(),errorCode );
  }
}
