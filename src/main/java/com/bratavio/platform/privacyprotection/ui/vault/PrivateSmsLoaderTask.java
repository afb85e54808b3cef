/*
 * Loads a private SMS conversation off the main thread and fills the fragment's list with it. The
 * fragment is held only through a weak reference, so if it is gone the background step passes a
 * null uid and the update step does nothing. Results replace the adapter's items, except that SMS
 * type 3 bodies go into the message input. The list then scrolls to its last item and refreshes
 * the empty view.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.SmsEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class PrivateSmsLoaderTask extends AsyncTask<Void, Void, ArrayList<SmsEntry>>
{
    WeakReference<PrivateSmsLogsFragment> fragmentRef;

    @Override
   protected ArrayList<SmsEntry> doInBackground(Void... params)
   {
	  return loadLogs(params);
   }

	@Override
	protected void onPostExecute(ArrayList<SmsEntry> entries)
	{
		showSmsLogs(entries);
	}

	public PrivateSmsLoaderTask(PrivateSmsLogsFragment fragment)
	{
		this.fragmentRef = new WeakReference<>(fragment);
	}

	protected ArrayList<SmsEntry> loadLogs(Void... disregard)
	{
		ArrayList<SmsEntry> smsEntries = null;
		try
		{
			PrivateSmsLogsFragment fragment = fragmentRef.get();
			smsEntries = ContactsVaultSdk.getConversation(fragment == null ? null : fragment.uid);

		}
		catch (SecurityException ex)
		{
			// A SecurityException is logged and leaves the result null, so showSmsLogs just clears
			// the list.
			LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPrivateSmsLogs PrivateSmsLoaderTask", ex);
		}

		return smsEntries;
	}

	protected void showSmsLogs(ArrayList<SmsEntry> smsEntries)
	{
		if (fragmentRef.get() != null)
		{
			fragmentRef.get().adapter.items.clear();
			fragmentRef.get().adapter.notifyDataSetChanged();

			if ((null != smsEntries) && (smsEntries.size() > 0))
			{
				for (SmsEntry entry : smsEntries)
				{
					// Type 3 entries fill the message input instead of the list
					if (entry.getSmsType() == 3)
					{
						// When several type 3 entries arrive, the last body is the one left in the
						// input.
						if (fragmentRef.get().messageInput != null) fragmentRef.get().messageInput.setText(entry.getSmsBody());
					}
					else
					{
						fragmentRef.get().adapter.items.add(entry);
						fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
					}
				}
			}


			if (fragmentRef.get().recyclerView != null)
				fragmentRef.get().recyclerView.scrollToPosition(fragmentRef.get().adapter.items.size() - 1);
			fragmentRef.get().updateEmptyView();
		}

	}

}
