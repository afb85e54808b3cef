package com.bratavio.lib.feedback;

import android.view.ContextMenu;
import android.view.View;

/**
 * Listener implementation that clears the menu whenever
 * the context menu is about to be shown.
 */
final class MenuClearListener implements View.OnCreateContextMenuListener {
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Clearing the menu here leaves it empty, so no context menu items are shown.
		menu.clear();
	}
}
