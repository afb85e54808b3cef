/*
 * Shows the vault's files in a grid backed by FileListAdapter and switches the action bar between
 * a browse state and a selection state. Outside selection mode each resume reloads the list
 * through LoadFileListTask; in selection mode the title shows the item count, with move and delete
 * actions plus reveal when exactly one item is selected. Each action except info is first gated on
 * storage permissions: if a permission intent comes back it is launched with ACTION_ID, and
 * onActivityResult replays the saved actionIndex. Delete, restore and share each run as an
 * AsyncTask whose progress dialog can cancel it, and lastOperation lets onResume show that dialog
 * again while the task is still running.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.documentvault.DocumentVaultIcons;
import com.bratavio.platform.documentvault.DocumentVaultIds;
import com.bratavio.platform.documentvault.DocumentVaultLayouts;
import com.bratavio.platform.documentvault.DocumentVaultResources;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.util.ArrayList;

public class FileBrowserFragment extends BaseFragment implements MenuActionHandler, ButtonListener {
	/**
	 * Action bar item ids; onResume also compares lastOperation against these values, where -1
	 * means no operation.
	 */
	private static final int ID_DV_NEW_FOLDER = 0;
	private static final int ID_DV_DELETE = 1;
	private static final int ID_DV_REVEAL = 2;
	private static final int ID_DV_MOVE = 3;
	private static final int ID_DV_INFO = 4;
	/**
	 * Request code for the permission intent; onActivityResult acts only on results carrying this
	 * code.
	 */
	protected static final int ACTION_ID = 1001;

	private View viewBlank;
	private RecyclerView recyclerView;
	FileListAdapter fileAdapter;

	private RestoreVaultItemsTask restoreTask;
	ShareVaultItemsTask shareTask;
	DeleteVaultItemsTask deleteTask;
	private BaseDialogFragment deleteConfirmDialog;
	private BaseDialogFragment resultDialog;

	private int lastOperation;
	private LoadFileListTask loadTask;
	boolean selectionMode;

	/**
	 * Action id and the list returned by getMissingPermissions, kept so onActivityResult can
	 * replay the action after the permission screen returns.
	 */
	private int actionIndex;
	private WaitDialog progressDialog;
	private ArrayList<String> selectedPaths;

	/**
	 * Stores the operation id for onResume and returns it unchanged, so a caller can store and use
	 * it in one expression.
	 */
	int setLastOperation(int idrestore) {
		lastOperation = idrestore;
		return idrestore;
	}

	private int getLastOperation() {
		return lastOperation;
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		selectionMode = false;
		// The adapter is created here, not in onCreateView, so it and its selection outlive a
		// destroyed and recreated view.
		fileAdapter = new FileListAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(DocumentVaultLayouts.frg_qh_file_browser, container, false);

		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		// Long titles are cut at the start so their end stays visible.
		activity.setTitleEllipsize(TextUtils.TruncateAt.START);

		setActionBarTitle(ResourceUtils.getString(DocumentVaultResources2.dv_screen_title_document_vault_home));
		setupActionBar();
		recyclerView = (RecyclerView) v.findViewById(DocumentVaultIds.rvQhFileBrowser);
		int mColumns = com.bratavio.lib.feedback.UiUtils.getItemCountForDimension(getActivity(), 100, 100, 1);
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mColumns,
		        RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(fileAdapter);
		viewBlank = v.findViewById(DocumentVaultIds.viewBlank);

		TextView emptyTextView = (TextView) v.findViewById(DocumentVaultIds.tvEmptyListMsg);
		emptyTextView.setText(DocumentVaultResources2.dv_no_entries);
		// Runs before any load so the blank view matches whatever the adapter already holds.
		updateEmptyView();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.log("CAT_DOCUMENT_VAULT", 1, "FrgDVFileList::onResume:mIsInSelectionMode: "
		        + selectionMode);
		// Outside selection mode the list is reloaded; in selection mode the reload is skipped and
		// a still-running operation's progress dialog is shown again instead.
		if (!selectionMode) {
			loadFileList();
		} else {

			int idlastOp = getLastOperation();

			LogHelper.log("CAT_DOCUMENT_VAULT", 1,
			        "FrgDVFileList::onResume:lastOperation: " + idlastOp);

			// -1 is set by stopSelectionMode and means there is no operation to restore.
			if (-1 == idlastOp) {
				return;
			}

			AsyncTask task = null;

			int totalCount = 0;

			// Each case takes the stored task for that id and its item count; a null task leaves
			// the count at 0, which blocks the restore below.
			switch (idlastOp) {
			case ID_DV_DELETE:
				if (deleteTask != null) {
					task = deleteTask;
					totalCount = deleteTask.totalCount;
				}
				break;
			case ID_DV_REVEAL:
				if (restoreTask != null) {
					task = restoreTask;
					totalCount = restoreTask.totalCount;
				}
				break;
			case ID_DV_MOVE:
				if (shareTask != null) {
					task = shareTask;
					totalCount = shareTask.itemCount;
				}
				break;
			}

			LogHelper.log("CAT_DOCUMENT_VAULT", 1, "FrgDVFileList::onResume:totalCount: "
			        + totalCount);

			// The dialog is rebuilt only while the task has not finished and has items; the
			// previous dialog is dismissed first so only one is held, and the new one is wired to
			// cancel this task.
			if (task != null && AsyncTask.Status.FINISHED != task.getStatus() && fileAdapter != null
			        && totalCount != 0) {
				dismissProgressDialog();
				showProgressDialog3(task);
				showSelectionActions(totalCount);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are dropped so updateEmptyView, which checks viewBlank for null, does nothing
		// while no view exists.
		recyclerView = null;
		viewBlank = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from sync is ignored so teardown does not fail.
		try {
			DocumentVaultManager.sync();
		} catch (Exception e) {
			return;
		}
	}

	final void updateEmptyView() {
		if (viewBlank != null) {
			// Example: a null adapter, a null file list or zero files all show the blank view; one
			// file hides it.
			if ((fileAdapter != null) && (fileAdapter.files != null) && (fileAdapter.files.size() > 0)) {
				viewBlank.setVisibility(View.GONE);
			} else {
				viewBlank.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setActionBarTitle(String title) {
		((BaseActionBarActivity) getActivity()).setTitle(title);
	}

	private void loadFileList() {
		// Asks a previous load to stop, with interruption allowed, before a new one starts.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new LoadFileListTask(this, this);

		// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
		// thread pool is chosen to let this load run alongside other vault tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	private void setupActionBar() {
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();

		// Default browse-state items; stopSelectionMode calls this again to restore them.
		activity.addMenuItem(new ActionMenuItem(ID_DV_NEW_FOLDER, null, DocumentVaultIcons.ic_add_white, false, this));
		activity.addMenuItem(new ActionMenuItem(ID_DV_INFO, null, DocumentVaultIcons.ic_info_outline_white, false,
		        this));

	}

	void showSelectionActions(int itemCount) {
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		// The action bar is cleared first, so the default items are replaced rather than appended
		// to.
		activity.clearActionBar();

		setActionBarTitle(String.valueOf(itemCount));

		activity
		        .addMenuItem(new ActionMenuItem(ID_DV_MOVE, null, DocumentVaultIcons.ic_move_white, false, this));

		activity.addMenuItem(new ActionMenuItem(ID_DV_DELETE, null, DocumentVaultIcons.ic_delete_white, false, this));

		// Example: passed 3 with three items selected, the title reads 3 and only move and delete
		// appear; with one item selected, reveal is added.
		if (fileAdapter.getSelectedCount() == 1) {
			activity.addMenuItem(new ActionMenuItem(ID_DV_REVEAL, null, DocumentVaultIcons.ic_share_white, false, this));
		}
	}

	@Override
	public String getAnalyticsName() {
		return "Vault"
		        + ResourceUtils.getString(DocumentVaultResources2.dv_analytics_doc_vault_home);
	}

	@Override
	public void onActionSelected(ActionMenuItem actionItem) {
		actionIndex = actionItem.getItemId();
		// Check for necessary permissions.
		selectedPaths = PermissionUtil.getMissingPermissions(getAppContext(), DocumentVaultUtils
		        .getStoragePermissions());
		Intent i = DocumentVaultUtils.getFragmentIntent(getAppContext(), selectedPaths);
		// Info skips the permission screen even when one is returned. Otherwise the action runs
		// now: move starts the restore task, reveal the share task, delete asks for confirmation
		// first.
		if ((i != null) && (actionIndex != ID_DV_INFO)) {
			startActivityForResult(i, ACTION_ID);
		} else {
			switch (actionIndex) {
			case ID_DV_NEW_FOLDER:
				launchPasswordScreen();

				break;
			case ID_DV_MOVE:
				startRestoreTask();
				break;
			case ID_DV_DELETE:
				showDeleteConfirmDialog();
				break;
			case ID_DV_REVEAL:
				startShareTask();
				break;
			case ID_DV_INFO:
				launchDeleteAuth();
				break;
			}
		}
	}

	/**
	 * Opens FileBrowserFragment2 in a new BaseActionBarActivity, flagged as password protected and
	 * carrying the intruder bundle when one exists.
	 */
	private void launchPasswordScreen() {
		Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", FileBrowserFragment2.class.getName());
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		Bundle bundle = VaultCardHelper.getIntruderBundle2();
		if (bundle != null) {
			intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
		}
		// Started on the activity, so the result for request code 1 goes to the activity, not to
		// this fragment's onActivityResult.
		getActivity().startActivityForResult(intent, 1);
	}

	/**
	 * Same launch as launchPasswordScreen, but for VaultSettingsFragment.
	 */
	private void launchDeleteAuth() {
		Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", VaultSettingsFragment.class.getName());
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		Bundle bundle = VaultCardHelper.getIntruderBundle2();
		if (bundle != null) {
			intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
		}
		getActivity().startActivityForResult(intent, 1);
	}

	private void startDeleteTask() {
		// Each start method replaces its task field so onResume finds the latest task; the
		// analytics event is sent as soon as the task starts, before its outcome is known.
		deleteTask = new DeleteVaultItemsTask(FileBrowserFragment.this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			deleteTask.execute();
		}

		// Report the event to analytics
		Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils
		        .getString(DocumentVaultResources2.dv_analytics_file_deleted), null);
	}

	private void startRestoreTask() {
		restoreTask = new RestoreVaultItemsTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			restoreTask.execute();
		}

		// Report the event to analytics
		Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils
		        .getString(DocumentVaultResources2.dv_analytics_file_restored), null);
	}

	private void startShareTask() {
		shareTask = new ShareVaultItemsTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			shareTask.execute();
		}

		// Report the event to analytics
		Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils
		        .getString(DocumentVaultResources2.dv_analytics_file_shared), null);
	}

	@Override
	public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog) {
		// Only the delete confirmation starts work; the restore result dialog also uses this
		// listener, and its OK button just dismisses.
		if (dialog == deleteConfirmDialog) {
			startDeleteTask();
		}
		dialog.dismiss();
		return false;
	}

	@Override
	public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog) {
		dialog.dismiss();
		return false;
	}

	final void stopSelectionMode() {

		// Cleared even outside selection mode, so a later onResume restores no progress dialog
		// until an operation id is stored again.
		setLastOperation(-1);
		LogHelper.log("CAT_DOCUMENT_VAULT", 3, "stopSelectionMode");
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		// Without an activity the action bar cannot change, so the selection state is left as it
		// is.
		if (selectionMode && activity != null) {
			activity.removeMenuItem(ID_DV_REVEAL);
			activity.removeMenuItem(ID_DV_DELETE);
			activity.removeMenuItem(ID_DV_MOVE);

			setActionBarTitle(ResourceUtils.getString(DocumentVaultResources2.dv_screen_title_document_vault_home));
			setupActionBar();

			fileAdapter.clearSelection();
			selectionMode = false;
		}
	}

	final void startSelectionMode() {
		LogHelper.log("CAT_DOCUMENT_VAULT", 3, "startSelectionMode");
		// Only clears the action bar; the selection items are added by showSelectionActions.
		selectionMode = true;
		((BaseActionBarActivity) getActivity()).clearActionBar();
	}

	private void showDeleteConfirmDialog() {
		deleteConfirmDialog = new BaseDialogFragment();
		deleteConfirmDialog.setTitle(DocumentVaultResources2.dv_title_delete_from_vault_confirm_dlg);
		deleteConfirmDialog.setDescription(DocumentVaultResources2.dv_desc_delete_from_vault_confirm_dlg);
		deleteConfirmDialog.setPositiveButton(DocumentVaultResources2.btn_ok, this);
		deleteConfirmDialog.setNegativeButton(DocumentVaultResources2.btn_cancel, this);
		showDialog(deleteConfirmDialog, null);
	}

	/**
	 * The text is built around the string from DocumentVaultManager.getVersion(); if that call
	 * throws, no dialog is shown.
	 */
	void showRestoreResultDialog(int successCount, int totalCount) {

		String srcPath;
		try {
			srcPath = DocumentVaultManager.getVersion();
		} catch (Exception e) {
			return;
		}

		String desc = null;
		// Example: 3 of 3 restored uses the success text and 2 of 3 the partial text; 0 of 0 also
		// counts as success.
		if (successCount == totalCount) {
			desc = ResourceUtils.getFormattedString(DocumentVaultResources2.dv_dlg_desc_restore_success,
			        new Object[] { srcPath });
		} else {
			desc = ResourceUtils
			        .getFormattedString(DocumentVaultResources2.dv_dlg_desc_restore_partial, new Object[] { srcPath });
		}
		resultDialog = new BaseDialogFragment();
		resultDialog.setTitle(ResourceUtils.getString(DocumentVaultResources2.dv_dlg_title_restore_success));
		resultDialog.setDescription(desc);
		resultDialog.setPositiveButton(DocumentVaultResources2.btn_ok, this);
		showDialog(resultDialog, null);
	}

	void showProgressDialog3(AsyncTask task) {
		try {
			progressDialog = new WaitDialog(getActivity());
			progressDialog.setMessageText(ResourceUtils.getString(DocumentVaultResources2.msg_please_wait));
			// Back cancels the dialog, and through ProgressCancelListener the task, while touches
			// outside do nothing; any exception here is logged instead of thrown.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this, task));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5,
			        "FrgDVFileList::showProgressDialog() : Exception: ", e, true);
		}
	}

	final void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// The field is cleared so a second call does nothing.
				progressDialog = null;
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5,
			        "FrgDVFileList::removeProgressDialog() : Exception: ", e, true);
		}
	}

	/**
	 * Handles the BACK button: leaves selection mode if it is active, otherwise
	 * defers to the base class.
	 */
	@Override
	public boolean handleBackPress() {
		LogHelper.log("CAT_DOCUMENT_VAULT", 3, "FrgDVFileList::onBackPressed.");

		if (selectionMode) {
			// Leave selection mode instead of passing the event on
			stopSelectionMode();
			return false;
		}
		// Let the base class handle the event.
		return super.handleBackPress();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ACTION_ID == requestCode){
			//Permission request results.
			if (data != null) {
				// If any permission that was missing is still not granted, the permission state is
				// reset and the action is dropped.
				if (DocumentVaultUtils.hasMissingPermission(data, selectedPaths)) {
					//Could not grant necessary permission.
					PermissionUtil.clearPermissionState();
				} else {
					// Replays the saved action; unlike onActionSelected, delete starts the task
					// without the confirmation dialog, and info has no case because it never goes
					// through the permission screen.
					switch (actionIndex) {
					case ID_DV_NEW_FOLDER:
						launchPasswordScreen();

						break;
					case ID_DV_MOVE:
						startRestoreTask();
						break;
					case ID_DV_DELETE:
						startDeleteTask();
						break;
					case ID_DV_REVEAL:
						startShareTask();
						break;
					}
				}
			}
		}
	}
}
