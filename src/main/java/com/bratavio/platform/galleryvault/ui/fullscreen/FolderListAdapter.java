/*
 * Backs a grid of device media folders: it creates and binds cells showing each folder's name,
 * item count and thumbnail, and tracks a multi-selection by bucket id. Outside selection mode, a
 * tap opens the folder's gallery screen in a new activity. In selection mode a tap toggles the
 * folder, and a long press toggles it and can also start selection mode. Before a folder is added,
 * the item counts of it and of every already selected folder are summed and checked against the
 * vault's media limit. On API 23 and later, both click handlers ignore input until the listed
 * permissions are held.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

class FolderListAdapter extends RecyclerView.Adapter implements android.view.View.OnClickListener, android.view.View.OnLongClickListener
{

    final SystemFoldersFragment owner;
    /**
     * Folders in display order; the positions given to the adapter index into this list.
     */
    ArrayList<BucketInfo> folders = new ArrayList();
    /**
     * Holds the ids of selected buckets, not positions, so selection is matched by id at bind
     * time. Ids are not duplicated because toggleSelection removes an id that is already present.
     */
    ArrayList<String> selectedBuckets;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((BottomPanelViewHolder)holder, position);
    }

    public FolderListAdapter(SystemFoldersFragment fragment)
    {
        super();
        selectedBuckets = new ArrayList();
        owner = fragment;
    }

    public BottomPanelViewHolder createFolderViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching to the parent, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(owner.getHostActivity()).inflate(Layouts.list_item_folder, parent, false);
        BottomPanelViewHolder holder = new BottomPanelViewHolder(owner, view);
        holder.frame = (FrameLayout)view.findViewById(ViewIds.flFolder);
        holder.caption = (TextView)view.findViewById(ViewIds.tvFolderName);
        holder.label = (TextView)view.findViewById(ViewIds.tvCount);
        holder.image = (ImageView)view.findViewById(ViewIds.ivImage);
        holder.badge = (ImageView)view.findViewById(ViewIds.ivFolderIcon);
        return holder;
    }

    public void bindViewHolder(BottomPanelViewHolder holder, int position)
    {
        BucketInfo folder = (BucketInfo)folders.get(position);
        holder.caption.setText(folder.getBucketDisplayName());
        holder.label.setText(String.valueOf(folder.getBucketItemCount()));
        // The frame's foreground marks selection, so every bind sets one of the two drawables;
        // otherwise a recycled cell would keep the previous folder's state.
        if(selectedBuckets.contains(folder.bucketId))
            holder.frame.setForeground(com.bratavio.lib.feedback.UiUtils.getDrawableSafe(owner.getHostContext(), Drawables.grid_select));
        else
            holder.frame.setForeground(com.bratavio.lib.feedback.UiUtils.getDrawableSafe(owner.getHostContext(), Drawables.grid_deselect));
        // A cached thumbnail keyed by the bucket id string is used directly; otherwise a grey
        // placeholder is shown while a background task loads the thumbnail.
        Drawable cachePhoto = owner.getThumbnail(String.valueOf(folder.getBucketId()));
        if(cachePhoto != null)
        {
            holder.image.setImageDrawable(cachePhoto);
            holder.image.setTag(String.valueOf(folder.getBucketId()));
        } else
        {
            holder.image.setImageResource(Drawables.ic_default_image_grey);
            ThumbnailLoadTask2 loadTask = new ThumbnailLoadTask2(owner, holder.image);
            // On API 11 and later the task runs on the shared thread pool so several thumbnails
            // can load at once; older releases use plain execute.
            if(Build.VERSION.SDK_INT >= 11)
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BucketInfo[] {
                    folder
                });
            else
                loadTask.execute(new BucketInfo[] {
                    folder
                });
            holder.image.setTag(String.valueOf(folder.getBucketId()));
        }
        holder.frame.setOnClickListener(this);
        holder.frame.setOnLongClickListener(this);
        // The holder is stored on the frame so onClick and onLongClick can recover it and read its
        // current adapter position.
        holder.frame.setTag(holder);
    }

    @Override
    public int getItemCount()
    {
        return folders.size();
    }

    public void clearSelection()
    {
        selectedBuckets.clear();
        // Rebinds every cell so all selection foregrounds are reset.
        notifyDataSetChanged();
    }

    public int indexOfBucket(String bucketId)
    {
        for(int i = 0; i < folders.size(); i++)
            if(((BucketInfo)folders.get(i)).getBucketId().equals(bucketId))
                return i;

        // Returns -1 when no folder has that id.
        return -1;
    }

    public void toggleSelection(int position)
    {
        boolean isMaxReached = false;
        String bucketId = ((BucketInfo)owner.adapter.folders.get(position)).getBucketId();
        // An already selected folder is removed with no limit check.
        if(selectedBuckets.contains(bucketId))
        {
            selectedBuckets.remove(bucketId);
        } else
        {
            // Total the selection would hold: for example, a 40-item folder added to selected
            // folders of 30 and 20 items gives 90, which is what the limit check sees.
            int itemCount = ((BucketInfo)owner.adapter.folders.get(position)).bucketItemCount;
            for(String selectedBucket : selectedBuckets)
                itemCount += owner.adapter.folders.get(owner.findFolderPosition(selectedBucket)).bucketItemCount;

            isMaxReached = GalleryVaultController.isMaxMediaCountReached(itemCount);
            if(isMaxReached)
            {
                // With expired build info, a warning toast is shown and the folder stays
                // unselected; returning here also skips the rebind and title update below.
                if(ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isExpired())
                {
                    UiUtils.makeToast(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_expiry_warning), new Object[] {
                        Integer.valueOf(10)
                    }), 1);
                    return;
                }
                // When feature code 36 is supported and the build is either not activated on the
                // server or expired, the premium dialog is shown instead of selecting.
                if(FeatureFlags.isSupportedCode(36) && (!ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer() || ApplicationManager.getInstance().getBuildInfo().isExpired()))
                {
                    owner.showPremiumDialog();
                    return;
                }
                // Reached only when neither check above returned, so the folder is added although
                // the limit was reached.
                selectedBuckets.add(bucketId);
            } else
            {
                selectedBuckets.add(bucketId);
            }
        }
        notifyItemChanged(position);
        owner.updateTitle();
        // Removing the last selected folder ends selection mode.
        if(getSelectedCount() <= 0)
            owner.exitSelectionMode();
    }

    public int getSelectedCount()
    {
        return selectedBuckets.size();
    }

    public BucketInfo findFolder(String bucketId)
    {
        // Linear search using the null-safe TextUtils.equals; returns null when nothing matches.
        Iterator<BucketInfo> iterator = folders.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            BucketInfo folder = iterator.next();
            if(TextUtils.equals(bucketId, folder.getBucketId()))
                return folder;
        } while(true);
        return null;
    }

    @Override
    public void onClick(View view)
    {
        // On API 23 and later, a missing permission from the list clears the stored permission
        // state and drops the tap.
        if(23 <= Build.VERSION.SDK_INT && !PermissionUtil.hasAllPermissions(new String[] {
    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"
}))
        {
            PermissionUtil.clearPermissionState();
            return;
        }
        BottomPanelViewHolder holder = (BottomPanelViewHolder)view.getTag();
        if(holder == null)
            return;
        // The adapter position can be -1 or stale after the list changes, so it is bounds-checked
        // before use.
        int index = holder.getAdapterPosition();
        if(index >= 0 && index < folders.size())
        {
            // Outside selection mode, a tap opens the folder's contents in a password-protected
            // activity, passing the bucket id and name as fragment arguments; the result comes
            // back with request code 1.
            if(!owner.selectionMode)
            {
                BucketInfo folder = (BucketInfo)folders.get(index);
                if(folder != null)
                {
                    Intent intent = new Intent(owner.getHostActivity(), BaseActionBarActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", SystemGalleryFragment.class.getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("bucketId", folder.getBucketId());
                    bundle.putString("bucketName", folder.getBucketDisplayName());
                    intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                    intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    intent.putExtra("SECURE_CAMERA", owner.secureCameraMode);
                    // The intruder bundle is attached only when the helper returns one.
                    Bundle secureCamera = VaultCardHelper.getIntruderBundle2();
                    if(secureCamera != null)
                        intent.putExtra("EXTRA_INTRUDER_BUNDLE", secureCamera);
                    owner.getHostActivity().startActivityForResult(intent, 1);
                }
            }
            // selectionMode is read again here, so a tap while in selection mode toggles the
            // folder instead of opening it.
            if(owner.selectionMode)
                toggleSelection(index);
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        boolean isMaxReached = false;
        if(23 <= Build.VERSION.SDK_INT && !PermissionUtil.hasAllPermissions(new String[] {
    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"
}))
        {
            PermissionUtil.clearPermissionState();
            // Returning false leaves the long press unconsumed.
            return false;
        }
        BottomPanelViewHolder holder = (BottomPanelViewHolder)view.getTag();
        if(holder != null)
        {
            int index = holder.getAdapterPosition();
            // A position out of range still consumes the long press.
            if(index < 0 || index >= folders.size())
                return true;
            // Uses the same sum as toggleSelection, so the decision to enter selection mode
            // matches whether the toggle would be blocked.
            int itemCount = 0 + ((BucketInfo)owner.adapter.folders.get(index)).bucketItemCount;
            for(String selectedBucket : selectedBuckets)
                itemCount += owner.adapter.folders.get(owner.findFolderPosition(selectedBucket)).bucketItemCount;

            isMaxReached = GalleryVaultController.isMaxMediaCountReached(itemCount);
            // Enter selection mode only when adding this folder would not be blocked by the media limit
            if(!isMaxReached || (ApplicationManager.getInstance().getBuildInfo() == null || !ApplicationManager.getInstance().getBuildInfo().isExpired()) && (!FeatureFlags.isSupportedCode(36) || ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer() && !ApplicationManager.getInstance().getBuildInfo().isExpired()))
                owner.enterSelectionMode();
            // Runs even if selection mode was not entered; toggleSelection applies its own limit
            // checks and may show a toast or dialog instead of selecting.
            toggleSelection(index);
        }
        return true;
    }
}
