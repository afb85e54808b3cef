/*
 * Callback that the click listeners call with the selected ActionMenuItem, so one handler can tell
 * items apart by their id.
 */
package com.bratavio.platform.activities;

public interface MenuActionHandler
{
	void onActionSelected(ActionMenuItem actionItem);	
}
