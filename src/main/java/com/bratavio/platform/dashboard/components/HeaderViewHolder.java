/*
 * Binds header rows. The row view itself is the TextView, and its text is set from a
 * DashboardResourceEntry's resource id.
 */
package com.bratavio.platform.dashboard.components;

import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.dashboard.DashboardResourceEntry;

class HeaderViewHolder extends BaseViewHolder
{
	final MenuAdapter adapter;
	TextView titleView;

	public HeaderViewHolder(MenuAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		titleView = (TextView) itemView;
	}

	@Override
	public void bind(DashboardEntry entry)
	{
		DashboardResourceEntry resourceEntry = (DashboardResourceEntry) entry;
		// `setText(int)` treats the value as a string resource id, so it must name an existing
		// string.
		titleView.setText(resourceEntry.getResourceId());
	}
}
