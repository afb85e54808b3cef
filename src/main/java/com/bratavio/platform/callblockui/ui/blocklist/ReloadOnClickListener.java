/*
 * Menu action handler bound to a BlockedCallDetailsFragment; selecting its action item calls the
 * fragment's performAction with 1 and takes no other step.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class ReloadOnClickListener
  implements MenuActionHandler
{
  final BlockedCallDetailsFragment outer;

  ReloadOnClickListener(BlockedCallDetailsFragment paramBlockedCallDetailsFragment)
  {
    this.outer = paramBlockedCallDetailsFragment;
  }

  @Override
  public void onActionSelected(ActionMenuItem paramActionMenuItem) {
    this.outer.performAction(1);
  }
}
