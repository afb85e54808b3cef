/*
 * Shows the vault's private contacts in a RecyclerView and manages the action bar around them.
 * Creating the fragment builds the adapter and image cache and starts a background contact load.
 * Creating the view registers the fragment for notifier events, and destroying the view
 * unregisters it. Call and SMS events for a listed contact update that entry's counts and then
 * reload the whole list on the UI thread. While `actionsEnabled` is set, the action bar shows
 * restore and delete instead of add. Activity results and back presses go on to the restore
 * confirmation, the add-contact screen or the vault screen.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.privacyprotection.DrawableRes;
import com.bratavio.platform.privacyprotection.LayoutRes;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.ListDividerDecoration;
import com.bratavio.sdk.contactsvault.CallLogEntry;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.SmsEntry;

import java.util.Comparator;

public class VaultContactsFragment extends BaseFragment implements Handler2
{
	/**
	 * The adapter holds the list rows in `items`; every position lookup and count update in this
	 * class reads that list.
	 */
	ContactsAdapter adapter;
	private View emptyView;
	/**
	 * Set when selection mode puts restore/delete in the action bar. It decides whether back exits
	 * selection or leaves the screen.
	 */
	boolean actionsEnabled;
	/**
	 * The loader currently running, if any. `loadContacts` cancels it before starting another, and
	 * `onDestroy` cancels it too.
	 */
	private ContactsLoaderTask loadTask;
	/**
	 * Shared by all instances; the comparator keeps no state.
	 */
	static Comparator comparator = new VaultContactComparator();
	WaitDialog progressDialog;
	private DrawableSizeCacheAlt imageCache;
	/**
	 * True between onResume and onPause, so events clear the notification only while the list is
	 * on screen.
	 */
	private boolean isResumed = false;

	@Override
	public String getAnalyticsName() {
		return "Vault" + getString(StringRes.private_contact_list);
	}

	/**
	 * Runs before any view exists. `updateEmptyView` therefore tolerates a null empty view.
	 */
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		adapter = new ContactsAdapter(this);
		imageCache = new DrawableSizeCacheAlt();
		loadContacts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets title in action bar
		((BaseActionBarActivity)getActivity()).setTitle(getString(StringRes.lbl_pp_contact_vault_title));

		// Add menu items in action bar
		addAddAction();

		final View layout = inflater.inflate(LayoutRes.frg_pp_private_contact_list, container, false);

        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(ViewIds.rvPrivateContactList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));;
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), false));
        recyclerView.setAdapter(adapter);

		emptyView = layout.findViewById(ViewIds.viewBlank);
		updateEmptyView();

		// Matched by `removeNotifier` with the same arguments in `onDestroyView`.
		ApplicationManager.getInstance().addNotifier(10, this, 999);

		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		//Dismissing notification
		dismissNotification();
	}


	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	/**
	 * Handles events 62 and 63 and returns 2 for them. Any other event returns 3, and so does a
	 * blank key, which breaks out early.
	 */
	@Override
	public int handle(int param1, Object param2) {
		LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPVaultContacts : eventNotify()");
		int status = 3;
		switch (param1) {
		case 62:
		case 63: {
			LogHelper.log("PRIVACY PROTECTION", 3, "Received event to update Vault Contact list");
			// A null payload skips the update but still returns 2.
			if (null != param2) {
				String key = "";
				if (param2 instanceof CallLogEntry) {
					key = ((CallLogEntry) param2).getUid();
				} else if(param2 instanceof SmsEntry){
					key = ((SmsEntry) param2).getUid();
				} else if (param2 instanceof String){
					key = (String) param2;
				}

				if (!StringUtils.isBlank(key)) {
					// The key is matched against each entry's name. A missing contact comes back
					// as -1 or as the list size, and both fail the checks below.
					int pos = indexOfContact(key);
					if (-1 != pos) {
						if (null != adapter.items && (pos < adapter.items.size())) {
							ContactEntry obj = (ContactEntry) adapter.items.get(pos);
							// Unread call count and SMS count are stored in the entry's source id
							// and source type fields.
							obj.setSourceId(ContactsVaultSdk.getUnreadCallCount(key));
							obj.setSourceType(ContactsVaultSdk.getSmsCount(key));
							// Always update on UI thread.
							getActivity().runOnUiThread(new PhotoUpdateRunnable(pos,obj));
						}
					}
					if(isResumed){
						dismissNotification();
					}
				} else {
					break;
				}
			}
			// Only reached with a non-blank key or a null payload.
			status = 2;
		} break;
		}

		return status;
	}

	/**
	 * Any denied permission in the result clears the saved permission state and stops before the
	 * request code is looked at.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {

			final boolean [] isPermissionGranted = (boolean []) data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
			if(isPermissionGranted != null)
			{
				for(boolean  value : isPermissionGranted)
				{
					if(value == false)
					{
						PermissionUtil.clearPermissionState();
						return;
					}
				}
			}
		}

		// 101 follows a restore and asks for confirmation; 102 follows an add and opens the
		// password-protected add screen.
		switch(requestCode) {
		case 101: // Restore
			showConfirmDialog(true);
			AnalyticsTracker.getInstance().sendEvent("Vault",
					"Functionality", ResourceUtils.getString(StringRes.analytics_vault_contact_restored), null);
			break;
		case 102: // Add
			openPasswordProtectedScreen();
			break;
		}
	}

	/**
	 * Linear scan by name. A blank id or an empty list gives -1.
	 */
	private int indexOfContact(String contactId) {
		int indexOfId = -1;
		if (!StringUtils.isBlank(contactId)) {
			if (null != adapter.items && (adapter.items.size() > 0)) {
				int count=0;
				while (count < adapter.items.size()) {
					ContactEntry obj = (ContactEntry) adapter.items.get(count);
					if (contactId.equals(obj.getName()) ) {
						break;
					}
					count++;
				}
				// With no match the loop ends with count equal to the size. For example, three
				// entries and no match return 3, not -1.
				indexOfId = count;
			}
		}
		return indexOfId;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApplicationManager.getInstance().removeNotifier(10, this, 999);
		emptyView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Cancelling the previous task first keeps at most one loader owned by this fragment.
	 */
	private void loadContacts() {
		if (null != loadTask) {
			loadTask.cancel(true);
		}
		loadTask = new ContactsLoaderTask(this);
		// From API 11 the pool executor is requested explicitly; older releases use plain
		// `execute`.
		if (Build.VERSION.SDK_INT >= 11) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	/**
	 * Does nothing while either the adapter list or the empty view is null; otherwise the empty
	 * view shows only when the list has no rows.
	 */
	void updateEmptyView() {
		if (null != adapter.items && null != emptyView) {
			if (adapter.items.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Cancels notification 4000 and resets the stored private SMS count and data, so the badge and
	 * content go together.
	 */
	private void dismissNotification() {
		LogHelper.log("PRIVACY PROTECTION",3,"VaultContacts : removeNotification");
		NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 4000);
		PrivacyProtectionHelper.setPrivateSmsCount(0);
		PrivacyProtectionHelper.clearPrivateSmsData();
	}

	////////////////////////////////////////////////////////////////////////////////
	// Operations on action bar
	////////////////////////////////////////////////////////////////////////////////

	void showConfirmDialog( boolean restore) {
		// The same restore flag picks the texts and goes to `ConfirmClickListener`. Cancel has no
		// listener.
		BaseDialogFragment dialog = new BaseDialogFragment();
		if (restore) {
			dialog.setTitle(StringRes.lbl_pp_restore_dialog_title);
			dialog.setDescription(StringRes.lbl_pp_restore_vault_contact_warning);
		} else {
			dialog.setTitle(StringRes.lbl_pp_delete_dialog_title);
			dialog.setDescription(StringRes.lbl_pp_delete_vault_contact_warning);
		}
		dialog.setNegativeButton(StringRes.btn_cancel, null);
		dialog.setPositiveButton(StringRes.btn_ok, new ConfirmClickListener(this, restore));
		showDialog(dialog, null);
	}

	/**
	 * Not cancelable by back or outside touch; any exception while showing is logged instead of
	 * thrown.
	 */
	void showProgressDialog () {
		try {
			progressDialog = new WaitDialog(getActivity());
			progressDialog.setMessageText(getString(StringRes.lbl_pp_please_wait));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch(Exception e) {
			LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : showProgressDialog(): ",e);
		}
	}

	void removeProgressDialog () {
		try {
			if(progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the field makes a second call a no-op.
				progressDialog = null;
			}
		} catch(Exception e) {
			LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : removeProgressDialog() :", e);
		}

	}

	Drawable getCachedDrawable(String key) {
		return (Drawable) imageCache.get(key);
	}

	/**
	 * The image is always cached but only applied if the view's tag still equals the key. A view
	 * rebound to another contact keeps its own image.
	 */
	void setCachedImage(String key, Drawable img, ImageView imageView) {
		imageCache.put(key, img);
		if (key.equals(imageView.getTag())) {
			imageView.setImageDrawable(img);
		}
	}

	/**
	 * Enters selection mode: clears the bar, then adds restore (101) and delete (100).
	 */
	final void addActionItems() {
		((BaseActionBarActivity)getActivity()).clearActionBar();
		actionsEnabled = true;
		((BaseActionBarActivity)getActivity()).addMenuItem(
				new ActionMenuItem(101, null,
						DrawableRes.ic_move_white, false, new RestoreCallback(this)));
		((BaseActionBarActivity)getActivity()).addMenuItem(
				new ActionMenuItem(100, null,
						DrawableRes.ic_delete_white, false, new DeleteActionListener(this)));
	}

	private void addAddAction() {
		((BaseActionBarActivity)getActivity()).addMenuItem(
				new ActionMenuItem(102, null,
						DrawableRes.ic_add_white, false, new AddContactMenuListener(this)));
	}

	/**
	 * Starts the host activity with the add-contact fragment, the password flag and the intruder
	 * bundle when one exists, using request code 1.
	 */
	final void openPasswordProtectedScreen() {
		Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", AddContactToVaultFragment.class.getName());
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
		if (null != intruderBundle)
			intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
		getActivity().startActivityForResult(intent, 1);
	}

	/**
	 * Undoes `addActionItems`: clears the selection, removes 100 and 101, restores add (102) and
	 * the title. Skipped when not in selection mode or when there is no activity.
	 */
	final void exitSelectionMode() {
		if ((actionsEnabled) && (((BaseActionBarActivity)getActivity()) != null)) {
			actionsEnabled = false;
			adapter.clearSelection();
			((BaseActionBarActivity)getActivity()).removeMenuItem(100);
			((BaseActionBarActivity)getActivity()).removeMenuItem(101);
			addAddAction();
			((BaseActionBarActivity)getActivity()).setTitle(getString(StringRes.lbl_pp_contact_vault_title));
		}
	}

	/**
	 * In selection mode this only leaves selection and returns false. Otherwise it launches the
	 * password-protected vault screen, then returns the base class result.
	 */
	@Override
	public boolean handleBackPress() {
		boolean handled;
		if (actionsEnabled) {
			exitSelectionMode();
			handled = false;
		} else {
			try {
				Intent vaultIntent = VaultCardHelper.buildVaultLaunchIntent(getActivity());
				vaultIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
				Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
				if (null != intruderBundle)
					vaultIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
				getActivity().startActivityForResult(vaultIntent, 1);
			} catch (Exception ex) {
				LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : onBackPressed(): ",ex);
			}
			handled = super.handleBackPress();
		}
		return handled;
	}

	void onContactUpdated(ContactEntry entry) {
		loadContacts();
	}

	/**
	 * One type for two jobs: a non-null drawable applies a cached image, and a null one, from the
	 * position/entry constructor, reloads the list.
	 */
	class PhotoUpdateRunnable implements Runnable {

		final Drawable mImg;
		final ImageView mImageView;
		final String mKey;
		ContactEntry mC;
		int mPos;

		PhotoUpdateRunnable (int position, ContactEntry c) {
			this.mImg = null;
			this.mKey = null;
			this.mImageView = null;
			mC = c;
			mPos = position;
		}

		PhotoUpdateRunnable(final Drawable drawable,final String key,
							final ImageView imageView) {
			this.mImg = drawable;
			this.mKey = key;
			this.mImageView = imageView;
		}

		/**
		 * Posted to the UI thread. Both branches touch views or the adapter.
		 */
		public void run() {
			if (null != mImg) {
				setCachedImage(mKey, mImg, mImageView);
			} else {
				onContactUpdated(mC);
			}
		}
	}
}
