/*
 * On every popup menu click, scans the activity's menuItems and calls the handler of each
 * clickable item whose id matches the clicked MenuItem.
 */
package com.bratavio.platform.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

/**
 *  Dispatches menu item clicks to the handler of the matching ActionMenuItem.
 */
class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final BaseActionBarActivity activity;

    MenuItemClickListener(BaseActionBarActivity baseActionBarActivity) {
        this.activity = baseActionBarActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The loop does not stop at the first match, so if two items share an id, both handlers
        // run. The method returns true, marking the click consumed even when no item matched.
        for (ActionMenuItem mitem : this.activity.menuItems) {
            if (item.getItemId() == mitem.getItemId() && mitem.isClickable() && mitem.getHandler() != null) {
                mitem.getHandler().onActionSelected(mitem);
            }
        }
        return true;
    }
}
