/*
 * Shows the report fragment's empty view when its adapter has no items and hides it otherwise, and
 * does nothing while either is null.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.view.View;

class EmptyViewUpdater implements Runnable
{
	final TraiReportFragment host;
	EmptyViewUpdater(TraiReportFragment host)
	{
		this.host = host;
	}
	
	@Override
	public void run()
	{
		if(this.host.emptyView != null && this.host.adapter != null)
		{
			if(this.host.adapter.getItemCount() > 0)
			{
				this.host.emptyView.setVisibility(View.GONE);
			}
			else
			{
				this.host.emptyView.setVisibility(View.VISIBLE);
				
			}
		}
	}
}
