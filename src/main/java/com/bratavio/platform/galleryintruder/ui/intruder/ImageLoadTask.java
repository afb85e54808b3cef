/*
 * Loads intruder image records for a folder off the main thread. Then, on the UI thread, it
 * replaces the fragment's list with them, creates the adapter if needed, attaches and refreshes
 * it, and shows the empty view only when no record came back.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import android.os.AsyncTask;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;
import com.bratavio.sdk.intruder.ImageInfo;

import java.util.ArrayList;

class ImageLoadTask extends AsyncTask<String, ImageInfo, Void> {

  final IntruderGalleryFragment fragment;
  ArrayList<ImageInfo> loadedImages = null;

  ImageLoadTask(IntruderGalleryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Void doInBackground(String... folders) {
    // Only folders[0] is read, so execute needs at least one folder argument.
    this.loadedImages = GalleryIntruderUtil.getRecords(ApplicationManager.getAppContext(), folders[0], 10);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    this.fragment.intruders.clear();
    this.fragment.intruders.addAll(this.loadedImages);
    if (this.fragment.adapter == null) {
      this.fragment.adapter = new IntruderAdapter(this.fragment);
    }

    this.fragment.recyclerView.setAdapter(this.fragment.adapter);
    this.fragment.adapter.notifyDataSetChanged();
    if (this.loadedImages.size() == 0) {
      this.fragment.setEmptyViewVisible(true);
    } else {
      this.fragment.setEmptyViewVisible(false);
    }

  }

  @Override
  protected void onProgressUpdate(ImageInfo... images) {
    super.onProgressUpdate(images);
    // Only the first image of each update is appended.
    this.fragment.intruders.add(images[0]);
    this.fragment.adapter.notifyDataSetChanged();
  }
}
