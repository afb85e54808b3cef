/*
 * Loads device contacts on a background thread and feeds those not yet blocked, one at a time,
 * into ContactListFragment's adapter. onPreExecute captures the fragment's search text on the main
 * thread; doInBackground queries either matching contacts or all contacts with a phone number and
 * publishes each row; onProgressUpdate appends it to the list, reusing a selected instance when
 * indexOfItem finds one. The background result is always null, so onPostExecute only refreshes the
 * empty view, while a cancelled run clears the list instead.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.text.StringHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.phone.CallNSmsLogListItem;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ContactLoadTask extends AsyncTask<Void, CallNSmsLogListItem, ArrayList<CallNSmsLogListItem>> {

  /**
   * Held weakly so a running query does not keep a destroyed fragment alive; the callbacks that
   * check get() skip their work once it is gone.
   */
  final WeakReference<ContactListFragment> fragmentRef;
  String searchText = null;

  public ContactLoadTask(ContactListFragment fragment) {
    this.fragmentRef = new WeakReference<ContactListFragment>(fragment);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (fragmentRef.get().searchInput != null) {
      if (fragmentRef.get().searchInput.getText() != null) {
        // Read here on the main thread because doInBackground must not touch views; null or empty
        // text selects the unfiltered query.
        this.searchText = fragmentRef.get().searchInput.getText().toString();
      }
    }
  }

  @Override
  protected ArrayList<CallNSmsLogListItem> doInBackground(Void... params) {
    Cursor cursor = null;

    ApplicationManager.getInstance().getContext();

    try {
      // Search by contact name when a search value is given
      if (searchText != null && !searchText.equals("")) {
        LogHelper.log("CALL_BLOCKER", 1,
            "doInBackground() have a search value to search for");

        LogHelper.log("CALL_BLOCKER", 1,
            "doInBackground() search value and no exclusion list");
        // Search contacts for particular contact name
        cursor = ContactManager.searchContacts(ApplicationManager.getAppContext(),
            searchText, null, null,
            "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
      } else {
        LogHelper.log("CALL_BLOCKER", 1, "doInBackground() 2");
        // Query all contacts which have phone numbers
        LogHelper.log("CALL_BLOCKER", 1,
            "doInBackground()  no search value + no exclude list");
        // Both branches sort by LOWER of the display name, so order ignores case, e.g. "adam"
        // comes before "Bob".
        cursor = ContactManager.queryContacts(ApplicationManager.getAppContext(),
            ContactsContract.Contacts.HAS_PHONE_NUMBER + " = " + "1", null,
            "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
      }

      if (cursor == null) {
        LogHelper.log("CALL_BLOCKER", 1,
            "Loading contact list failed : cursor is null");
        return null;
      }

      // Cancellation is checked once per row, so cancel() stops the loop at the next contact, and
      // the finally block closes the cursor on that early return too.
      while (cursor.moveToNext()) {
        if (isCancelled()) {
          LogHelper.log("CALL_BLOCKER", 1,
              "Loading contact list task cancelled");
          return null;
        }

        // Column 0 is read as the contact id and column 1 as the name, so ContactManager's
        // projection must keep that order; rows without an id are dropped and a null name becomes
        // "".
        String uid = cursor.getString(0);
        if (uid == null) {
          continue;
        }

        String name = cursor.getString(1);
        name = (name != null) ? name : "";

        LogHelper.log("CALL_BLOCKER", 1, "Uid = " + uid + ":name=" + name);
        boolean isAlreadyAdded = false;

        String[] logNumbers = ContactManager.getPhoneNumbers(
            ApplicationManager.getAppContext(), uid);

        // A contact counts as already added if any one of its numbers has an SDK entry that is
        // blocked or enabled.
        if (logNumbers != null && logNumbers.length > 0) {
          for (String number : logNumbers) {
            LogHelper.log("CALL_BLOCKER", 1, "Checking logNumbers: "
                + number);
            ListItem item = CallBlockerSdk.getBlockedNumber(number);
            if (item != null && (item.isBlocked() || item.isEnabled())) {
              isAlreadyAdded = true;
            }
          }
        }

        // Contacts marked as already added are never published.
        if ((StringHelper.isBlank(name) && StringHelper.isBlank(""))
            || isAlreadyAdded) {
          // To skip the number if its already added
        } else {
          // Each call publishes exactly one item, which is why onProgressUpdate reads only
          // progress[0]; the number field is left empty.
          publishProgress(new CallNSmsLogListItem("" + name, "", false, false, uid));
        }
      }
    } catch (Exception ex) {
      // Any exception ends the load, leaving the contacts already published in the list.
      LogHelper.log("CALL_BLOCKER", 1,
          "Exception while loading contact list", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;  // Empty result as progress is shown in
    // onProgressUpdate
  }

  @Override
  protected void onProgressUpdate(CallNSmsLogListItem... progress) {
    super.onProgressUpdate(progress);

    int position;

    // If the contact is one the user already selected, that selected instance is added instead of
    // the new one.
    if (fragmentRef.get() != null && progress != null) {
      position = fragmentRef.get().indexOfItem(progress[0]);
    } else {
      position = 0;
    }

    if (fragmentRef.get() != null) {
      if (-1 != position) {
        CallNSmsLogListItem selectedItem = fragmentRef.get().selectedItems.get(position);
        fragmentRef.get().adapter.items.add(selectedItem);
        // Items are appended, so the inserted position is the new last index, e.g. a list of 3
        // becomes 4 and index 3 is notified.
        fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items
            .size() - 1);
      } else {
        fragmentRef.get().adapter.items.add(progress[0]);
        fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items
            .size() - 1);
        fragmentRef.get().updateEmptyView();
      }
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    if (fragmentRef.get() != null) {
      // Runs on the main thread in place of onPostExecute once cancel() was called, and empties
      // the whole list, so a cancelled load shows the blank view instead of a partial list.
      fragmentRef.get().adapter.items.clear();
      fragmentRef.get().adapter.notifyDataSetChanged();
      fragmentRef.get().updateEmptyView();
    }
  }

  @Override
  protected void onPostExecute(ArrayList<CallNSmsLogListItem> result) {
    showResults(result);
  }

  /**
   * The result argument is ignored; doInBackground always returns null, and the items were already
   * added through progress updates.
   */
  protected void showResults(ArrayList<CallNSmsLogListItem> result) {
    if (fragmentRef.get() != null) {
      fragmentRef.get().updateEmptyView();
    }
  }

}
