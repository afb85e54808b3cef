package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultFullScreenActivity;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.util.ArrayList;

/**
 * The adapter for the media items shown in the vault grid.
 * Each item is displayed through an ItemViewHolder.
 */
class GalleryAdapter extends RecyclerView.Adapter<ItemViewHolder> 
		implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Owning fragment; supplies the drawable cache, the locked icon and the selection-mode state.
	 */
	final VaultGalleryFragment fragment;
	
	/**
	 * List of media items to be shown in the grid.
	 */
	ArrayList<LockMediaInfo> items = new ArrayList<LockMediaInfo>();

	/**
	 * List of IDs of all selected items. Used as a collection during selection mode.
	 */
	ArrayList<Long> selectedIds = new ArrayList<Long>();
	

	public GalleryAdapter(VaultGalleryFragment fragment)
	{
		this.fragment = fragment;
	}


	@Override
	public ItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType)
	{
		return inflateViewHolder(viewGroup, viewType);
	}


	/**
	 * Inflates a new ItemViewHolder for a grid item.
	 */
	public ItemViewHolder inflateViewHolder(final ViewGroup viewGroup, final int viewType)
	{
		View view = LayoutInflater.from(fragment.getActivity()).
				inflate(Layouts.list_item_gallery, viewGroup, false);
		
		final ItemViewHolder vh = new ItemViewHolder(fragment, view);
		vh.dateText = (TextView) view.findViewById(ViewIds.tvDate);
		vh.thumbnail = (ImageView) view.findViewById(ViewIds.ivImage);
		vh.imageFrame = (FrameLayout) view.findViewById(ViewIds.flImage);
		vh.videoIcon = (ImageView) view.findViewById(ViewIds.ivVideo);
		
		return vh;
	}


	@Override
	public void onBindViewHolder(ItemViewHolder viewHolder, int position)
	{
		bindItem(viewHolder, position);
	}
	
	
	/***
	 * Binds the supplied ItemViewHolder to display the data of the corresponding 
	 * media item at the specified position.
	 */
	public void bindItem(ItemViewHolder viewHolder, int position)
	{
		final LockMediaInfo mediaItem = items.get(position);
		
		// The thumbnail tag carries the item's id as a string, the same key used for the drawable
		// cache.
		viewHolder.thumbnail.setTag(String.valueOf(mediaItem.getLockedMediaId()));

		// locked items show the fragment's icon, others their thumbnail
		if (mediaItem.isLocked())
		{
			viewHolder.dateText.setVisibility(View.GONE);
			viewHolder.imageFrame.setOnLongClickListener(null);
			viewHolder.imageFrame.setForeground(UiUtils.getDrawableSafe(fragment.getContext(), Drawables.grid_deselect));
			viewHolder.thumbnail.setImageDrawable(fragment.icon);
		}
		else
		{
			viewHolder.dateText.setVisibility(View.VISIBLE);
			viewHolder.dateText.setText(
					DateTimeUtils.formatMillisWithPattern(mediaItem.getLockedMediaDateTaken(), "dd/MM/yyyy hh:mm a"));
			// Only unlocked items get a long-click listener in this branch.
			viewHolder.imageFrame.setOnLongClickListener(this);
			
			Drawable unlockedDrawable = fragment.getCachedDrawable(String.valueOf(mediaItem.getLockedMediaId()));

			if (unlockedDrawable != null)
			{
				viewHolder.thumbnail.setImageDrawable(unlockedDrawable);
			}
			else
			{
				// The grey placeholder stays until the task finishes. The task calls
				// cacheAndShowImage, so the next bind of this id hits the cache.
				viewHolder.thumbnail.setImageResource(Drawables.ic_default_image_grey);
				
				ThumbnailLoadTask loadTask = new ThumbnailLoadTask(this.fragment, viewHolder.thumbnail);
				// executeOnExecutor exists only from API 11. There it lets thumbnails load in
				// parallel instead of on the default serial executor.
				if (Build.VERSION.SDK_INT >= 11)
				{
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaItem);
				}
				else
				{
					loadTask.execute(mediaItem);
				}
			}

			if (selectedIds.contains(mediaItem.getLockedMediaId()))
			{
				viewHolder.imageFrame.setForeground(UiUtils.getDrawableSafe(fragment.getContext(), Drawables.grid_select));
			}
			else
			{
				viewHolder.imageFrame.setForeground(UiUtils.getDrawableSafe(fragment.getContext(), Drawables.grid_deselect));
			}
		}

		// media type 2 is a video
		if (2 == mediaItem.getLockedMediaType())
		{
			viewHolder.videoIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.videoIcon.setVisibility(View.GONE);
		}
		
		// The holder as tag lets the click handlers recover the adapter position from the clicked
		// frame.
		viewHolder.imageFrame.setOnClickListener(this);
		viewHolder.imageFrame.setTag(viewHolder);
	}


	@Override
	public int getItemCount()
	{
		return items.size();
	}


	@Override
	public void onClick(View v)
	{
		// Without all storage permissions a click only resets the stored permission state and
		// opens nothing.
		if (Build.VERSION.SDK_INT >= 23 && !PermissionUtil.hasAllPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"L_WRITE_SD_CARD"))
		{
			PermissionUtil.clearPermissionState();
		}
		else
		{
			ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
			
			if (null != viewHolder)
			{
				int i = viewHolder.getAdapterPosition();
				// Guards against a position that no longer fits the list.
				if (0 <= i && i < items.size())
				{
					final LockMediaInfo item = items.get(i);
	
					// Locked items open only when isVaultSetup(1) returns false.
					if (!item.isLocked() || !fragment.launchCaptureIntent(1))
					{
						
						// A true flag means selection mode, so a click toggles selection instead
						// of opening the item.
						if (fragment.actionBarNeedsRefresh == true)
						{
							toggleSelection(i);
						}
						else
						{
							LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : View Image");
							
							// media type 1 is a photo, shown full screen; others are played as video
							if(1 == item.getLockedMediaType())
							{
								GalleryVaultController.setMediaList(items);
								// The entry with id -1 is left out of the list handed to the
								// full-screen screen.
								GalleryVaultController.mediaList.remove(fragment.mediaAdapter.findItemById(-1L));
								Intent intent = new Intent(fragment.getActivity(), ScrGalleryVaultFullScreenActivity.class);
						        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        intent.putExtra("EXTRA_FRAGMENT_NAME", FullScreenGalleryFragment.class.getName());
						        Bundle mediaData = new Bundle();
						        mediaData.putInt("position", i);
								intent.putExtra("EXTRA_FRAGMENT_ARGS", mediaData);
								
								// In secure camera mode the password extra is added only when the
								// settings flag is true. Otherwise it is always added.
								if(fragment.secureCameraMode == true)
								{
									if(SettingsFacade.isPasswordEntered() == true)
							        {
										intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
							        }
								}
						        else
						        {
						        	intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
						        }
						        
						        Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();

						        if(intruderBundle != null)
						        {
						        	intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
						        }
						        
						        // Request code 1 identifies this launch when the result comes back
						        // to the activity.
						        fragment.getActivity().startActivityForResult(intent, 1);
							}
							else
							{
								PlayVideoTask3 task = new PlayVideoTask3(fragment, item);
								
								if(Build.VERSION.SDK_INT >= 11)
								{
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								else
								{
									task.execute();
								}
							}
						}
						
					}
				}
			}
		}
	}


	@Override
	public boolean onLongClick(View v)
	{
		boolean handled = false;
		
		if (Build.VERSION.SDK_INT >= 23 && !PermissionUtil.hasAllPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"L_WRITE_SD_CARD"))
		{
			PermissionUtil.clearPermissionState();
		}
		else
		{
			ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
			
			if (null != viewHolder)
			{
				int position = viewHolder.getAdapterPosition();
				if (position < 0 || position >= items.size())
				{
					return true;
				}
				final LockMediaInfo temp = items.get(position);
				// an entry with id -1 is a placeholder and is not selectable
				if (temp.getLockedMediaId() == -1)
				{
					// Consuming the long press keeps selection mode from starting.
					return true;
				}
				fragment.setActionBarNeedsRefresh();
				toggleSelection(position);
			}
			// Reported as handled even when the view carries no holder.
			handled = true;
		}
		
		return handled;
	}
	
	
	/**
	 * Toggles the selection of the specified item: selects it if it is not 
	 * selected, otherwise deselects it. Refreshes the item and the action bar 
	 * buttons, and rebuilds the action bar when no item is left selected.
	 * @param position The position of the item in the adapter collection.
	 */
	public void toggleSelection(int position)
	{
		Long mediaId = fragment.mediaAdapter.items.get(position).getLockedMediaId();
		
		if (selectedIds.contains(mediaId))
		{
			// mediaId is a Long, so this calls remove(Object) and drops the id by value. A
			// primitive long would select remove(int) and remove by index.
			selectedIds.remove(mediaId);
		}
		else
		{
			selectedIds.add(mediaId);
		}
		
		notifyItemChanged(position);
		fragment.setupActionBarButtons();
		
		// An empty selection ends selection mode by rebuilding the action bar.
		if (getSelectedCount() <= 0)
		{
			fragment.rebuildActionBar();
		}
		
	}
	
	
	/**
	 * De-selects all selected items in this adapter.
	 */
	public void clearSelection()
	{
		selectedIds.clear();
		// A full refresh is needed so every visible frame drops its selected foreground.
		notifyDataSetChanged();
	}


	/**
	 * @return The number of items selected in this adapter.
	 */
	public int getSelectedCount()
	{
		return selectedIds.size();
	}


	/**
	 * Finds the index of a particular media item using the supplied ID.
	 * @param id The media ID to match.
	 * @return Returns the index of the matched media item in the items collection.
	 * If no item matches, returns -1.
	 */
	public int indexOfId(long id) 
	{
		// Linear scan; with duplicate ids the first match wins.
		for(int i = 0; i < items.size(); i++) 
		{
			LockMediaInfo item = items.get(i);
			
			if(item.getLockedMediaId() == id)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Searches through the items collection using the specified media ID.
	 * @param id The media ID to match.
	 * @return Returns the matched media item. If no item matches, returns null.
	 */
	public LockMediaInfo findItemById(long id)
	{
		for(LockMediaInfo item : items)
		{
			if(id == item.getLockedMediaId())
			{
				return item;
			}
		}
		
		return null;
	}
}
