/*
 * Ad callback for AddNumberDialog. It reveals the dialog's ad holder and separator when an ad
 * loads and hides the holder when loading fails. The other ad events do nothing.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.ads.AdListener;

class AddNumberAdListener implements AdListener {
  final AddNumberDialog dialog;

  AddNumberAdListener(AddNumberDialog owner) {
    dialog = owner;
  }

  @Override
  public void onAdOpened() {
  }

  @Override
  public void onAdFailed(int reason) {
    LogHelper.log("CALL_BLOCKER", 1, "Global dialog : failed to load "
        + reason);
    // Only the holder is hidden here, and the separator is left in whatever state it already has.
    dialog.adHolder.setVisibility(View.GONE);
  }

  @Override
  public void onAdImpression() {
  }

  @Override
  public void onAdLoaded() {
    LogHelper.log("CALL_BLOCKER", 1, "Global dialog : ad loaded");
    dialog.adHolder.setVisibility(View.VISIBLE);
    dialog.separatorView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAdClosed() {

  }

  @Override
  public void onAdLeftApplication() {
  }
}
