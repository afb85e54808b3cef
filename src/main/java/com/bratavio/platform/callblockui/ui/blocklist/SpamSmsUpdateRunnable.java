/*
 * Runnable that replaces a fragment's spam SMS list with newItems. When mode is 0 it first shows a
 * failure toast. If the adapter exists, it clears the selection when a RecyclerView is also
 * present, then empties the items, notifies, adds the new items and notifies again.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import java.util.ArrayList;

class SpamSmsUpdateRunnable implements Runnable {
   final SmsLoadCallback host;
   final int mode;
   final ArrayList newItems;


   SpamSmsUpdateRunnable(SmsLoadCallback host, int mode, ArrayList newItems) {
      this.host = host;
      this.mode = mode;
      this.newItems = newItems;
   }

   @Override
   public void run() {
      // Only mode 0 shows the toast; every other mode just refreshes the list.
      if(this.mode == 0) {
         this.host.fragment.showCardFailedToast();
      }

      // With no adapter the list is left alone, though mode 0 still shows the toast.
      if(this.host.fragment.spamSmsAdapter != null) {
         if(this.host.fragment.recyclerView != null) {
            this.host.fragment.spamSmsAdapter.clearSelection();
         }

         this.host.fragment.spamSmsAdapter.items.clear();
         this.host.fragment.spamSmsAdapter.notifyDataSetChanged();
         this.host.fragment.spamSmsAdapter.items.addAll(this.newItems);
         this.host.fragment.spamSmsAdapter.notifyDataSetChanged();
      }

   }
}
