/*
 * Supplies the Android Beam push URIs for sharing the app's APK files over NFC, closing the
 * hosting screen as soon as Beam asks for them.
 */
package com.bratavio.platform.shareapp.ui.nfc;

import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import com.bratavio.sdk.share.ShareAppApi;

class NfcBeamUrisCallback implements NfcAdapter.CreateBeamUrisCallback {

  final ShareAppNfcFragment fragment;

  NfcBeamUrisCallback(ShareAppNfcFragment fragment_) {
    fragment = fragment_;
  }

  @Override
  public Uri[] createBeamUris(NfcEvent event) {
    // Close the screen once sharing starts
    fragment.getActivity().finish();
    // The APK URIs are looked up with the fragment's context.
    return ShareAppApi.getApkFileUris(fragment.getContext());
  }
}
