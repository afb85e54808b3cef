/*
 * Feeds the full-screen gallery's bottom thumbnail strip from the host fragment's lockedMedia list
 * and keeps one highlighted position in step with the pager. Binding takes a thumbnail from the
 * host's drawable cache, or shows a placeholder and starts a background load. A tap moves the
 * pager to that item and highlights it, unless storage permissions are missing on API 23 and up.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

class BottomPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    final FullScreenGalleryFragment host;
    /**
     * Positions currently highlighted; selectItem leaves at most one true entry.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public BottomPanelAdapter(FullScreenGalleryFragment fullScreenGalleryFragment) {
        this.host = fullScreenGalleryFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createThumbnailHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because createThumbnailHolder is the only place holders are created here.
        onBindViewHolder((GalleryViewHolder) holder, i);
    }

    public GalleryViewHolder createThumbnailHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.host.getActivity()).inflate(Layouts.list_item_bottom_pannel, viewGroup, false);
        GalleryViewHolder galleryViewHolder = new GalleryViewHolder(this.host, inflate);
        galleryViewHolder.thumbnail = (ImageView) inflate.findViewById(ViewIds.ivIcon);
        return galleryViewHolder;
    }

    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int i) {
        boolean z = false;
        LockMediaInfo lockMediaInfo = (LockMediaInfo) this.host.lockedMedia.get(i);
        Drawable drawable = this.host.getCachedDrawable(String.valueOf(lockMediaInfo.getLockedMediaId()));
        if (drawable != null) {
            galleryViewHolder.thumbnail.setImageDrawable(drawable);
            galleryViewHolder.thumbnail.setTag(String.valueOf(lockMediaInfo.getLockedMediaId()));
        } else {
            // Show a placeholder while the thumbnail loads in the background
            galleryViewHolder.thumbnail.setImageResource(Drawables.ic_default_image_grey);
            // On a cache miss the task gets this ImageView and the media info, and from API 11 it
            // runs on the shared thread pool so several thumbnails can load in parallel.
            ThumbnailLoaderTask2 thumbnailLoaderTask2 = new ThumbnailLoaderTask2(this.host, galleryViewHolder.thumbnail);
            if (Build.VERSION.SDK_INT >= 11) {
                thumbnailLoaderTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LockMediaInfo[]{lockMediaInfo});
            } else {
                thumbnailLoaderTask2.execute(new LockMediaInfo[]{lockMediaInfo});
            }
            // Both branches tag the view with the media id it is now bound to, so a recycled view
            // always records its current item.
            galleryViewHolder.thumbnail.setTag(String.valueOf(lockMediaInfo.getLockedMediaId()));
        }
        if (this.selectedPositions.get(i, false)) {
            z = true;
        }
        if (z) {
            if (Build.VERSION.SDK_INT < 16) {
                galleryViewHolder.thumbnail.setBackgroundDrawable(ResourceUtils.getDrawable(Drawables.grid_select));
            } else {
                galleryViewHolder.thumbnail.setBackground(ResourceUtils.getDrawable(Drawables.grid_select));
            }
        } else if (Build.VERSION.SDK_INT < 16) {
            // Clearing the background matters because a recycled view may still carry the
            // highlight from an earlier position.
            galleryViewHolder.thumbnail.setBackgroundDrawable(null);
        } else {
            galleryViewHolder.thumbnail.setBackground(null);
        }
        galleryViewHolder.itemView.setOnClickListener(this);
        // The holder is stored as the tag so onClick can read its current adapter position.
        galleryViewHolder.itemView.setTag(galleryViewHolder);
    }

    @Override
    public int getItemCount() {
        return this.host.lockedMedia.size();
    }

    @Override
    public void onClick(View view) {
        // On API 23 and up, if any of the three permissions is missing, the tap only clears the
        // permission state and the pager stays where it is.
        if (23 <= Build.VERSION.SDK_INT && !PermissionUtil.hasAllPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD")) {
            PermissionUtil.clearPermissionState();
        } else {
            int position = ((GalleryViewHolder) view.getTag()).getAdapterPosition();
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : position: " + position);
            // Skips -1, which getAdapterPosition returns while the holder's position is pending or
            // after it has been removed.
            if (position != -1 && position <= this.host.lockedMedia.size()) {
                this.host.pager.setCurrentItem(position);
                selectItem(position);
            }
        }
    }

    public void selectItem(int i) {
        // Example: selecting 4 after 2 clears 2 first, so only 4 stays highlighted.
        clearSelections();
        this.selectedPositions.put(i, true);
        notifyItemChanged(i);
    }

    public void clearSelections() {
        this.selectedPositions.clear();
        // notifyDataSetChanged rebinds every visible item, which is how the old highlight
        // disappears.
        notifyDataSetChanged();
    }
}
