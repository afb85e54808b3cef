/*
 * RecyclerView adapter for the dashboard's list of entries. The constructor and `refresh` each
 * start a MenuLoadTask on the thread-pool executor, using serial `execute` before Honeycomb. Each
 * entry's kind selects a header, card or ad holder. The holder is stored as its view's tag, so
 * `onClick` can map a tapped view back to its adapter position and entry.
 */
package com.bratavio.platform.dashboard.components;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.ui.LayoutRes;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener
{
	/**
	 * Indexed by adapter position. The count, id, view-type and bind methods read it directly, so
	 * it must be non-null before the RecyclerView queries the adapter.
	 */
	List<DashboardEntry> items;
	private OnItemClickListener itemClickListener;
	private MenuLoadTask loadTask;

	@SuppressWarnings("deprecation")
	public MenuAdapter()
	{
		// Stable ids come from getItemId, which returns each entry's type.
		setHasStableIds(true);
		loadTask = new MenuLoadTask(this, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			loadTask.execute();
		}
	}

	public void refresh()
	{
		if (loadTask != null)
		{
			// `cancel(true)` may interrupt the running task. A cancelled AsyncTask runs
			// onCancelled instead of onPostExecute.
			loadTask.cancel(true);
		}
		loadTask = new MenuLoadTask(this, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			loadTask.execute();
		}
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onClick(View v)
	{
		// The tag is set in onCreateViewHolder. Only card holders register this adapter as their
		// click listener, so taps arrive only from card rows.
		BaseViewHolder viewHolder = (BaseViewHolder) v.getTag();
		if (itemClickListener != null)
		{
			int position = viewHolder.getAdapterPosition();
			itemClickListener.onItemClick(items.get(position), v, position);
		}
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = null;
		BaseViewHolder viewHolder = null;
		// The view type is the entry's kind: 0 for header, 1 for card, 2 for ad. Any other value
		// throws.
		switch (viewType)
		{
			case 0:
				v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.menu_item_header, parent, false);
				viewHolder = new HeaderViewHolder(this, v);
				break;
			case 1:
				v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.menu_item_card, parent, false);
				viewHolder = new MenuCardViewHolder(this, v);
				break;
			case 2:
				v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.menu_item_ad, parent, false);
				viewHolder = new AdViewHolder(this, v);
				break;
			default:
				throw new RuntimeException("Illegal Type");
		}

		v.setTag(viewHolder);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position)
	{
		holder.bind(items.get(position));
		holder.getLayoutPosition();
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		// The type doubles as the row id, so two entries with the same type share an id.
		return items.get(position).getType();
	}

	@Override
	public int getItemViewType(int position)
	{
	    	if(position > items.size())
                	throw new ArrayIndexOutOfBoundsException("Accessing "+position+" with size "+items.size());
		return items.get(position).getKind();
	}

	/**
	 * Uses equals to find the first matching entry, replaces it and refreshes only that row.
	 * Entries not already in the list are ignored.
	 */
	public void update(DashboardEntry entry)
	{
		if (items.contains(entry))
		{
			int position = items.indexOf(entry);
			items.set(position, entry);
			notifyItemChanged(position);
		}
	}

	/**
	 * Returns the index of the first entry with the given type. It returns -1 when items is null
	 * or no entry matches, and null entries are skipped.
	 */
	public int getHeaderPosition(int type)
	{
		int position = -1;
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				DashboardEntry entry = items.get(i);
				if (entry != null)
				{
					if (entry.getType() == type)
					{
						position = i;
						break;
					}
				}
			}
		}
		return position;
	}
}
