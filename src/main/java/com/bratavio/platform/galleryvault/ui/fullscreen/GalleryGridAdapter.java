/*
 * RecyclerView adapter for a grid of media items shown by SystemGalleryFragment, which also tracks
 * a multi-selection by media id. Binding an item shows its date taken and a select or deselect
 * foreground. It also shows a thumbnail from the fragment's drawable cache, or on a cache miss a
 * placeholder while a ThumbnailLoaderTask runs. A tap on an item's frame reaches onClick through
 * the holder stored as the frame's tag; it enters selection mode if needed and then toggles the
 * item. Adding to the selection is checked against the controller's media count limit, which can
 * show an expiry toast or a premium dialog instead.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.util.ArrayList;

class GalleryGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    final SystemGalleryFragment fragment;
    /**
     * Backing list: every position passed to bindView, toggleSelection and getPositionForId is an
     * index into it.
     */
    ArrayList<MediaInfo> items;
    /**
     * Selected media ids, kept as Long objects so contains and remove compare by value; its size
     * is the selection count.
     */
    ArrayList<Long> selectedIds;

    public GalleryGridAdapter(SystemGalleryFragment fragment) {
        this.items = new ArrayList();
        this.selectedIds = new ArrayList();
        this.fragment = fragment;
    }

    public MediaViewHolder createMediaHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.fragment.getActivity()).inflate(Layouts.list_item_gallery, parent, false);
        MediaViewHolder holder = new MediaViewHolder(this.fragment, itemView);
        holder.titleView = (TextView) itemView.findViewById(ViewIds.tvDate);
        holder.checkView = (ImageView) itemView.findViewById(ViewIds.ivImage);
        holder.selectionFrame = (FrameLayout) itemView.findViewById(ViewIds.flImage);
        holder.thumbView = (ImageView) itemView.findViewById(ViewIds.ivVideo);
        return holder;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMediaHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindView((MediaViewHolder) holder, position);
    }
    public void bindView(MediaViewHolder holder, int position) {
        MediaInfo info = (MediaInfo) this.items.get(position);
        if (info != null) {
            holder.titleView.setText(DateTimeUtils.formatMillisWithPattern(info.getMediaDateTaken(), "dd/MM/yyyy hh:mm a"));
            if (this.selectedIds.contains(info.getMediaId())) {
                holder.selectionFrame.setForeground(UiUtils.getDrawableSafe(this.fragment.getContext(), Drawables.grid_select));
            } else {
                holder.selectionFrame.setForeground(UiUtils.getDrawableSafe(this.fragment.getContext(), Drawables.grid_deselect));
            }
            // The cache key is the media id as a decimal string, the same key written to the image
            // view's tag in both branches.
            Drawable drawable = this.fragment.getCachedDrawable(String.valueOf(info.getMediaId()));
            if (drawable != null) {
                holder.checkView.setImageDrawable(drawable);
                holder.checkView.setTag(String.valueOf(info.getMediaId()));
            } else {
                holder.checkView.setImageResource(Drawables.ic_default_image_grey);
                ThumbnailLoaderTask task = new ThumbnailLoaderTask(this.fragment, holder.checkView);

                // executeOnExecutor exists only from API 11, so older versions fall back to the
                // default execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(this.fragment.executor, new MediaInfo[]{info});
                } else {
                    task.execute(new MediaInfo[]{info});
                }
                holder.checkView.setTag(String.valueOf(info.getMediaId()));
            }
            // Any value other than 2 hides thumbView, and it must be set explicitly both ways
            // because holders are recycled.
            if (info.getMediaOrientation() == 2) {
                holder.thumbView.setVisibility(View.VISIBLE);
            } else {
                holder.thumbView.setVisibility(View.GONE);
            }
            // The adapter is the single listener for all frames; the holder tag lets onClick map a
            // view back to its current adapter position.
            holder.selectionFrame.setOnClickListener(this);
            holder.selectionFrame.setTag(holder);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Linear scan that returns the first matching index, or -1 if the id is absent; for ids [5, 9,
     * 9] and 9 it returns 1.
     */
    public int getPositionForId(long mediaId) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((MediaInfo) this.items.get(i)).getMediaId() == mediaId) {
                return i;
            }
        }
        return -1;
    }

    public void toggleSelection(int position) {
        // Boxed as Long so that selectedIds.remove below calls remove(Object) and not remove(int
        // index).
        Long selId = this.fragment.adapter.items.get(position).getMediaId();
        if (this.selectedIds.contains(selId)) {
            this.selectedIds.remove(selId);
        } else {
            // Selecting one more item may exceed the allowed media count
            boolean limitReached;
            // Checks the count the selection would have after this addition; with 4 selected, it
            // asks about 5.
            if (GalleryVaultController.isMaxMediaCountReached(getSelectedCount() + 1)) {
                limitReached = true;
            } else {
                limitReached = false;
            }
            // If the limit is hit but neither branch returns, the item is still added. That is the
            // case when the build is not expired and either flag 36 is unsupported or isTrial is
            // true with isPremiumOrTrialOver false.
            if (limitReached) {
                if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isExpired()) {
                    ToastUtils.makeToast(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_expiry_warning), new Object[]{Integer.valueOf(10)}), 1);
                    return;
                } else if (FeatureFlags.isSupportedCode(36) && (!ApplicationManager.getInstance().getBuildInfo().isTrial() || ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver())) {
                    this.fragment.showPremiumDialog();
                    return;
                }
            }
            this.selectedIds.add(selId);
        }
        // Runs for both removals and additions so the frame's foreground rebinds and the title
        // updates. Removing the last id also leaves selection mode.
        notifyItemChanged(position);
        this.fragment.updateSelectionTitle();
        if (getSelectedCount() <= 0) {
            this.fragment.exitSelectionMode();
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible item, so each frame goes back to the deselect
     * foreground.
     */
    public void clearSelection() {
        this.selectedIds.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectedIds.size();
    }

    @Override
    public void onClick(View view) {
        boolean canClick;
        // The permission check applies only from API 23; below that, taps always proceed. If any
        // listed permission is missing, the permission state is cleared and the tap is ignored.
        if (23 > Build.VERSION.SDK_INT || PermissionUtil.hasAllPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD")) {
            MediaViewHolder holder = (MediaViewHolder) view.getTag();
            if (holder != null) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns -1 while a holder is not bound to a current position;
                // that value and any stale index past the list end are ignored.
                if (position >= 0 && position < this.items.size()) {
                    // A first tap outside selection mode goes through the same limit checks as
                    // toggleSelection before entering the mode.
                    if (!this.fragment.inSelectionMode) {
                        boolean limitReached;
                        if (GalleryVaultController.isMaxMediaCountReached(getSelectedCount() + 1)) {
                            limitReached = true;
                        } else {
                            limitReached = false;
                        }
                        if (limitReached) {
                            if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isExpired()) {
                                ToastUtils.makeToast(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_expiry_warning), new Object[]{Integer.valueOf(10)}), 1);
                                canClick = false;
                            } else if (FeatureFlags.isSupportedCode(36) && (!ApplicationManager.getInstance().getBuildInfo().isTrial() || ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver())) {
                                this.fragment.showPremiumDialog();
                                canClick = false;
                            } else {
                                canClick = true;
                            }
                        } else {
                            canClick = true;
                        }
                        if (canClick) {
                            this.fragment.enterSelectionMode();
                        }
                    }
                    // Checked again after the block above, so a tap that just entered selection
                    // mode also selects its item. If entry was refused, the tap changes nothing.
                    if (this.fragment.inSelectionMode) {
                        toggleSelection(position);
                    }
                }
            }
            return;
        }
        PermissionUtil.clearPermissionState();
    }
}
