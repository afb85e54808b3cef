/*
 * Runnable that first cancels the spam SMS alarm through CallBlockManager, then shows the spam SMS
 * card through CallBlockUtil.
 */
package com.bratavio.platform.callblockui.ui;

import com.bratavio.platform.alerts.CallBlockUtil;

final class CallBlockInitRunner implements Runnable {
   @Override
   public void run() {
      CallBlockManager.cancelSpamSmsAlarm();
      CallBlockUtil.showSpamSmsCard();
   }
}
