/*
 * RecyclerView adapter that lists parental-control categories, each shown as a title with a
 * checkbox. Each row stores its holder as the view tag and uses the adapter as its click listener.
 * A click flips the item's selected flag and applies it through ParentalControlCategories. It then
 * clears the reset-to-default setting, asks the owning BlockWebsitesFragment to refresh its
 * restore button and sends an analytics event.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.CompoundRowHolder;
import com.bratavio.platform.websecurity.R;
import com.bratavio.platform.websecurity.WebSecurityLayouts;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.controller.ParentalControlListItem;
import com.bratavio.platform.websecurity.controller.settings.ParentalControlCategories;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;

import java.util.ArrayList;

class UrlListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
	/**
	 * Nothing here adds to this list; onClick only toggles entries already in it.
	 */
	ArrayList<ParentalControlListItem> urls = new ArrayList<ParentalControlListItem>();
	final BlockWebsitesFragment fragment;

	UrlListAdapter(BlockWebsitesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((CompoundRowHolder) holder, position);
	}

	public CompoundRowHolder createItemHolder(ViewGroup parent, int viewType)
	{
		View convertView;
		LayoutInflater mInflater = LayoutInflater.from(fragment.getActivity());
		convertView = mInflater.inflate(WebSecurityLayouts.list_item_single_text_checkbox, parent, false);

		CompoundRowHolder holder = new CompoundRowHolder(convertView);
		// The title text view goes into the holder's subtitle field, which bindItem fills with the
		// category name.
		holder.subtitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.toggle = (CheckBox)convertView.findViewById(R.id.cbSelected);

		return holder;
	}

	public void bindItem(CompoundRowHolder holder, int position)
	{
		ParentalControlListItem entry = urls.get(position);
		holder.subtitle.setText(entry.getCategoryName());
		holder.toggle.setChecked(entry.isSelected());
		holder.itemView.setOnClickListener(this);
		// The tag lets the shared onClick find the holder, and through it the row position, from
		// the clicked view.
		holder.itemView.setTag(holder);
	}

	@Override
	public int getItemCount()
	{
		return urls.size();
	}

	@Override
	public void onClick(View v) {
		CompoundRowHolder holder = (CompoundRowHolder)v.getTag();
		// getAdapterPosition returns NO_POSITION, a negative value, while a row is being removed
		// or after the data changed without a layout pass, so such clicks are dropped.
		int position= holder.getAdapterPosition();
		if(position >=0)
		{
			ParentalControlListItem entry=urls.get(position);


			if(entry!=null)
			{
				entry.toggleSelected();
				String analyticsAction = "";
				// The checkbox is set directly from the new state, without rebinding the row.
				holder.toggle.setChecked(entry.isSelected());
				ParentalControlCategories.applyCategoryState(entry.isSelected(),
						entry.getCategoryId());
				// Cleared before updateRestoreButtonState is called, so the fragment refreshes
				// after the flag has changed.
				WebSecuritySettingsController.setResetToDefaultCategories(false);
				fragment.updateRestoreButtonState();
				
				if (entry.isSelected()) {
					// The same category label fills either the enabled or the disabled format
					// string, chosen by the new state.
					analyticsAction = String.format(ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_enabled),
							ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_category));
				} else {
					analyticsAction = String.format(ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_disabled),
							ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_category));
				}
				
				GoogleAnalyticsTracker.getInstance().sendEvent("Block Websites",
						"Setting Changed",
						analyticsAction, 
						null);
			}
		}

	}

}
