/*
 * Forwards a click on a view to the handler of the one ActionMenuItem given at construction. The
 * item itself is passed back, so a single handler can serve several items.
 */
package com.bratavio.platform.activities;

import android.view.View;

/**
 *  Handles any action click( actionitem )
 */
 class ActionItemClickListener implements View.OnClickListener {
    final BaseActionBarActivity activity;

    private ActionMenuItem menuItem;

    public ActionItemClickListener(BaseActionBarActivity baseActionBarActivity, ActionMenuItem menuItem) {
        this.activity = baseActionBarActivity;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        // A null item or a null handler makes the click do nothing. This path does not check the
        // item's clickable or enabled flags, unlike the popup menu path.
        if (this.menuItem != null && this.menuItem.getHandler() != null) {
            this.menuItem.getHandler().onActionSelected(this.menuItem);
        }
    }
}
