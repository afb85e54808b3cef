/*
 * Common base for the dashboard list's row holders, so MenuAdapter can bind every row type through
 * one `bind` call.
 */
package com.bratavio.platform.dashboard.components;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratavio.platform.dashboard.DashboardEntry;

abstract public class BaseViewHolder extends RecyclerView.ViewHolder
{
	public BaseViewHolder(View itemView)
	{
		super(itemView);
	}

	abstract public void bind(DashboardEntry entry);
}
