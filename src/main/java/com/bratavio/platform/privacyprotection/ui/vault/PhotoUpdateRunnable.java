/*
 * Writes a replacement ContactEntry into the fragment adapter's items at a fixed position and
 * notifies that only that row changed.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

class PhotoUpdateRunnable implements Runnable
{

   final ContactEntry entry;
   final int position;
   final VaultContactsFragment adapter;

   PhotoUpdateRunnable(VaultContactsFragment adapter, int position, ContactEntry entry)
   {
      this.adapter = adapter;
      this.position = position;
      this.entry = entry;
   }

   public void run()
   {
      // The position must still be inside items when this runs, or set throws.
      this.adapter.adapter.items.set(this.position, this.entry);
      this.adapter.adapter.notifyItemChanged(this.position);
   }
}
