/*
 * AsyncTask that fetches spam SMS entries on a background thread and appends them to a
 * ContactSmsFragment's adapter on the UI thread. It holds the fragment only weakly, so a pending
 * task does not keep a closed fragment in memory. The background step logs a message and returns
 * the CallBlockManager.entries list itself. That same list is then appended to the adapter's
 * items.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.platform.callblockui.ui.CallBlockManager;

import java.lang.ref.WeakReference;
import java.util.List;

class SpamSmsLoadTask extends AsyncTask<String, Integer, List<SmsContent>> {
   WeakReference<ContactSmsFragment> fragmentRef;


   public SpamSmsLoadTask(ContactSmsFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
   }

   @Override
   protected List<SmsContent> doInBackground(String... params) {
      return loadSpamSms(params);
   }

   @Override
   protected void onPostExecute(List<SmsContent> result) {
      showSpamSms(result);
   }

   protected List<SmsContent> loadSpamSms(String ... params) {
      LogHelper.log("CALL_BLOCKER", 1, "Spam sms loading ...");
      return CallBlockManager.entries;
   }

   protected void showSpamSms(List<SmsContent> list) {
      // Nothing is added if the fragment has been collected or the list is null.
      if(this.fragmentRef.get() != null && list != null) {
         this.fragmentRef.get().spamSmsAdapter.items.addAll(list);
         // The start index is the size after appending minus the appended count: with 3 existing
         // items and 2 new ones, the size is 5, so the insert is reported at 3 for 2 items.
         this.fragmentRef.get().spamSmsAdapter.notifyItemRangeInserted(this.fragmentRef.get().spamSmsAdapter.items.size() - list.size(), list.size());
      }
   }
}
