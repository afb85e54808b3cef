/*
 * Shows the host fragment's vault files as a RecyclerView list and tracks a multi-selection over
 * them. onCreateViewHolder inflates a row and caches its name, icon and container views, and
 * onBindViewHolder fills them from files, marking selected rows with a foreground drawable. A tap
 * on a row's container reaches onClick, which asks the host to start selection mode if it is not
 * active. toggleSelection then flips the file's membership, rebinds that row, reports the selected
 * count to the host and ends selection mode once nothing is selected. files and selectedFiles are
 * package-visible, so other classes in this package can reach them.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.documentvault.DocumentVaultIcons;
import com.bratavio.platform.documentvault.DocumentVaultLayouts;
import com.bratavio.platform.documentvault.DocumentVaultResources;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.sdk.documentvault.DocumentVaultFile;

import java.io.File;
import java.util.ArrayList;

class FileListAdapter extends RecyclerView.Adapter<FileViewHolder2>
    implements View.OnClickListener
{

    /**
     * Both lists start empty, so getItemCount returns 0 until files is filled or replaced
     * elsewhere.
     */
    public FileListAdapter(FileBrowserFragment filebrowserfragment)
    {
        files = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        host = filebrowserfragment;
    }

    @Override
    public FileViewHolder2 onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it to the parent here.
        View view = LayoutInflater.from(host.getActivity()).inflate(DocumentVaultLayouts.dv_list_item_file, viewgroup, false);
        // The holder's view fields are looked up once here, so binding never repeats the
        // findViewById calls.
        FileViewHolder2 fileviewholder2 = new FileViewHolder2(view);
        fileviewholder2.nameView = (TextView)view.findViewById(DocumentVaultResources.tvFileName);
        fileviewholder2.icon = (ImageView)view.findViewById(DocumentVaultResources.ivFileIcon);
        fileviewholder2.container = (FrameLayout)view.findViewById(DocumentVaultResources.flFile);
        return fileviewholder2;
    }

    @Override
    public void onBindViewHolder(FileViewHolder2 fileviewholder2, int i)
    {
        DocumentVaultFile documentvaultfile = files.get(i);
        fileviewholder2.nameView.setText(documentvaultfile.getFileName());
        // contains relies on the file's equals, so a row stays marked only while an equal
        // DocumentVaultFile is in selectedFiles.
        if(selectedFiles.contains(documentvaultfile))
            fileviewholder2.container.setForeground(UiUtils.getDrawableSafe(ApplicationManager.getAppContext(), DocumentVaultIcons.grid_select));
        else
            fileviewholder2.container.setForeground(UiUtils.getDrawableSafe(ApplicationManager.getAppContext(), DocumentVaultIcons.grid_deselect));
        // The icon is chosen from the file's original path, not from its display name.
        fileviewholder2.icon.setImageResource(DocumentVaultUtils.getFileIconResId(new File(documentvaultfile.getOriginalPath())));
        fileviewholder2.container.setOnClickListener(this);
        // The holder is stored as the tag so onClick can read the row's current adapter position
        // rather than the position it had at bind time.
        fileviewholder2.container.setTag(fileviewholder2);
    }

    @Override
    public int getItemCount()
    {
        // A null files list reads as empty instead of throwing.
        return files != null ? files.size() : 0;
    }

    @Override
    public void onClick(View view)
    {
        Object obj = view.getTag();
        if(obj != null && obj instanceof FileViewHolder2)
        {
            // getAdapterPosition returns -1 while a row has no position, for example during a
            // removal, and the range check below ignores such taps.
            int i = ((FileViewHolder2)obj).getAdapterPosition();
            if(i >= 0 && i < files.size())
            {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1, "file name: " + files.get(i).getFileName() + ", position: " + i);
                // Selection mode is started before the toggle, so the first tap both opens
                // selection mode and selects the tapped file.
                if(!isSelectionMode())
                {
                    LogHelper.log("CAT_DOCUMENT_VAULT", 3, "starting selection mode.");
                    host.startSelectionMode();
                }
                toggleSelection(i);
            }
        } else
        {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "null view tag or tag not instance of ViewHolderVaultFile.");
        }
    }

    public void toggleSelection(int i)
    {
        DocumentVaultFile documentvaultfile = files.get(i);
        // A selected file is removed and any other is added, so this path never puts duplicates
        // into selectedFiles.
        if(selectedFiles.contains(documentvaultfile))
            selectedFiles.remove(documentvaultfile);
        else
            selectedFiles.add(documentvaultfile);
        notifyItemChanged(i);
        host.showSelectionActions(host.fileAdapter.getSelectedCount());
        // Toggling off the last selected file leaves the count at 0, and the host leaves selection
        // mode.
        if(getSelectedCount() <= 0)
            host.stopSelectionMode();
    }

    final void clearSelection()
    {
        selectedFiles.clear();
        // Every row is refreshed because any of them may still show the selected foreground.
        notifyDataSetChanged();
    }

    public int getSelectedCount()
    {
        return selectedFiles.size();
    }

    // Selection mode only holds while something is selected; otherwise the host flag is reset.
    private boolean isSelectionMode()
    {
        boolean flag = false;
        if(selectedFiles != null && selectedFiles.size() > 0)
            flag = host.selectionMode;
        else
            host.selectionMode = false;
        return flag;
    }

    ArrayList<DocumentVaultFile> files;
    final FileBrowserFragment host;
    ArrayList<DocumentVaultFile> selectedFiles;
}
