/*
 * A linear layout manager whose smooth scroll also jumps at once to the target. The jump puts the
 * target at offset 0, so it ends flush with the list's start.
 */
package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class QHLayoutManager extends LinearLayoutManager
{

	public QHLayoutManager(Context context)
	{
		super(context);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
	{
		super.smoothScrollToPosition(recyclerView, state, position);
		super.scrollToPositionWithOffset(position, 0);
	}

}
