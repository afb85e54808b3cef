/*
 * Shows keywords as checkbox rows for TraiCategoryFragment and tracks how many are checked. A row
 * tap flips the keyword's checked flag and updates its checkbox. The host's selectedIndex is then
 * raised or lowered by one, and the block and unblock buttons are enabled only while that count is
 * above zero.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.ui.viewholders.CompoundRowHolder;

import java.util.ArrayList;

class CheckableItemAdapter extends RecyclerView.Adapter
		implements View.OnClickListener {
	/**
	 * Backing list of keyword rows, indexed by adapter position.
	 */
	ArrayList<KeywordItem> items = new ArrayList<KeywordItem>();
	final TraiCategoryFragment host;


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		 return this.createHolder(parent, i);
	 }

	 @Override
	 public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		 this.bindHolder((CompoundRowHolder) viewHolder, i);
	 }

	
	public CheckableItemAdapter(TraiCategoryFragment owner) {
		 this.host = owner;
	 }

	
	public CompoundRowHolder createHolder(ViewGroup parent, int i) {
		 View localView = LayoutInflater.from(this.host.getContext()).inflate(LayoutRes.list_item_single_text_checkbox, parent, false);
		 CompoundRowHolder localSingleRowHolder = new CompoundRowHolder(localView);
		 localSingleRowHolder.subtitle = ((TextView)localView.findViewById(ResourceIds.tvTitle));
		 localSingleRowHolder.toggle = ((CheckBox)localView.findViewById(ResourceIds.cbSelected));
		 return localSingleRowHolder;
	 }

	/**
	 * The checkbox reflects the item's stored flag, so recycled rows show the right state. The
	 * keyword text is also kept as the title's tag.
	 */
	public void bindHolder(CompoundRowHolder holder, int i) {
		 KeywordItem localKeywordItem = items.get(i);
		 holder.subtitle.setText(localKeywordItem.keyword);
		 holder.toggle.setChecked(localKeywordItem.checked);
		 holder.subtitle.setTag(localKeywordItem.keyword);
		 holder.itemView.setOnClickListener(this);
		 holder.itemView.setTag(holder);
	 }

	@Override
	public int getItemCount() {
		 return this.items.size();
	 }
	 
	
	public KeywordItem getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	/**
	 * The item is read from host.categoryAdapter at the tapped position, not from this adapter's
	 * own list.
	 */
	@Override
	public void onClick(View v) {
        CompoundRowHolder localItemHolder = (CompoundRowHolder) v.getTag();
        int index = localItemHolder.getAdapterPosition();
        if (index == RecyclerView.NO_POSITION)
            return;
        KeywordItem localKeywordItem = this.host.categoryAdapter.getItem(index);
        localKeywordItem.setChecked(localKeywordItem.getChecked() != true);
        localItemHolder.toggle.setChecked(localKeywordItem.getChecked());
        // selectedIndex acts as a running count of checked rows. For example, checking two rows
        // gives 2 and unchecking one gives 1, so both buttons stay enabled until the count reaches
        // 0.
        if(localKeywordItem.getChecked()){
        	this.host.selectedIndex++;
        }else{
        	this.host.selectedIndex--;
        }
        if(this.host.selectedIndex > 0){
        	this.host.blockButton.setEnabled(true);
    		this.host.unblockButton.setEnabled(true);
        }
        else{
        	this.host.blockButton.setEnabled(false);
    		this.host.unblockButton.setEnabled(false);
        }   
	}

	
}
