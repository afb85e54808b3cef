/*
 * RecyclerView adapter for the blocked-keyword list, where each row shows a keyword and a close
 * button. Tapping the close button unblocks that keyword through the call-block SDK and removes it
 * from the list. The fragment fills the keyword list directly, and clicks find their row through
 * the holder stored as the button's tag. After a removal, the fragment's keyword count and empty
 * view are refreshed.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.ArrayList;

	class KeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
	{
		final BlockKeywordFragment fragment;
		ArrayList<String> keywords = new ArrayList<String>();
		
		View inflatedView;
		KeywordAdapter(BlockKeywordFragment fragment)
		{
			this.fragment = fragment;
		}
		
		public TitledImageHolder createHolder(ViewGroup parent, int viewType)
		{
			TitledImageHolder holder;
	        LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
	        this.inflatedView = inflater.inflate(LayoutRes.list_item_single_text_close_btn, parent, false);
	        holder = new TitledImageHolder(this.inflatedView);
	        holder.subtitle = (TextView) this.inflatedView.findViewById(ResourceIds.tvTitle);
	        holder.badge = (ImageView) this.inflatedView.findViewById(ResourceIds.btnClose);
	        return holder;
		}
		public void bindHolder(TitledImageHolder holder, int position)
		{
			String title = this.keywords.get(position);
			holder.subtitle.setText(title);
			
			// The holder is stored as the tag so onClick can read the row's current adapter
			// position rather than the position captured at bind time.
			holder.badge.setOnClickListener(this);
			holder.badge.setTag(holder);
			holder.itemView.setTag(holder);
			
		}
		
		@Override
		public int getItemCount()
		{
			return this.keywords.size();
		}
		
		@Override
		public void onClick(View v)
		{
			
			if(v.getId() == ResourceIds.btnClose)
			{
				boolean dialogAllowed = CallBlockManager.isCallBlockDialogAllowed();
				if(!dialogAllowed)
				{
					PermissionUtil.clearPermissionState();
				}
				else
				{
					// Reading the position at click time keeps it correct after earlier removals
					// have shifted rows.
					TitledImageHolder holder = (TitledImageHolder)v.getTag();
					int position = holder.getAdapterPosition();
					
					boolean removed = false;
					
					// Analytics is sent before the keyword is read. Any exception, such as one
					// from the SDK call, leaves removed false, so the list stays unchanged.
					try
					{
						String action = this.fragment.getString(StringRes.analytics_cb_unblock_keyword);
						Analytics.getInstance().sendEvent("Block Numbers", "Functionality", action, null);
						
						String keyword = this.fragment.keywordAdapter.keywords.get(position);
						CallBlockerSdk.removeKeyword(keyword);
	                	removed = true;
					}
					catch(Exception ex)
					{
						
					}
					if(removed)
					{
						// Removing by the same index used for the SDK call keeps the list in step
						// with the SDK. The new size is then copied to the fragment before
						// updateEmptyView reads it.
						this.fragment.keywordAdapter.keywords.remove(position);
						this.fragment.keywordAdapter.notifyDataSetChanged();
		
						this.fragment.keywordCount = this.fragment.keywordAdapter.keywords.size();
						this.fragment.updateEmptyView();
					}
				}
			}
			
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindHolder((TitledImageHolder)holder, position);
			
		}
		
			
	}
