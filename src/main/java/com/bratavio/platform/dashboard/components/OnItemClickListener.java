/*
 * Receives a tapped dashboard entry, its row view and its adapter position.
 */
package com.bratavio.platform.dashboard.components;

import android.view.View;

import com.bratavio.platform.dashboard.DashboardEntry;

public interface OnItemClickListener
{
	public void onItemClick(DashboardEntry entry, View view, int index);
}
