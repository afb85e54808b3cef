/*
 * Handles the delete menu action for the intruder gallery. With a selection, it logs the deletion,
 * drops the selected images from the fragment's list and deletes each image's file from storage.
 * It then clears the selection, refreshes the adapter, shows the empty view if nothing is left and
 * leaves delete mode.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.R;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.intruder.ImageInfo;

import java.io.IOException;
import java.util.Iterator;

class DeleteImagesListener implements MenuActionHandler {

  final IntruderGalleryFragment fragment;

  DeleteImagesListener(IntruderGalleryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onActionSelected(ActionMenuItem menuItem) {
    LogHelper.log("INTRUDER_VIEW", 1, "Deleting images");
    // With nothing selected, only a toast appears and delete mode stays active.
    if (this.fragment.selectedIntruders.isEmpty()) {
      UiUtils.makeToast(this.fragment.getString(R.string.select_atleast_one_image), 1);
    } else {
      this.fragment.logDeleteResults(this.fragment.selectedIntruders);
      // Images leave the shown list before their files are deleted, so an image whose file fails
      // to delete stays out of the list, and the error is only printed.
      this.fragment.intruders.removeAll(this.fragment.selectedIntruders);
      Iterator iterator = this.fragment.selectedIntruders.iterator();

      while(iterator.hasNext()) {
        ImageInfo image = (ImageInfo)iterator.next();

        try {
          (new StorageFile(image.filePath)).delete(this.fragment.getActivity());
        } catch (IOException e) {
          e.printStackTrace();
        } catch (StorageException e) {
          e.printStackTrace();
        }
      }

      this.fragment.selectedIntruders.clear();
      this.fragment.adapter.notifyDataSetChanged();
      if (this.fragment.intruders.size() == 0) {
        this.fragment.setEmptyViewVisible(true);
      }

      this.fragment.exitDeleteMode();
    }
  }
}
