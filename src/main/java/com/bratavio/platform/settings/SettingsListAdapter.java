package com.bratavio.platform.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.DividerAdapter;

import java.util.ArrayList;

/**
 * 
 * <code>SettingsListAdapter</code> provides a RecyclerView.Adapter that can be used to show list of 
 * settings. 
 * <p/>
 * <code>SettingsListAdapter</code> provides a uniform user interface to application settings 
 * irrespective of the type of Setting Item it is.
 * <p/>
 * <i>WHAT IT DOES NOT DO?</i><br/>
 * <code>SettingsListAdapter</code> does not implement the listener for the view item click but 
 * provides a convenient mechanism to register to such events irrespective of the type of item. 
 * <code>SettingsListAdapter</code> provides an {@link ItemClickListener}
 * that needs to be registered to receive all clicks happening on list items.
 * 
 */
public class SettingsListAdapter extends RecyclerView.Adapter<SettingViewHolder> 
implements View.OnClickListener, DividerAdapter
{
   
   /** Holds the root view ID */
   public final static int rootId = ViewIds.root;
   
   /** Holds the listener for item click */
	private ItemClickListener listener = null;
	/**
	 * items is protected, so a subclass that edits it directly must send the matching notify call
	 * itself, as the methods below do.
	 */
	private boolean flagged = false;
	protected final ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();
	
	/**
    * Sets the listener to the {@link SettingsListAdapter} to receive any click on any item
    */
	public void setOnItemClickListener(ItemClickListener listener) {
		// Passing null turns off click dispatch, because onClick does nothing while the listener
		// is null.
		this.listener = listener;
	}

   /** 
    * Default constructor
    */
	public SettingsListAdapter() {
		super();
		// With stable IDs on, getItemId uses getViewType, so no two items in the list may share a
		// view type. RecyclerView only accepts this call before an observer is registered, which
		// is why it is made here.
		setHasStableIds(true);
	}
	
	/**
    * Adds the instance of {@link SettingsItem} to the end of the list
    */
	public void addItem(SettingsItem item) {
		items.add(item);
		// The new item is the last one, so its index is size - 1 after the add. For example, it is
		// 3 when the list held 3 items before.
		notifyItemInserted(items.size() - 1);
	}

	/**
	 * position may run from 0 to getItemCount(); anything else makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public void insertItem(SettingsItem item, int position) {
		items.add(position, item);
		notifyItemInserted(position);
	}

	public SettingsItem getItem(int position) {
		return items.get(position);
	}

	public SettingsItem getDividerItem(int position) {
		return getItem(position);
	}

	/**
	 * Matches on getViewType and returns the first match, or null when no item has that view type.
	 */
	public SettingsItem findItemById(int id)
   {
      for(SettingsItem item: items)
      {
         if(item.getViewType()==id)
         {
            return item;
         }
      }
      return null;
   }
	public void removeItemAt(int position) {
		items.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Removes only the first match. The break is needed because removeItem shifts later items
	 * down, which would throw off the loop's index.
	 */
	public void removeItemById(int id) {
		for (int position = 0; position < items.size(); position++) {
			SettingsItem item = items.get(position);
			if (item.getViewType() == id) {
				removeItemAt(position);
				break;
			}
		}
	}

	/**
    * Clears all the items from the the {@link SettingsListAdapter}
    */
	public void clearItems() {
		items.clear();
		// A full reset rather than a ranged notify, since every position is gone.
		notifyDataSetChanged();
	}

	public boolean hasItemWithId(int index) {
		return -1 != indexOfId(index);
	}

	public void setChecked(int position, boolean isChecked) {
		items.get(position).checked = isChecked;
		notifyItemChanged(position);
	}

	/**
	 * index must be the view type of an item in the list. Otherwise indexOfId gives -1 and
	 * items.get(-1) throws.
	 */
	public void setItemCheckedAt(final int index,
	                             final boolean isChecked)
   {
		this.setChecked(indexOfId(index), isChecked);
	}

	/**
	 * Sets the enabled state of the item with this id (its getViewType) and redraws its row, as
	 * SettingsFragment.setItemEnabled asks.
	 */
	public void setItemCheckedById(int id, boolean enabled) {
		int position = indexOfId(id);
		items.get(position).setEnabled(enabled);
		notifyItemChanged(position);
	}

	/**
	 * Looks an item up by its getViewType, not by list position. Returns -1 when nothing matches.
	 */
	public int indexOfId(int index) {
		for (int x = 0; x < items.size(); x++) {
			if (index == items.get(x).getViewType()) {
				return x;
			}
		}
		return -1;
	}

	@Override
	public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		LayoutInflater inflater= LayoutInflater.from(parent.getContext());
		SettingViewHolder holder = null;
		// viewType is the getLayoutType of an item. A layout type added to any SettingsItem needs
		// its own case here; for example, TextItem gives 0 or 12 and SpannableTextItem gives 6.
		switch (viewType) {
			case 0:
				holder = new TextItemViewHolder(inflater.inflate(LayoutRes.list_item_single_text_right_arrow, parent, false));
				break;
			case 1:
				holder = new CompoundButtonHolder(inflater.inflate(LayoutRes.list_item_single_text_switch_right_arrow, parent, false));
				break;
			case 2:
				holder = new CompoundButtonHolder(inflater.inflate(LayoutRes.list_item_single_text_checkbox, parent, false));
				break;
			case 3:
				holder = new DescriptionViewHolder(inflater.inflate(LayoutRes.list_item_double_text_right_arrow, parent, false));
				break;
			case 4:
				holder = new SettingCheckBoxViewHolder(inflater.inflate(LayoutRes.list_item_double_text_switch_right_arrow, parent, false));
				break;
			case 5:
				holder = new SettingCheckBoxViewHolder(inflater.inflate(LayoutRes.list_item_double_text_checkbox, parent, false));
				break;
			case 6:
				holder = new DoubleTextHolder(inflater.inflate(LayoutRes.list_item_double_text, parent, false));
				break;
			case 7:
				holder = new SpinnerItemViewHolder(inflater.inflate(LayoutRes.list_item_single_text_spinner, parent, false));
				break;
			case 10:
				holder = new ReadOnlyItemViewHolder(inflater.inflate(LayoutRes.list_header_single_text, parent, false));
				break;
			case 11:
				holder = new HeaderDoubleTextHolder(inflater.inflate(LayoutRes.list_header_double_text, parent, false));
				break;
			case 12:
				holder = new TextItemViewHolder(inflater.inflate(LayoutRes.list_item_single_text, parent, false));
				break;
			case 13:
				holder = new DescriptionViewHolder(inflater.inflate(LayoutRes.list_item_double_text, parent, false));
				break;
			case 14:
				holder = new SettingCheckBoxViewHolder(inflater.inflate(LayoutRes.list_item_double_text_switch, parent, false));
				break;
			case 15:
				holder = new CompoundButtonHolder(inflater.inflate(LayoutRes.list_item_single_text_switch, parent, false));
				break;
			case 16:
				holder = new SpinnerViewHolder(inflater.inflate(LayoutRes.list_item_double_text_spinner, parent, false));
				break;
			case 17:
				holder = new NativeAdViewHolder(this, inflater.inflate(LayoutRes.list_item_ad, parent, false));
				break;

			default:
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(SettingViewHolder holder, int position) {
		SettingsItem item = items.get(position);
		holder.bind(item, this);
		// Checked and enabled state are read from the item on every bind, so a recycled holder
		// shows this row's state.
		holder.setActivated(item.checked);
		holder.setEnabled(item.enabled);
	}

	@Override
	public void onClick(View v) {
		if (null != listener) {
			// The cast needs each clickable view to carry its SettingViewHolder as its tag.
			SettingViewHolder holder = (SettingViewHolder) v.getTag();
			int position = holder.getPosition();
			// The position is -1 when the holder is no longer bound. The size check skips clicks
			// on a row removed since it was laid out.
			if (-1 != position && position < items.size()) {
				SettingsItem item = items.get(position);
				listener.onSettingItemClick(this, position, v, item, holder);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// This is the stable ID, so it must stay unique and unchanged for each item.
		return items.get(position).getViewType();
	}

	@Override
	public int getItemViewType(int position) {
		// Picks the onCreateViewHolder case, so each value returned must have a case there.
		return items.get(position).getLayoutType();
	}

}
