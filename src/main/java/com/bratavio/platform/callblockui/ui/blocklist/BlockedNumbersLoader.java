/*
 * Loads every blocked series from CallBlockerSdk off the main thread and puts it into the list
 * adapter of a BlockNumbersFragment. onPreExecute empties the adapter first, so a reload does not
 * append to old rows. onLoadFinished then either adds the rows or, when the count is zero, opens
 * an input dialog for adding a custom number.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.os.AsyncTask;

import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.blockdialog.InputDialog;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SpamRule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class BlockedNumbersLoader extends AsyncTask<Void, Void, ArrayList<SpamRule>> {

  /**
   * fragment gets numberCount and the add dialog, while the adapter and empty view are reached
   * through the weak reference; a caller may pass the same fragment for both.
   */
  final BlockNumbersFragment fragment;
  final WeakReference<BlockNumbersFragment> fragmentRef;

  public BlockedNumbersLoader(BlockNumbersFragment ownerFragment, BlockNumbersFragment slaveFragment) {
    super();
    fragment = ownerFragment;
    fragmentRef = new WeakReference<BlockNumbersFragment>(slaveFragment);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (fragmentRef.get() != null) {

      fragmentRef.get().seriesAdapter.items.clear();
      fragmentRef.get().seriesAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected ArrayList<SpamRule> doInBackground(Void... params) {
    return loadNumbers(params);
  }

  @Override
  protected void onPostExecute(ArrayList<SpamRule> result) {
    onLoadFinished(result);
  }

  protected ArrayList<SpamRule> loadNumbers(Void... params) {
    return CallBlockerSdk.getAllSeries();
  }

  protected void onLoadFinished(ArrayList<SpamRule> result) {
    if (fragmentRef.get() != null) {
      if (result != null) {
        // A null result leaves numberCount at its earlier value, so which branch runs below then
        // depends on what a previous load stored.
        fragment.numberCount = result.size();
      }

      if (fragment.numberCount > 0) {

        if (result != null) {
          fragmentRef.get().seriesAdapter.items.addAll(result);
        }
        fragmentRef.get().seriesAdapter.notifyDataSetChanged();
        fragmentRef.get().updateEmptyView();

      } else {
        // Nothing blocked yet: offer to add a custom number
        fragment.addDialog = new InputDialog();
        fragment.addDialog.setTitle(StringRes.lbl_block_number_add_from_custom);
        fragment.addDialog.setPositiveButton(StringRes.btn_add, fragment.addListener);
        fragment.addDialog.setNegativeButton(StringRes.btn_cancel, null);
        fragment.showDialog(fragment.addDialog, null);
      }
    }
  }
}
