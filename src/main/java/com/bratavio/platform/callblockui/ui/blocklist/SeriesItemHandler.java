/*
 * Handles the number-series input dialog buttons for a BlockNumbersFragment: a confirmed series is
 * built from the dialog, validated, stored through CallBlockerSdk and, when the store returns a
 * non-zero id, appended to the fragment's series adapter with its count and empty view refreshed.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.support.v4.app.DialogFragment;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.blockdialog.InputDialog;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SpamRule;

class SeriesItemHandler
  implements ButtonListener
{
  final BlockNumbersFragment outer;

  SeriesItemHandler(BlockNumbersFragment paramBlockNumbersFragment)
  {
    this.outer = paramBlockNumbersFragment;
  }

  @Override
  public boolean onPositiveClick(DialogFragment paramDialogFragment) {
    boolean bool = false;
    // When the dialog is not allowed, the permission state is cleared and false is returned
    // without reading the dialog.
    if (!CallBlockManager.isCallBlockDialogAllowed())
    {
      PermissionUtil.clearPermissionState();
    }
    else
    {
      InputDialog localInputDialog = (InputDialog)paramDialogFragment;
      SpamRule localSpamRule = localInputDialog.createSeries();
      // A null rule or a pattern that fails validation also returns false.
      if ((localSpamRule != null) && (this.outer.validateNumber(localSpamRule.getPattern()) == 0))
      {
        localSpamRule.getPattern();
        // A zero id from addSeries is taken to mean the series already exists: the validation
        // error is shown, nothing is added, and true is still returned.
        if (CallBlockerSdk.addSeries(localSpamRule) != 0L)
        {
          String action = this.outer.getString(StringRes.analytics_cb_block_number_custom);
          AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", action, null);
          LogHelper.log("CALL_BLOCKER", 1, "Adding series");
          this.outer.seriesAdapter.items.add(localSpamRule);
          this.outer.numberCount = this.outer.seriesAdapter.items.size();
          this.outer.seriesAdapter.notifyItemInserted(-1 + this.outer.seriesAdapter.getItemCount());
          this.outer.updateEmptyView();
        }
        else
        {
          BlockNumbersFragment.showValidationError(StringRes.lbl_cb_dlg_series_already_added);
        }
        bool = true;
      }
    }
    return bool;
  }

  @Override
  public boolean onNegativeClick(DialogFragment paramDialogFragment) {
    return false;
  }
}
