package com.bratavio.platform.documentvault.ui.filelist;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.documentvault.DocumentVaultIcons;
import com.bratavio.platform.documentvault.DocumentVaultIds;
import com.bratavio.platform.documentvault.DocumentVaultLayouts;
import com.bratavio.platform.documentvault.DocumentVaultStrings;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter class to show the file list.
 */
class FileListAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {
    final FileBrowserFragment2 fragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileItem((FileViewHolder)holder, position);
    }

    public FileListAdapter2(FileBrowserFragment2 qhFileListActivity) {
        fragment = qhFileListActivity;
    }

    /**
     * Selection is kept as absolute paths, not positions, and each row is matched against it in
     * bindFileItem.
     */
    ArrayList<FileItem> fileItems = new ArrayList<>(); //currently displayed items
    ArrayList<String> selectedPaths = new ArrayList<>();  //selected items for add to vault..

    public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getHostContext())
                .inflate(DocumentVaultLayouts.dv_list_item_file, parent, false);
        FileViewHolder item = new FileViewHolder(view);
        item.title = (TextView) view.findViewById(DocumentVaultIds.tvFileName);
        item.icon = (ImageView) view.findViewById(DocumentVaultIds.ivFileIcon);
        //set container
        item.container = (FrameLayout) view.findViewById(DocumentVaultIds.flFile);
        return item;
    }

    public void bindFileItem(FileViewHolder holder, int position) {
        //Update the FileInfoHolder instance
        FileItem fileInfo = fileItems.get(position);

        //Update the TextView contents holding description of the file info
        holder.title.setText(fileInfo.getName());

        // check if the item is selected or not
        if (selectedPaths.contains(fileInfo.getFile().getAbsolutePath())) {
            // Both foregrounds are set on every bind because holders are recycled, and a reused
            // row must drop an old selection mark.
            holder.container.setForeground(com.bratavio.lib.feedback.UiUtils.getDrawableSafe(ApplicationManager.getAppContext(), DocumentVaultIcons.grid_select));
        } else {
            holder.container.setForeground((com.bratavio.lib.feedback.UiUtils.getDrawableSafe(ApplicationManager.getAppContext(), DocumentVaultIcons.grid_deselect)));
        }

        holder.icon.setImageResource(DocumentVaultUtils.getFileIconResId(fileInfo.getFile()));

        // The holder itself is the tag, so onClick can find the row again.
        holder.container.setOnClickListener(this);
        holder.container.setTag(holder);
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (fileItems == null) ? 0 : fileItems.size();
    }

    @Override
    public void onClick(View v) {
        // reference the clicked view
        fragment.pendingItem = v.getTag();

        // Mode 1 marks an item click. StarSelectionListener sets 0 before making the same
        // permission request with code 1001.
        fragment.mode = 1;

        // extensionFilter holds the storage permissions still denied. A null intent is taken to
        // mean access is already granted, so the click is handled at once. Otherwise only the
        // permission screen is started, and the click stays in pendingItem.
        fragment.extensionFilter = PermissionUtil.getDeniedPermissions(fragment.getHostActivity(), DocumentVaultUtils.getStoragePermissions());

        //launch intent to get permission to access (read external storage)..
        Intent intent = DocumentVaultUtils.getFragmentIntent(fragment.getHostActivity(), fragment.extensionFilter);
        if (intent != null) {
            fragment.startActivityForResult(intent, 1001);
        } else {// already (read external storage) permission  is available..
            handleItemClick(fragment.pendingItem);
        }
    }

    /**  Handle the item click event on the given view.
     * @param viewHolder
     */
    void handleItemClick(Object viewHolder) {
        // A null tag, or a tag that is not a FileViewHolder, is only logged.
        if (viewHolder != null && viewHolder instanceof FileViewHolder) {
            FileViewHolder view = (FileViewHolder) viewHolder;
            int position = view.getAdapterPosition();

            // The position is checked against the current list because the loader may have cleared
            // it since the click.
            if (position >= 0 && position < fileItems.size()) {
                FileItem fileInfo = fileItems.get(position);

                LogHelper.log("CAT_DOCUMENT_VAULT", 1, "file name: " + fileInfo.getName() + ", position: " + position + ", fileInfo.getFile().isDirectory(): " +
                        fileInfo.getFile().isDirectory());

                if (fileInfo.getFile().isDirectory()) { //clicked file is directory file

                    if (fragment.selectionMode) { //if selection mode is ON then it should not be possible to open the folder
                        LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Selection mode is ON, directory cannot be selected.");
                    } else {
                        //Navigate to new browsing directory
                        fragment.loadDirectory(fileInfo.getFile());
                    }
                } else { //clicked file is regular file, no folder
                    // This is true only for the first pick, when no selection is active, so
                    // selection mode starts once. Later picks go straight to toggleSelection,
                    // which does its own limit and size checks.
                    if (canSelectItem(position)) {
                        LogHelper.log("CAT_DOCUMENT_VAULT", 1, "Max limit of file count in document vault is NOT reached, starting selection mode.");
                        fragment.startSelectionMode();
                    }
                    toggleSelection(position); // checking/unchecking selected item...
                }
            }
        } else {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "null view tag or tag not instance of ViewHolderFile.");
        }
    }

    /**
     * Checks whether an item can be selected by the user.
     *
     * @param position the position of the item to be checked
     * @return true if item can be selected, false otherwise
     */
    private boolean canSelectItem(int position) {
        //Not if selection mode is on, the max file count is reached or the file is larger than 50MB.
        File file = fileItems.get(position).getFile();

        // 52428800 = 50 × 1024 × 1024 bytes. The limit check passes false, so no message comes
        // from here; toggleSelection shows it.
        return (!(isSelectionModeActive() || checkFileLimit(false))) && file.length() <= 52428800L;
    }

    /**
     * Checks whether the selection mode is active.
     *
     * @return true if selection mode is active, false otherwise.
     */
    private boolean isSelectionModeActive() {
        // Side effect: with no selected paths, the fragment's selectionMode is reset to false.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            return (true && fragment.selectionMode);
        } else {
            fragment.selectionMode = false;
            return false;
        }
    }

    /**
     * Toggles the selection of the item at the given position.
     *
     * @param position the position of the item for which the selection is toggled.
     */
    private void toggleSelection(int position) {
        File file = fileItems.get(position).getFile();

        String path = file.getAbsolutePath();

        boolean isItemSelected = selectedPaths.contains(path);
        LogHelper.log("CAT_DOCUMENT_VAULT", 1, "DocumentVault:toggleSelection:isItemSelected: " + isItemSelected);

        // Deselecting is always allowed. Only adding is checked against the limits.
        if (isItemSelected) {
            //Item was selected earlier so remove it.
            selectedPaths.remove(path);
        } else {
            //Select the item

            if (checkFileLimit(true)) {
                //Max file limit reached..
                //Max allowed count of files which can be added in vault is reached.
                return;
            }

            LogHelper.log("CAT_DOCUMENT_VAULT", 1, "File " + file.getAbsolutePath() + " is of size: " + file.length());

            // This is the same 50 × 1024 × 1024 limit as in canSelectItem. The toast formats it
            // from the double 5.24288E07.
            if (file.length() > 52428800L) {
                //File size exceeds limit.
                LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Files of size > 50MB can not be added in vault. file size: " + file.length());
                UiUtils.makeToast(ResourceUtils.getFormattedString(DocumentVaultStrings.dv_toast_msg_file_size_too_large, new Object[]{SizeFormatter.formatDouble(5.24288E07)}), Toast.LENGTH_LONG);
                return;
            }

            LogHelper.log("CAT_DOCUMENT_VAULT", 1, "File " + file.getAbsolutePath() + " has write access.");

            selectedPaths.add(path);
        }

        //Updating the item..
        notifyItemChanged(position);
        // The title shows the selection count, e.g. "3" after three picks.
        fragment.setActionBarTitle(String.valueOf(fragment.adapter.getSelectedCount()));

        // When the last item is deselected, selection mode stops.
        if (getSelectedCount() <= 0) {
            // No more item selected.so stop selection mode
            fragment.stopSelectionMode();
        }
    }

    /**
     * Returns the number of selected items.
     *
     * @return
     */
    public int getSelectedCount() {
        return selectedPaths.size();
    }

    /**  Clear any selected Items..*/
    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    /** To check need to pop-up for adding more files to the vault or not
     * @param showMessage  Need to show any message or not. "true" includes pop-up premium required..
     * @return true- pop-up required... No more adding.
     */
    private boolean checkFileLimit(boolean showMessage) {
        // The count is checked with one more than the current selection, that is, for the item
        // about to be added. True is returned only when that count reaches the limit and either
        // the product is expired, or code 43 is supported and premium is missing or expired.
        // Otherwise adding continues, including when licenseInfo is null.
        if (DocumentVaultUtils.hasEnoughEntries(selectedPaths.size() + 1)) { // calling maximum files allowed check..
            LogHelper.log("CAT_DOCUMENT_VAULT", 3, "Max allowed count of files which can be added in vault is reached.");
            EventSource licenseInfo = ApplicationManager.getInstance().getBuildInfo();
            if (licenseInfo != null && licenseInfo.isExpired()) {

                // Product Is Expired So Block This Feature..Diaplay that message
                LogHelper.log("CAT_DOCUMENT_VAULT", 3, "Product expired.");

                // Passing false queries the limit without any toast or dialog.
                if (showMessage) {
                    UiUtils.showInfoToast(ResourceUtils.getFormattedString(DocumentVaultStrings.dv_toast_msg_expiry_warning, new Object[]{Integer.valueOf(10)}), Toast.LENGTH_LONG);
                }
                return true;
            }

            if (FeatureFlags.isSupportedCode(43)) { //Document Vault Supported Or Not..
                //It is Premium Feature..
                LogHelper.log("CAT_DOCUMENT_VAULT", 3, "Document vault is premium feature.");
                if (licenseInfo != null && (!licenseInfo.hasPremiumLapsed() || licenseInfo.isPremiumOrTrialOver())) {
                    LogHelper.log("CAT_DOCUMENT_VAULT", 1, "Document vault:licenseInfo.hasPremiumLapsed(): " + licenseInfo.hasPremiumLapsed() + ", licenseInfo.isPremiumOrTrialOver(): " + licenseInfo.isPremiumOrTrialOver());
                    //Show Premium Required window...
                    if (showMessage) {
                        fragment.showPremiumDialog3();
                    }
                    return true;
                }
            }
        }// calling maximum files allowed check.
        return false;
    }
}
