/*
 * Handles the add-keyword dialog buttons for a BlockKeywordFragment: a confirmed keyword that
 * passes the fragment's validation is stored through CallBlockerSdk, reported to analytics and
 * appended to the fragment's adapter list. Cancel returns false and changes nothing.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.blockdialog.AddKeywordDialog;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

class KeywordItemHandler
  implements ButtonListener
{
  final BlockKeywordFragment outer;

  KeywordItemHandler(BlockKeywordFragment paramBlockKeywordFragment)
  {
    this.outer = paramBlockKeywordFragment;
  }

  @Override
  public boolean onPositiveClick(DialogFragment paramDialogFragment)
  {
    AddKeywordDialog localAddKeywordDialog = (AddKeywordDialog)paramDialogFragment;
    String keyword = localAddKeywordDialog.getKeyword();
    // Null or empty input returns false; any other input returns true, even when validateKeyword
    // rejects it.
    if ((keyword != null) && (keyword.length() != 0)) {
      if (this.outer.validateKeyword(keyword) != 0) {
        return true;
      }
      else {
	String analyticsEvent = this.outer.getString(StringRes.analytics_cb_block_keyword);
	AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", analyticsEvent, null);
	CallBlockerSdk.addKeyword(keyword);
        this.outer.keywordAdapter.keywords.add(keyword);
	BlockKeywordFragment localBlockKeywordFragment = this.outer;
	// The count is read after the add, so three keywords before become a count of four.
	localBlockKeywordFragment.keywordCount = this.outer.keywordAdapter.keywords.size();
	this.outer.keywordAdapter.notifyDataSetChanged();
	this.outer.updateEmptyView();

	return true;
      }
    }
    return false;
  }

  @Override
  public boolean onNegativeClick(DialogFragment paramDialogFragment) {
    return false;
  }
}
